/*
 * Tests for the home screen. Time is moved on with the main looper's idleFor, which fires the home
 * screen's delayed work: the poll that opens the new-order dialog, the three-minute decline, the
 * startup checks. open() signs in and builds MainActivity. poll() waits out one poll period and
 * returns the dialog it opened. pull() fakes finger drags on the list dialogs. confirmed() changes
 * orders directly in the store, so the next reply reflects changes made outside the app. Other
 * tests cover the list dialogs' paging and search, the tips page, the update dialog, the location
 * rule, timer lifecycle, adapter recycling and the first-run guide.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.activity.MainActivity;
import com.cyrero.activity.WebActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.adapter.HandUpOrderAdapter;
import com.cyrero.adapter.OnlinePayAdapter;
import com.cyrero.adapter.TodayOrderAdapter;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.cyrero.entity.Order;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The home screen (MainActivity): today's figures, the new-order alert and the order dialogs, tips, update, 5 km, guide. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Signs the main account in; firstRun false as on a phone where the home screen was opened before. */
    private static void signIn(boolean firstRun) {
        Screens.signIn();
        if (!firstRun) {
            // Sets FIRST to false so the guide stays hidden; the guide test shows that a visible
            // guide holds back the alert. commit writes synchronously, before the activity reads
            // the preference.
            RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
                    .putBoolean("FIRST", false).commit();
        }
    }

    private static ActivityController<MainActivity> open(boolean firstRun) {
        signIn(firstRun);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every delayed message that falls due within
        // those seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether the new-order dialog is open. */
    private static boolean alerting() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The newest dialog may be a different one; only the order dialog contains sure_getmoney.
        return d != null && d.isShowing() && d.findViewById(R.id.sure_getmoney) != null;
    }

    /** Lets the 20-second poll run and returns the order dialog it opens. */
    private static Dialog poll() {
        // 25 seconds covers one 20-second poll with room to spare.
        idle(25);
        Screens.await(HomeTest::alerting);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The order numbers of a list dialog's rows, as its adapter shows them. */
    private static List<String> ids(Dialog d) {
        ListView l = ((PullToRefreshListView) d.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        List<String> out = new ArrayList<>();
        // The adapter check sits in the loop condition, so a list with no adapter yet yields an
        // empty result.
        for (int k = 0; l.getAdapter() != null && k < l.getAdapter().getCount(); k++) {
            View row = l.getAdapter().getView(k, null, l);
            // Rows without order_number, such as a no-data row, are skipped, and "NO.100131"
            // becomes "100131".
            if (row.findViewById(R.id.order_number) != null) {
                out.add(((TextView) row.findViewById(R.id.order_number)).getText().toString().replace("NO.", ""));
            }
        }
        return out;
    }

    /**
     * Drags a list dialog's list down (refresh at its top) or up (next page at its end) until it refreshes, as a finger
     * does. A drag that took is not repeated, even when the reply has already ended the refresh.
     */
    private static void pull(Dialog d, boolean up) {
        PullToRefreshListView p = (PullToRefreshListView) d.findViewById(R.id.pull_to_refresh);
        boolean took = false;
        // At most three tries, and none once a refresh is already running.
        for (int g = 0; g < 3 && !took && !p.isRefreshing(); g++) {
            long t = SystemClock.uptimeMillis();
            float y = p.getHeight() / 2f;
            // Thirteen events 10 ms apart, starting at mid-height: a down at k = 0, moves, and an
            // up at k = 12. Each step moves 40 px, 480 px in total, upward when up is true.
            for (int k = 0; k <= 12; k++) {
                p.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, k == 0 ? MotionEvent.ACTION_DOWN
                        : k == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, y + (up ? -40 : 40) * k, 0));
            }
            // Read right after the up event, before idling lets a reply end the refresh.
            took = p.isRefreshing();
            // One idle second lets the drag's animation and any reply run before the next try.
            idle(1);
        }
    }

    /** Orders confirmed elsewhere (another device, the POS) meanwhile. */
    private static void confirmed(String... ids) {
        for (String id : ids) {
            // Writes status "00" on each named order directly in the store, bypassing the app.
            Backend.store().order(id).transaction_status = "00";
        }
    }

    @Test
    public void todaysFiguresComeFromTheBackEnd() {
        signIn(false);
        // The 0.92 rate is shown as "9.2折", i.e. 0.92 × 10.
        Backend.store().account(Screens.ACCOUNT).marketRate = 0.92;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The figures load asynchronously: 4 orders and 180.50, the same totals as the finance
        // summary.
        Screens.await(() -> text(home, R.id.textview_order_number).equals("4"));
        assertEquals("180.50", text(home, R.id.textview_order_money));
        assertEquals("9.2折", text(home, R.id.textview_privilege_number));
    }

    @Test
    public void pollAlertsANewOrderAndTheRedDotFollowsState() {
        MainActivity home = open(false).get();
        // The dialog shows the offline 40.50 and, as the balance, the difference 45.80 − 40.50 =
        // 5.30.
        Backend.store().order("100112").order_money = 45.80;
        Backend.store().order("100112").pay_money = 40.50;
        Dialog order = poll();
        assertEquals("100112", text(order, R.id.order_number));
        assertEquals("13911110006", text(order, R.id.phone_number));
        assertEquals("45.80", text(order, R.id.consume_money));
        assertEquals("5.30", text(order, R.id.balance_pay));
        assertEquals("40.50", text(order, R.id.offline_pay));
        // Reads the private SoundPool field sp so the shadow can tell whether the order sound
        // played.
        SoundPool sound = ReflectionHelpers.getField(home, "sp");
        assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.order_sound));
        order.dismiss();
        // With those orders gone the red dot still shows after the next poll. It disappears only
        // once 100131 and 100132 are changed.
        Backend.store().orders.removeIf(o -> "02".equals(o.transaction_type) && "11".equals(o.transaction_status));
        idle(21);
        Screens.await(() -> home.findViewById(R.id.order_red_point).getVisibility() == View.VISIBLE);
        confirmed("100131", "100132");
        idle(21);
        Screens.await(() -> home.findViewById(R.id.order_red_point).getVisibility() == View.GONE);
    }

    @Test
    public void confirmingAnOrderStoresItAndUpdatesTheFigures() {
        MainActivity home = open(false).get();
        Dialog order = poll();
        order.findViewById(R.id.sure_getmoney).performClick();
        // Confirming 100112 takes the count from 4 to 5 and the money from 180.50 to 211.50, an
        // added 31.00.
        Screens.await(() -> !order.isShowing() && text(home, R.id.textview_order_number).equals("5"));
        assertEquals("00", Backend.store().order("100112").transaction_status);
        assertEquals("211.50", text(home, R.id.textview_order_money));
    }

    @Test
    public void decliningWithAReasonAndUnansweredForThreeMinutes() {
        open(false);
        Dialog order = poll();
        // Declining opens a reason dialog; the second reason is picked and then committed.
        order.findViewById(R.id.cancle).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.reason_two).performClick();
        reasons.findViewById(R.id.commit).performClick();
        Store.Order declined = Backend.store().order("100112");
        Screens.await(() -> !order.isShowing() && !reasons.isShowing());
        assertEquals("01", declined.transaction_status);
        assertEquals("订单信息有误", declined.refuseReason);
        // The next poll brings up 100111, the next pending order.
        assertEquals("100111", text(poll(), R.id.order_number));
        // 100111 is left unanswered past three minutes. The app itself then records a timeout
        // reason and status "01".
        idle(181);
        Screens.await(() -> "商家确认超时".equals(Backend.store().order("100111").refuseReason));
        assertEquals("01", Backend.store().order("100111").transaction_status);
    }

    @Test
    public void pendingOfflineOrdersRefreshAndPage() {
        MainActivity home = open(false).get();
        Store.Order first = Backend.store().order("100101");
        // Eight copies of 100101, numbered 100091 to 100098 and timed 07:01 to 07:08 on the same
        // day. substring(0, 11) keeps the date and the space before the time.
        for (int k = 1; k <= 8; k++) {
            Store.Order early = Screens.copy(first);
            early.order_id = "10009" + k;
            early.order_time = first.order_time.substring(0, 11) + "07:0" + k + ":00";
            Backend.store().orders.add(early);
        }
        home.findViewById(R.id.hand_up_order).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The first page holds 10 rows, newest first, with 100112 at the top. After paging, row 19
        // is 100091, the earliest copy.
        Screens.await(() -> ids(list).size() == 10);
        assertEquals("100112", ids(list).get(0));
        pull(list, true);
        Screens.await(() -> ids(list).size() == 20);
        assertEquals("100091", ids(list).get(19));
        assertEquals(Mode.PULL_FROM_START,
                ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh)).getMode());
        // Once 100112 is confirmed in the store, a refresh drops it and 100111 leads.
        confirmed("100112");
        pull(list, false);
        Screens.await(() -> ids(list).size() == 10 && ids(list).get(0).equals("100111"));
        Backend.store().orders.removeIf(o -> "02".equals(o.transaction_type) && "11".equals(o.transaction_status));
        pull(list, false);
        // Removing every order of that type and status leaves an empty list, and the refresh must
        // still stop.
        Screens.await(() -> ids(list).isEmpty() && !((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh)).isRefreshing());
    }

    /** Opens today's orders from the home screen and waits for the first page of pending ones. */
    private static Dialog todaysOrders() {
        // The order dialog opened by the poll holds the button that opens today's orders.
        poll().findViewById(R.id.image_today_order).performClick();
        Dialog today = ShadowDialog.getLatestDialog();
        Screens.await(() -> ids(today).size() == 10);
        return today;
    }

    @Test
    public void anEmptyNextPageKeepsTodaysPendingOrders() {
        open(false);
        Dialog today = todaysOrders();
        // With these two changed in the store, the next-page reply must not shrink the 10 rows
        // already shown.
        confirmed("100101", "100102");
        pull(today, true);
        Screens.await(() -> !((PullToRefreshListView) today.findViewById(R.id.pull_to_refresh)).isRefreshing());
        assertEquals(10, ids(today).size());
    }

    @Test
    public void todaysOrdersDialogTabsAndSearch() {
        open(false);
        Dialog today = todaysOrders();
        ((EditText) today.findViewById(R.id.search)).setText("13911110004");
        Screens.await(() -> ids(today).equals(Arrays.asList("100110", "100104")));
        ((EditText) today.findViewById(R.id.search)).setText("13900000000");
        Screens.await(() -> ids(today).isEmpty());
        ListView rows = ((PullToRefreshListView) today.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        // Clicking a row of the emptied list must not open the order dialog.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertFalse(alerting());
        // The other tab lists 100121 to 100123, and the search filters within that tab.
        today.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> ids(today).equals(Arrays.asList("100121", "100122", "100123")));
        ((EditText) today.findViewById(R.id.search)).setText("13911110002");
        Screens.await(() -> ids(today).equals(Arrays.asList("100122")));
        ((EditText) today.findViewById(R.id.search)).setText("13900000000");
        Screens.await(() -> ids(today).isEmpty());
    }

    @Test
    public void todaysTabsKeepTheirOwnOrdersAndAnOfflinePullEnds() {
        open(false);
        Dialog today = todaysOrders();
        // Switches tabs and back before the first tab's reply arrives. The pending tab must keep
        // its own 10 rows.
        Screens.tapAndAwaitReply(today.findViewById(R.id.succeed_order), today.findViewById(R.id.wait_sure_order));
        assertEquals(10, ids(today).size());
        today.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> ids(today).size() == 3);
        today.dismiss();
        Dialog again = todaysOrders();
        // Turns the network off for the whole application, so the reopened dialog's pull must end
        // without a reply.
        Screens.network(RuntimeEnvironment.getApplication(), null);
        pull(again, false);
        assertFalse(((PullToRefreshListView) again.findViewById(R.id.pull_to_refresh)).isRefreshing());
    }

    @Test
    public void onlinePaidOrdersListSearchAndConfirm() {
        MainActivity home = open(false).get();
        home.findViewById(R.id.payed_order).performClick();
        Dialog online = ShadowDialog.getLatestDialog();
        Screens.await(() -> ids(online).equals(Arrays.asList("100132", "100131")));
        ((EditText) online.findViewById(R.id.search)).setText("13911110005");
        Screens.await(() -> ids(online).equals(Arrays.asList("100132")));
        ListView l = ((PullToRefreshListView) online.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        View row = null;
        // Leading rows may have no confirm button, so rows are scanned until one has it.
        for (int k = 0; row == null || row.findViewById(R.id.sure) == null; k++) {
            row = l.getAdapter().getView(k, null, l);
        }
        // Confirming removes the row, stores status "00" and shows a success toast.
        row.findViewById(R.id.sure).performClick();
        Screens.await(() -> ids(online).equals(Arrays.asList("100131")));
        assertEquals("00", Backend.store().order("100132").transaction_status);
        assertEquals("确认收款成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsOpenTheWebPage() {
        MainActivity home = open(false).get();
        home.findViewById(R.id.text_version_update).performClick();
        // The tips entry opens WebActivity with the page address passed in the "url" extra.
        WebActivity web = Screens.next(home);
        assertEquals("http://www.store-help.example/android/Use/index.html", web.getIntent().getStringExtra("url"));
        assertTrue(Screens.texts(web).contains("APP小技巧"));
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForANewerVersion() {
        signIn(false);
        // A version code above the app's own must open the update dialog, showing the version name
        // and its notes.
        Backend.store().version.versionCode = 2;
        Backend.store().version.versionName = "1.1";
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.await(() -> newer.dialog.isShowing());
        String shown = Screens.texts(newer.dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("更新提示:") && shown.contains("增收宝商户版1.1\r修复已知问题"));
        Backend.store().version.versionCode = 1;
        MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the request queue's in-flight set is empty, so the version reply has been
        // handled before asserting that no dialog showed.
        Screens.await(() -> ReflectionHelpers.<Set<?>>getField(ZSBStoreApplication.REQUEST_QUEUE, "mCurrentRequests").isEmpty());
        assertFalse(same.dialog.isShowing());
    }

    @Test
    public void fiveKilometreRule() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The two test locations share a longitude and differ by 0.01° of latitude; only the later
        // one is treated as in range.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.965, 116.404));
        ActivityController<MainActivity> c = open(false);
        // The range check has run by 6 seconds. While out of range, no order alert opens.
        idle(6);
        assertEquals("不在服务范围以内，请移至五公里以内", ShadowToast.getTextOfLatestToast());
        idle(25);
        assertFalse(alerting());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.955, 116.404));
        idle(100);
        // After the move and a pause/resume cycle, polling opens the order dialog again.
        c.pause().resume();
        poll();
    }

    @Test
    public void resumesKeepOnePollAndClosingEndsPollAndLocation() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.955, 116.404));
        ActivityController<MainActivity> c = open(false);
        // Two pause/resume cycles must leave one timer: the seconds counter gains exactly 10 in 10
        // seconds, where two timers would double it.
        c.pause().resume().pause().resume();
        idle(6);
        int ticks = ReflectionHelpers.getField(c.get(), "seconds");
        idle(10);
        assertEquals(ticks + 10, (int) ReflectionHelpers.getField(c.get(), "seconds"));
        // After destroy the counter stays frozen and the stored location keeps 39.955 despite the
        // new fix.
        c.pause().resume().pause().stop().destroy();
        int closed = ReflectionHelpers.getField(c.get(), "seconds");
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.965, 116.404));
        idle(110);
        assertEquals(closed, (int) ReflectionHelpers.getField(c.get(), "seconds"));
        assertEquals(39.955, MainActivity.location.getLatitude(), 1e-9);
    }

    @Test
    public void orderRowsAfterTheNoDataRow() {
        Screens.freshStart();
        Context ctx = RuntimeEnvironment.getApplication();
        List<Order> orders = new ArrayList<>();
        HandUpOrderAdapter hand = new HandUpOrderAdapter(ctx, orders);
        OnlinePayAdapter online = new OnlinePayAdapter(ctx, orders, null);
        // On an empty list each adapter returns a no-data row for position 0. Those rows are then
        // passed back as convertView, and the adapters must build order rows from them.
        View handEmpty = hand.getView(0, null, null), onlineEmpty = online.getView(0, null, null);
        // Copies the store order into the app's Order entity.
        orders.add(Screens.copy(Backend.store().order("100131"), Order.class));
        assertTrue(Screens.texts(hand.getView(0, handEmpty, null)).contains("NO.100131"));
        assertTrue(Screens.texts(online.getView(0, onlineEmpty, null)).contains("100131"));
        List<String> days = new ArrayList<>();
        TodayOrderAdapter today = new TodayOrderAdapter(ctx, days);
        View todayEmpty = today.getView(0, null, null);
        assertTrue(Screens.texts(todayEmpty).contains("暂无数据"));
        days.addAll(Arrays.asList("1", "2"));
        // Two days give count 2, and the recycled no-data row must come back as a day row with
        // order_number.
        assertEquals(2, today.getCount());
        assertTrue(today.getView(0, todayEmpty, null).findViewById(R.id.order_number) != null);
    }

    private static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void firstRunGuideShowsAndATapHidesIt() {
        // With FIRST unset, the guide shows and the poll opens no order dialog. Tapping the guide
        // hides it, and polling then opens the dialog.
        MainActivity home = open(true).get();
        View guide = home.findViewById(R.id.launch_img);
        idle(6);
        assertEquals(View.VISIBLE, guide.getVisibility());
        idle(25);
        assertFalse(alerting());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        poll();
    }
}
