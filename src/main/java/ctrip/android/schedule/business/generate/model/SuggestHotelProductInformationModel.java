/*
 * Holds display strings and a promotion that starts null, unlike eagerly built models here, so
 * check it before use.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A recommended hotel: its distance or business district, level, rating and promotion.
 */
public class SuggestHotelProductInformationModel implements Serializable {
    public String distance = "";
    public String businessDistrict = "";
    public String level = "";
    public String comment = "";
    public PromotionInformationModel promotionModel;
}
