/*
 * Maps an order record to the card renderer that draws it in the history list, choosing by
 * businessType and, for some types, by subBizType. Each renderer is built with the same context,
 * model and host, which it keeps for binding and for its delete and share actions. A null model
 * yields null. An unmatched businessType also yields null, as does businessType 21 with a
 * subBizType other than 2101, so callers must handle a missing renderer.
 */
package ctrip.android.schedule.jan.history;

import android.content.Context;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.history.card.BusHistoryCard;
import ctrip.android.schedule.jan.history.card.CarHistoryCard;
import ctrip.android.schedule.jan.history.card.FlightHistoryCard;
import ctrip.android.schedule.jan.history.card.HotelHistoryCard;
import ctrip.android.schedule.jan.history.card.HotelHistoryCard2;
import ctrip.android.schedule.jan.history.card.MemoHistoryCard;
import ctrip.android.schedule.jan.history.card.OneDayTourCard;
import ctrip.android.schedule.jan.history.card.PackageCard;
import ctrip.android.schedule.jan.history.card.PoiCard;
import ctrip.android.schedule.jan.history.card.RefreshHistoryCard;
import ctrip.android.schedule.jan.history.card.SelfDrivingCard;
import ctrip.android.schedule.jan.history.card.ToggleHistoryCard;
import ctrip.android.schedule.jan.history.card.TrainCard;
import ctrip.android.schedule.jan.history.card.TtdHistoryCard;
import ctrip.android.schedule.jan.history.card.WifiHistoryCard;

public class HistoryCardFactory {

    public static HistoryCardRenderer create(Context context, TravelOrderInformationModel model, HistoryCardHost host){
        HistoryCardRenderer retRenderer = null;
        if(model != null){
            switch (model.businessType){
                // Types 1 and 2 share the flight card, and types 3 and 4 below share the second
                // hotel card.
                case 1:
                case 2:
                    retRenderer = new FlightHistoryCard(context,model,host);
                    break;
                case 3:
                case 4:
                    retRenderer = new HotelHistoryCard2(context,model,host);
                    break;
                case 5:
                    retRenderer  = new TrainCard(context,model,host);
                    break;
                case 7:
                    // Example: businessType 7 with subBizType 701 or 702 gets the self-driving
                    // card, while 703 falls to the car card.
                    if(model.subBizType == 701 || model.subBizType == 702){
                        retRenderer = new SelfDrivingCard(context,model,host);
                    }else{
                        retRenderer = new CarHistoryCard(context,model,host);
                    }
                    break;
                case 9:
                    // Within type 9, only subtype 901 gets the one-day tour card; every other
                    // subtype uses the POI card.
                    if(901 == model.subBizType){
                        retRenderer = new OneDayTourCard(context, model,host);
                    }else retRenderer = new PoiCard(context, model, host);

                    break;
                case 15:
                    retRenderer = new MemoHistoryCard(context,model,host);
                    break;
                case 19:
                    retRenderer = new PackageCard(context,model,host);
                    break;
                case 20:
                    // Subtype 2001 gets the WiFi card; any other type-20 subtype gets the TTD
                    // card.
                    if(model.subBizType ==  2001){
                        retRenderer = new WifiHistoryCard(context,model,host);
                    }else {
                        retRenderer = new TtdHistoryCard(context, model, host);
                    }
                    break;
                case 21:
                    // There is no else branch, so type 21 with any other subtype leaves the
                    // renderer null.
                    if(model.subBizType == 2101){
                        retRenderer = new HotelHistoryCard(context,model,host);
                    }
                    break;
                case 22:
                    retRenderer = new BusHistoryCard(context, model, host);
                    break;
                // Codes 1110 and 8880 select RefreshHistoryCard and ToggleHistoryCard.
                case 1110:
                    retRenderer = new RefreshHistoryCard(context,model,host);
                    break;
                case 8880:
                    retRenderer = new ToggleHistoryCard(context,model,host);
                    break;
                default:
                    break;
            }
        }
        return retRenderer;
    }
}
