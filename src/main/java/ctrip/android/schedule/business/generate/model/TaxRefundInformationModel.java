/*
 * Holds a title and a promotion model that starts null and must be checked.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A tax-refund item: its title and its promotion.
 */
public class TaxRefundInformationModel implements Serializable {
    public String title = "";
    public PromotionInformationModel promotionModel;
}
