/*
 * Follows the member discount from the home screen, through Mine to its edit screen, into the back
 * end and back onto home. The same MainActivity controller is kept throughout, so pausing and
 * resuming it makes home show the new value. Each reply is awaited, because the home text, the
 * result dialog and the stored rate all change asynchronously.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.activity.MainActivity;
import com.cyrero.activity.MemberPrivilegeActivity;
import com.cyrero.activity.MineActivity;
import com.cyrero.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The member discount: changed on its screen, stored by the back end, shown on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberPrivilegeTest {

    /**
     * Reads the discount label as home currently shows it.
     */
    private static String privilege(MainActivity home) {
        return ((TextView) home.findViewById(R.id.textview_privilege_number)).getText().toString();
    }

    @Test
    public void newDiscountIsStoredAndShownAtHome() {
        Screens.signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The starting 9.5折 on home corresponds to the 95.00% hint on the edit screen, because
        // home shows the rate times ten.
        Screens.await(() -> "9.5折".equals(privilege(home.get())));
        home.get().findViewById(R.id.include_action_left).performClick();
        MineActivity mine = Screens.next(home.get());
        mine.findViewById(R.id.Member_privilege).performClick();
        MemberPrivilegeActivity screen = Screens.next(mine);
        EditText input = screen.findViewById(R.id.share_input);
        assertEquals("95.00%", input.getHint().toString());
        // The input is a percentage: "9" is stored as 0.09, the hint then reads 9.00%, and home
        // shows 0.9折.
        input.setText("9"); // 9%
        screen.findViewById(R.id.update_name_btn).performClick();
        // The result dialog appears only after the back end replies, so this waits until the
        // latest dialog is showing and holds a sure button.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.sure) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.sure).performClick();
        // Confirming the dialog closes the edit screen straight away.
        assertTrue(screen.isFinishing());
        assertEquals(0.09, Backend.store().account(Screens.ACCOUNT).marketRate, 0.0001);
        mine.findViewById(R.id.Member_privilege).performClick();
        assertEquals("9.00%", ((EditText) Screens.next(mine).findViewById(R.id.share_input)).getHint().toString());
        // Pausing and resuming home makes it load the discount again.
        home.pause().resume();
        Screens.await(() -> "0.9折".equals(privilege(home.get())));
    }
}
