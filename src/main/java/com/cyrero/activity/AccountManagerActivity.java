/*
 * Shows the merchant's sub-account on the account screen and links to screens for editing it or
 * adding one. Each time the screen resumes, it shows a progress indicator and sends a Volley GET
 * for the signed-in user's email. The reply fills both the text view and the id field. Tapping
 * that text opens the settings screen only once an id has been loaded, while the add button always
 * opens the add screen.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrero.R;
import com.cyrero.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {
    private TextView son_account;
    /**
     * Null until a reply with return 1 arrives, and set back to null by any other reply; onClick
     * reads it to decide whether the settings screen may open.
     */
    private String id;//子账号id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        setBarTitle("账号管理");
        son_account = (TextView) findViewById(R.id.son_account);
        son_account.setOnClickListener(this);
        findViewById(R.id.add_account).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The query runs on every resume, not only in onCreate, so coming back from the add or
        // settings screen shows the current sub-account.
        super.onResume();
        showPro(this, true);
        queryAccount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.son_account:
                if (id != null) {
                    Intent intent = new Intent(this, AccountSettingActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
            case R.id.add_account:
                startActivity(new Intent(this, AddAccountActivity.class));
                break;
        }
    }

    private void queryAccount() {
        Map<String, String> parmaters = new HashMap<String, String>();
        parmaters.put("email", ZSBStoreApplication.USER.getUser_email());
        String url = HttpConnUtil.getUrl("business_number_list", parmaters);
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopPro();
                // optInt gives 0 when "return" is missing or not a number, so a malformed reply
                // takes the "no sub-account" branch.
                if (response.optInt("return") == 1) {
                    // If "id" is absent, optInt yields 0, and the field becomes "0" rather than
                    // null, so the settings screen still opens.
                    id = response.optInt("id") + "";
                    son_account.setText(response.optString("email"));
                } else {
                    id = null;
                    son_account.setText("暂无子账号");
                }
            }
        }, new MyErrorListener());
        // Raises the initial socket timeout to 15 seconds and keeps Volley's default retry count
        // and backoff multiplier.
        listRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        ZSBStoreApplication.REQUEST_QUEUE.add(listRequest);
    }
}
