/*
 * Same two fields as TravelTtdInformationModel: an amount and an order page.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The order part of a package card (19).
 */
public class TravelVacationPackageInformationModel implements Serializable {
    public String displayAmount = "";
    public String orderDetailUrl = "";
}
