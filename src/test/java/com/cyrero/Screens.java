package com.cyrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;
import com.google.gson.Gson;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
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

    /** A copy of a back-end record, to be stored again under another number. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T record) {
        return (T) copy(record, record.getClass());
    }

    /** A back-end record read as the app's own class of the same fields. */
    public static <T> T copy(Object record, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(record), type);
    }

    /** Taps the views in turn, then waits until the workers have answered one of the requests and the reply is in. */
    public static void tapAndAwaitReply(View... views) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ZSBStoreApplication.mThreadPool;
        long done = pool.getCompletedTaskCount();
        for (View v : views) {
            v.performClick();
        }
        await(() -> pool.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Sets the phone's network (null: offline, NetworkUtil.CheckNet fails) and gives back the one it had. */
    public static NetworkInfo network(Context screen, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** Runs a step with the HTTP server out of reach: its requests go to a port just closed. */
    public static void serverOutOfReach(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** A finger's pull at the list's start or end: the list shows it refreshing and tells its screen. */
    public static void pull(PullToRefreshBase p, boolean up) {
        p.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2 screen = (PullToRefreshBase.OnRefreshListener2) p.getContext();
        if (up) screen.onPullUpToRefresh(p);
        else screen.onPullDownToRefresh(p);
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The list inside a screen's pull-to-refresh view. */
    public static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh)).getRefreshableView();
    }

    /** The texts of that list's data rows as its adapter draws them, a row's lines joined by spaces. */
    public static List<String> rows(Activity screen) {
        ListView list = list(screen);
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
        }
        return out;
    }

    /** Taps a date field and picks the day in the date dialog it opens. */
    public static void pickDate(Activity screen, int field, LocalDate day) {
        screen.findViewById(field).performClick();
        datePicker(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker picker = datePicker(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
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
