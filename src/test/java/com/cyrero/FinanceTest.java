/*
 * Robolectric tests for the finance screen, which each test reaches by signing in and clicking the
 * finance entry on the More screen. The tests check the summary header and its pie chart, the
 * paged day rows, the transaction tab, a day's detail screen and pulls made while offline, all
 * against the backend store's seeded orders. Replies arrive asynchronously, so every assertion
 * waits behind Screens.await. Date ranges are set with pickDate, start before end. Some tests
 * change Backend.store() before a refresh so that the next reply carries the change.
 */
package com.cyrero;

import static com.cyrero.Screens.list;
import static com.cyrero.Screens.pickDate;
import static com.cyrero.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.cyrero.activity.FinanceManagerActivity;
import com.cyrero.activity.HomeMoreActivity;
import com.cyrero.activity.TodayReportActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Finance: the summary with its pie chart and day rows, the transaction list and a day's detail. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
    /**
     * ISO yyyy-MM-dd date fixed when the class loads; expected row and header strings embed it.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Follows the app's own path to the screen: sign in, open More, click the finance entry, then
     * take the activity that click started.
     */
    private static FinanceManagerActivity open() {
        Screens.signIn();
        HomeMoreActivity more = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
        more.findViewById(R.id.finance_manager).performClick();
        return Screens.next(more);
    }

    /**
     * Slice values in chart order, printed as one list string, e.g. "[15.0, 135.0, 30.0]", so a
     * single assertEquals covers the whole chart.
     */
    private static String values(List<PieModel> pie) {
        List<Float> v = new ArrayList<>();
        for (PieModel m : pie) v.add(m.getValue());
        return v.toString();
    }

    /**
     * Today's three amounts 30.00 + 135.50 + 15.00 give the row's +180.50. The pie drops the
     * fraction, so 135.50 becomes 135.0. The range's 326.00 + 468.50 + 119.00 give 913.50, which
     * is the text the range wait looks for.
     */
    @Test
    public void summaryShowsTodayThenARangePagedOverTenDays() {
        FinanceManagerActivity f = open();
        Screens.await(() -> rows(f).size() == 1);
        ListView l = list(f);
        // The summary is the last header view, at header count minus one.
        View head = l.getAdapter().getView(l.getHeaderViewsCount() - 1, null, l);
        String h = Screens.texts(head);
        assertTrue(h, h.contains("今日汇总\n" + TODAY) && h.contains("4\n") && h.contains("30.00")
                && h.contains("135.50") && h.contains("15.00"));
        List<PieModel> pie = ((PieChart) head.findViewById(R.id.piechart)).getData();
        assertEquals("[15.0, 135.0, 30.0]", values(pie));
        assertEquals(1, rows(f).size());
        assertEquals(TODAY + " +180.50 订单数： 4 线上： +30.00 线下： +135.50 增收宝： +15.00 ", rows(f).get(0));

        // Start date first, then end date; twelve days back through today spans 13 days.
        pickDate(f, R.id.start_time, LocalDate.now().minusDays(12));
        pickDate(f, R.id.end_time, LocalDate.now());
        Screens.await(() -> Screens.texts(head).contains("913.50"));
        h = Screens.texts(head);
        assertTrue(h, h.contains("区间汇总") && h.contains("22\n") && h.contains("326.00") && h.contains("468.50")
                && h.contains("119.00"));
        assertEquals("[119.0, 468.0, 326.0]", values(((PieChart) head.findViewById(R.id.piechart)).getData()));
        // Only 10 of the 13 days arrive on the first page. The pull-up handler is called directly,
        // with no drag, and brings the total to 13, the oldest day at index 12.
        assertEquals(10, rows(f).size());
        f.onPullUpToRefresh((PullToRefreshBase) f.findViewById(R.id.pull_to_refresh));
        Screens.await(() -> rows(f).size() == 13);
        assertEquals(LocalDate.now().minusDays(12) + " +75.00 订单数： 1 线上： +60.00 线下： +0.00 增收宝： +15.00 ", rows(f).get(12));
    }

    /**
     * The transaction tab first lists today's 4 transactions, newest first. Narrowing the range to
     * three and two days ago leaves 3, ordered by day descending and by time descending within a
     * day (18:30 before 12:15).
     */
    @Test
    public void transactionTabListsTheRangesTransactions() {
        FinanceManagerActivity f = open();
        f.findViewById(R.id.succeed_order).performClick();
        // The wait also checks for order 100133, so a stale list of the right size cannot pass it.
        Screens.await(() -> rows(f).size() == 4 && rows(f).get(0).contains("100133"));
        assertEquals("张伟 13911110001 订单号：100133 " + TODAY + " 07:50 45.00 ", rows(f).get(0));

        pickDate(f, R.id.start_time, LocalDate.now().minusDays(3));
        pickDate(f, R.id.end_time, LocalDate.now().minusDays(2));
        Screens.await(() -> rows(f).size() == 3);
        // day3 ends in a space because the time is appended after it in the expected string.
        String day2 = LocalDate.now().minusDays(2) + " 11:15", day3 = LocalDate.now().minusDays(3) + " ";
        assertEquals("[张伟 13911110001 订单号：100203 " + day2 + " 18.00 , 张伟 13911110001 订单号：100162 " + day3
                + "18:30 25.00 , 李娜 13911110002 订单号：100204 " + day3 + "12:15 99.00 ]", rows(f).toString());
    }

    @Test
    public void dayRowOpensThatDaysTransactionsWithRefreshAndPaging() {
        FinanceManagerActivity f = open();
        Screens.await(() -> rows(f).size() == 1 && rows(f).get(0).startsWith(TODAY));
        String yesterday = LocalDate.now().minusDays(1).toString();
        pickDate(f, R.id.start_time, LocalDate.now().minusDays(12));
        pickDate(f, R.id.end_time, LocalDate.now());
        Screens.await(() -> rows(f).size() == 10 && rows(f).get(1).startsWith(yesterday));
        ListView l = list(f);
        // Row 0 after the headers is today, so header count + 1 is yesterday's row.
        int at = l.getHeaderViewsCount() + 1;
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        TodayReportActivity r = Screens.next(f);
        // Yesterday starts with three seeded orders, the newest at 12:00.
        Screens.await(() -> rows(r).size() == 3);
        assertTrue(Screens.texts(r).contains("当日报表明细"));
        assertTrue(rows(r).get(0), rows(r).get(0).contains("订单号：100161 " + yesterday + " 12:00"));

        // Adds 17 copies of order 100201 as 100310 to 100326, timed 08:10 to 08:26 yesterday, for
        // 20 orders in all. At 10 per page that is two pages, and the oldest, 100310 at 08:10,
        // ends up last at index 19.
        for (int k = 10; k < 27; k++) {
            Store.Order more = Screens.copy(Backend.store().order("100201"));
            more.order_id = "1003" + k;
            more.order_time = yesterday + " 08:" + k + ":00";
            Backend.store().orders.add(more);
        }
        PullToRefreshBase pull = (PullToRefreshBase) r.findViewById(R.id.pull_to_refresh);
        // A pull-down reloads from the first page, so the added orders appear.
        r.onPullDownToRefresh(pull);
        Screens.await(() -> rows(r).size() == 10);
        r.onPullUpToRefresh(pull);
        Screens.await(() -> rows(r).size() == 20);
        assertTrue(rows(r).get(19), rows(r).get(19).contains("订单号：100310 " + yesterday + " 08:10"));
        // Once the 20 rows are in, only pulling from the start is offered.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
    }

    /**
     * The transaction tab is tapped and then the summary tab, before the transaction reply lands.
     * That late reply must not replace today's day row.
     */
    @Test
    public void transactionsReplyingAfterTheSummaryIsBackStayOffIt() {
        FinanceManagerActivity f = open();
        Screens.await(() -> rows(f).size() == 1 && rows(f).get(0).startsWith(TODAY));
        f.findViewById(R.id.succeed_order).performClick();
        // After shutdown the pool still runs the work already submitted, so isTerminated below
        // marks the point where that reply has been produced.
        ZSBStoreApplication.mThreadPool.shutdown(); // its end tells when their reply is in
        f.findViewById(R.id.wait_sure_order).performClick();
        Screens.await(ZSBStoreApplication.mThreadPool::isTerminated);
        Screens.await(() -> true);
        assertTrue(rows(f).get(0), rows(f).get(0).startsWith(TODAY + " +180.50"));
    }

    @Test
    public void offlinePullsEndAndTheNoDataRowGivesWayToTheDays() {
        FinanceManagerActivity f = open();
        Screens.await(() -> rows(f).size() == 1 && rows(f).get(0).startsWith(TODAY));
        PullToRefreshBase pull = (PullToRefreshBase) f.findViewById(R.id.pull_to_refresh);
        NetworkInfo net = Screens.network(f, null);
        // With no network the pull must end at once, without waiting for any reply.
        Screens.pull(pull, false);
        assertFalse(pull.isRefreshing());
        ListView l = list(f);
        // Keeps the row shown while offline so it can be passed back as a recycled view.
        View none = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        Screens.network(f, net);
        Screens.pull(pull, false);
        Screens.await(() -> rows(f).size() == 1 && rows(f).get(0).startsWith(TODAY));
        // The adapter gets the old row as convertView and must rebuild a full day row from it.
        // With newlines turned into spaces, its text must equal the first row's string.
        assertEquals(rows(f).get(0), Screens.texts(l.getAdapter().getView(l.getHeaderViewsCount(), none, l)).replace('\n', ' '));

        // The same offline rule is then checked on the transaction tab.
        f.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> rows(f).size() == 4);
        Screens.network(f, null);
        Screens.pull(pull, false);
        assertFalse(pull.isRefreshing());
    }

    /**
     * freshStart leaves no one signed in, yet the day detail's progress dialog must close and its
     * pull must end. After that an offline pull must also end at once.
     */
    @Test
    public void dayDetailWithoutUserOrNetworkStopsItsProgressAndPulls() {
        Screens.freshStart();
        TodayReportActivity r = Robolectric.buildActivity(TodayReportActivity.class).setup().get();
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshBase pull = (PullToRefreshBase) r.findViewById(R.id.pull_to_refresh);
        Screens.pull(pull, false);
        Screens.await(() -> !pull.isRefreshing());
        Screens.network(r, null);
        Screens.pull(pull, false);
        assertFalse(pull.isRefreshing());
    }
}
