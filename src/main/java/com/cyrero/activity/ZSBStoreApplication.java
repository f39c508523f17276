/*
 * Sets up process-wide state in onCreate: a shared Volley queue, a thread pool and an activity
 * list. initSettings then rebuilds the logged-in User from the "USER" preferences file and reads
 * the installed version code. These are public statics that activities read directly, so they are
 * usable only after this onCreate has run. USER stays null unless both an account and a password
 * were saved.
 */
package com.cyrero.activity;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyrero.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ZSBStoreApplication extends Application {

    /**
     * Every Volley request in the app is added to this single queue.
     */
    public static RequestQueue REQUEST_QUEUE; //请求队列

    public static List<Map<String, String>> mAppList;//app软件信息列表

    /**
     * Runs blocking work off the main thread, such as the socket balance query.
     */
    public static ExecutorService mThreadPool;

    public static User USER;//用户信息

    /**
     * The private "USER" preferences file that initSettings reads; getSharedPreferences exposes it
     * to callers.
     */
    private SharedPreferences USER_SETTING; //持久化存储用户信息

    /**
     * Keeps its default of 0 if the package lookup fails.
     */
    public static int localVersion;//本地版本号

    public static double ZSB_discount;

    /**
     * Starts empty here, and this class never adds to it.
     */
    public static List<Activity> mactivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mactivity = new ArrayList<>();
        USER_SETTING = getSharedPreferences("USER", MODE_PRIVATE);
        REQUEST_QUEUE = Volley.newRequestQueue(this);
        // A core size of 3, an unbounded maximum and a SynchronousQueue mean each task goes
        // straight to a thread, and a new thread is created when none is idle. Tasks are never
        // queued, and idle threads beyond the first three end at once because keep-alive is zero.
        mThreadPool = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 0L,
                TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
        initSettings();
    }

    private void initSettings() {
        String account = USER_SETTING.getString("account", null);
        String pwd = USER_SETTING.getString("pwd", null);
        String name = USER_SETTING.getString("name", "");
        String userId = USER_SETTING.getString("userId", "");
        String uid = USER_SETTING.getString("uid", "");
        String supplier_name = USER_SETTING.getString("supplier_name", "");
        String supplier_preview = USER_SETTING.getString("supplier_preview", "");
        String number_id = USER_SETTING.getString("number_id", "");
        String posId = USER_SETTING.getString("posId", "");
        int user_login_status = USER_SETTING.getInt("user_login_status", -1);
        int status = USER_SETTING.getInt("status", -1);
        // A User is built only when both account and pwd are stored. The other fields fall back to
        // "" or -1 when missing.
        if (account != null && pwd != null) {
            USER = new User();
            USER.setUser_email(account);
            USER.setUser_pwd(pwd);
            USER.setUser_name(name);
            USER.setUserId(userId);
            USER.setUid(uid);
            USER.setUser_login_status(user_login_status);
            USER.setSupplier_name(supplier_name);
            USER.setSupplier_preview(supplier_preview);
            USER.setStatus(status);
            USER.setNumber_id(number_id);
            USER.setPosId(posId);

        }
        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            // The integer versionCode of this installed package.
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return USER_SETTING;
    }

}
