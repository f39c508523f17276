/*
 * Checks the store-location map screen reached through home, Mine and the store-location entry. A
 * fake last-known GPS fix and synthetic taps relative to the map's centre place the marker, and
 * the confirm button either rejects a point that is too far or saves it to the account in
 * Backend.store(). Saving finishes the map and returns to login with the user logged out, so the
 * first test signs in again to see the saved point loaded into ZSBStoreApplication.USER. The
 * second test removes both the saved point and MainActivity.location before building MapActivity
 * directly.
 */
package com.cyrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.MainActivity;
import com.cyrero.activity.MapActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Store location: a tap on the map places the marker, confirming saves it within 5 km of the registered point. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** A tap at (dx, dy) pixels from the map's centre. */
    private static void tap(View map, float dx, float dy) {
        // Down time and event time are the same instant, and only an ACTION_UP is sent. The point
        // is half the view's size plus the offset, so tap(view, 0, 0) hits the exact centre.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                map.getWidth() / 2f + dx, map.getHeight() / 2f + dy, 0));
    }

    @Test
    public void confirmedPointIsSavedWithinFiveKilometres() {
        // The last-known fix is installed before signing in, so the map starts near 39.916,
        // 116.405.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.916);
        here.setLongitude(116.405);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Screens.next(Screens.signIn());
        main.findViewById(R.id.include_action_left).performClick();
        Activity mine = Screens.next(main);
        mine.findViewById(R.id.store_location).performClick();
        Activity map = Screens.next(mine);
        View view = map.findViewById(R.id.map_view);
        Store.Account store = Backend.store().account(Screens.ACCOUNT);

        // A 10000-pixel offset lands far outside the 5 km limit, so confirming only shows the
        // distance toast and nothing is saved.
        tap(view, 10000, 0);
        map.findViewById(R.id.sure).performClick();
        assertEquals("修改距离大于五公里，请缩小距离", ShadowToast.getTextOfLatestToast());

        tap(view, 100, 100);
        map.findViewById(R.id.sure).performClick();
        Screens.await(map::isFinishing);
        // The stored latitude must have changed from 39.915, yet still lie within 0.01 degrees of
        // the GPS fix.
        assertNotEquals("39.915", store.ypoint);
        assertEquals(39.916, Double.parseDouble(store.ypoint), 0.01);
        // Saving sends the user back to login with login status 0.
        assertEquals(LoginActivity.class, Screens.next(map).getClass());
        assertEquals(0, ZSBStoreApplication.USER.getUser_login_status());

        // Signing in again loads the saved coordinates into USER, so they match the account's
        // xpoint and ypoint.
        Screens.signIn(Screens.ACCOUNT, Screens.PASSWORD);
        assertEquals(store.ypoint, ZSBStoreApplication.USER.getYpoint());
        assertEquals(store.xpoint, ZSBStoreApplication.USER.getXpoint());
    }

    @Test
    public void storeWithoutASavedPointTakesTheFirstPickWithoutALocation() {
        Screens.freshStart();
        Store.Account store = Backend.store().account(Screens.ACCOUNT);
        // With no saved point and no current location, the first pick has nothing to be measured
        // against.
        store.xpoint = null;
        store.ypoint = null;
        Screens.signIn(Screens.ACCOUNT, Screens.PASSWORD);
        MainActivity.location = null;
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        View view = map.findViewById(R.id.map_view);
        tap(view, 100, 100);
        tap(view, 100, 100); // on the picked marker
        map.findViewById(R.id.sure).performClick();
        Screens.await(map::isFinishing);
        // The saved point only has to lie within 0.1 degrees of 39.9.
        assertEquals(39.9, Double.parseDouble(store.ypoint), 0.1);
    }
}
