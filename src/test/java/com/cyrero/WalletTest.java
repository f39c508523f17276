/*
 * Robolectric tests of the wallet screens against the in-memory Backend store. They cover the
 * balance shown, a top-up that an empty amount must stop and that a filled amount must record as
 * unpaid before the pay page opens, and the top-up history list with its offline refresh.
 * chargeScreen chains sign-in, the wallet screen and the click that opens the top-up screen.
 * Checks that depend on background work go through Screens.await.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.WrapperListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.activity.ChargeBalanceActivity;
import com.cyrero.activity.ChargeBanalcelistActivity;
import com.cyrero.activity.WebActivity;
import com.cyrero.activity.ZSBBalanceActivity;
import com.cyrero.adapter.ChargeListAdapter;
import com.cyrero.entity.ChargeOrder;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1-3 of issue 6: the balance, a top-up and the top-up history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Opens the top-up screen as a user would, through the charge button of a wallet screen that
     * has been set up.
     */
    private static ChargeBalanceActivity chargeScreen() {
        Screens.signIn();
        ZSBBalanceActivity wallet = Robolectric.buildActivity(ZSBBalanceActivity.class).setup().get();
        wallet.findViewById(R.id.charge_banalce).performClick();
        return Screens.next(wallet);
    }

    @Test
    public void balanceComesFromTheLedger() {
        Screens.signIn();
        // The balance is set before the wallet screen is built, so the text can only come from the
        // backend; 321.5 must read 321.50.
        Backend.store().account(Screens.ACCOUNT).balance = 321.5;
        ZSBBalanceActivity wallet = Robolectric.buildActivity(ZSBBalanceActivity.class).setup().get();
        TextView shown = wallet.findViewById(R.id.now_banalce);
        Screens.await(() -> "321.50".equals(shown.getText().toString()));
    }

    @Test
    public void topUpRecordsAnUnpaidRechargeAndOpensThePayPage() {
        ChargeBalanceActivity charge = chargeScreen();
        Store store = Backend.store();
        // Comparing against this baseline rather than a fixed count keeps the test independent of
        // how many recharges the data file starts with.
        int before = store.recharges.size();
        charge.findViewById(R.id.charge_submit).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        Screens.await(() -> true);
        assertEquals(before, store.recharges.size());

        ((EditText) charge.findViewById(R.id.charge_money)).setText("25.5");
        charge.findViewById(R.id.pay_weixin).performClick();
        charge.findViewById(R.id.charge_submit).performClick();
        Screens.await(() -> shadowOf(charge).peekNextStartedActivity().getComponent().getClassName()
                .equals(WebActivity.class.getName()));
        Activity pay = Screens.next(charge);
        assertTrue(Screens.texts(pay).contains("充值"));

        // Exactly one new recharge, at index before, holding the typed 25.5; the pay URL ends with
        // its order id, and the balance must still be 500.0 after the unpaid top-up.
        assertEquals(before + 1, store.recharges.size());
        Store.Recharge r = store.recharges.get(before);
        assertEquals("05", r.transaction_type);
        assertEquals("11", r.rech_state);
        assertEquals(25.5, r.order_money, 0.001);
        assertEquals("http://www.store-service.example/pay/" + r.order_id, pay.getIntent().getStringExtra("url"));
        assertEquals(500.0, store.account(Screens.ACCOUNT).balance, 0.001);
    }

    @Test
    public void historyListsTimeMethodAmountAndState() {
        ChargeBalanceActivity charge = chargeScreen();
        charge.findViewById(R.id.charge_list).performClick();
        ChargeBanalcelistActivity list = Screens.next(charge);
        // Waiting for the +50.00 row means the list has loaded before its text is read.
        Screens.await(() -> Screens.texts(list).contains("+50.00"));
        String shown = Screens.texts(list);
        // Rows are matched as time, signed amount, pay method and state joined by newlines;
        // recharge index 2 gives the time of the +50.00 row.
        Store.Recharge last = Backend.store().recharges.get(2);
        assertTrue(shown, shown.contains(last.order_time + "\n+50.00\n支付方式: 银行卡\n未到账"));
        assertTrue(shown, shown.contains("+200.00\n支付方式: 支付宝\n已到账"));

        // The adapter comes wrapped, so it is unwrapped to copy its orders before the offline
        // refresh empties the list.
        ChargeListAdapter adapter = (ChargeListAdapter) ((WrapperListAdapter) Screens.list(list).getAdapter()).getWrappedAdapter();
        List<ChargeOrder> orders = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) orders.add((ChargeOrder) adapter.getItem(i));
        Screens.network(list, null);
        PullToRefreshBase pull = (PullToRefreshBase) list.findViewById(R.id.pull_to_refresh);
        Screens.pull(pull, false); // offline, a pull-down empties the list and ends at once
        assertFalse(pull.isRefreshing());
        // Row 0 of the emptied adapter is the no-data view, kept so it can be offered for
        // recycling once the list is refilled.
        View none = adapter.getView(0, null, Screens.list(list));
        adapter.setStores(orders); // the no-data row comes back for a filled list
        assertTrue(Screens.texts(adapter.getView(0, none, Screens.list(list))).contains("支付方式"));
    }
}
