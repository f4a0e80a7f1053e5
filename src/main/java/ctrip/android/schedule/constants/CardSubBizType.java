/*
 * Maps a place's poiType to the subBizType of its card, falling back to the sight code.
 */
package ctrip.android.schedule.constants;

/**
 * The subBizType of a place card (bizType 9) by the kind of place.
 */
public class CardSubBizType {
    public static final int POI_SIGHT = 902;
    public static final int POI_ENTERTAINMENT = 903;
    public static final int POI_SHOPPING = 904;
    public static final int POI_DINING = 905;

    /** poiType 1 sight, 2 entertainment, 3 dining, 4 shopping; another kind is a sight. */
    public static int poiType2SubBizType(int poiType) {
        // Values with no case, such as 0 or 1, fall to default, so poiType 0 gives 902, the same
        // as a sight.
        switch (poiType) {
            case 2:
                return POI_ENTERTAINMENT;
            case 3:
                return POI_DINING;
            case 4:
                return POI_SHOPPING;
            default:
                return POI_SIGHT;
        }
    }
}
