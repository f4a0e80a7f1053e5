/*
 * The two calls the day map gets from a nearby place's detail card: one when the place was added
 * as a trip card, one when the card was closed.
 */
package ctrip.android.schedule.jan.map;

import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * What the day map hears from the detail card of a nearby place: the place was added as a trip
 * card (the new card and the place), or the detail card was closed.
 */
public interface PoiMarkCallback {
    void addAroundPoiMarkSuccess(TravelOrderInformationModel order, RecommendPoiModel model);

    void addAroundPoiMarkCanel(TravelOrderInformationModel order, RecommendPoiModel model);
}
