package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs what is queued on the main looper and on the background loopers (the transport's worker)
 * until nothing is left.
 */
public class Loopers {
    public static void idle() {
        for (int round = 0; round < 50; round++) {
            boolean idle = true;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle = false;
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (idle) {
                return;
            }
        }
    }
}
