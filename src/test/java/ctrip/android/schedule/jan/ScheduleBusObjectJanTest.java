/*
 * Tests the ctsJan bus routes through the test host. Each test signs a user in, then either opens
 * a screen with Host.open or calls a route with Bus.callData on the HostActivity that
 * Host.callRoute returns, and checks the screen, the returned value or the activity the route
 * started.
 */
package ctrip.android.schedule.jan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.activity.ScheduleDetailShareGuideActivity;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;

@RunWith(RobolectricTestRunner.class)
public class ScheduleBusObjectJanTest {

    @Test
    public void theShareGuideRouteOpensTheGuideAndItsButtonClosesIt() {
        // "[]" signs the user in with no trip cards, because these routes need no card data.
        Host.signIn("bus_user", "[]");
        ScheduleDetailShareGuideActivity guide = Host.open(ScheduleDetailShareGuideActivity.class, "ctsJan/show_share_guide", null);
        guide.findViewById(R.id.share_guide_close).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void otherScreensAreNoOverseaMapAndUnknownUrlsAnswerNothing() {
        Host.signIn("bus_user", "[]");
        HostActivity host = Host.callRoute(null, null);
        // The host is not the oversea map screen, so this job answers FALSE, while an unknown job
        // answers null.
        assertEquals(Boolean.FALSE, Bus.callData(host, "ctsJan/is_map_oversea_activity"));
        assertNull(Bus.callData(host, "ctsJan/no_such_job"));
    }

    @Test
    public void withNoActivityInFrontTheRoutesOpenTheirScreensFromTheCallingOne() {
        Host.signIn("bus_user", "[]");
        HostActivity host = Host.callRoute(null, null);
        for (String route : new String[]{"ctsJan/add_card", "ctsJan/jmp_history", "ctsJan/jmp_poi_line_detail", "ctsJan/show_share_guide"}) {
            // With no current activity, each route has to start its screen from the activity
            // passed to callData, so the started intent is read from the host's shadow.
            CtripBaseApplication.getInstance().setCurrentActivity(null);
            Bus.callData(host, route, new Bundle());
            // The route string is the failure message, so a failing assertion names the route that
            // started nothing.
            assertNotNull(route, shadowOf(host).getNextStartedActivity());
        }
    }
}
