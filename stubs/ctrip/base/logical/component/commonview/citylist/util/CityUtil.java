package ctrip.base.logical.component.commonview.citylist.util;

/**
 * Stand-in for the platform's city-list constants: the text of the row shown while locating.
 */
public class CityUtil {
    public static final String TAG_ITEMPROCESS_LOCATION = "定位中";
}
