package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ctrip.android.host.Host;
import ctrip.android.host.Loopers;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchRequest;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.HistoryDataCenter;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.business.server.ScheduleServer;

/**
 * The history screen on a past with a card of each kind (src/test/resources/history-cards.json:
 * 14 past cards, newest first, and one future card), on a screen tall enough for every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3200dp")
public class ScheduleHistoryActivityTest {
    private static final String USER = "history_user";
    private static final String[][] ROWS = {
            {"2026年11月1日", "广州", "深圳", "天河客运站", "07:30", "李四", "¥60", "再次预订"},
            {"10月1日", "日本 4G 随身WiFi", "5天", "张三\n李四", "¥150"},
            {"2026年10月3日", "东京迪士尼乐园门票", "张三", "¥620"},
            {"2026年9月1日 - 2026年9月5日", "三亚5日自由行", "张三、李四", "¥6,800"},
            {"2026年8月10日", "带护照，司机电话 13800138000，08:30 大堂集合"},
            {"2026年8月1日", "西湖环湖一日游", "断桥残雪-苏堤春晓-雷峰塔"},
            {"2026年7月20日", "故宫博物院", "北京市东城区景山前街4号", "成人票x2\n学生票x1", "¥140", "送积分"},
            {"7月1日", "7月4日", "一嗨租车", "三亚凤凰机场店", "三亚湾店", "¥900"},
            {"2026年6月15日", "成田机场接机", "成田国际机场 T1", "新宿京王广场酒店", "¥480"},
            {"6月1日", "北京南", "G7", "上海虹桥", "19:00", "23:28", "张三 二等座", "¥553"},
            {"2026年5月20日 - 2026年5月22日 (2晚)", "成都朋友家"},
            {"2026年5月1日 - 2026年5月3日 (2晚)", "西湖国宾馆", "杭州市西湖区杨公堤18号", "加入行程"},
            {"2026年4月5日 - 2026年4月7日 (2晚)", "Park Hotel Tokyo", "标准双床房 1 间", "¥2,400", "再次预订"},
            {"3月10日", "上海虹桥机场T2", "北京首都机场T2", "东方航空 MU5101", "08:10", "10:25", "张三、李四 经济舱", "¥1,260"},
    };
    private NetworkInfo network;

    @Before
    public void signInWithAPastOfEveryKind() throws Exception {
        InputStream in = getClass().getResourceAsStream("/history-cards.json");
        String cards = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("demo").toString();
        Host.signIn(USER, cards);
        setStatic(HistoryDataCenter.class, "softInstance", new SoftReference<HistoryDataCenter>(null));
        setStatic(ScheduleHistoryActivity.class, "lastRequestTime", 0L);
        setStatic(CheckFastClick.class, "lastClickTime", Long.MIN_VALUE / 2);
        network = connectivity().getActiveNetworkInfo();
    }

    @Test
    public void everyKindShowsItsFieldsAndPagingEndsInNoMore() throws Exception {
        ScheduleHistoryActivity screen = open();
        ListView list = list(screen);
        assertEquals(11, list.getCount());
        assertEquals(bar(R.string.schedule_history_more), row(list, 10));

        Host.drag(list, -100);
        Host.drag(list, -100);
        Loopers.idleFor(100);
        assertEquals(ROWS.length + 1, list.getCount());
        for (int i = 0; i < ROWS.length; i++) {
            String row = row(list, i);
            for (String field : ROWS[i]) {
                assertTrue(row + " lacks " + field, row.contains("|" + field + "|"));
            }
        }
        assertEquals(bar(R.string.schedule_history_no_more), row(list, ROWS.length));
    }

    @Test
    public void withinTwoMinutesTheStoredHistoryShowsAndPagesFromTheDatabase() throws Exception {
        Host.drag(list(open()), -100);
        Loopers.idleFor(100);
        Host.signIn(USER, "[]");
        setStatic(HistoryDataCenter.class, "softInstance", new SoftReference<HistoryDataCenter>(null));

        ScheduleHistoryActivity stored = open();
        assertEquals(10, list(stored).getCount());
        Host.drag(list(stored), -100);
        Loopers.idleFor(100);
        assertEquals(ROWS.length + 1, list(stored).getCount());
        assertTrue(row(list(stored), ROWS.length - 1).contains("|东方航空 MU5101|"));
        assertEquals(bar(R.string.schedule_history_no_more), row(list(stored), ROWS.length));

        setStatic(ScheduleHistoryActivity.class, "lastRequestTime", System.currentTimeMillis() - 121000);
        ScheduleHistoryActivity stale = open();
        assertEquals(1, list(stale).getCount());
        assertEquals(bar(R.string.schedule_history_refresh_retry), row(list(stale), 0));
    }

    @Test
    public void aFailedLoadShowsTheRefreshRowThatAsksForTheFirstPageAgain() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ScheduleHistoryActivity screen = open();
        assertEquals(1, list(screen).getCount());
        assertEquals(bar(R.string.schedule_history_just_refresh), row(list(screen), 0));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        list(screen).getChildAt(0).findViewById(R.id.refresh_trans).performClick();
        Loopers.idleFor(100);
        assertEquals(11, list(screen).getCount());
        assertTrue(row(list(screen), 0).contains("|天河客运站|"));
    }

    @Test
    public void longPressDeletesTheCardOnScreenAndInTheBackend() throws Exception {
        ScheduleHistoryActivity screen = open();
        longPress(list(screen).getChildAt(0).findViewById(R.id.bus_depart_city));
        assertEquals(getString(R.string.jan_schedule_share_history), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialogItem("删除");
        assertEquals(10, list(screen).getCount());
        assertTrue(row(list(screen), 0).contains("|日本 4G 随身WiFi|"));
        UserTravelHistorySearchResponse page = (UserTravelHistorySearchResponse) ScheduleServer.getInstance()
                .handle(USER, new UserTravelHistorySearchRequest());
        assertEquals(300012, page.userActionList.get(0).smartTripID);

        Host.signIn(USER, "[]");
        longPress(list(screen).getChildAt(0));
        clickDialogItem("删除");
        assertEquals(getString(R.string.schedule_cards_sync_failed), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        longPress(list(screen).getChildAt(1));
        clickDialogItem("删除");
        assertEquals("当前未连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(row(list(screen), 0).contains("|日本 4G 随身WiFi|"));
        assertTrue(row(list(screen), 1).contains("|东京迪士尼乐园门票|"));
    }

    @Test
    public void backTheBackButtonAndDragBackCloseTheScreen() throws Exception {
        ScheduleHistoryActivity button = open();
        button.findViewById(R.id.back_btn).performClick();
        Loopers.idleFor(1000);
        assertTrue(button.isFinishing());

        ScheduleHistoryActivity key = open();
        key.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Loopers.idleFor(1000);
        assertTrue(key.isFinishing());

        ScheduleHistoryActivity dragged = open();
        Host.drag(dragged.findViewById(R.id.schedule_drag_back_layout), 1200);
        Loopers.idleFor(1000);
        assertTrue(dragged.isFinishing());
    }

    /** The screen that the route opens, once it has shown what it read and asked for. */
    private static ScheduleHistoryActivity open() throws InterruptedException {
        ScheduleHistoryActivity screen = Host.open(ScheduleHistoryActivity.class, "ctsJan/jmp_history", null);
        for (int i = 0; i < 500 && isPlaceholder(list(screen).getAdapter().getItem(0)); i++) {
            Thread.sleep(10);
            Loopers.idle();
        }
        return screen;
    }

    private static boolean isPlaceholder(Object row) {
        TravelOrderInformationModel model = (TravelOrderInformationModel) row;
        return model.businessType == 1110 && model.subBizType == 1110;
    }

    private static void longPress(View view) {
        assertTrue(Host.longPress(view));
        Loopers.idle();
    }

    private static void clickDialogItem(String text) {
        Host.click(Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        Loopers.idleFor(100);
    }

    private static ListView list(ScheduleHistoryActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_history);
    }

    /** The shown texts of the list's row, each between bars: "|a|b|". */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    private static String bar(int text) {
        return "|" + getString(text) + "|";
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return "|" + android.text.TextUtils.join("|", texts) + "|";
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
