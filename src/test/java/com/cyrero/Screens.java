package com.cyrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the screens' replies and reading what a screen shows. */
public final class Screens {

    /** The seed's main account (stubs/backend/data.json). */
    public static final String ACCOUNT = "13800000000";
    public static final String PASSWORD = "abc123";

    private Screens() {
    }

    /** Fresh back-end data and no one signed in, as on a phone where the app is new. */
    public static void freshStart() {
        Backend.start();
        Backend.reset();
        ZSBStoreApplication.USER = null;
    }

    /** Fresh back-end data, then the main account signed in through the login screen. */
    public static LoginActivity signIn() {
        freshStart();
        return signIn(ACCOUNT, PASSWORD);
    }

    /** Types the account and password on a new login screen and taps the login button. */
    public static LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_dologin).performClick();
        await(() -> ZSBStoreApplication.USER != null && account.equals(ZSBStoreApplication.USER.getUser_email())
                && ZSBStoreApplication.USER.getUser_login_status() == 1);
        return login;
    }

    /** Runs the main looper until the condition holds; replies come from worker threads and Volley. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not show the result in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens, as Android would, the screen that the given screen started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views of a screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
