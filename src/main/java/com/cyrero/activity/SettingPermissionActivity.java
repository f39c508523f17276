/*
 * Lets the user choose which of four permission modules a sub-account gets, and saves that choice
 * to the server through Volley. When started with type 1, it first fetches the account's current
 * permissions into mAppList and ticks the matching radio buttons; any other type starts with every
 * button unticked. Tapping a row toggles its radio button. The save button turns the ticked
 * buttons into a comma-separated role_access string and posts it with the same account id, and a
 * success reply closes the screen.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrero.R;
import com.cyrero.utils.HttpConnUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingPermissionActivity extends BaseActivity implements View.OnClickListener{
    private TextView textview_title;
    private RelativeLayout layout_order, layout_finance, layout_member,layout_account;
    private RadioButton rb_order, rb_finance, rb_member,rb_account;

    private Button update_name_btn;
    /**
     * Sub-account id from the intent extra "id". Both requests send it as the "id" parameter, and
     * leave it out when it is null or empty.
     */
    private String id;
    private Map<String,String> map;
    /**
     * Comes from the intent extra "type" and is -1 when that extra is absent; only the value 1
     * triggers loading the existing permissions.
     */
    private int type;
    /**
     * Holds one map per permission entry returned by the server, with "id" and "module_auth" both
     * as strings. doSeePermission fills it and setChecked reads it.
     */
    private List<Map<String, String>> mAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_permission);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getIntExtra("type",-1);
        // The fetch is asynchronous, and Volley delivers its reply on the main thread after
        // onCreate returns. By then initview below has created mAppList and found the radio
        // buttons that the response handler uses.
        if(type == 1){
            doSeePermission(id);
        }
        initview();
    }

    private void initview(){
        mAppList = new ArrayList<Map<String, String>>();
        textview_title = (TextView) findViewById(R.id.include_action_title);
        textview_title.setText("设置子帐号权限");
        layout_order = (RelativeLayout) findViewById(R.id.layout_order);
        layout_finance = (RelativeLayout) findViewById(R.id.layout_finance);
        layout_member = (RelativeLayout) findViewById(R.id.layout_member);
        layout_account = (RelativeLayout) findViewById(R.id.layout_account);
        layout_order.setOnClickListener(this);
        layout_finance.setOnClickListener(this);
        layout_member.setOnClickListener(this);
        layout_account.setOnClickListener(this);
        rb_order = (RadioButton) findViewById(R.id.rb_order);
        rb_finance = (RadioButton) findViewById(R.id.rb_finance);
        rb_member = (RadioButton) findViewById(R.id.rb_member);
        rb_account = (RadioButton) findViewById(R.id.rb_account);

        update_name_btn = (Button)findViewById(R.id.update_name_btn);
        update_name_btn.setOnClickListener(this);

    }

    /**
     * Ticks a radio button for each entry whose module_auth is "1": id "6" maps to order, "7" to
     * finance, "8" to member and "9" to account. It only sets buttons and never clears them, so
     * other ids or other module_auth values change nothing, and duplicate entries are harmless.
     */
    public void setChecked(){
        if(!mAppList.isEmpty()){
            for(int i = 0;i<mAppList.size();i++){
                if("6".equals(mAppList.get(i).get("id")) && "1".equals(mAppList.get(i).get("module_auth"))){
                    rb_order.setChecked(true);
                }else if("7".equals(mAppList.get(i).get("id")) && "1".equals(mAppList.get(i).get("module_auth"))){
                    rb_finance.setChecked(true);
                }else if("8".equals(mAppList.get(i).get("id")) && "1".equals(mAppList.get(i).get("module_auth"))){
                    rb_member.setChecked(true);
                }else if("9".equals(mAppList.get(i).get("id")) && "1".equals(mAppList.get(i).get("module_auth"))){
                    rb_account.setChecked(true);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.update_name_btn:
                // Each ticked button adds its code followed by a comma, always in the order order,
                // finance, member, account.
                StringBuilder access = new StringBuilder();
                if(rb_order.isChecked()){
                    access.append("6_0,");
                }
                if(rb_finance.isChecked()){
                    access.append("7_0,");
                }
                if(rb_member.isChecked()){
                    access.append("8_0,");
                }
                if(rb_account.isChecked()){
                    access.append("9_0,");
                }
                if(access.length() > 0){
                    // Drops the final comma: with order and member ticked the builder holds
                    // "6_0,8_0," and role_access becomes "6_0,8_0". The response or error handler
                    // dismisses the progress dialog shown here.
                    String role_access = access.toString().substring(0,access.toString().length()-1);
                    showPro(SettingPermissionActivity.this,true);
                    doSettingPermission(id,role_access);
                }else {
                    showToast(SettingPermissionActivity.this,"您还没选择权限");
                }
                break;
            // Each row click flips its radio button, so tapping a row can untick a module again.
            case R.id.layout_order:
                if(rb_order.isChecked()){
                    rb_order.setChecked(false);
                }else {
                    rb_order.setChecked(true);
                }
                break;
            case R.id.layout_finance:
                if(rb_finance.isChecked()){
                    rb_finance.setChecked(false);
                }else {
                    rb_finance.setChecked(true);
                }
                break;
            case R.id.layout_member:
                if(rb_member.isChecked()){
                    rb_member.setChecked(false);
                }else {
                    rb_member.setChecked(true);
                }
                break;
            case R.id.layout_account:
                if(rb_account.isChecked()){
                    rb_account.setChecked(false);
                }else {
                    rb_account.setChecked(true);
                }
                break;
        }

    }

    /**
     * Posts id and role_access to the "business_edit_number" endpoint, building the URL from the
     * same map that getParams returns. role_access must not be null; onClick only calls this with
     * a non-empty string.
     */
    public void doSettingPermission(String id,String role_access){
        Map<String,String> parmaters = new HashMap<String,String>();
        // "".equals(id) is false for null, so evaluation reaches the null test and a null id is
        // skipped without an exception.
        if(!"".equals(id)&&id != null){
            parmaters.put("id",id);
        }
        if(!role_access.equals("")){
            parmaters.put("role_access",role_access);
        }

        JsonObjectRequest userArrayRequest = new JsonObjectRequest(Request.Method.POST,
                HttpConnUtil.getUrl("business_edit_number", parmaters), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response == null) {
                        stopPro();
                        showToast(SettingPermissionActivity.this,getResources().getString(R.string.network_error_null));
                    } else {
                        // The reply's "return" field decides the outcome. 1 shows success and
                        // closes the activity, 0 shows failure and keeps the screen open, and any
                        // other value only dismisses the progress dialog. A missing or non-integer
                        // field throws and lands in the catch below.
                        int status = response.getInt("return");
                        if(status == 1){
                            showToast(SettingPermissionActivity.this,"设置成功");
                            finish();
                        }else if(status == 0){
                            showToast(SettingPermissionActivity.this,"设置失败");
                        }
                        stopPro();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPro();
                    showToast(SettingPermissionActivity.this,getResources().getString(R.string.network_error_null));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                showToast(SettingPermissionActivity.this,"请求错误");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                return parmaters;
            }
        };
        ZSBStoreApplication.REQUEST_QUEUE.add(userArrayRequest);
    }

    /**
     * Fetches the account's permission list from "business_number_access" and hands it to
     * setChecked; onCreate calls this only when type is 1.
     */
    public void doSeePermission(String id){
        Map<String,String> parmaters = new HashMap<String,String>();
        if(!"".equals(id)&&id != null){
            parmaters.put("id",id);
        }
        String url=HttpConnUtil.getUrl("business_number_access",parmaters);
        Log.e("url",url);
        JsonObjectRequest userArrayRequest = new JsonObjectRequest(Request.Method.POST,
                HttpConnUtil.getUrl("business_number_access", parmaters), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response == null) {
                        showToast(SettingPermissionActivity.this,getResources().getString(R.string.network_error_null));
                    } else {

                        // Expects an "access" array whose items carry a string "id" and an integer
                        // "module_auth". A missing key throws and shows the network error toast
                        // instead of ticking anything.
                        JSONArray accessArray= response.getJSONArray("access");
                        for (int i = 0; i < accessArray.length(); i++) {
                            JSONObject obj = accessArray.getJSONObject(i);
                            map = new HashMap<>();
                            map.put("id",obj.getString("id"));
                            // module_auth is stored as its decimal string so that setChecked can
                            // compare it with "1".
                            map.put("module_auth",""+obj.getInt("module_auth"));
                            // Entries are appended to any already in the list. The map field is
                            // reassigned for each item, so each list element is its own map.
                            mAppList.add(map);
                        }
                        setChecked();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(SettingPermissionActivity.this,getResources().getString(R.string.network_error_null));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopPro();
                showToast(SettingPermissionActivity.this,"请求错误");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                return parmaters;
            }
        };
        ZSBStoreApplication.REQUEST_QUEUE.add(userArrayRequest);
    }
}
