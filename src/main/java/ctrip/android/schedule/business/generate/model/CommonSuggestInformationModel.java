/*
 * Holds display strings that start empty, and a promotion that stays null until set, so readers
 * must check it.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * What every other item shows: title, subtitle, image and promotion.
 */
public class CommonSuggestInformationModel implements Serializable {
    public String title = "";
    public String subtitle = "";
    public String image = "";
    public PromotionInformationModel promotionModel;
}
