/*
 * Builds a per-kind city view from TravelOrderInformationModel cards: the constructor copies a
 * card's kind and arrival city, and fromOrders maps a list card by card, keeping order.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A trip card as the module's newer version reads it: its kind (bizType) and the model of its
 * kind, which names the city that the card goes to (a flight's, train's or bus's arrival city, a
 * hotel's or ticket's city). Made from a card of the trip list, whose destination each kind's
 * model holds.
 */
public class TravelCardInformationModel implements Serializable {
    public int bizType = 0;
    public CardCityModel flightCardModel;
    public CardCityModel hotelCardModel;
    public CardCityModel trainCardModel;
    public CardCityModel ticketCardModel;
    public CardCityModel busCardModel;

    public static class CardCityModel implements Serializable {
        public String arrivalCityName = "";
        public long arrivalCityId = 0;
        public String cityName = "";
        public long cityId = 0;
    }

    public TravelCardInformationModel(TravelOrderInformationModel card) {
        bizType = card.businessType;
        CardCityModel city = new CardCityModel();
        city.arrivalCityName = city.cityName = card.arriveCityName;
        // Same rule for ids: arriveCityId 2 gives arrivalCityId 2 and cityId 2.
        city.arrivalCityId = city.cityId = card.arriveCityId;
        // All five kind models point to one instance whatever the kind, so changing a field
        // through one changes it for all.
        flightCardModel = hotelCardModel = trainCardModel = ticketCardModel = busCardModel = city;
    }

    /**
     * A null list or a null element throws NullPointerException; an empty list gives an empty
     * result.
     */
    public static List<TravelCardInformationModel> fromOrders(List<TravelOrderInformationModel> cards) {
        List<TravelCardInformationModel> list = new ArrayList<TravelCardInformationModel>();
        for (TravelOrderInformationModel card : cards) {
            list.add(new TravelCardInformationModel(card));
        }
        return list;
    }
}
