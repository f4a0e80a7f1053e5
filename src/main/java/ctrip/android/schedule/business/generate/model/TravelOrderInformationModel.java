/*
 * Holds a schedule card as flat fields shared by every kind plus one nested model per kind, each
 * built eagerly; TravelCardInformationModel builds its city view from this card.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

import ctrip.business.basicModel.BasicCoordinateModel;

/**
 * One trip card of the user's schedule. businessType and subBizType say what kind of card it is
 * (1 flight, 3/4 hotel, 5 train, 9 day tour, 15 memo...); the matching nested model carries the
 * kind's own fields. Dates are "yyyyMMddHHmmss" in the zone given in minutes east of UTC.
 */
public class TravelOrderInformationModel implements Serializable {
    /**
     * The card's id, a long like the smartTripId of HotelCheckInVoucherInformationModel and
     * SmartTripIdWrapperModel.
     */
    public long smartTripID = 0;
    /**
     * TravelCardInformationModel copies this into bizType; subBizType is not carried over.
     */
    public int businessType = 0;
    public int subBizType = 0;
    /** 1 = from an order; other values for cards from other sources. */
    public int sourceType = 0;
    public long orderID = 0;
    public String itemName = "";
    public String memo = "";
    /**
     * Empty by default; being fixed-width, two dates in the same zone compare correctly as
     * strings.
     */
    public String departDate = "";
    public String arriveDate = "";
    /**
     * Minutes east of UTC, so 480 is UTC+8 and -300 is UTC-5; each zone applies only to its own
     * date.
     */
    public int departTimeZone = 0;
    public int arriveTimeZone = 0;
    public long departCityId = 0;
    public String departCityName = "";
    /**
     * With arriveCityName, the only place fields TravelCardInformationModel reads.
     */
    public long arriveCityId = 0;
    public String arriveCityName = "";
    public String departAddress = "";
    public String arriveAddress = "";
    /** The passengers' names in one string. */
    public String passengerName = "";
    public String seat = "";
    /**
     * Every kind model from here on is created with the card, so all are non-null even though only
     * the kind's own one is filled.
     */
    public TravelHotelInformationModel hotelInfoModel = new TravelHotelInformationModel();
    public TravelDayTourInfoModel dayTourInfoModel = new TravelDayTourInfoModel();
    public TravelFlightInformationModel flightInfoModel = new TravelFlightInformationModel();
    public TravelTrainInformationModel trainInfoModel = new TravelTrainInformationModel();
    public TravelCarInformationModel carInfoModel = new TravelCarInformationModel();
    public TravelOutlandDesignatedDrivingInformationModel outlandDesignatedDrivingInfoModel = new TravelOutlandDesignatedDrivingInformationModel();
    public TravelSelfDrivingInformationModel selfDrivingInfoModel = new TravelSelfDrivingInformationModel();
    public TravelTicketTripInformationModel ticketTripInfoModel = new TravelTicketTripInformationModel();
    public TravelVacationPackageInformationModel vacationPackageInfoModel = new TravelVacationPackageInformationModel();
    public TravelTtdInformationModel ttdInfoModel = new TravelTtdInformationModel();
    public TravelWiFiInformationModel wiFiInfoModel = new TravelWiFiInformationModel();
    public TravelCustomizedHotelInformationModel customizedHotelInfoModel = new TravelCustomizedHotelInformationModel();
    public TravelBusInformationModel busInfoModel = new TravelBusInformationModel();
    /** Where the card's place is (the hotel, the sight, the arrival), for the day map. */
    public BasicCoordinateModel locationInfoModel = new BasicCoordinateModel();
}
