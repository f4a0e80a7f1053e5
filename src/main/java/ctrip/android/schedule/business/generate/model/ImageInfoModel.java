/*
 * Wraps one URL, the element type of RecommendPoiModel.imageList.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One picture of a place.
 */
public class ImageInfoModel implements Serializable {
    public String imageUrl = "";
}
