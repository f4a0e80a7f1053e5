/*
 * Response holding the places found as RecommendPoiModel items, in a list that starts empty rather
 * than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.RecommendPoiModel;

/**
 * The places found, nearest first; empty when there are none.
 */
public class RecommendPOISearchResponse {
    public ArrayList<RecommendPoiModel> recommendPoiList = new ArrayList<RecommendPoiModel>();
}
