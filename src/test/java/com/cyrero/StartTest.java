package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrero.activity.LaunchActivity;
import com.cyrero.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: LaunchActivity as the launcher opens it, then the screen it leads to. README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchLeadsToLoginWhenNoOneIsSaved() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        System.out.println("== " + launch.getClass().getSimpleName() + "\n" + Screens.texts(launch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + "\n" + Screens.texts(login));
        View account = login.findViewById(R.id.login_account);
        assertNotNull(account);
        assertTrue(account.isShown() && login.findViewById(R.id.login_password).isShown());
    }
}
