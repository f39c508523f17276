/*
 * Collects a merchant's residency application: contact name, phone, shop name and address. A tap
 * on the submit button validates the fields, and doSendApplication URL-encodes the text fields,
 * adds the non-empty ones as query parameters for the assigned_applic endpoint, and queues a
 * Volley GET on the application's shared request queue. A reply whose return field is 1 closes the
 * screen; 0 shows a failure toast.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.util.Log;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckActivity extends BaseActivity implements View.OnClickListener {
    private TextView textview_title;
    private Button update_name_btn;
    private EditText phone_number, store_name, store_address,person_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_check);
        initview();
    }

    private void initview() {
        textview_title = (TextView) findViewById(R.id.include_action_title);
        textview_title.setText("入驻申请");
        update_name_btn = (Button) findViewById(R.id.update_name_btn);
        update_name_btn.setOnClickListener(this);
        phone_number = (EditText) findViewById(R.id.phone_number);
        store_name = (EditText) findViewById(R.id.store_name);
        store_address = (EditText) findViewById(R.id.store_address);
        person_name = (EditText) findViewById(R.id.person_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_name_btn://申请
                String phone = phone_number.getText().toString();
                String name = store_name.getText().toString();
                String address = store_address.getText().toString();
                String person = person_name.getText().toString();
            	// The checks run in a fixed order (contact name, empty phone, phone format, then
            	// shop name and address), and the first one that fails shows its toast and stops,
            	// so only one message appears per tap.
            	if("".equals(person)){
            		showToast(RegisterCheckActivity.this, "请输入联系人姓名");
            		break;
            	}
                if ("".equals(phone)) {
                    showToast(RegisterCheckActivity.this, "请输入手机号码");
                    break;
                }
                if(!CheckTextUtil.checkPhone(phone)){
                    showToast(RegisterCheckActivity.this, "手机号输入有误");
                    break;
                }
                if ("".equals(name) || "".equals(address)) {
                    showToast(RegisterCheckActivity.this, "输入不能为空");
                    break;
                }
                doSendApplication(phone, name, address,person);
                break;
        }

    }

    /**
     * 入驻申请
     *
     * @param number
     * @param name
     * @param address
     */
    public void doSendApplication(String number, String name, String address,String person) {
        try {
            // The text fields are encoded before the emptiness checks below; an empty string
            // encodes to an empty string, so those checks are unaffected. The phone number is sent
            // without encoding.
            name = URLEncoder.encode(name, "UTF-8");
            address = URLEncoder.encode(address, "UTF-8");
            person = URLEncoder.encode(person, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> parmaters = new HashMap<String, String>();
        // Only non-empty values become parameters, so a missing field is left out of the URL
        // rather than sent blank.
        if (!"".equals(number)) {
            parmaters.put("phone", number);
        }
        if (!"".equals(name)) {
            parmaters.put("shop_name", name);
        }
        if (!"".equals(address)) {
            parmaters.put("address", address);
        }
        if (!"".equals(address)) {
            parmaters.put("user_name", person);
        }

        String url = HttpConnUtil.getUrl("assigned_applic", parmaters);
        // Drops the last character of the URL returned by HttpConnUtil.getUrl before the request
        // is made.
        url = url.substring(0, url.length() - 1);

        // A GET with a null body; all data travels in the query string built above.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            showToast(RegisterCheckActivity.this, getResources().getString(R.string.network_error_null));
                        } else {
                            Log.e("store", response.toString());
                            try {
                                // Any return value other than 1 or 0 shows no toast and only hides
                                // the progress dialog.
                                int result = response.getInt("return");
                                //return 1为成功
                                if (result == 1) {
                                    //成功
                                    showToast(RegisterCheckActivity.this, "申请成功");
                                   finish();
                                }else if(result == 0){
                                    showToast(RegisterCheckActivity.this, "申请失败");
                                }
                               stopPro();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopPro();
                        showToast(RegisterCheckActivity.this, getResources().getString(R.string.network_error_null));
                    }
                });
        // Passes a 15000 ms timeout to the project's retry policy.
        request.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
        // Volley delivers both callbacks on the main thread, so they can show toasts and finish
        // the activity directly.
        ZSBStoreApplication.REQUEST_QUEUE.add(request);
    }

}
