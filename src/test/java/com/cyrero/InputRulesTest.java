/*
 * Three tests that type invalid input into the sign-in, forgotten-password and change-password
 * screens. Each expects a toast explaining the rule, and each checks that the store or navigation
 * is unchanged: no MAC recorded at sign-in, no next screen started, the old password kept.
 */
package com.cyrero;

import static com.cyrero.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cyrero.activity.ForgetPasswordActivity;
import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.UpdatePasswordActivity;
import com.cyrero.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input rules the sign-in and password jobs rest on: account and password formats, the repeated password. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Test
    public void passwordOfOtherThanSixLettersOrDigitsIsRefusedBeforeSending() {
        Screens.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, Screens.ACCOUNT);
        // Six characters, but '!' is not a letter or digit.
        type(login, R.id.login_password, "abc12!");
        login.findViewById(R.id.login_btn_dologin).performClick();
        assertEquals("密码只限于6位,无特殊符号!", ShadowToast.getTextOfLatestToast());
        // An empty macs list for the account shows the sign-in never reached the backend.
        assertEquals(0, Backend.store().account(Screens.ACCOUNT).macs.size());
    }

    @Test
    public void phoneOfOtherThanElevenDigitsIsRefused() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Ten digits, one short of eleven; on this screen the phone number goes in the field with
        // id update_old_pwd.
        type(forget, R.id.update_old_pwd, "1380000000");
        forget.findViewById(R.id.input_phone_number).performClick();
        assertEquals("手机格式有误,请重新输入!", ShadowToast.getTextOfLatestToast());
        // No next activity was started.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void newPasswordTypedDifferentlyTwiceIsRefused() {
        Screens.signIn();
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(update, R.id.update_old_pwd, Screens.PASSWORD);
        type(update, R.id.update_new_pwd, "new123");
        // The two new passwords differ only in their last digit.
        type(update, R.id.update_new_pwd2, "new124");
        update.findViewById(R.id.update_name_btn).performClick();
        assertEquals("两次输入密码不一致!", ShadowToast.getTextOfLatestToast());
        // The stored password is still the original one.
        assertEquals(Screens.PASSWORD, Backend.store().account(Screens.ACCOUNT).password);
    }
}
