/*
 * Exercises member marketing, reached from the "more" screen. The frequent (常客) and infrequent
 * (少客) tabs are narrowed by a month and count filter dialog, and a member row opens that member's
 * purchases. The message screen takes the currently listed members as recipients. Tests change the
 * back end's orders to shape each list, switch the network off and on with Screens.network, and
 * shut down ZSBStoreApplication.mThreadPool so that requests go unanswered. Every reply is awaited
 * through row counts or texts before any assertion is made.
 */
package com.cyrero;

import static com.cyrero.Screens.list;
import static com.cyrero.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyrero.activity.HomeMoreActivity;
import com.cyrero.activity.MemberManagerActivity;
import com.cyrero.activity.MemberPayActivity;
import com.cyrero.activity.MessageActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Members: frequent and infrequent customers with the filter, a member's purchases, messages to the members. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /** Signs in and opens member marketing from the "more" screen, waiting for the frequent customers. */
    private static MemberManagerActivity open() {
        Screens.signIn();
        MemberManagerActivity m = members();
        // The default data gives six frequent customers, and the tests start only once all six are
        // drawn.
        Screens.await(() -> rows(m).size() == 6);
        return m;
    }

    /** Opens member marketing from the "more" screen. */
    private static MemberManagerActivity members() {
        HomeMoreActivity more = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
        more.findViewById(R.id.member_marketing).performClick();
        return Screens.next(more);
    }

    /** Picks the filter's month and count wheels, as the dialog behind a label offers them. */
    private static void filter(MemberManagerActivity m, int month, int count) {
        // Tapping the start label opens the filter dialog; the picks below rely on the order in
        // which views() finds its controls.
        m.findViewById(R.id.start_time).performClick();
        List<View> dialog = new ArrayList<>();
        // Index 0 is the month wheel, index 1 the count wheel and index 2 the first button, which
        // applies the filter.
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
        ((NumberPicker) dialog.get(0)).setValue(month);
        ((NumberPicker) dialog.get(1)).setValue(count);
        dialog.get(2).performClick();
    }

    /** The filter dialog's wheels and button, found in its view tree. */
    private static void views(View v, List<View> out) {
        // Walks depth-first in child order. A NumberPicker is collected without descending into
        // it, so its own inner views never shift the indexes.
        if (v instanceof NumberPicker || v instanceof Button) out.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void frequentAndInfrequentCustomersNarrowedByTheFilter() {
        MemberManagerActivity m = open();
        // Unfiltered, 张伟's row ends with 10 purchases; within one month it ends with 9.
        assertTrue(rows(m).get(0), rows(m).get(0).startsWith("张伟 13911110001") && rows(m).get(0).endsWith(" 10 "));

        filter(m, 1, 1);
        Screens.await(() -> rows(m).size() == 1);
        // Once applied, the filter's choice is shown in the header text.
        assertTrue(Screens.texts(m).contains("1个月以内\n次数\n5次以上"));
        assertTrue(rows(m).get(0), rows(m).get(0).startsWith("张伟 13911110001") && rows(m).get(0).endsWith(" 9 "));
        // Pulling down resets the filter to unlimited, which brings back all six rows.
        Screens.pull(m.findViewById(R.id.pull_to_refresh), false);
        Screens.await(() -> rows(m).size() == 6);
        assertTrue(Screens.texts(m).contains("不限\n次数\n不限"));

        // The succeed_order tab lists infrequent customers, with 陈静 first at one purchase.
        m.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> rows(m).size() == 6 && rows(m).get(0).startsWith("陈静"));
        assertTrue(rows(m).get(0), rows(m).get(0).endsWith(" 1 "));
        filter(m, 1, 1);
        Screens.await(() -> rows(m).size() == 5);
        Screens.pull(m.findViewById(R.id.pull_to_refresh), false);
        Screens.await(() -> rows(m).size() == 6);

        Backend.store().orders.removeIf(o -> o.user_id != 501); // 张伟 alone, 9 times this month: no 少客 left
        filter(m, 1, 1);
        Screens.await(() -> Screens.texts(m).contains("暂无数据"));
        m.findViewById(R.id.image_msg).performClick();
        assertTrue(Screens.texts(Screens.next(m)).contains("已选择0个会员"));
    }

    @Test
    public void offlinePullsEndAndALateReplyStaysOutOfTheOtherTab() {
        MemberManagerActivity m = open();
        PullToRefreshBase pull = (PullToRefreshBase) m.findViewById(R.id.pull_to_refresh);
        // Screens.network returns the previous network info, which is kept so it can be restored
        // later.
        NetworkInfo net = Screens.network(m, null);
        Screens.pull(pull, false);
        // An offline pull ends at once instead of staying in the refreshing state.
        assertFalse(pull.isRefreshing());
        m.findViewById(R.id.succeed_order).performClick();
        Screens.await(() -> rows(m).get(0).startsWith("陈静"));
        Screens.pull(pull, false);
        assertFalse(pull.isRefreshing());
        m.findViewById(R.id.image_msg).performClick(); // 少客 list gone offline: nobody to message
        MessageActivity msg = Screens.next(m);
        msg.findViewById(R.id.layout_phoneSms).performClick();
        assertTrue(Screens.texts(msg).contains("已选择0个会员，发送手机短信共计0.0元"));
        Screens.network(m, net);

        m.findViewById(R.id.wait_sure_order).performClick();
        // After reconnecting, the frequent tab reloads fully before the stale-reply case below
        // begins.
        Screens.await(() -> rows(m).size() == 6 && rows(m).get(0).startsWith("张伟"));
        m.findViewById(R.id.succeed_order).performClick(); // 少客 asked, then back to 常客 before its reply,
        ZSBStoreApplication.mThreadPool.shutdown();        // whose own request is not answered
        m.findViewById(R.id.wait_sure_order).performClick();
        Screens.await(ZSBStoreApplication.mThreadPool::isTerminated);
        Screens.await(() -> true);
        assertTrue(rows(m).get(0), rows(m).get(0).startsWith("张伟"));
    }

    @Test
    public void memberRowOpensThatMembersPurchases() {
        MemberManagerActivity m = open();
        ListView l = list(m);
        // Skips the header views and takes the second data row, whose member is 李娜.
        int at = l.getHeaderViewsCount() + 1;
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        MemberPayActivity pay = Screens.next(m);
        Screens.await(() -> rows(pay).size() == 4);
        assertEquals("李娜", ((TextView) pay.findViewById(R.id.include_action_title)).getText().toString());
        // Four purchases, newest first; each row reads date, time, amount.
        String d3 = LocalDate.now().minusDays(3) + " 12:15 99.00 ";
        assertEquals("[" + LocalDate.now() + " 07:20 88.00 , " + d3 + ", " + LocalDate.now().minusDays(7) + " 17:15 64.00 , "
                + LocalDate.now().minusDays(12) + " 13:15 75.00 ]", rows(pay).toString());

        PullToRefreshBase pull = (PullToRefreshBase) pay.findViewById(R.id.pull_to_refresh);
        Screens.pull(pull, true); // past the last page: the records stay
        Screens.await(() -> !pull.isRefreshing());
        assertEquals(4, rows(pay).size());
        NetworkInfo net = Screens.network(pay, null);
        Screens.pull(pull, false);
        assertFalse(pull.isRefreshing());
        l = list(pay);
        // A row drawn while the list is empty offline is kept and later passed back as
        // convertView. The adapter must then turn that empty-state view into a proper record row.
        View none = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        Screens.network(pay, net);
        Screens.pull(pull, false);
        Screens.await(() -> rows(pay).size() == 4);
        assertEquals(rows(pay).get(0), Screens.texts(l.getAdapter().getView(l.getHeaderViewsCount(), none, l)).replace('\n', ' '));
        ZSBStoreApplication.mThreadPool.shutdown(); // the request fails
        Screens.pull(pull, false);
        Screens.await(() -> !pull.isRefreshing());
    }

    @Test
    public void messageToTheListedMembersIsStored() {
        Screens.signIn();
        // All orders are set aside so the member list starts empty; they are put back before the
        // ten-member case.
        List<Store.Order> bought = new ArrayList<>(Backend.store().orders);
        Backend.store().orders.clear();
        MemberManagerActivity none = members();
        Screens.await(() -> Screens.texts(none).contains("暂无数据"));
        none.findViewById(R.id.image_msg).performClick();
        MessageActivity nobody = Screens.next(none);
        nobody.findViewById(R.id.layout_phoneSms).performClick();
        assertTrue(Screens.texts(nobody).contains("已选择0个会员，发送手机短信共计0.0元"));

        Backend.store().orders.addAll(bought);
        // Four copies of order 100210 with ids 10047 to 100410 and users 507 to 510 raise the
        // member count to ten.
        for (int k = 7; k <= 10; k++) {
            Store.Order first = Screens.copy(Backend.store().order("100210"));
            first.order_id = "1004" + k;
            first.user_id = 500 + k;
            Backend.store().orders.add(first);
        }
        MemberManagerActivity m = members();
        Screens.await(() -> rows(m).size() == 10);
        m.findViewById(R.id.image_msg).performClick();
        MessageActivity msg = Screens.next(m);
        Button send = msg.findViewById(R.id.update_name_btn);
        // The send button gets a GradientDrawable background once the recipients are loaded, which
        // is what this waits on.
        Screens.await(() -> send.getBackground() instanceof GradientDrawable);
        assertTrue(Screens.texts(msg).contains("已选择10个会员，发送手机短信共计0.0元"));

        msg.findViewById(R.id.layout_phoneSms).performClick();
        msg.findViewById(R.id.layout_appSms).performClick();
        // After the two channel taps, the cost for ten members reads 1.0.
        assertTrue(Screens.texts(msg).contains("已选择10个会员，发送手机短信共计1.0元"));
        send.performClick();
        // Empty content is refused on the screen without a request being sent.
        assertEquals("您还没有输入", ShadowToast.getTextOfLatestToast());

        ((EditText) msg.findViewById(R.id.share_input)).setText("本周会员八折");
        send.performClick();
        Screens.await(msg::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Store.Message sent = Backend.store().messages.get(0);
        // The stored message holds the text, type 101, the member ids in list order, and store
        // 3001.
        assertEquals("本周会员八折 101 501,502,504,503,505,509,508,507,510,506 3001", sent.content + " " + sent.messageType + " "
                + sent.memberIds + " " + sent.storeId);
    }
}
