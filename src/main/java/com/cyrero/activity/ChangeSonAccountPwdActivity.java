/*
 * Screen that changes a sub-account's password, reusing the business_edit_number GET endpoint with
 * id, new password and old password. Input is checked in order: old password present, both new
 * fields present, all three passing CheckTextUtil.checkPassword, then the two new values equal.
 * The server's "info" text is always shown, and a return of 1 closes the screen.
 */
package com.cyrero.activity;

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

public class ChangeSonAccountPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * New password and its repeat; both must match before a request is sent.
	 */
	private EditText newPwdET, checkPwdET;

	private TextView textview_title;
	
	private String id;//传过来的id
	private Button update_name_btn;
	private EditText update_old_pwd;//原始密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_updatepwd);

		initview();
		
		id = getIntent().getStringExtra("id");
	}

	private void initview() {
		textview_title = (TextView)findViewById(R.id.include_action_title);
		textview_title.setText("修改密码");
		
		
		update_old_pwd = (EditText)findViewById(R.id.update_old_pwd);
		newPwdET = (EditText) findViewById(R.id.update_new_pwd);
		checkPwdET = (EditText) findViewById(R.id.update_new_pwd2);
		
		update_name_btn = (Button)findViewById(R.id.update_name_btn);
		update_name_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.update_name_btn:
			String pwd1 = newPwdET.getText().toString();
			String pwd2 = checkPwdET.getText().toString();
			String old_pwd = update_old_pwd.getText().toString();
			if("".equals(old_pwd)){
				showToast(this, "请输入原始密码");
			}else{
				if ("".equals(pwd1)|| "".equals(pwd2)){
					showToast(this, "请输入新密码");
				} else {
					// The old password goes through the same check as the new ones, so an old
					// value that fails it blocks the change.
					if (CheckTextUtil.checkPassword(pwd1)&& CheckTextUtil.checkPassword(pwd2) && CheckTextUtil.checkPassword(old_pwd)) {
						if (pwd1.equals(pwd2)) {
							// The request is queued before the dialog is shown; Volley posts its
							// reply to the main thread, which is busy in this click, so stopPro
							// cannot run before showPro.
							doUpdateAccount(id,pwd1,old_pwd);
							showPro(this,true);
						} else {
							// 两次输入密码不一致
							showToast(this, "两次输入密码不一致!");
						}
	
					} else {
						showToast(this, "密码只限于6位");
					}
				}
			}
			break;
		}

	}
	
	
	 /**
	  * pwd carries the new password and password carries the old one.
	  */
	 public void doUpdateAccount(String id,String pwd,String password){
	    	Map<String,String> parmaters=new HashMap<String,String>();
	    	parmaters.put("id", id);
	    	parmaters.put("pwd", pwd);
	    	parmaters.put("password", password);
	    	String url = HttpConnUtil.getUrl("business_edit_number", parmaters);
	    	JsonObjectRequest updateRequest=new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (response == null) {
						showToast(ChangeSonAccountPwdActivity.this, getResources().getString(R.string.network_error_null));
					} else {
						try {
							int status  = response.getInt("return");
							// Only status 1 closes the screen; every parsed reply still toasts the
							// server's "info" text, and a missing "info" throws into the catch
							// below.
							if (status ==1){
								ChangeSonAccountPwdActivity.this.finish();
							}
							showToast(ChangeSonAccountPwdActivity.this,response.getString("info"));
							stopPro();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
	    		
	    		
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					showToast(ChangeSonAccountPwdActivity.this, "请求异常");
					stopPro();
				}
			});
	    	updateRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy(15000));
			ZSBStoreApplication.REQUEST_QUEUE.add(updateRequest);
	    }

}
