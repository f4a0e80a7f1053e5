/*
 * Request body for the nearby-places search. coordinate and imageSize start as fresh models that
 * the caller fills in place, while category stays 0 and sortTime stays empty until set.
 */
package ctrip.android.schedule.business.generate;

import ctrip.android.schedule.business.generate.model.ImageSizeInfoModel;
import ctrip.business.basicModel.BasicCoordinateModel;

/**
 * The places of one category (1 sight, 2 entertainment, 3 dining, 4 shopping) near a point, for
 * the trip day sortTime ("yyyyMMddHHmmss"), with pictures in the given size.
 */
public class RecommendPOISearchRequest {
    public int category = 0;
    public BasicCoordinateModel coordinate = new BasicCoordinateModel();
    public String sortTime = "";
    public ImageSizeInfoModel imageSize = new ImageSizeInfoModel();
}
