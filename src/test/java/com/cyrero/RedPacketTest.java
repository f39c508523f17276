/*
 * Exercises the red-packet screens reached from the balance screen, checking both what the screens
 * show and what lands in the back end's store. Every test starts signed in, on a balance screen
 * showing 500.00. Helpers open the packet-kind choice, fill the send form and confirm the success
 * dialog. Tests also write to me, such as its balance or a store id, to steer the next reply,
 * since the screens then show those changes.
 */
package com.cyrero;

import static com.cyrero.Screens.list;
import static com.cyrero.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyrero.activity.PacketAdvActivity;
import com.cyrero.activity.PacketDetailActivity;
import com.cyrero.activity.PacketSelecteActivity;
import com.cyrero.activity.QueryPacketListActivity;
import com.cyrero.activity.SendPacketActivity;
import com.cyrero.activity.ZSBBalanceActivity;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.cyrero.utils.HttpConnUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Red packets from the balance screen: sending (lucky, equal, timed), the records, the slogan. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /**
     * Kept open for the whole test so pause().resume() can make the balance screen fetch its
     * figure again after a send.
     */
    private ActivityController<ZSBBalanceActivity> balance;
    private Store.Account me;

    @Before
    public void openBalance() {
        Screens.signIn();
        me = Backend.store().account(Screens.ACCOUNT);
        balance = Robolectric.buildActivity(ZSBBalanceActivity.class).setup();
        // Waits rather than reading at once because the balance arrives in a reply; 500.00 is the
        // seeded balance each test starts from.
        shows(balance.get(), R.id.now_banalce, "500.00");
    }

    private static void shows(Activity a, int id, String text) {
        Screens.await(() -> text.equals(((TextView) a.findViewById(id)).getText().toString()));
    }

    private PacketSelecteActivity selecte() {
        balance.get().findViewById(R.id.send_packet).performClick();
        // Returns the choice screen opened by the send button; a test can reuse it, since each
        // kind tap starts a new form.
        return Screens.next(balance.get());
    }

    /** Taps a packet kind on the choice screen and fills the opened form. */
    private static SendPacketActivity form(PacketSelecteActivity sel, int kind, String count, String money, String range) {
        sel.findViewById(kind).performClick();
        // For a lucky packet the money is the total, for an equal packet the amount of each
        // packet, as the first test's assertions show.
        SendPacketActivity send = Screens.next(sel);
        ((EditText) send.findViewById(R.id.edit_number)).setText(count);
        ((EditText) send.findViewById(R.id.edit_money)).setText(money);
        ((EditText) send.findViewById(R.id.edit_distance)).setText(range);
        return send;
    }

    private static void sendAndConfirm(SendPacketActivity send) {
        send.findViewById(R.id.sure).performClick();
        // The success dialog appears only after the back end replies, so this waits for a showing
        // dialog with the sent title; an earlier, closed dialog is skipped.
        Screens.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView title = shown == null || !shown.isShowing() ? null : shown.findViewById(R.id.title);
            return title != null && "发送成功".equals(title.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(send.isFinishing());
    }

    private Store.Packet lastPacket() {
        List<Store.Packet> l = Backend.store().packets;
        return l.get(l.size() - 1);
    }

    @Test
    public void sendsLuckyAndEqualPacketsFromTheBalance() {
        PacketSelecteActivity sel = selecte();
        // Lucky packet: 5 packets sharing 10.15 in all, with a slogan typed into packet_ad that is
        // stored as adver_content.
        SendPacketActivity lucky = form(sel, R.id.luck_packet, "5", "10.15", "3");
        ((EditText) lucky.findViewById(R.id.packet_ad)).setText("进店有礼");
        sendAndConfirm(lucky);
        Store.Packet p = lastPacket();
        assertEquals(1, p.bonus_type);
        assertEquals(10.15, p.bonusValue, 0.001);
        assertEquals("进店有礼", p.adver_content);

        // Equal packet: 3 packets of 1.15 each, so the form's total shows 3 × 1.15 = ￥3.45.
        SendPacketActivity equal = form(sel, R.id.denge_packet, "3", "1.15", "2");
        assertEquals("￥3.45", ((TextView) equal.findViewById(R.id.packet_money)).getText().toString());
        sendAndConfirm(equal);
        p = lastPacket();
        assertEquals(0, p.bonus_type);
        assertEquals(3, p.bonusCount);
        assertEquals(1.15, p.singlemoney, 0.001);
        // Pausing and resuming makes the screen fetch the balance again: 500.00 − 10.15 − 3.45 =
        // 486.40.
        balance.pause().resume();
        shows(balance.get(), R.id.now_banalce, "486.40");
    }

    @Test
    public void refusesMoreThanTheBalanceAndRefundsAFailedPublish() {
        int payments = Backend.store().payments.size(), packets = Backend.store().packets.size();
        // 3 packets of 600 need 1800, above the 500.00 balance, so the form refuses before any
        // payment is recorded.
        SendPacketActivity send = form(selecte(), R.id.denge_packet, "3", "600", "3");
        send.findViewById(R.id.sure).performClick();
        assertEquals("余额不足，请及时充值", ShadowToast.getTextOfLatestToast());
        assertEquals(payments, Backend.store().payments.size());

        me.location_ids.set(1, "3999"); // the publishing service no longer knows the store: it refuses
        ((EditText) send.findViewById(R.id.edit_money)).setText("2.05");
        // With 3 × 2.05 = 6.15 the payment goes through but publishing fails, so the test waits
        // until that payment is marked refunded and the send button is clickable again.
        send.findViewById(R.id.sure).performClick();
        Screens.await(() -> Backend.store().payments.size() > payments
                && Backend.store().payments.get(payments).refunded && send.findViewById(R.id.sure).isClickable());
        assertEquals("红包发放失败", ShadowToast.getTextOfLatestToast());
        assertEquals(500.00, me.balance, 0.001);
        assertEquals(packets, Backend.store().packets.size());

        me.location_ids.set(1, "3001");
        // A balance of exactly 1.15 for a 1.15 packet: an equal amount is accepted and leaves 0.
        me.balance = 1.15;
        balance.pause().resume();
        shows(balance.get(), R.id.now_banalce, "1.15");
        sendAndConfirm(form(selecte(), R.id.luck_packet, "1", "1.15", "3"));
        assertEquals(0, me.balance, 0.001);
    }

    /** Picks a day in the date dialog and a time in the time dialog that follows it. */
    private static void pickTime(SendPacketActivity send, LocalDate day, int hour, int minute) {
        send.findViewById(R.id.send_time).performClick();
        // DatePicker months count from 0, hence getMonthValue() − 1.
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datepicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.findViewById(R.id.sure).performClick();
        Dialog t = ShadowDialog.getLatestDialog();
        TimePicker picker = t.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        t.findViewById(R.id.sure).performClick();
    }

    @Test
    public void timedPacketTakesAFutureTimeAndReplacesAPastOneWithNow() {
        SendPacketActivity send = form(selecte(), R.id.time_packet, "4", "8", "2");
        EditText time = send.findViewById(R.id.send_time);
        // Read before the pick so the check below can accept either minute if the clock ticks over
        // during the pick.
        String before = HttpConnUtil.getTime();
        pickTime(send, LocalDate.now().minusDays(1), 10, 0);
        assertEquals("选择时间应为当前时间之后", ShadowToast.getTextOfLatestToast());
        String now = time.getText().toString();
        // A past pick is refused with a toast, and the field is reset to the current time from
        // HttpConnUtil.getTime().
        assertTrue(now, now.equals(before) || now.equals(HttpConnUtil.getTime()));

        // The 5th of next month lies in the future; the field shows 9:5 unpadded, while the stored
        // release time is zero-padded and ends in :59.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(5);
        pickTime(send, day, 9, 5);
        assertEquals(day + " 9:5", time.getText().toString());
        sendAndConfirm(send);
        assertEquals(day + " 09:05:59", lastPacket().releaseTime);
        assertEquals(1, lastPacket().bonus_type);
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    @Test
    public void recordsOfAPickedMonthOpenWhoGrabbedAPacket() {
        for (int k = 10; k < 28; k++) {
            // Adds 18 copies of the first seeded packet, HB710 to HB727, so the list needs a
            // pull-up to show them all.
            Store.Packet more = Screens.copy(Backend.store().packets.get(0));
            more.transactionNo = "HB7" + k;
            Backend.store().packets.add(more);
        }
        PacketSelecteActivity sel = selecte();
        sel.findViewById(R.id.include_action_btn).performClick();
        PacketDetailActivity detail = Screens.next(sel);
        ListView l = list(detail);
        // The month's count and total are read once the reply is in; the count is 20 with the 18
        // copies added.
        shows(detail, R.id.packet_no_account, "20");
        assertEquals("390.00", ((TextView) detail.findViewById(R.id.packet_to_account)).getText().toString());
        PullToRefreshBase pull = (PullToRefreshBase) detail.findViewById(R.id.pull_to_refresh);
        // Calling the screen's pull-up handler loads the next page; once all 20 rows show, the
        // list offers only the pull from the start.
        detail.onPullUpToRefresh(pull);
        Screens.await(() -> rows(detail).size() == 20);
        assertTrue(rows(detail).toString().contains("拼手气红包") && rows(detail).toString().contains("等额红包"));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        LocalDate month = LocalDate.now().minusDays(40); // the seed's older packet
        detail.findViewById(R.id.query_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>(), buttons = new ArrayList<>();
        // Wheels and buttons are found by class: the first wheel is the year, picked by the index
        // of its text; the second is the month, counted from 0.
        collect(picker.getWindow().getDecorView(), NumberPicker.class, wheels);
        collect(picker.getWindow().getDecorView(), Button.class, buttons);
        ((NumberPicker) wheels.get(0)).setValue(Arrays.asList(((NumberPicker) wheels.get(0)).getDisplayedValues())
                .indexOf("" + month.getYear()));
        ((NumberPicker) wheels.get(1)).setValue(month.getMonthValue() - 1);
        buttons.get(0).performClick();
        // That older month holds one packet, 1 of its 4 pieces taken, and the query field shows
        // the month as yyyy-MM.
        shows(detail, R.id.packet_no_account, "1");
        assertEquals(String.format("%d-%02d", month.getYear(), month.getMonthValue()),
                ((TextView) detail.findViewById(R.id.query_time)).getText().toString());
        assertTrue(rows(detail).toString().contains("已领完1/4个"));

        int first = l.getHeaderViewsCount();
        // Item clicks count header rows, so position first is the first data row; its view is
        // drawn by the adapter as in Screens.rows.
        l.performItemClick(l.getAdapter().getView(first, null, l), first, 0);
        QueryPacketListActivity grabs = Screens.next(detail);
        Screens.await(() -> rows(grabs).toString().contains("老张"));
        // The grab screen's summary gives the packet's 4 pieces and their 8.0 total.
        assertTrue(Screens.texts(grabs).contains("4个红包共8.0元"));

        Screens.network(detail, null);
        for (Activity a : new Activity[]{detail, grabs}) { // offline, a pull-down ends at once
            PullToRefreshBase p = (PullToRefreshBase) a.findViewById(R.id.pull_to_refresh);
            Screens.pull(p, false);
            assertFalse(p.isRefreshing());
        }
    }

    @Test
    public void sloganShowsTheStoredTextAndSavingReplacesIt() {
        balance.get().findViewById(R.id.Packet_ad).performClick();
        PacketAdvActivity adv = Screens.next(balance.get());
        EditText input = adv.findViewById(R.id.share_input);
        // The stored slogan appears as the input's hint, not its text, once the reply arrives.
        Screens.await(() -> "小店与您共享生活".equals("" + input.getHint()));
        Screens.serverOutOfReach(() -> {
            input.setText("周末全场八折");
            adv.findViewById(R.id.packet_ad_save).performClick();
            Screens.awaitToast("网络异常，请稍后重试");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Text with & and % checks that the slogan reaches the back end unchanged.
        input.setText("周末全场八折 & 满100减%50");
        adv.findViewById(R.id.packet_ad_save).performClick();
        Screens.await(adv::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("周末全场八折 & 满100减%50", me.advertisement);
        PacketAdvActivity again = Robolectric.buildActivity(PacketAdvActivity.class).setup().get();
        Screens.await(() -> "周末全场八折 & 满100减%50".equals("" + ((EditText) again.findViewById(R.id.share_input)).getHint()));
    }
}
