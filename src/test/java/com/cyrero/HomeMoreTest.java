/*
 * Tests for the four More-screen entries. Signed in as the main account, each entry is clickable
 * and opens its own screen. A sub-account added to the store with an access map then gets only the
 * first entry usable; the other three are unclickable and drawn in the text_d4 grey.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyrero.activity.AccountManagerActivity;
import com.cyrero.activity.FinanceManagerActivity;
import com.cyrero.activity.HomeMoreActivity;
import com.cyrero.activity.MemberManagerActivity;
import com.cyrero.activity.OrderManagerActivity;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the More screen's entries, and what a sub-account may not use there. */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreTest {

    @Test
    public void entriesOpenTheirScreensAndSubAccountSeesForbiddenOnesGreyed() {
        Screens.signIn();
        HomeMoreActivity more = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
        // Parallel arrays: entries[i] is expected to open screens[i], and allowed[i] below uses
        // the same order.
        int[] entries = {R.id.order_manager, R.id.finance_manager, R.id.member_marketing, R.id.account_manager};
        Class<?>[] screens = {OrderManagerActivity.class, FinanceManagerActivity.class, MemberManagerActivity.class,
                AccountManagerActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(more.findViewById(entries[i]).isClickable());
            more.findViewById(entries[i]).performClick();
            assertEquals(screens[i], Screens.next(more).getClass());
        }

        // Resets the store and the session, so the sub-account's sign-in does not start from the
        // main account's.
        Screens.freshStart();
        Store.Sub sub = new Store.Sub();
        sub.id = 7001;
        sub.email = Screens.ACCOUNT + "ab";
        sub.password = "sub111";
        // Ties the sub-account to parent account 20001.
        sub.parent = "20001";
        // Each access key maps to 0 or 1. With this map the expected result is that only the first
        // entry stays allowed.
        sub.access.put("6", 1);
        sub.access.put("7", 0);
        sub.access.put("8", 0);
        sub.access.put("9", 1);
        Backend.store().subs.add(sub);
        Screens.signIn(sub.email, sub.password);
        more = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
        // A forbidden entry is shown by drawing its text in this grey.
        int grey = more.getResources().getColor(R.color.text_d4);
        boolean[] allowed = {true, false, false, false};
        for (int i = 0; i < entries.length; i++) {
            TextView entry = more.findViewById(entries[i]);
            assertEquals(allowed[i], entry.isClickable());
            // An allowed entry must be clickable and must not use the grey text colour.
            assertEquals(allowed[i], entry.getCurrentTextColor() != grey);
        }
    }
}
