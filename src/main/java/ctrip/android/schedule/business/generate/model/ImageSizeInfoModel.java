/*
 * Holds a width and a height, both zero until the caller sets them.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The size in pixels that the client wants images in.
 */
public class ImageSizeInfoModel implements Serializable {
    public int width = 0;
    public int height = 0;
}
