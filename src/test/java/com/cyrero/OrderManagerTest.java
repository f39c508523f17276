/*
 * Tests order management, opened from the "more" screen after sign-in. Helpers read the list's
 * rows through Screens.rows and find an order's adapter position. decide() taps a refund button on
 * a row view built by the adapter, then confirms the dialog it opens. Tests add or change orders
 * in Backend.store(), switch tabs, pick date ranges with pickDate and trigger the pull callbacks
 * directly. Each reload is awaited through the rows' text, and the stored transaction_status is
 * checked after a refund decision.
 */
package com.cyrero;

import static com.cyrero.Screens.list;
import static com.cyrero.Screens.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cyrero.activity.HomeMoreActivity;
import com.cyrero.activity.OrderManagerActivity;
import com.cyrero.adapter.RefundOrderAdapter;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.cyrero.entity.Order;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Order management (OrderManagerActivity): confirmed orders, date ranges, details and refund requests. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {

    /** Signs in, opens 更多 → 订单管理 and waits for today's confirmed orders. */
    private static Activity open() {
        Screens.signIn();
        HomeMoreActivity more = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
        more.findViewById(R.id.order_manager).performClick();
        Activity manager = Screens.next(more);
        // Today's confirmed orders include 100121, and waiting for it means the first load has
        // finished.
        Screens.await(() -> rows(manager).contains("NO.100121"));
        return manager;
    }

    /** The texts of the list's rows as its adapter draws them. */
    private static String rows(Activity manager) {
        // The joined list text, "[row, row]", lets contains() check for an order number anywhere
        // in the list.
        return Screens.rows(manager).toString();
    }

    /**
     * Scans adapter positions from just past the headers and compares order ids; it throws if no
     * row matches, so a missing order fails the test here.
     */
    private static int position(ListView lv, String orderId) {
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            if (orderId.equals(((Order) lv.getAdapter().getItem(i)).getOrder_id())) return i;
        }
        throw new AssertionError("no row for order " + orderId);
    }

    /** Taps a refund row's button and confirms the dialog it opens. */
    private static void decide(Activity manager, String orderId, int button) {
        ListView lv = list(manager);
        // Builds the row through getView instead of using an on-screen child, so a row that is not
        // laid out can still be tapped.
        lv.getAdapter().getView(position(lv, orderId), null, lv).findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    @Test
    public void confirmedOrdersOfTodayAndOfAPickedRangeOpenTheirDetail() {
        Activity manager = open();
        String today = rows(manager);
        assertTrue(today, today.contains("NO.100133") && today.contains("NO.100123"));
        assertFalse(today, today.contains("NO.100101") || today.contains("NO.100201"));

        LocalDate now = LocalDate.now();
        // Picking three days ago to two days ago replaces today's orders with 100204 and 100203.
        pickDate(manager, R.id.start_time, now.minusDays(3));
        pickDate(manager, R.id.end_time, now.minusDays(2));
        Screens.await(() -> rows(manager).contains("NO.100204") && rows(manager).contains("NO.100203"));
        assertFalse(rows(manager).contains("NO.100121"));

        ListView lv = list(manager);
        lv.performItemClick(null, position(lv, "100204"), 0);
        String detail = Screens.texts(Screens.next(manager));
        // The detail screen shows the order id, the amounts 99.00, 79.00 and 20.00, and the
        // payment type.
        for (String shown : new String[] {"100204", "99.00", "79.00", "20.00", "线上支付"}) {
            assertTrue(detail, detail.contains(shown));
        }
    }

    @Test
    public void refundRequestsOfTheLastWeekAreRefusedAndAgreed() {
        Activity manager = open();
        // A copy of 100162 under id 100164 joins the refund tab beside 100161, while 100163 stays
        // out of it.
        Store.Order handled = Screens.copy(Backend.store().order("100162"));
        handled.order_id = "100164";
        Backend.store().orders.add(handled);
        manager.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> rows(manager).contains("100161") && rows(manager).contains("100164"));
        assertFalse(rows(manager).contains("100163"));

        // The order is marked 07 in the back end before agreeing, so the reply is the
        // already-handled toast and the row drops out on reload.
        handled.transaction_status = "07";
        decide(manager, "100164", R.id.sure_return_money);
        Screens.awaitToast("订单已处理");
        Screens.await(() -> rows(manager).contains("100162") && !rows(manager).contains("100164"));

        LocalDate now = LocalDate.now();
        // The range two days ago to one day ago holds 100161 but not 100162.
        pickDate(manager, R.id.start_time, now.minusDays(2));
        pickDate(manager, R.id.end_time, now.minusDays(1));
        Screens.await(() -> rows(manager).contains("100161") && !rows(manager).contains("100162"));

        // Refusing stores status 06, and the reloaded list again holds 100162 instead of 100161.
        decide(manager, "100161", R.id.refusee_return_money);
        Screens.await(() -> rows(manager).contains("100162") && !rows(manager).contains("100161"));
        assertEquals("06", Backend.store().order("100161").transaction_status);

        // Agreeing stores status 07 and leaves the list showing only the empty placeholder.
        decide(manager, "100162", R.id.sure_return_money);
        Screens.await(() -> "07".equals(Backend.store().order("100162").transaction_status));
        Screens.await(() -> rows(manager).contains("暂无数据"));
    }

    @Test
    public void withoutAUserTheScreenReportsAFailure() {
        // With no signed-in user, opening the screen directly ends in the timeout toast.
        Screens.freshStart();
        Robolectric.buildActivity(OrderManagerActivity.class).setup();
        Screens.awaitToast("请求超时，请稍后重试");
    }

    @Test
    public void tabsShowTheirOwnOrdersAndAnEmptyRefreshClearsTheList() {
        Activity manager = open();
        manager.findViewById(R.id.wait_sure_order).performClick();
        ListView lv = list(manager);
        lv.performItemClick(null, position(lv, "100133"), 0);
        assertTrue(Screens.texts(Screens.next(manager)).contains("100133"));

        Screens.tapAndAwaitReply(manager.findViewById(R.id.succeed_order), manager.findViewById(R.id.wait_sure_order));
        assertTrue(rows(manager), rows(manager).contains("NO.100121") && !rows(manager).contains("100161"));

        // Sixteen copies of 100133, with ids 100910 to 100925, fill more than one page. Pull-down
        // shows 10 rows, pull-up adds 10 more, and the mode then allows only pull-from-start.
        for (int k = 10; k < 26; k++) {
            Store.Order more = Screens.copy(Backend.store().order("100133"));
            more.order_id = "1009" + k;
            Backend.store().orders.add(more);
        }
        ((OrderManagerActivity) manager).onPullDownToRefresh(null);
        Screens.await(() -> Screens.rows(manager).size() == 10);
        ((OrderManagerActivity) manager).onPullUpToRefresh(null);
        Screens.await(() -> Screens.rows(manager).size() == 20);
        assertEquals(Mode.PULL_FROM_START, ((PullToRefreshListView) manager.findViewById(R.id.pull_to_refresh)).getMode());

        // With today's orders removed, a pull-down must replace the old rows with the placeholder
        // rather than keep them.
        Backend.store().orders.removeIf(o -> o.order_time.startsWith(LocalDate.now().toString()));
        ((OrderManagerActivity) manager).onPullDownToRefresh(null);
        Screens.await(() -> rows(manager).contains("暂无数据"));

        List<Order> refunds = new ArrayList<>();
        // An adapter over an empty list draws a placeholder; after an order is added, that
        // placeholder passed as convertView still becomes a row showing 100161.
        RefundOrderAdapter adapter = new RefundOrderAdapter(manager, refunds, null);
        View empty = adapter.getView(0, null, null);
        refunds.add(Screens.copy(Backend.store().order("100161"), Order.class));
        assertTrue(Screens.texts(adapter.getView(0, empty, null)).contains("100161"));
    }
}
