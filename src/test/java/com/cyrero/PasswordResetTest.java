/*
 * Drives a password reset through four screens in turn: login, forgot password, code entry and new
 * password. Each screen is opened with Screens.next from the intent the one before it started. The
 * code is read back from the back end's sms map, not from a screen. The test ends by signing in
 * with the new password.
 */
package com.cyrero;

import static com.cyrero.Screens.type;
import static org.junit.Assert.assertEquals;


import com.cyrero.activity.ForgetPasswordActivity;
import com.cyrero.activity.GetCodeActivity;
import com.cyrero.activity.InputPwdActivity;
import com.cyrero.activity.LoginActivity;
import com.cyrero.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: forgot password, from the login screen through the code screen to a new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        Screens.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, Screens.ACCOUNT);
        login.findViewById(R.id.login_forgetPassword).performClick();
        ForgetPasswordActivity forget = Screens.next(login);
        forget.findViewById(R.id.input_phone_number).performClick();

        GetCodeActivity getCode = Screens.next(forget);
        getCode.findViewById(R.id.bt_getcode).performClick();
        // The code request is answered off the main thread, so the test polls until the back end
        // has recorded a code for this account before reading it.
        Screens.await(() -> Backend.store().sms.containsKey(Screens.ACCOUNT));
        type(getCode, R.id.update_new_pwd2, Backend.store().sms.get(Screens.ACCOUNT));
        getCode.findViewById(R.id.input_code).performClick();

        InputPwdActivity input = Screens.next(getCode);
        type(input, R.id.update_new_pwd, "new123");
        type(input, R.id.update_new_pwd2, "new123");
        input.findViewById(R.id.input_two_pwd).performClick();
        Screens.await(input::isFinishing);
        assertEquals("new123", Backend.store().account(Screens.ACCOUNT).password);
        // After saving, the next screen started is the login screen.
        assertEquals(LoginActivity.class, Screens.next(input).getClass());
        Screens.signIn(Screens.ACCOUNT, "new123");
    }
}
