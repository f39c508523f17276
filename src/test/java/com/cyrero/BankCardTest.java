/*
 * Robolectric tests that drive the bank card list and add screens against a backend store running
 * in the test process. Each test signs in, opens the list through a fresh ActivityController and
 * waits with rows until the adapter holds the expected count. It then acts through clicks, dialogs
 * or synthetic touches and checks both the text shown and the contents of Backend.store(). The
 * store starts with two cards: one enabled, with id "801", listed first, and one disabled.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrero.activity.AddBankCardActivity;
import com.cyrero.activity.BankCardListActivity;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 4-7 of issue 6: the bank cards list, adding, enabling/disabling and deleting a card. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    private static ActivityController<BankCardListActivity> open() {
        // setup drives the new activity through create, start and resume, and each call builds a
        // new instance, so it loads the store's current cards.
        return Robolectric.buildActivity(BankCardListActivity.class).setup();
    }

    /** Waits until the list shows the given number of rows and returns its text. */
    private static String rows(BankCardListActivity screen, int n) {
        ListView list = screen.findViewById(R.id.list);
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        // Idling the main looper for 100 ms runs main-thread work that is already posted before
        // the rows are built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // A null convertView makes the adapter build a fresh row for every index, so the text
            // comes from the adapter data and not from on-screen children.
            out.append(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static View row(BankCardListActivity screen, int i) {
        // getChildAt counts only attached children, so index 0 is the first visible row, which is
        // the first card while the list is unscrolled.
        return ((ListView) screen.findViewById(R.id.list)).getChildAt(i);
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Both timestamps are now, and y is the row's vertical middle; the caller sets only x and
        // the action.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void listShowsCardsAndEmptyViewOffersToAdd() {
        Screens.signIn();
        String shown = rows(open().get(), 2);
        // Each row reads bank name, "卡号: " plus number, then the state label, separated by
        // newlines as Screens.texts joins them.
        assertTrue(shown, shown.contains("中国工商银行\n卡号: 6222020200001234567\n已启用"));
        assertTrue(shown, shown.contains("招商银行\n卡号: 6225880000004321\n已禁用"));

        // Emptying the shared store and opening a new screen exercises the empty-list case.
        Backend.store().cards.clear();
        BankCardListActivity empty = open().get();
        rows(empty, 0);
        assertTrue(empty.findViewById(R.id.add_bankclick).isShown());
        empty.findViewById(R.id.add_bankclick).performClick();
        String offer = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The empty view's add action opens a dialog offering a debit (储蓄卡) or credit (信用卡) card.
        assertTrue(offer, offer.contains("储蓄卡\n信用卡"));
    }

    @Test
    public void addDebitAndCreditCardsAreStoredAndListed() {
        Screens.signIn();
        ActivityController<BankCardListActivity> list = open();
        rows(list.get(), 2);
        // Each entry holds the bank name, card number, expected cardType code ("00" debit, "01"
        // credit) and the title the add screen should show.
        String[][] cards = {{"建设银行", "6217000011112222", "00", "添加储蓄卡"}, {"交通银行", "6222600033334444", "01", "添加信用卡"}};
        for (int i = 0; i < cards.length; i++) {
            list.get().findViewById(R.id.include_action_btn).performClick();
            // Entry 0 picks the deposit choice and entry 1 the credit choice, matching each
            // entry's type code and title.
            ShadowDialog.getLatestDialog().findViewById(i == 0 ? R.id.deposit_card : R.id.credit_card).performClick();
            AddBankCardActivity add = Screens.next(list.get());
            assertTrue(Screens.texts(add).contains(cards[i][3]));
            ((EditText) add.findViewById(R.id.card_name)).setText(cards[i][0]);
            add.findViewById(R.id.add_card_btn).performClick();
            // The first tap has only a name filled in and must be refused with the prompt toast,
            // before any socket work starts.
            assertEquals("请输入银行名称和卡号", ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(R.id.card_num)).setText(cards[i][1]);
            add.findViewById(R.id.add_card_btn).performClick();
            // Binding runs on a pool thread, and only a success reply finishes the add screen, so
            // the test waits for that.
            Screens.await(add::isFinishing);
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            // New cards are appended after the two starting cards, at index 2 + i.
            Store.Card c = Backend.store().cards.get(2 + i);
            // Number, type code and open state are joined into one string, e.g. "6217000011112222"
            // + "00" + "00", so every new card must start enabled.
            assertEquals(cards[i][1] + cards[i][2] + "00", c.bankCardNum + c.cardType + c.openState);
            // Pausing and resuming the same list relies on it reloading on resume to show the card
            // just added.
            list.pause().resume();
            // The list should hold the two starting cards plus every card added so far.
            assertTrue(rows(list.get(), 3 + i).contains(cards[i][0] + "\n卡号: " + cards[i][1] + "\n已启用"));
        }
    }

    @Test
    public void enableOrDisableThroughTheDialog() {
        Screens.signIn();
        BankCardListActivity screen = open().get();
        rows(screen, 2);
        // The first row is the enabled card, so its toggle should ask whether to disable it.
        row(screen, 0).findViewById(R.id.startOrbind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("是否禁用储蓄卡"));
        dialog.findViewById(R.id.sure).performClick();
        Screens.await(() -> Screens.texts(row(screen, 0)).contains("已禁用"));
        // "01" marks a disabled card; the add test shows new cards start at "00".
        assertEquals("01", Backend.store().card("801").openState);
        assertEquals("已停用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteBySwipingTheRow() {
        Screens.signIn();
        BankCardListActivity screen = open().get();
        rows(screen, 2);
        View item = row(screen, 0);
        float w = item.getWidth();
        // A right-to-left drag across 60% of the row width opens the row's delete action before
        // the click below.
        touch(item, MotionEvent.ACTION_DOWN, w * 0.8f);
        touch(item, MotionEvent.ACTION_MOVE, w * 0.5f);
        touch(item, MotionEvent.ACTION_UP, w * 0.2f);
        item.findViewById(R.id.item_consume_delete).performClick();
        // Waiting for exactly one row means the store change has reached the list before the toast
        // and text are checked.
        String left = rows(screen, 1);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(left, left.contains("招商银行") && !left.contains("中国工商银行"));
        // card returns null once the card has been unbound and removed from the store.
        assertNull(Backend.store().card("801"));
    }
}
