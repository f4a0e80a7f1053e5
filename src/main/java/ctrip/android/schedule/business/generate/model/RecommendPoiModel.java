/*
 * Holds a place's id, kind, texts, an empty image list and a coordinate model created with the
 * instance; distance is a String, so it must be parsed before any arithmetic.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

import ctrip.business.basicModel.BasicCoordinateModel;

/**
 * A place that the backend recommends near a trip: poiType 1 sight, 2 entertainment, 3 dining,
 * 4 shopping; distance in metres from the point asked about.
 */
public class RecommendPoiModel implements Serializable {
    public long poiId = 0;
    public int poiType = 0;
    public String name = "";
    public String address = "";
    public String distance = "";
    public String introduce = "";
    public String detailUrl = "";
    public ArrayList<ImageInfoModel> imageList = new ArrayList<ImageInfoModel>();
    public BasicCoordinateModel locationInfoModel = new BasicCoordinateModel();
}
