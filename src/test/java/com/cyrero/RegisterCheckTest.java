/*
 * Sends a merchant application from the login screen's apply button. The first try has the server
 * unreachable and must give the network-error toast. The second goes through, closing the screen
 * and storing the four fields in the back end's applications list.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.RegisterCheckActivity;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the merchant application sent from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCheckTest {

    @Test
    public void applicationIsStoredAndTheScreenCloses() {
        Screens.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ask_for_check_in).performClick();
        RegisterCheckActivity apply = Screens.next(login);
        ((EditText) apply.findViewById(R.id.phone_number)).setText("13912345678");
        ((EditText) apply.findViewById(R.id.store_name)).setText("满100减%50小铺");
        ((EditText) apply.findViewById(R.id.store_address)).setText("人民路8号");
        ((EditText) apply.findViewById(R.id.person_name)).setText("赵强");
        // The failed tap leaves the form filled, so the second tap below resends the same values
        // without retyping.
        Screens.serverOutOfReach(() -> {
            apply.findViewById(R.id.update_name_btn).performClick();
            Screens.awaitToast("网络异常，请稍后重试");
        });
        apply.findViewById(R.id.update_name_btn).performClick();
        Screens.await(apply::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        Store.Application a = Backend.store().applications.get(Backend.store().applications.size() - 1);
        // The shop name contains %, checking that the fields are stored unaltered; joined with
        // spaces, one assertion compares all four.
        assertEquals("13912345678 满100减%50小铺 人民路8号 赵强", a.phone + " " + a.shop_name + " " + a.address + " " + a.user_name);
    }
}
