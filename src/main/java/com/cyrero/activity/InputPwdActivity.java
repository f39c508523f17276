/*
 * Last step of the password reset. It checks the new password with CheckTextUtil.checkPassword and
 * requires the confirmation field to match. It then sends the phone extra and the password to the
 * server in a GET request while a progress dialog is shown. Every response shows the server's info
 * text; when return equals 1, it sets the stored and in-memory login status to 0, opens
 * LoginActivity and finishes. A network error shows a toast.
 */
package com.cyrero.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码页面
public class InputPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView textview_title;
	private EditText pwdET,checkPwdET;
	private Button input_two_pwd;
	/**
	 * Created just after the request is queued and dismissed by whichever callback runs; the null
	 * checks cover a callback arriving while it is still unset.
	 */
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_pwd);
		initview();
	}
	
	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("修改密码 ");
		
		input_two_pwd = (Button) findViewById(R.id.input_two_pwd);
		input_two_pwd.setOnClickListener(this);
		
		pwdET = (EditText) findViewById(R.id.update_new_pwd);
		checkPwdET = (EditText) findViewById(R.id.update_new_pwd2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_two_pwd:
			final String pwd = pwdET.getText().toString();
			String check = checkPwdET.getText().toString();
			
			// The format check comes first, so the mismatch message only appears for a password
			// that already passes checkPassword.
			if (CheckTextUtil.checkPassword(pwd)) {
			if (pwd.equals(check)) {
				
				//发送服务器
				final String phone = getIntent().getStringExtra("phone");
				
				// The phone extra becomes the email parameter and the new password the code
				// parameter; a missing extra is appended as the text "null" by StringBuilder.
				StringBuilder sb = new StringBuilder();
				sb.append("http://www.shop-server.example/").append("shop.php?ctl=user&act=send_password_phone&email=").
				append(phone).append("&code=").append(pwd);
				
				JsonObjectRequest requset = new JsonObjectRequest(Request.Method.GET, sb.toString(), null, 
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if(proDialog != null){
									proDialog.dismiss();
								}
								try {
									showToast(InputPwdActivity.this, response.getString("info"));
									if (1 == response.getInt("return")) {
										//返回登陆页面
										Intent intent = new Intent(InputPwdActivity.this,LoginActivity.class);
										SharedPreferences.Editor editor = ((ZSBStoreApplication)getApplication()).getSharedPreferences().edit();
										// Logs the user out both in storage and in memory, so
										// LaunchActivity, which opens MainActivity only for status
										// 1, sends the next start to the login screen.
										editor.putInt("user_login_status", 0);
										if (ZSBStoreApplication.USER != null) ZSBStoreApplication.USER.setUser_login_status(0);
										editor.commit();
										startActivity(intent);
										// Finishing removes this form from the back stack, so Back
										// from the login screen does not return here.
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if(proDialog != null){
									proDialog.dismiss();
								}
								showToast(InputPwdActivity.this, "网络异常,请稍后重试!");
								
							}
						});
				ZSBStoreApplication.REQUEST_QUEUE.add(requset);
				// Shown after add(); Volley delivers responses on the main thread, so no callback
				// can run before this line completes.
				proDialog = ProgressDialog.show(InputPwdActivity.this, "", "请稍等...");
			}else {
				showToast(this, "两次输入密码不一致!");
			}
			}else {
				showToast(this, "密码只限于6位,无特殊符号!");
			}
			break;
		default:
			break;
		}
	}
}
