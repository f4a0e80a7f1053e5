package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ctrip.android.schedule.business.generate.AddSmartTripForCalendarRequest;
import ctrip.android.schedule.business.generate.AddSmartTripForCalendarResponse;
import ctrip.android.schedule.business.generate.AddSmartTripRequest;
import ctrip.android.schedule.business.generate.AddSmartTripResponse;
import ctrip.android.schedule.business.generate.DeleteSmartTripRequest;
import ctrip.android.schedule.business.generate.DeleteSmartTripResponse;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchRequest;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchResponse;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchRequest;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchResponse;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.CalendarEventInformationModel;
import ctrip.android.schedule.business.generate.model.CheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.HotelCheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.PagingParametersModel;
import ctrip.android.schedule.business.generate.model.SmartTripIdWrapperModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Part of the backend stand-in: the store of each user's trip cards and what is computed from
 * them. A card is current until its end (arriveDate, else departDate) has passed.
 */
public class TripCardService {
    static final int HISTORY_PAGE_SIZE = 10;
    private final Map<String, List<TravelOrderInformationModel>> cardsByUser = new HashMap<String, List<TravelOrderInformationModel>>();
    private final Map<Long, JSONObject> hotelsById = new HashMap<Long, JSONObject>();
    private final DayTourService dayTours;
    /** Resolves the scenic spots of added cards and the trip list's destinations. */
    SuggestService suggest;
    TimetableService timetables;
    /** Adds the trips' destination weather and recommendations to the trip list. */
    WeatherService weather;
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
        response.journeysAttentionList = suggest.attention(response.travelOrderList);
        if (weather != null) {
            weather.fillTripList(userId, response);
        }
        return response;
    }

    /**
     * A page of the user's past cards (those whose end has passed), the latest end first: the
     * first page for an empty cursor, else the cards that ended before the cursor's earliest time.
     * A page holds HISTORY_PAGE_SIZE cards and any more that ended when its last one did, so that
     * the next page misses none. The cursor's times are wall times in the request's phone zone.
     */
    public synchronized UserTravelHistorySearchResponse handle(String userId, UserTravelHistorySearchRequest request) throws ServerException {
        TimeZone zone = TimeZone.getTimeZone(or(request.phoneTimeZone, "GMT"));
        PagingParametersModel cursor = request.pagingParametersModel != null ? request.pagingParametersModel : new PagingParametersModel();
        boolean firstPage = or(cursor.earliestTimestamp, "").length() == 0 || or(cursor.lastTimestamp, "").length() == 0;
        long before = Long.MAX_VALUE;
        if (!firstPage) {
            before = stamp(cursor.earliestTimestamp, zone);
            if (before == 0) {
                throw new ServerException("参数错误");
            }
        }
        long now = System.currentTimeMillis();
        List<TravelOrderInformationModel> past = new ArrayList<TravelOrderInformationModel>();
        for (TravelOrderInformationModel card : cards(userId)) {
            long end = endTime(card);
            if (end < now && end < before) {
                past.add(card);
            }
        }
        Collections.sort(past, new Comparator<TravelOrderInformationModel>() {
            @Override
            public int compare(TravelOrderInformationModel a, TravelOrderInformationModel b) {
                return Long.compare(endTime(b), endTime(a));
            }
        });
        UserTravelHistorySearchResponse response = new UserTravelHistorySearchResponse();
        int count = 0;
        while (count < past.size() && (count < HISTORY_PAGE_SIZE || endTime(past.get(count)) == endTime(past.get(count - 1)))) {
            response.userActionList.add(past.get(count++));
        }
        response.hasMore = count < past.size();
        if (count > 0) {
            response.pagingParametersModel.earliestTimestamp = stamp(endTime(past.get(count - 1)), zone);
            response.pagingParametersModel.lastTimestamp = firstPage ? stamp(endTime(past.get(0)), zone) : cursor.lastTimestamp;
        } else if (!firstPage) {
            response.pagingParametersModel = cursor;
        }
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
     * the server's own data where it has it: a day-tour line (9/901) by its id, a scenic spot or a
     * nearby place (9 with a poiId) by its id, a hotel (3 or 4) by its id, a flight (1) or train (5)
     * from the timetables, with each end's own zone; other kinds keep what the request says.
     * Dates are wall times in the request's zone.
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
        } else if (request.bizType == 9 && request.poiId > 0 && suggest.fillPoiCard(card, request.poiId)) {
            card.arriveDate = request.departDate.substring(0, 8) + "235959";
        } else if (request.bizType == 3 || request.bizType == 4) {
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
        } else if (request.bizType == 1 || request.bizType == 5) {
            timetables.resolve(card, request);
        } else if (request.bizType == 9 && request.poiId != 0) {
            nearbyPois.fillPoiCard(request.poiId, card);
        }
        if (card.arriveDate.length() > 0 && time(card.arriveDate, 0) < time(card.departDate, 0)) {
            throw new ServerException("离开日期不能早于出发日期");
        }
        if (request.bizType != 1 && request.bizType != 5) {
            card.departTimeZone = zoneMinutes(zone, card.departDate);
            card.arriveTimeZone = card.arriveDate.length() > 0 ? zoneMinutes(zone, card.arriveDate) : card.departTimeZone;
        }
        card.smartTripID = ++lastSmartTripId;
        cards(userId).add(card);
        AddSmartTripResponse response = new AddSmartTripResponse();
        response.smartTripID = card.smartTripID;
        response.travelOrderModel = card;
        return response;
    }

    /**
     * Keeps a card for each imported calendar event: a memo card (15/15) named by the event's
     * title, at its place, from its begin to its end (wall times "yyyy-MM-dd HH:mm:ss" in the
     * request's zone). The card to show first is the earliest.
     */
    public synchronized AddSmartTripForCalendarResponse handle(String userId, AddSmartTripForCalendarRequest request) throws ServerException {
        if (request.calendarEventList == null || request.calendarEventList.isEmpty()) {
            throw new ServerException("没有可导入的日程");
        }
        TimeZone zone = TimeZone.getTimeZone(request.timeZoneId == null || request.timeZoneId.length() == 0 ? "GMT" : request.timeZoneId);
        AddSmartTripForCalendarResponse response = new AddSmartTripForCalendarResponse();
        for (CalendarEventInformationModel event : request.calendarEventList) {
            TravelOrderInformationModel card = new TravelOrderInformationModel();
            card.businessType = 15;
            card.subBizType = 15;
            card.itemName = or(event.title, "");
            card.memo = card.itemName;
            card.departAddress = or(event.address, "");
            card.departDate = eventTime(event.beginTime);
            card.arriveDate = eventTime(event.endTime);
            card.departTimeZone = zoneMinutes(zone, card.departDate);
            card.arriveTimeZone = zoneMinutes(zone, card.arriveDate);
            response.travelOrderList.add(card);
        }
        TravelOrderInformationModel first = null;
        for (TravelOrderInformationModel card : response.travelOrderList) {
            card.smartTripID = ++lastSmartTripId;
            cards(userId).add(card);
            if (first == null || card.departDate.compareTo(first.departDate) < 0) {
                first = card;
            }
        }
        response.smartTripID = first.smartTripID;
        return response;
    }

    /** "yyyy-MM-dd HH:mm:ss" as a card's "yyyyMMddHHmmss". */
    private static String eventTime(String time) throws ServerException {
        String digits = time == null ? "" : time.replaceAll("[- :]", "");
        if (digits.length() != 14 || TripCardService.time(digits, 0) == 0) {
            throw new ServerException("参数错误");
        }
        return digits;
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

    /** The user's cards, past and current, in the order they were kept. */
    synchronized List<TravelOrderInformationModel> allCards(String userId) {
        return new ArrayList<TravelOrderInformationModel>(cards(userId));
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

    /** A time as "yyyyMMddHHmmss" in the zone, and back (0 for no such time). */
    private static String stamp(long time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    private static long stamp(String date, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(date).getTime();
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
