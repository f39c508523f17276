/*
 * Covers the main account's single sub-account: adding it from account management and setting its
 * permissions, then renaming it and changing its password and permissions from its setting screen.
 * The last test signs in as the sub-account itself. Changes are checked on the back end's
 * Store.Sub record, which the tests hold directly, so a save is confirmed without reopening a
 * screen.
 */
package com.cyrero;

import static com.cyrero.Screens.awaitToast;
import static com.cyrero.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrero.activity.AccountManagerActivity;
import com.cyrero.activity.AccountSettingActivity;
import com.cyrero.activity.AddAccountActivity;
import com.cyrero.activity.LoginActivity;
import com.cyrero.activity.SettingPermissionActivity;
import com.cyrero.activity.UpdatePasswordActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.backend.Backend;
import com.cyrero.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 8-10: the main account's sub-account, from account management, and the sub-account itself. */
@RunWith(RobolectricTestRunner.class)
public class SubAccountTest {

    /**
     * The main account plus letters is the form the add screen accepts for a sub-account name.
     */
    private static final String SUB = Screens.ACCOUNT + "ab";

    private static Store.Sub seedSub() {
        Store.Sub sub = new Store.Sub();
        sub.id = 7001;
        sub.email = SUB;
        sub.password = "sub111";
        sub.parent = "20001";
        // Every key but 7 is on, so the setting screen should open with only the finance box
        // clear.
        for (String m : new String[]{"6", "7", "8", "9"}) sub.access.put(m, m.equals("7") ? 0 : 1);
        Backend.store().subs.add(sub);
        return sub;
    }

    private static TextView row(ActivityController<AccountManagerActivity> manager, String text) {
        TextView row = manager.get().findViewById(R.id.son_account);
        // Waits because the sub-account row is filled in from a reply.
        Screens.await(() -> text.equals(row.getText().toString()));
        return row;
    }

    private static AddAccountActivity addAccount(AccountManagerActivity manager, String account) {
        manager.findViewById(R.id.add_account).performClick();
        AddAccountActivity add = Screens.next(manager);
        type(add, R.id.input_son_account, account);
        type(add, R.id.input_new_pwd, "sub111");
        type(add, R.id.input_new_pwd2, "sub111");
        add.findViewById(R.id.next_step).performClick();
        return add;
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void addOneSubAccountWithPermissionsAndRefuseASecond() {
        Screens.signIn();
        ActivityController<AccountManagerActivity> manager = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        row(manager, "暂无子账号");
        // An account starting with a number other than the main one is refused on the spot with a
        // toast.
        addAccount(manager.get(), "13900000000ab");
        assertEquals("您输入的不是主账号+数字或字母!", ShadowToast.getTextOfLatestToast());
        Screens.serverOutOfReach(() -> {
            addAccount(manager.get(), SUB);
            awaitToast("网络异常，请稍后重试");
            // The failed request must not leave its dialog showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        AddAccountActivity add = addAccount(manager.get(), SUB);
        awaitToast("添加成功");
        Store.Sub sub = Backend.store().sub(SUB);
        assertEquals("sub111", sub.password);
        // Adding leads straight on to the permission screen, where tapping a row toggles its box.
        SettingPermissionActivity permission = Screens.next(add);
        permission.findViewById(R.id.layout_order).performClick();
        permission.findViewById(R.id.layout_member).performClick();
        permission.findViewById(R.id.update_name_btn).performClick();
        awaitToast("设置成功");
        // Only the two tapped rows, order and member, end up on.
        assertEquals(Map.of("6", 1, "7", 0, "8", 1, "9", 0), sub.access);

        // Resuming reloads the manager, whose row now names the new sub-account instead of the
        // empty message.
        manager.pause().resume();
        row(manager, SUB);
        addAccount(manager.get(), Screens.ACCOUNT + "cd");
        // A second sub-account is refused by the back end, and the store keeps one.
        awaitToast("添加失败，只能添加一个子帐号");
        assertEquals(1, Backend.store().subs.size());
    }

    private static SettingPermissionActivity permissions(AccountSettingActivity setting, boolean... ticks) {
        setting.findViewById(R.id.update_permission).performClick();
        SettingPermissionActivity permission = Screens.next(setting);
        // Waits for all four boxes, in the order order, finance, member, account, because their
        // states arrive in a reply.
        Screens.await(() -> checked(permission, R.id.rb_order) == ticks[0] && checked(permission, R.id.rb_finance) == ticks[1]
                && checked(permission, R.id.rb_member) == ticks[2] && checked(permission, R.id.rb_account) == ticks[3]);
        return permission;
    }

    @Test
    public void renameChangePasswordAndSetPermissionsOfTheSubAccount() {
        Screens.signIn();
        Store.Sub sub = seedSub();
        ActivityController<AccountManagerActivity> manager = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        row(manager, SUB).performClick();
        AccountSettingActivity setting = Screens.next(manager.get());

        setting.findViewById(R.id.update_son_account).performClick();
        Activity rename = Screens.next(setting);
        // The rename screen takes the new name in its update_old_pwd field.
        type(rename, R.id.update_old_pwd, Screens.ACCOUNT + "xy");
        rename.findViewById(R.id.update_name_btn).performClick();
        awaitToast("修改成功");
        assertEquals(Screens.ACCOUNT + "xy", sub.email);

        setting.findViewById(R.id.update_pwd).performClick();
        Activity password = Screens.next(setting);
        type(password, R.id.update_old_pwd, "sub111");
        type(password, R.id.update_new_pwd, "sub222");
        type(password, R.id.update_new_pwd2, "sub222");
        password.findViewById(R.id.update_name_btn).performClick();
        Screens.await(() -> password.isFinishing());
        assertEquals("sub222", sub.password);

        // The seeded access shows as true, false, true, true; tapping finance and account flips
        // them, so key 7 becomes 1 and key 9 becomes 0.
        SettingPermissionActivity permission = permissions(setting, true, false, true, true);
        permission.findViewById(R.id.layout_finance).performClick();
        permission.findViewById(R.id.layout_account).performClick();
        permission.findViewById(R.id.update_name_btn).performClick();
        awaitToast("设置成功");
        assertEquals(Map.of("6", 1, "7", 1, "8", 1, "9", 0), sub.access);
        // Reopening shows the saved state read back.
        permissions(setting, true, true, true, false);
    }

    @Test
    public void subAccountLogsInAndChangesItsOwnPassword() {
        Screens.freshStart();
        Store.Sub sub = seedSub();
        Screens.signIn(SUB, "sub111");
        // Signed in as the sub-account, USER carries the sub's id 7001 as its number id.
        assertEquals("7001", ZSBStoreApplication.USER.getNumber_id());
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        type(update, R.id.update_old_pwd, "sub111");
        type(update, R.id.update_new_pwd, "sub222");
        type(update, R.id.update_new_pwd2, "sub222");
        update.findViewById(R.id.update_name_btn).performClick();
        awaitToast("修改成功");
        assertEquals("sub222", sub.password);
        // A successful change of its own password starts the login screen next.
        assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
    }
}
