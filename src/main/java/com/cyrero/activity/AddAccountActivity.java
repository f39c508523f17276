/*
 * Collects a new sub-account name and a password entered twice, checks them locally, and then asks
 * the server to create the sub-account. onClick runs the checks in a fixed order and stops at the
 * first failure with a toast. Only when every check passes does it show a progress indicator and
 * call doAddAccount. doAddAccount sends a GET request through the app-wide Volley queue. Its
 * callbacks hide the indicator, and on success they close this screen and open the permission
 * screen with the id the server returned.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrero.R;
import com.cyrero.utils.CheckTextUtil;
import com.cyrero.utils.HttpConnUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener{
    private TextView textview_title;
    private Button next_step;
    private EditText input_son_account,newPwdET,checkPwdET;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        initview();
    }

    private void initview() {
        textview_title = (TextView)findViewById(R.id.include_action_title);
        next_step = (Button)findViewById(R.id.next_step);
        next_step.setOnClickListener(this);
        textview_title.setText("添加子账号");
        textview_title.setOnClickListener(this);
        input_son_account = (EditText)findViewById(R.id.input_son_account);
        newPwdET = (EditText)findViewById(R.id.input_new_pwd);
        checkPwdET = (EditText)findViewById(R.id.input_new_pwd2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.next_step:
                String pwd = newPwdET.getText().toString();//取密码
                String check = checkPwdET.getText().toString();//取确认密码
                // Spaces are removed before the length check, so "ab c" counts as 3 characters.
                String son_account = input_son_account.getText().toString().replace(" ","");//取编辑框里面的用户名
                // Exactly 13 characters are required, which also keeps the substring(0, 11) prefix
                // check below within range.
                if(son_account.length() != 13){
                    showToast(AddAccountActivity.this,"子帐号只能为十三位字符!");
                    return;
                }
                if("".equals(pwd) || "".equals(check)){
                    showToast(AddAccountActivity.this,"密码不能为空");
                }else {
                    if (!CheckTextUtil.checkPassword(pwd)) {
                        showToast(AddAccountActivity.this, "密码只限于6位,无特殊符号!");
                    } else {
                        if (pwd.equals(check)){
                            // The comparison is against the logged-in user's current password held
                            // in the application-wide user object.
                            if(pwd.equals(ZSBStoreApplication.USER.getUser_pwd())){//与当前密码不能一样
                                showToast(AddAccountActivity.this,"新密码不能与原密码一致!");
                            }else {
                                //判断所输入的是否主账号加数字或字母组成
                                if(son_account.substring(0, 11).equals(ZSBStoreApplication.USER.getUser_email())){
                                    // This branch runs only when the first 11 characters equal the
                                    // main account's email value, so a valid name is that value
                                    // plus exactly two more characters.
                                    showPro(this,true);
                                    doAddAccount(son_account,pwd);
                                }else {
                                    showToast(AddAccountActivity.this, "您输入的不是主账号+数字或字母!");
                                }
                            }
                        }else {
                            showToast(AddAccountActivity.this,"两次输入密码不一致!");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the request URL from the action name and the parameters, and leaves empty values out
     * of the map; onClick never passes empty values.
     */
    public void doAddAccount(String son_account,String pwd) {
        Map<String, String> parmaters = new HashMap<String, String>();
        if (!"".equals(son_account)) {
            parmaters.put("email", son_account);
        }
        if (!"".equals(pwd)) {
            parmaters.put("pwd", pwd);
        }
        String url = HttpConnUtil.getUrl("business_edit_number", parmaters);
        JsonObjectRequest addAccountRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null body is reported with the same message as a network failure.
                if (jsonObject == null) {
                    stopPro();
                    showToast(AddAccountActivity.this, getResources().getString(R.string.network_error_null));
                } else {
                    try {
                        // A missing or non-integer "return" field throws JSONException, and the
                        // catch block below only logs it and hides the progress indicator.
                        int status = jsonObject.getInt("return");//返回码
                        if (status == 1) {//添加成功
                            showToast(AddAccountActivity.this, "添加成功");
                            // finish() does not end this method, so the permission screen is still
                            // started. The numeric id goes out as a string to match the string
                            // "id" extra that AccountSettingActivity passes to the same screen.
                            finish();
                            Intent intent = new Intent(AddAccountActivity.this,SettingPermissionActivity.class);//跳转到权限设置
                            intent.putExtra("id",jsonObject.getInt("id")+"");
                            startActivity(intent);
                        } else if (status == 0) {
                            showToast(AddAccountActivity.this, "添加失败，只能添加一个子帐号");
                        }
                        // Status values other than 1 and 0 show no message, but the indicator is
                        // still hidden here.
                        stopPro();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopPro();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopPro();
                showToast(AddAccountActivity.this, getResources().getString(R.string.network_error_null));
            }
        });
        // The timeout is 15000 milliseconds, that is, 15 seconds.
        addAccountRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));//设置超时时间
        // The request runs asynchronously on the shared queue, and the listeners above run when it
        // completes.
        ZSBStoreApplication.REQUEST_QUEUE.add(addAccountRequest);//加入请求队列
    }
}
