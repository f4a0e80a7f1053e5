/*
 * Tests ScheduleNewFilterGuide as the schedule home starts it through startGuide. Each guide is
 * built from the intent that call queued on the home activity, and the test checks which tip views
 * each guide type shows. The guide field holds the live controller so close and the @After hook
 * can destroy it. Destroying matters because while a guide is still open, startGuide queues
 * nothing for the next request.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ctrip.android.host.Host;
import ctrip.android.host.HostActivity;
import ctrip.android.schedule.R;

/** The guide tips of the newer version, started with startGuide from the schedule home. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleNewFilterGuideTest {
    /** Two trips that the user made and one booked order. */
    private static final String CARDS = "[{\"smartTripID\": 1, \"businessType\": 15, \"sourceType\": 0, \"itemName\": \"看展\", \"departDate\": \"20990601100000\"},"
            + "{\"smartTripID\": 2, \"businessType\": 21, \"sourceType\": 0, \"itemName\": \"民宿\", \"departDate\": \"20990602100000\"},"
            + "{\"smartTripID\": 3, \"businessType\": 3, \"sourceType\": 1, \"itemName\": \"Hotel du Louvre\", \"departDate\": \"20990603150000\"}]";
    /**
     * Home activity returned by Host.callRoute with a null route. startGuide is called on it, so
     * its shadow holds the started intents.
     */
    private HostActivity home;
    private ActivityController<ScheduleNewFilterGuide> guide;

    @Before
    public void openTheScheduleHome() {
        // The two user-made trips in CARDS are what the "2" in the bottom tips counts.
        Host.signIn("guide_user", CARDS);
        home = Host.callRoute(null, new Bundle());
    }

    @After
    public void closeTheGuide() {
        if (guide != null) {
            guide.destroy();
        }
    }

    @Test
    public void eachGuideTypeShowsItsTipAndATapClosesIt() {
        String[] topTips = {"卡片状态有变", "身份认证尚未完成，点这里可以继续认证哦", "筛选出行人订单，让行程更直观"};
        // Types 0 to 2 show the top tip and the auth icon and hide the bottom tip. The content
        // passed is shown as the top tip only for type 0, while types 1 and 2 show their own fixed
        // text.
        for (int type = 0; type < 3; type++) {
            ScheduleNewFilterGuide screen = open(type, "卡片状态有变");
            assertTrue(screen.findViewById(R.id.cts_auth_tip_view).isShown());
            assertEquals(topTips[type], shownText(screen, R.id.cts_main_guide_top_tip));
            assertFalse(screen.findViewById(R.id.cts_new_filter_guide_tip_reverse).isShown());
            close(screen);
        }
        String[] bottomTips = {"你刚刚查看的内容在这里", "订阅成功！最新最全内容点这里查看", "你已创建2条行程计划", "你已创建2条行程计划"};
        int[] icons = {R.id.cts_discovery_tip_view, R.id.cts_discovery_tip_view, R.id.cts_plan_tip_view, R.id.cts_discovery_tip_view};
        // Types 3 to 6 use the bottom tip. The arrays are indexed by type - 3, so type 5 reads
        // index 2, which is the plan icon.
        for (int type = 3; type < 7; type++) {
            ScheduleNewFilterGuide screen = open(type, "");
            assertTrue(screen.findViewById(icons[type - 3]).isShown());
            assertEquals(bottomTips[type - 3], shownText(screen, R.id.cts_new_filter_guide_tip_reverse));
            assertFalse(screen.findViewById(R.id.cts_main_guide_top_tip).isShown());
            close(screen);
        }
        // Type 7 shows the subscribe string in the reverse guide and hides the normal guide view.
        ScheduleNewFilterGuide subscribe = open(7, "");
        assertEquals(subscribe.getString(R.string.cts_guide_subscribe_tip), shownText(subscribe, R.id.cts_new_filter_guide_reverse));
        assertFalse(subscribe.findViewById(R.id.cts_new_filter_guide).isShown());
        close(subscribe);
    }

    @Test
    public void aTypeZeroGuideWithoutContentCloses() {
        // A null content for type 0 must still open a guide whose close button works.
        close(open(0, null));
    }

    @Test
    public void aGuideAskedForWhileOneIsOpenIsDropped() {
        open(1, "");
        // While the type 1 guide is open, this request queues no intent. After destroy, the same
        // request opens type 2.
        ScheduleNewFilterGuide.startGuide(home, 2, "");
        assertNull(shadowOf(home).getNextStartedActivity());

        guide.destroy();
        guide = null;
        assertEquals("筛选出行人订单，让行程更直观", shownText(open(2, ""), R.id.cts_main_guide_top_tip));
    }

    private ScheduleNewFilterGuide open(int type, String content) {
        ScheduleNewFilterGuide.startGuide(home, type, content);
        // getNextStartedActivity removes the intent from the queue, so each open consumes exactly
        // the one it caused.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ScheduleNewFilterGuide.class.getName(), started.getComponent().getClassName());
        guide = Robolectric.buildActivity(ScheduleNewFilterGuide.class, started).setup();
        return guide.get();
    }

    private void close(ScheduleNewFilterGuide screen) {
        Host.click(screen.findViewById(R.id.cts_top_close_panel));
        // Finishing is set by the click itself. The controller is destroyed and cleared so @After
        // does not destroy it twice.
        assertTrue(screen.isFinishing());
        guide.destroy();
        guide = null;
    }

    private static String shownText(ScheduleNewFilterGuide screen, int id) {
        TextView text = (TextView) screen.findViewById(id);
        assertTrue(text.isShown());
        return text.getText().toString();
    }
}
