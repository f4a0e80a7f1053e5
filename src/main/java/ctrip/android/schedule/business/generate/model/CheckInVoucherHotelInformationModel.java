/*
 * Hotel part of a check-in voucher: the name, numbers and contact details as strings that start
 * empty.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

public class CheckInVoucherHotelInformationModel implements Serializable {
    public String hotelName = "";
    public String confirmationNo = "";
    public String orderNo = "";
    public String tel = "";
    public String fax = "";
    public String address = "";
}
