/*
 * True only for a non-null collection with at least one element.
 */
package ctrip.android.schedule.util;

import java.util.Collection;

public class CtsCollectionUtil {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
