package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ctrip.android.schedule.business.generate.CouponGiveRequest;
import ctrip.android.schedule.business.generate.CouponGiveResponse;
import ctrip.android.schedule.business.generate.model.CommonSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.CouponInformationModel;
import ctrip.android.schedule.business.generate.model.CouponSummaryInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestLocationInformationModel;
import ctrip.android.schedule.business.generate.model.DiscountInformationModel;
import ctrip.android.schedule.business.generate.model.PromotionInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelProductInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestTicketInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestTtdInformationModel;
import ctrip.android.schedule.business.generate.model.TaxRefundInformationModel;
import ctrip.android.schedule.constants.SuggestionType;

/**
 * Part of the backend stand-in: a destination's recommendations, by category, from the city's
 * own data: entertainment (1) from its tickets and fun (stubs/data/suggestions.json), traffic (2)
 * an airport pickup for each of its airports and a car (cities.json), hotels (3) its hotels
 * (hotels.json, with their level, district and promotion from suggestions.json), shopping (4) its
 * shopping and food tiles, food experiences and tax refund, abroad (5) WiFi and visa for a city
 * outside China. A ticket's coupon is to be given until the user has taken it (CouponGiveRequest).
 */
public class RecommendService {
    private static final String IMAGE = "https://img.example.com/suggest/";
    private static final String PAGE = "https://m.example.com/";
    private final JSONObject byCity;
    private final Map<String, List<JSONObject>> hotelsByCity = new HashMap<String, List<JSONObject>>();
    private final Map<String, Set<Long>> couponsTaken = new HashMap<String, Set<Long>>();
    private final Set<Long> coupons = new HashSet<Long>();

    RecommendService(JSONObject byCity, JSONArray hotels) {
        this.byCity = byCity;
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.optJSONObject(i);
            String cityId = hotel.optString("cityId");
            if (!hotelsByCity.containsKey(cityId)) {
                hotelsByCity.put(cityId, new ArrayList<JSONObject>());
            }
            hotelsByCity.get(cityId).add(hotel);
        }
        Iterator<String> cityIds = byCity.keys();
        while (cityIds.hasNext()) {
            JSONObject city = byCity.optJSONObject(cityIds.next());
            addTokens(city.optJSONArray("tickets"));
            JSONObject extras = city.optJSONObject("hotels");
            for (int i = 0; extras != null && extras.names() != null && i < extras.names().length(); i++) {
                addToken(extras.optJSONObject(extras.names().optString(i)));
            }
        }
    }

    /** Gives the user the coupon: result 0; a token that no item has is refused. */
    public synchronized CouponGiveResponse handle(String userId, CouponGiveRequest request) throws ServerException {
        if (!coupons.contains(request.tokenId)) {
            throw new ServerException("优惠券已失效");
        }
        if (!couponsTaken.containsKey(userId)) {
            couponsTaken.put(userId, new HashSet<Long>());
        }
        couponsTaken.get(userId).add(request.tokenId);
        CouponGiveResponse response = new CouponGiveResponse();
        response.result = 0;
        return response;
    }

    /** The city's recommendations for the user; null when the city has none. */
    synchronized DestinationSuggestInformationModel suggest(String userId, JSONObject city) {
        String cityId = city.optString("id");
        String cityName = city.optString("name");
        JSONObject data = byCity.optJSONObject(cityId);
        if (data == null) {
            data = new JSONObject();
        }
        boolean abroad = !"中国".equals(city.optString("country"));
        DestinationSuggestLocationInformationModel place = new DestinationSuggestLocationInformationModel();
        place.cityId = city.optInt("id");
        List<DestinationSuggestInfoItemModel> items = place.suggestInfoList;

        JSONArray tickets = array(data, "tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.optJSONObject(i);
            DestinationSuggestInfoItemModel item = item(items, 1, SuggestionType.TYPE_TICKET, 81, ticket.optLong("id"), "ticket", ticket.optString("name"), "");
            item.ticketInfoModel = new SuggestTicketInformationModel();
            item.ticketInfoModel.rating = ticket.optString("rating");
            item.ticketInfoModel.categoryTag = ticket.optString("tag");
            item.ticketInfoModel.comment = ticket.optString("comment");
            if (ticket.has("token")) {
                CouponSummaryInformationModel coupon = new CouponSummaryInformationModel();
                coupon.couponArgumentsModel.tokenId = ticket.optLong("token");
                coupon.couponArgumentsModel.couponType = ticket.optInt("couponType");
                coupon.shouldGiveCoupon = !taken(userId, coupon.couponArgumentsModel.tokenId);
                item.ticketInfoModel.couponModel = coupon;
            }
        }
        if (tickets.length() > 0) {
            item(items, 1, SuggestionType.TYPE_TICKET, 82, 0, "ticket/list?city=" + cityId, "更多" + cityName + "景点门票", "");
        }
        JSONArray fun = array(data, "fun");
        for (int i = 0; i < fun.length(); i++) {
            JSONObject one = fun.optJSONObject(i);
            DestinationSuggestInfoItemModel item = item(items, 1, SuggestionType.TYPE_TTD, 30, one.optLong("id"), "ttd", one.optString("title"), one.optString("subtitle"));
            item.commonInfoModel.promotionModel = discount("优惠", one.optString("discount"));
        }

        JSONArray airports = array(city, "airports");
        for (int i = 0; i < airports.length(); i++) {
            JSONObject airport = airports.optJSONObject(i);
            item(items, 2, 1, abroad ? 19 : 11, city.optLong("id") * 100 + i, "car/pickup?airport=" + airport.optString("code"),
                    airport.optString("name") + "接机", abroad ? "中文司机 · 航班延误免费等" : "专车接机 · 航班延误免费等");
        }
        item(items, 2, 7, abroad ? 17 : 15, city.optLong("id") * 100 + 99, "car/" + (abroad ? "charter" : "rent") + "?city=" + cityId,
                cityName + (abroad ? "包车游" : "租车自驾"), abroad ? "中文司机 · 按天包车" : "门店取还 · 不限里程");

        List<JSONObject> hotels = hotelsByCity.containsKey(cityId) ? hotelsByCity.get(cityId) : new ArrayList<JSONObject>();
        JSONObject extras = data.optJSONObject("hotels");
        for (JSONObject hotel : hotels) {
            JSONObject extra = extras != null ? extras.optJSONObject(hotel.optString("hotelId")) : null;
            if (extra == null) {
                extra = new JSONObject();
            }
            DestinationSuggestInfoItemModel item = item(items, 3, SuggestionType.TYPE_HOTEL, 23, hotel.optLong("hotelId"), "hotel", hotel.optString("name"), "");
            item.hotelProductInfoModel = new SuggestHotelProductInformationModel();
            item.hotelProductInfoModel.businessDistrict = extra.optString("district");
            item.hotelProductInfoModel.level = extra.optString("level");
            item.hotelProductInfoModel.comment = extra.optString("comment");
            item.hotelProductInfoModel.promotionModel = extra.has("token") ? coupon(extra) : discount(extra.optString("label"), extra.optString("summary"));
        }
        if (!hotels.isEmpty()) {
            item(items, 3, SuggestionType.TYPE_HOTEL, 21, 0, "hotel/list?city=" + cityId, "查看更多" + cityName + "酒店", "");
        }

        JSONArray tiles = array(data, "tiles");
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.optJSONObject(i);
            item(items, 4, 5, tile.optInt("subType"), tile.optLong("id"), "guide", tile.optString("title"), "");
        }
        JSONArray food = array(data, "food");
        for (int i = 0; i < food.length(); i++) {
            JSONObject one = food.optJSONObject(i);
            DestinationSuggestInfoItemModel item = item(items, 4, SuggestionType.TYPE_TTD, 30, one.optLong("id"), "ttd", one.optString("title"), "");
            item.ttdInfoModel = new SuggestTtdInformationModel();
            item.ttdInfoModel.title = one.optString("title");
            item.ttdInfoModel.highlight = one.optString("highlight");
            item.ttdInfoModel.ttdSmallImage = IMAGE + one.optLong("id") + ".jpg";
        }
        if (food.length() > 0) {
            item(items, 4, SuggestionType.TYPE_TTD, 31, 0, "ttd/list?city=" + cityId, "更多" + cityName + "美食体验", "");
        }
        JSONObject tax = data.optJSONObject("taxRefund");
        if (abroad && tax != null) {
            DestinationSuggestInfoItemModel item = item(items, 4, SuggestionType.TYPE_TAX_REFUND, 1001, tax.optLong("id"), "tax", tax.optString("title"), "");
            item.taxRefundInfoModel = new TaxRefundInformationModel();
            item.taxRefundInfoModel.title = tax.optString("title");
            item.taxRefundInfoModel.promotionModel = discount(tax.optString("label"), tax.optString("summary"));
        }

        if (abroad) {
            String country = city.optString("country");
            item(items, 5, 6, 61, city.optLong("id") * 100 + 97, "wifi?country=" + country, country + "随身WiFi", "机场取还 · 不限流量");
            item(items, 5, 6, 61, city.optLong("id") * 100 + 98, "visa?country=" + country, country + "签证办理", "材料预审 · 进度可查");
        }
        DestinationSuggestInformationModel model = new DestinationSuggestInformationModel();
        model.cityName = cityName;
        model.suggestLocationInfoList.add(place);
        return model;
    }

    private DestinationSuggestInfoItemModel item(List<DestinationSuggestInfoItemModel> items, int category, int type, int subType,
                                                 long productId, String page, String title, String subtitle) {
        DestinationSuggestInfoItemModel item = new DestinationSuggestInfoItemModel();
        item.pk = items.size() + 1;
        item.category = category;
        item.type = type;
        item.subType = subType;
        item.productId = productId;
        item.jumpUrl = PAGE + page + (productId != 0 && !page.contains("?") ? "/" + productId : "");
        item.commonInfoModel = new CommonSuggestInformationModel();
        item.commonInfoModel.title = title;
        item.commonInfoModel.subtitle = subtitle;
        item.commonInfoModel.image = productId != 0 ? IMAGE + productId + ".jpg" : "";
        items.add(item);
        return item;
    }

    private static PromotionInformationModel coupon(JSONObject extra) {
        PromotionInformationModel promotion = new PromotionInformationModel();
        promotion.couponModel = new CouponInformationModel();
        promotion.couponModel.label = extra.optString("label");
        promotion.couponModel.summary = extra.optString("summary");
        promotion.couponModel.tokenId = extra.optLong("token");
        promotion.couponModel.couponType = extra.optInt("couponType");
        return promotion;
    }

    private static PromotionInformationModel discount(String label, String summary) {
        if (summary.length() == 0) {
            return null;
        }
        PromotionInformationModel promotion = new PromotionInformationModel();
        promotion.discountModel = new DiscountInformationModel();
        promotion.discountModel.label = label;
        promotion.discountModel.summary = summary;
        return promotion;
    }

    private boolean taken(String userId, long tokenId) {
        return couponsTaken.containsKey(userId) && couponsTaken.get(userId).contains(tokenId);
    }

    private void addTokens(JSONArray items) {
        for (int i = 0; items != null && i < items.length(); i++) {
            addToken(items.optJSONObject(i));
        }
    }

    private void addToken(JSONObject item) {
        if (item.has("token")) {
            coupons.add(item.optLong("token"));
        }
    }

    private static JSONArray array(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }
}
