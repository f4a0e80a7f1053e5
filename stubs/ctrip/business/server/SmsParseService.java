package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.android.schedule.business.generate.AddSmartTripRequest;
import ctrip.android.schedule.business.generate.AddSmartTripResponse;
import ctrip.android.schedule.business.generate.ParseAddSmartTripRequest;
import ctrip.android.schedule.business.generate.ParseAddSmartTripResponse;
import ctrip.android.schedule.business.generate.model.ParsedMemoInformationModel;

/**
 * Part of the backend stand-in: reads a booking text (an SMS). A flight or train number of the
 * timetables with a date is that flight or train, between the first two of its places that the
 * text names in its order (else its whole run); else a hotel of hotels.json named in the text,
 * from its first date to its second (else the next day). That card is added as TripCardService
 * adds any (result 1). Without a booking, a text with a date is a memo draft, not added (result
 * 2: the text, the date and its first hh:mm). A date is "yyyy年M月d日", "yyyy-M-d", "yyyy/M/d"
 * or, the year left out, the next such day from the date before it in the text (the first: from
 * today in the request's zone).
 */
public class SmsParseService {
    private static final Pattern DATE = Pattern.compile("(?<!\\d)(?:(\\d{4})[年/-])?(\\d{1,2})[月/-](\\d{1,2})(?!\\d)");
    private static final Pattern TIME = Pattern.compile("(?<!\\d)(\\d{1,2})[:：](\\d{2})(?!\\d)");
    private static final Pattern FLIGHT = Pattern.compile("(?<![A-Za-z0-9])([A-Za-z0-9]{2}\\d{3,4})(?![0-9])");
    private static final Pattern TRAIN = Pattern.compile("(?<![A-Za-z0-9])([GDCZTKgdcztk]\\d{1,4})(?![0-9])");
    private final TripCardService tripCards;
    private final TimetableService timetables;
    private final JSONArray hotels;

    SmsParseService(TripCardService tripCards, TimetableService timetables, JSONArray hotels) {
        this.tripCards = tripCards;
        this.timetables = timetables;
        this.hotels = hotels;
    }

    public ParseAddSmartTripResponse handle(String userId, ParseAddSmartTripRequest request) throws ServerException {
        String text = request.messageContent == null ? "" : request.messageContent.trim();
        if (text.length() == 0 || text.length() > 500) {
            throw new ServerException("短信内容为空或超过500字");
        }
        TimeZone zone = TimeZone.getTimeZone(request.timeZoneId == null || request.timeZoneId.length() == 0 ? "GMT" : request.timeZoneId);
        List<String> days = days(text, zone);
        if (days.isEmpty()) {
            throw new ServerException("未能从短信中识别出日期");
        }
        ParseAddSmartTripResponse response = new ParseAddSmartTripResponse();
        AddSmartTripRequest booking = booking(text, days);
        if (booking != null) {
            booking.timeZoneId = request.timeZoneId;
            AddSmartTripResponse added = tripCards.handle(userId, booking);
            response.result = 1;
            response.smartTripID = added.smartTripID;
            response.travelOrderModel = added.travelOrderModel;
        } else {
            Matcher time = TIME.matcher(text);
            boolean hour = time.find() && Integer.parseInt(time.group(1)) < 24 && Integer.parseInt(time.group(2)) < 60;
            response.result = 2;
            response.parsedMemoModel = new ParsedMemoInformationModel();
            response.parsedMemoModel.content = text;
            response.parsedMemoModel.memoTime = days.get(0)
                    + (hour ? String.format(Locale.US, "%02d%s00", Integer.parseInt(time.group(1)), time.group(2)) : "000000");
        }
        return response;
    }

    private AddSmartTripRequest booking(String text, List<String> days) {
        AddSmartTripRequest add = new AddSmartTripRequest();
        add.departDate = days.get(0) + "000000";
        for (boolean flight : new boolean[]{true, false}) {
            Matcher number = (flight ? FLIGHT : TRAIN).matcher(text);
            while (number.find()) {
                List<String> places = timetables.places(number.group(1), flight);
                if (places != null) {
                    add.bizType = flight ? 1 : 5;
                    add.subBizType = add.bizType;
                    add.itemIdentity = number.group(1).toUpperCase(Locale.US);
                    List<String> named = named(text, places);
                    if (named.size() >= 2) {
                        add.departCityName = named.get(0);
                        add.arriveCityName = named.get(1);
                    }
                    return add;
                }
            }
        }
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.optJSONObject(i);
            if (text.toLowerCase(Locale.US).contains(hotel.optString("name").toLowerCase(Locale.US))) {
                add.bizType = 3;
                add.subBizType = 3;
                add.itemIdentity = String.valueOf(hotel.optLong("hotelId"));
                add.itemName = hotel.optString("name");
                add.arriveDate = (days.size() > 1 ? days.get(1) : nextDay(days.get(0))) + "000000";
                return add;
            }
        }
        return null;
    }

    /** The places that the text names, in the text's order. */
    private static List<String> named(final String text, List<String> places) {
        List<String> named = new ArrayList<String>();
        for (String place : places) {
            if (text.contains(place) && !named.contains(place)) {
                named.add(place);
            }
        }
        Collections.sort(named, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return text.indexOf(a) - text.indexOf(b);
            }
        });
        return named;
    }

    /** The text's dates as "yyyyMMdd", in its order; no such day is left out. */
    private static List<String> days(String text, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(zone);
        format.setLenient(false);
        String since = format.format(Calendar.getInstance(zone).getTime());
        List<String> days = new ArrayList<String>();
        Matcher date = DATE.matcher(text);
        while (date.find()) {
            int year = date.group(1) != null ? Integer.parseInt(date.group(1)) : Integer.parseInt(since.substring(0, 4));
            String monthDay = String.format(Locale.US, "%02d%02d", Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3)));
            String day = year + monthDay;
            if (date.group(1) == null && day.compareTo(since) < 0) {
                day = (year + 1) + monthDay;
            }
            try {
                format.parse(day);
                days.add(day);
                since = day;
            } catch (ParseException e) {
                // not a day
            }
        }
        return days;
    }

    private static String nextDay(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.format(format.parse(day).getTime() + 86400000L);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
