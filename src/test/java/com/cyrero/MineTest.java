/*
 * Covers the Mine screen reached from home's left title button. Password change goes to login once
 * the back end stores the new value, and the update check compares the back end's version with
 * ZSBStoreApplication.localVersion. The help link gains an app=1 query parameter, and the
 * message-centre list and its adapter are checked on their own. Logging out finishes both screens,
 * and a simulated restart still lands on login. Asynchronous results are awaited; screen-side
 * checks are read at once.
 */
package com.cyrero;

import static com.cyrero.Screens.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.activity.LaunchActivity;
import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.MainActivity;
import com.cyrero.activity.MsgDetailActivity;
import com.cyrero.activity.SystemMsgActivity;
import com.cyrero.activity.WebActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.adapter.SystemMsgAdapter;
import com.cyrero.backend.Backend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The "Mine" screen: password, update check, help centre, message centre, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /** Signs in with the main account and opens Mine from the home screen's left title button. */
    private static Activity mine() {
        MainActivity main = Screens.next(Screens.signIn());
        main.findViewById(R.id.include_action_left).performClick();
        return Screens.next(main);
    }

    /**
     * Fills the old field and both new-password fields with the same value, then submits.
     */
    private static void changePassword(Activity screen, String old, String pwd) {
        ((EditText) screen.findViewById(R.id.update_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.update_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.update_new_pwd2)).setText(pwd);
        screen.findViewById(R.id.update_name_btn).performClick();
    }

    @Test
    public void changePasswordIsStoredAndLeadsToLogin() {
        Activity mine = mine();
        mine.findViewById(R.id.Update_password).performClick();
        Activity update = Screens.next(mine);
        changePassword(update, Screens.PASSWORD, Screens.PASSWORD);
        // Matching old and new passwords are refused on the screen, so the toast is read
        // immediately.
        assertEquals("新密码不能与原密码一致!", ShadowToast.getTextOfLatestToast());
        changePassword(update, "wrong1", "new123");
        awaitToast("原密码错误");
        // A wrong old password is refused by the back end and leaves the stored password
        // unchanged.
        assertEquals(Screens.PASSWORD, Backend.store().account(Screens.ACCOUNT).password);
        changePassword(update, Screens.PASSWORD, "new123");
        Screens.await(update::isFinishing);
        assertEquals("new123", Backend.store().account(Screens.ACCOUNT).password);
        assertEquals(LoginActivity.class, Screens.next(update).getClass());
    }

    @Test
    public void updateCheckOverHttps() {
        Activity mine = mine();
        mine.findViewById(R.id.Mine_check_update).performClick();
        awaitToast("已经是最新版本!");
        // Raising the back end's version code one above the app's makes the second check offer an
        // update dialog named with versionName.
        Backend.store().version.versionCode = ZSBStoreApplication.localVersion + 1;
        Backend.store().version.versionName = "2.0";
        mine.findViewById(R.id.Mine_check_update).performClick();
        // The update dialog appears only after the reply, so this waits for one that is showing
        // and has a title view.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("增收宝商户版2.0"));
    }

    @Test
    public void helpCentreOpensItsPage() {
        Activity mine = mine();
        mine.findViewById(R.id.help_center).performClick();
        assertEquals("http://www.merchant-help.example/android/Merchant/index.html",
                shadowOf(mine).peekNextStartedActivity().getStringExtra("url"));
        WebActivity web = Screens.next(mine);
        assertTrue(Screens.texts(web).contains("帮助中心"));
        // WebActivity appends app=1 with "?" when the URL has no query, and with "&" after an
        // existing query such as page=2.
        assertEquals("http://www.merchant-help.example/android/Merchant/index.html?app=1", ReflectionHelpers.getField(web, "url"));
        Intent withQuery = new Intent(mine, WebActivity.class).putExtra("url", "http://www.merchant-help.example/index.html?page=2");
        web = Robolectric.buildActivity(WebActivity.class, withQuery).setup().get();
        assertEquals("http://www.merchant-help.example/index.html?page=2&app=1", ReflectionHelpers.getField(web, "url"));
    }

    @Test
    public void messageCentreOpensDetail() {
        Activity mine = mine();
        mine.findViewById(R.id.Mine_Layout_message_center).performClick();
        SystemMsgActivity msgs = Screens.next(mine);
        ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.pull_to_refresh)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // Header and footer views are excluded from the count, leaving ten messages.
        assertEquals(10, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(first), first, first);
        Activity detail = Screens.next(msgs);
        assertEquals(MsgDetailActivity.class, detail.getClass());
        assertTrue(Screens.texts(detail).contains("系统消息"));

        // With an empty list, the adapter draws a single TextView placeholder at position 0. After
        // setStores the count is 3, and passing the placeholder back as convertView still yields a
        // full row that has list_time.
        SystemMsgAdapter adapter = new SystemMsgAdapter(msgs, new ArrayList<String>());
        View empty = adapter.getView(0, null, list);
        assertEquals("暂无数据", ((TextView) empty).getText().toString());
        adapter.setStores(Arrays.asList("有更新", "有更新", "有更新"));
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getView(0, empty, list).findViewById(R.id.list_time) != null);
    }

    @Test
    public void logOutLeadsToLoginAndStaysOut() {
        Activity mine = mine();
        // Entry 0 of mactivity is the home screen, and tapping exist must finish it together with
        // Mine.
        Activity main = ZSBStoreApplication.mactivity.get(0);
        mine.findViewById(R.id.exist).performClick();
        assertTrue(mine.isFinishing() && main.isFinishing());
        assertEquals(LoginActivity.class, Screens.next(mine).getClass());
        // the next start: the application reads what was saved, then the launch screen decides
        ZSBStoreApplication.USER = null;
        ((ZSBStoreApplication) RuntimeEnvironment.getApplication()).onCreate();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity next = Screens.next(launch);
        assertEquals(LoginActivity.class, next.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ZSBStoreApplication.USER.getUser_login_status());
    }
}
