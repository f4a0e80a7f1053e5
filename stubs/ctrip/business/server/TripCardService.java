package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ctrip.android.schedule.business.generate.AddSmartTripRequest;
import ctrip.android.schedule.business.generate.AddSmartTripResponse;
import ctrip.android.schedule.business.generate.DeleteSmartTripRequest;
import ctrip.android.schedule.business.generate.DeleteSmartTripResponse;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchRequest;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchResponse;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.CheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.HotelCheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.SmartTripIdWrapperModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Part of the backend stand-in: the store of each user's trip cards and what is computed from
 * them. A card is current until its end (arriveDate, else departDate) has passed.
 */
public class TripCardService {
    private final Map<String, List<TravelOrderInformationModel>> cardsByUser = new HashMap<String, List<TravelOrderInformationModel>>();
    private final Map<Long, JSONObject> hotelsById = new HashMap<Long, JSONObject>();
    private final DayTourService dayTours;
    NearbyPoiService nearbyPois;
    private long lastSmartTripId = 100000;

    TripCardService(JSONArray hotels, DayTourService dayTours) {
        this.dayTours = dayTours;
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.optJSONObject(i);
            hotelsById.put(hotel.optLong("hotelId"), hotel);
        }
    }

    synchronized void loadCards(JSONObject cardsByUserJson) {
        Iterator<String> users = cardsByUserJson.keys();
        while (users.hasNext()) {
            String userId = users.next();
            List<TravelOrderInformationModel> cards = JsonBeans.listFromJson(cardsByUserJson.optJSONArray(userId), TravelOrderInformationModel.class);
            for (TravelOrderInformationModel card : cards) {
                if (card.smartTripID == 0) {
                    card.smartTripID = ++lastSmartTripId;
                }
                lastSmartTripId = Math.max(lastSmartTripId, card.smartTripID);
            }
            cardsByUser.put(userId, cards);
        }
    }

    public synchronized UserTravelListSearchResponse handle(String userId, UserTravelListSearchRequest request) {
        UserTravelListSearchResponse response = new UserTravelListSearchResponse();
        long now = System.currentTimeMillis();
        for (TravelOrderInformationModel card : cards(userId)) {
            if (endTime(card) >= now) {
                response.travelOrderList.add(card);
            }
        }
        Collections.sort(response.travelOrderList, new Comparator<TravelOrderInformationModel>() {
            @Override
            public int compare(TravelOrderInformationModel a, TravelOrderInformationModel b) {
                return Long.compare(time(a.departDate, a.departTimeZone), time(b.departDate, b.departTimeZone));
            }
        });
        return response;
    }

    /**
     * The voucher of each asked card that is the user's hotel card with a voucher: the hotel and
     * booking from the card, the fax, breakfast and note from the hotel's own data.
     */
    public synchronized HotelCheckInVoucherSearchResponse handle(String userId, HotelCheckInVoucherSearchRequest request) {
        HotelCheckInVoucherSearchResponse response = new HotelCheckInVoucherSearchResponse();
        for (SmartTripIdWrapperModel id : request.smartTripIdList) {
            TravelOrderInformationModel card = find(userId, id.smartTripId);
            if (card == null || (card.businessType != 3 && card.businessType != 4)
                    || card.hotelInfoModel.checkInVoucherFlag == 0) {
                continue;
            }
            JSONObject hotel = hotelsById.get(card.hotelInfoModel.hotelID);
            if (hotel == null) {
                hotel = new JSONObject();
            }
            HotelCheckInVoucherInformationModel item = new HotelCheckInVoucherInformationModel();
            item.smartTripId = card.smartTripID;
            CheckInVoucherInformationModel voucher = item.checkInVoucherModel;
            voucher.noteModel.content = hotel.optString("note");
            voucher.hotelInfoModel.hotelName = hotel.optString("name", card.itemName);
            voucher.hotelInfoModel.orderNo = card.orderID > 0 ? String.valueOf(card.orderID) : "";
            voucher.hotelInfoModel.tel = or(card.hotelInfoModel.phoneNumber, hotel.optString("tel"));
            voucher.hotelInfoModel.fax = hotel.optString("fax");
            voucher.hotelInfoModel.address = or(card.hotelInfoModel.hotelAddress, hotel.optString("address"));
            voucher.bookingInfoModel.guestName = card.passengerName;
            voucher.bookingInfoModel.guestCount = card.passengerName.trim().length() == 0 ? ""
                    : String.valueOf(card.passengerName.trim().split("\\s*[,，、]\\s*").length);
            voucher.bookingInfoModel.checkInDate = day(card.departDate);
            voucher.bookingInfoModel.checkOutDate = day(card.arriveDate);
            voucher.bookingInfoModel.roomType = card.hotelInfoModel.roomName;
            voucher.bookingInfoModel.roomCount = card.hotelInfoModel.roomCount > 0 ? String.valueOf(card.hotelInfoModel.roomCount) : "";
            voucher.bookingInfoModel.breakfast = hotel.optString("breakfast");
            response.checkInVoucherList.add(item);
        }
        return response;
    }

    /**
     * Makes a card of the asked kind and keeps it with the user's cards. The item is resolved from
     * the server's own data where it has it: a day-tour line (9/901) by its id, a hotel (3) by its
     * id, a place (9 with a poiId) by its id; other kinds keep what the request says. Dates are
     * wall times in the request's zone.
     */
    public synchronized AddSmartTripResponse handle(String userId, AddSmartTripRequest request) throws ServerException {
        TimeZone zone = TimeZone.getTimeZone(request.timeZoneId == null || request.timeZoneId.length() == 0 ? "GMT" : request.timeZoneId);
        if (request.departDate == null || request.departDate.length() != 14 || time(request.departDate, 0) == 0) {
            throw new ServerException("请选择日期");
        }
        TravelOrderInformationModel card = new TravelOrderInformationModel();
        card.businessType = request.bizType;
        card.subBizType = request.subBizType;
        card.sourceType = request.source;
        card.itemName = or(request.itemName, request.itemIdentity);
        card.memo = or(request.memo, "");
        card.departDate = request.departDate;
        card.arriveDate = or(request.arriveDate, "");
        card.departCityId = request.departCityId;
        card.departCityName = or(request.departCityName, "");
        card.arriveCityId = request.arriveCityId;
        card.arriveCityName = or(request.arriveCityName, "");
        if (request.bizType == 9 && request.subBizType == 901) {
            long lineId = parseId(request.itemIdentity);
            card.dayTourInfoModel = dayTours.cardTour(lineId);
            card.itemName = card.dayTourInfoModel.title;
            card.departCityName = dayTours.city(lineId);
            card.arriveCityName = card.departCityName;
            card.arriveDate = request.departDate.substring(0, 8) + "235959";
        } else if (request.bizType == 3) {
            JSONObject hotel = hotelsById.get(parseId(request.itemIdentity));
            if (hotel == null) {
                throw new ServerException("没有找到该酒店");
            }
            card.itemName = hotel.optString("name");
            card.hotelInfoModel.hotelID = hotel.optLong("hotelId");
            card.hotelInfoModel.hotelAddress = hotel.optString("address");
            card.hotelInfoModel.phoneNumber = hotel.optString("tel");
            if (card.arriveCityId == 0) {
                card.arriveCityId = hotel.optLong("cityId");
            }
        } else if (request.bizType == 9 && request.poiId != 0) {
            nearbyPois.fillPoiCard(request.poiId, card);
        }
        if (card.arriveDate.length() > 0 && time(card.arriveDate, 0) < time(card.departDate, 0)) {
            throw new ServerException("离开日期不能早于出发日期");
        }
        card.departTimeZone = zoneMinutes(zone, card.departDate);
        card.arriveTimeZone = card.arriveDate.length() > 0 ? zoneMinutes(zone, card.arriveDate) : card.departTimeZone;
        card.smartTripID = ++lastSmartTripId;
        cards(userId).add(card);
        AddSmartTripResponse response = new AddSmartTripResponse();
        response.smartTripID = card.smartTripID;
        response.travelOrderModel = card;
        return response;
    }

    /** Removes the user's card: result 0, or 1 when the user has no such card. */
    public synchronized DeleteSmartTripResponse handle(String userId, DeleteSmartTripRequest request) {
        DeleteSmartTripResponse response = new DeleteSmartTripResponse();
        TravelOrderInformationModel card = find(userId, request.smartTripID);
        response.result = card != null && cards(userId).remove(card) ? 0 : 1;
        return response;
    }

    private static long parseId(String id) throws ServerException {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            throw new ServerException("参数错误");
        }
    }

    /** The zone's offset east of UTC, in minutes, at the given wall time. */
    private static int zoneMinutes(TimeZone zone, String date) {
        long wall = time(date, 0);
        return zone.getOffset(wall - zone.getRawOffset()) / 60000;
    }

    private List<TravelOrderInformationModel> cards(String userId) {
        List<TravelOrderInformationModel> cards = cardsByUser.get(userId);
        if (cards == null) {
            cards = new ArrayList<TravelOrderInformationModel>();
            cardsByUser.put(userId, cards);
        }
        return cards;
    }

    private TravelOrderInformationModel find(String userId, long smartTripId) {
        for (TravelOrderInformationModel card : cards(userId)) {
            if (card.smartTripID == smartTripId) {
                return card;
            }
        }
        return null;
    }

    private static long endTime(TravelOrderInformationModel card) {
        return card.arriveDate.length() > 0 ? time(card.arriveDate, card.arriveTimeZone) : time(card.departDate, card.departTimeZone);
    }

    /** A "yyyyMMddHHmmss" time in the zone given in minutes east of UTC, in milliseconds. */
    static long time(String date, int zoneMinutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime() - zoneMinutes * 60000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String day(String date) {
        return date.length() >= 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) : "";
    }

    private static String or(String value, String fallback) {
        return value != null && value.length() > 0 ? value : fallback;
    }
}
