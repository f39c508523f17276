/*
 * Shows a sub-account settings screen with three entries, and each entry opens another screen for
 * the same account. The account id arrives as the "id" string extra of the starting intent, and
 * onCreate keeps it in a field. onClick forwards that id unchanged as "id" to whichever screen was
 * tapped, and the permission screen also gets an int "type" extra of 1.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrero.R;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener{
    private TextView textview_title;
    private String id;
    private TextView update_son_account,update_pwd,update_permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        // This is null if the caller put no "id" extra, and it is then forwarded as null.
        id =  getIntent().getStringExtra("id");
        initview();
    }

    private void initview() {
        textview_title = (TextView)findViewById(R.id.include_action_title);
        update_permission = (TextView)findViewById(R.id.update_permission);
        update_son_account = (TextView)findViewById(R.id.update_son_account);
        update_pwd = (TextView)findViewById(R.id.update_pwd);
        update_permission.setOnClickListener(this);
        update_son_account.setOnClickListener(this);
        update_pwd.setOnClickListener(this);
        textview_title.setText("子账号设置");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.update_son_account:
                intent = new Intent(AccountSettingActivity.this,ChangeSonAccountActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.update_pwd:
                intent = new Intent(AccountSettingActivity.this,ChangeSonAccountPwdActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
                break;
            case R.id.update_permission:
                intent = new Intent(AccountSettingActivity.this,SettingPermissionActivity.class);
                intent.putExtra("id",id);
                // AddAccountActivity opens the same permission screen without any "type" extra, so
                // this value separates the two entry paths.
                intent.putExtra("type",1);
                startActivity(intent);
                break;
        }
    }
}
