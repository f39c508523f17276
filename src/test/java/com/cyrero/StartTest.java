/*
 * Starts the app at its launch screen and follows it to the screen it opens. With no one signed in
 * that is the login screen; with an account signed in it is the home screen. Each screen reached
 * is printed with its visible texts.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyrero.activity.LaunchActivity;
import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.MainActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: LaunchActivity as the launcher opens it, against the back end. README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Shows the launch screen, lets its fade end and returns the screen it leads to, opened. */
    private static Activity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        print(launch);
        // Two seconds of main-looper time let the launch screen's fade run out. After that it must
        // be finishing and must have started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(launch.isFinishing());
        return Screens.next(launch);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Screens.texts(screen));
    }

    @Test
    public void launchLeadsToLoginWhenNoOneIsSaved() {
        Screens.freshStart();
        Activity login = launch();
        print(login);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.login_account).isShown() && login.findViewById(R.id.login_password).isShown());
    }

    @Test
    public void launchGoesHomeAndLogsInAgainWhenSomeoneIsSaved() {
        Screens.signIn();
        // Changed in the back end after sign-in, so the new name can only reach USER if launching
        // signs in again.
        Backend.store().account(Screens.ACCOUNT).supplier_name = "新名字小店";
        Activity home = launch();
        assertEquals(MainActivity.class, home.getClass());
        Screens.await(() -> "新名字小店".equals(ZSBStoreApplication.USER.getSupplier_name()));
        print(home);
    }
}
