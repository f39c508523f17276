/*
 * Drives the login screen in Robolectric against the test back end reached through
 * Backend.store(). Each test first resets or prepares state with Screens.freshStart or
 * Screens.signIn, then builds a LoginActivity and types into it or taps it. Because server replies
 * arrive asynchronously, it waits with Screens.await or awaitToast before asserting on toasts, on
 * whether the screen is finishing, and on the activity that opens next. Only the empty-field and
 * wrong-code checks are read straight away, since those are decided on the screen itself.
 */
package com.cyrero;

import static com.cyrero.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.MainActivity;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;
import com.cyrero.utils.Installation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** Jobs 2-3: logging in with account and password, and on a new device with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Sets both fields and presses login, so every call submits exactly the text given here;
     * passing empty strings submits empty fields.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_dologin).performClick();
    }

    @Test
    public void logInShowsStoreAndTodaysFigures() {
        Screens.freshStart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "", "");
        // Empty input is rejected on the screen, so the toast is read at once, while the wrong
        // password below needs awaitToast because that verdict comes from the back end.
        assertEquals("请输入用户名或者密码!", ShadowToast.getTextOfLatestToast());
        type(login, Screens.ACCOUNT, "wrong1");
        awaitToast("账号或密码错误");
        // A rejected login must leave the screen open rather than finishing it.
        assertTrue(!login.isFinishing());

        type(login, Screens.ACCOUNT, Screens.PASSWORD);
        Screens.await(login::isFinishing);
        MainActivity home = Screens.next(login);
        // Expected figures come from the back end's orders: merchant 20001, dated today, status
        // 00, 05 or 06. For example, two such orders of 10.00 and 5.50 give "15.50" and "2".
        String day = LocalDate.now().toString();
        double sum = 0;
        int count = 0;
        for (Store.Order o : Backend.store().orders) {
            if ("20001".equals(o.merchant) && o.order_time.startsWith(day)
                    && Arrays.asList("00", "05", "06").contains(o.transaction_status)) {
                count++;
                sum += o.order_money;
            }
        }
        String money = String.format("%.2f", sum), orders = "" + count;
        TextView moneyView = home.findViewById(R.id.textview_order_money);
        // The money text is awaited because the home figures load after the screen opens; the
        // count and store name are then read directly.
        Screens.await(() -> money.equals(moneyView.getText().toString()));
        assertEquals(orders, ((TextView) home.findViewById(R.id.textview_order_number)).getText().toString());
        assertEquals("惠民便利店", ((TextView) home.findViewById(R.id.store_name)).getText().toString());
    }

    @Test
    public void newDeviceLogsInWithTheSmsCode() {
        Screens.freshStart();
        // Set before the activity is built so that the login reply asks for device verification.
        Backend.store().account(Screens.ACCOUNT).deviceCheck = true;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View codeRow = login.findViewById(R.id.layout_getcode);
        type(login, Screens.ACCOUNT, Screens.PASSWORD);
        // The code row turning visible is the sign that the back end demanded an SMS code.
        Screens.await(() -> codeRow.getVisibility() == View.VISIBLE);

        login.findViewById(R.id.bt_getcode).performClick();
        Screens.await(() -> Backend.store().sms.containsKey(Screens.ACCOUNT));
        String code = Backend.store().sms.get(Screens.ACCOUNT);
        EditText codeField = login.findViewById(R.id.update_new_pwd2);
        // Always differs from the real code: if the real code is 123456 it types 654321, otherwise
        // 123456.
        codeField.setText(code.equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.login_btn_dologin).performClick();
        // A mismatched code is caught on the screen, so no wait is needed and the screen stays
        // open.
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        codeField.setText(code);
        login.findViewById(R.id.login_btn_dologin).performClick();
        Screens.await(login::isFinishing);
        assertEquals(MainActivity.class, Screens.next(login).getClass());
    }

    @Test
    public void loginScreenOpenedWhileSignedInLogsInAgainFromThisDevice() {
        Screens.signIn();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.await(again::isFinishing);
        // Opening login while already signed in finishes on its own, and the account's macs list
        // then holds exactly one entry, this installation's id.
        assertEquals(Arrays.asList(Installation.id(again)), Backend.store().account(Screens.ACCOUNT).macs);
    }
}
