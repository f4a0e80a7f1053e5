/*
 * Drains Robolectric loopers between test steps. idle runs every live background looper and then
 * the main looper, and repeats for up to 50 rounds until the main looper starts a round with
 * nothing queued. idleFor moves the main looper's clock forward in steps of at most 50 ms and
 * drains everything before and after each step.
 */
package ctrip.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Runs what is queued on the main looper and on the background loopers (the transport's worker)
 * until nothing is left.
 */
public class Loopers {
    public static void idle() {
        for (int round = 0; round < 50; round++) {
            boolean idle = true;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has already ended are skipped, and the main looper is
                // handled separately below.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle = false;
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only the main looper decides whether a round is idle, so work that background
            // loopers post back to it is run in the next round.
            if (idle) {
                return;
            }
        }
    }

    /** Lets the given time pass on the main looper's clock, running what falls due on the way. */
    public static void idleFor(long millis) {
        // For example, idleFor(120) advances by 50, 50 and then 20 ms.
        for (long passed = 0; passed < millis; passed += 50) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - passed)));
        }
        idle();
    }
}
