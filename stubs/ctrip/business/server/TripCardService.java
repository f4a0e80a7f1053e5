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
    private long lastSmartTripId = 100000;

    TripCardService(JSONArray hotels) {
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
