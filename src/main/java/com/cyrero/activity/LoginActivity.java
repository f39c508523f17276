/*
 * Signs a store account in with account name and password, and adds an SMS verification step when
 * the server asks for one. doLogin sends the credentials plus a device id and a ck flag, and on
 * success fills ZSBStoreApplication.USER and the shared preferences. It then either opens
 * MainActivity or, when the user's status is 0, reveals the code row so the next login tap must
 * include a code. sendMsm makes the six-digit code and asks the server to text it; the Runnable
 * and Handler pair runs a one-second countdown on the resend button. A saved user whose login
 * status is 1 is logged in silently when the screen opens.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.cyrero.R;
import com.cyrero.entity.User;
import com.cyrero.utils.CheckTextUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.Installation;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView loginButton, forgetPW, registerText;
	private EditText etPhone, codeET;
	private EditText etPassword;
	private RelativeLayout parent_layout;
	/**
	 * Gets one map per entry of the login reply's "access" array, with keys "id" and
	 * "module_auth", and is then handed to ZSBStoreApplication.mAppList.
	 */
	private List<Map<String, String>> mAppList;
	private Map<String, String> map;
	private String mac, url = "http://www.store-service.example/mapi/cm/Form.html";
	private LinearLayout layout_getcode;
	/**
	 * code is the last value made by sendMsm and stays null until the code button is first
	 * pressed; phone is the account text read on the last login tap and is null before that, which
	 * sendMsm checks.
	 */
	private String code, phone;
	/**
	 * Seconds left on the resend button; the runnable decrements it and message 2 resets it to 60.
	 */
	private int countdown = 60;
	private Button resend;
	private Runnable runnable;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setView();
		// Auto-login passes isToast false so server info is not shown, and passes the stored
		// status as ck; showPro is not called here, although the reply handler still calls
		// stopPro.
		if (ZSBStoreApplication.USER != null
				&& ZSBStoreApplication.USER.getUser_login_status() == 1) {
			doLogin(ZSBStoreApplication.USER.getUser_email(),
					ZSBStoreApplication.USER.getUser_pwd(), false,
					ZSBStoreApplication.USER.getStatus());
		}
		// Each tick posts the current count, then decrements it. Starting from 60, the button
		// shows 60, 59, … 0 one second apart; after the 0 tick countdown is -1, so the loop stops
		// and message 2 is sent.
		runnable = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = countdown--;
				handler.sendMessage(msg);
				if (countdown >= 0) {
					handler.postDelayed(this, 1000);
				} else {
					handler.removeCallbacks(this);
					handler.sendEmptyMessage(2);
				}

			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 1 shows the remaining seconds on the button; message 2 restores the
				// button's label and makes it clickable again after the countdown.
				switch (msg.what) {
				case 1:
					resend.setText("重新获取:(" + msg.arg1 + ")");
					break;
				case 2:
					countdown = 60;
					handler.removeCallbacks(runnable);
					resend.setClickable(true);
					resend.setText(getResources().getText(R.string.register_getCode));
					break;
				}
			}
		};
	}

	public void setView() {
		mAppList = new ArrayList<Map<String, String>>();
		resend = (Button) findViewById(R.id.bt_getcode);
		resend.setOnClickListener(this);
		codeET = (EditText) findViewById(R.id.update_new_pwd2);
		parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
		etPhone = (EditText) findViewById(R.id.login_account);
		etPassword = (EditText) findViewById(R.id.login_password);
		loginButton = (TextView) findViewById(R.id.login_btn_dologin);
		forgetPW = (TextView) findViewById(R.id.login_forgetPassword);
		registerText = (TextView) findViewById(R.id.ask_for_check_in);
		// Device id from Installation, sent as the "mac" parameter on every login request.
		mac = Installation.id(this);
		layout_getcode = (LinearLayout) findViewById(R.id.layout_getcode);
		if (ZSBStoreApplication.USER == null
				|| "".equals(ZSBStoreApplication.USER.getUser_email())) {
			etPhone.setText("");
		} else {
			etPhone.setText(ZSBStoreApplication.USER.getUser_email());
		}

		/**
		 * 设置点空白处隐藏键盘
		 */
		parent_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		/**
		 * 忘记密码处理事件
		 */
		forgetPW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				String phonenumber = etPhone.getText().toString();
				// The phone is only forwarded to the reset screen when it passes
				// CheckTextUtil.checkPhone, so the next screen gets either a valid number or no
				// extra.
				if (!"".equals(phonenumber)
						&& CheckTextUtil.checkPhone(phonenumber)) {
					intent.putExtra("phone", phonenumber);
				}
				startActivity(intent);
			}
		});
		/**
		 * 点击登陆事件跳转注册
		 */
		registerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterCheckActivity.class);
				startActivity(intent);
			}
		});
		/**
		 * 调用登陆api
		 */
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = etPhone.getText().toString();
				String password = etPassword.getText().toString();
				// Checks run in order: empty fields, password format, then the code step if its
				// row is showing. The first failure shows a toast and sends no request.
				if ("".equals(phone) || "".equals(password)) {
					showToast(LoginActivity.this, "请输入用户名或者密码!");
				} else if (!CheckTextUtil.checkPassword(password)) {
					showToast(LoginActivity.this, "密码只限于6位,无特殊符号!");
				} else if (layout_getcode.getVisibility() == View.VISIBLE) {
					String inputCode = codeET.getText().toString();
					if ("".equals(code) || code == null) {
						showToast(LoginActivity.this, "您还没获取验证码");
					} else if ("".equals(inputCode)) {
						showToast(LoginActivity.this, "验证码为空");
					} else if (!code.equals(inputCode)) {
						showToast(LoginActivity.this, "验证码输入有误");
					} else if (ZSBStoreApplication.USER.getStatus() == 0
							&& code.equals(inputCode)) {
						showPro(LoginActivity.this, true);
						doLogin(phone, password, true, 1);
					}
				} else {
					showPro(LoginActivity.this, true);
					// ck 0 marks a plain login with no code step; the code path above sends ck 1.
					doLogin(phone, password, true, 0);
				}

			}
		});
	}

	/**
	 * 调取接口
	 * 
	 * @param name
	 * @param pwd
	 */
	public void doLogin(final String name, final String pwd,
			final boolean isToast, int ck) {
		// ck is sent as text, e.g. 1 becomes "1". isToast controls whether the server's "info"
		// text is shown after the reply.
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("email", name);
		parmaters.put("pwd", pwd);
		parmaters.put("mac", mac);
		parmaters.put("type", "android");
		parmaters.put("ck", ck + "");

		JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET,
				HttpConnUtil.getUrl("business_login", parmaters), null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						stopPro();
						try {
							if (response == null) {
								showToast(
										LoginActivity.this,
										getResources().getString(
												R.string.network_error_null));
							} else {
								// A "return" of 1 means success. Any other value skips the user
								// setup and only shows "info" when isToast is set.
								int status = response.getInt("return");
								if (status == 1) {
									Gson gson = new Gson();
									int user_login_status = response.getInt("user_login_status");
									User user = gson.fromJson(response
											.getString("item"), User.class);
									if (user != null) {
										JSONObject object = new JSONObject(
												response.getString("item"));
										// The user id is the element at index 1 of the item's
										// "location_ids" array, not the first one.
										String userId = object.getJSONArray(
												"location_ids").getString(1);
										user.setUserId(userId);
										user.setUser_login_status(user_login_status);
										user.setUser_email(name);
										user.setUser_pwd(pwd);
										ZSBStoreApplication.USER = user;
										// Saves the account, password, ids and statuses so the
										// next start can rebuild the user and auto-login when
										// user_login_status is 1.
										SharedPreferences.Editor editor = ((ZSBStoreApplication) getApplication())
												.getSharedPreferences().edit();
										editor.putString("account",
												user.getUser_email());
										editor.putString("pwd", user.getUser_pwd());
										editor.putString("userId",
												user.getUserId());
										editor.putInt("user_login_status",
												user_login_status);
										editor.putString("uid", user.getUid());
										editor.putString("supplier_name",
												user.getSupplier_name());
										editor.putString("supplier_preview",
												user.getSupplier_preview());
										editor.putString("number_id",
												user.getNumber_id());
										editor.putInt("status", user.getStatus());
										editor.putString("posId",
												user.getPosId());
										editor.commit();
										// The access list is only read for login names longer than
										// 11 characters. An 11-digit phone number skips it, and
										// ZSBStoreApplication.mAppList is left as it was.
										if (user.getUser_email().length() > 11) {
											JSONArray arrays = object
													.getJSONArray("access");
											for (int i = 0; i < arrays.length(); i++) {
												JSONObject jsonobject = arrays
														.getJSONObject(i);
												map = new HashMap<String, String>();
												map.put("id",
														jsonobject
																.getString("id"));
												map.put(
														"module_auth",
														jsonobject
																.getInt("module_auth")
																+ "");
												mAppList.add(map);
											}
											ZSBStoreApplication.mAppList = mAppList;
										}
										stopPro();
										// Status 0 shows the code row and returns early, so no
										// info toast appears. Status 1 opens MainActivity and
										// closes this screen, then still shows the info toast when
										// isToast is set.
										if (ZSBStoreApplication.USER
												.getStatus() == 0) {
											layout_getcode
													.setVisibility(View.VISIBLE);
											return;
										} else if (ZSBStoreApplication.USER
												.getStatus() == 1) {
											Intent intent = new Intent(
													LoginActivity.this,
													MainActivity.class);
											startActivity(intent);
											finish();
										}
									}
								}
								if (isToast) {
									showToast(LoginActivity.this,
											response.getString("info"));
								}
							}
						} catch (JSONException e) {
							// A missing or mistyped field in the reply ends up here. The progress
							// dialog is closed and nothing is shown to the user.
							stopPro();
							e.printStackTrace();
						}
					}
				}, new MyErrorListener());
		loginRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy());
		ZSBStoreApplication.REQUEST_QUEUE.add(loginRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the countdown stops posting to this activity once it is
		// destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getcode:
			sendMsm();
			// The button stays unclickable until message 2 arrives at the end of the countdown,
			// which blocks repeated sends.
			resend.setClickable(false);
			handler.post(runnable);
			break;

		default:
			break;
		}

	}

	private void sendMsm() {
		// six-digit verification code
		code = (new SecureRandom().nextInt(900000) + 100000) + "";
		StringBuilder url = new StringBuilder();
		url.append("http://www.store-service.example/")
				.append("shop.php?ctl=ajax&act=check_appfield&phone=");

		// Before any login tap phone is null, so the number is taken from the stored user's email
		// field.
		if (phone == null) {
			url.append(ZSBStoreApplication.USER.getUser_email());
		} else {
			url.append(phone);
		}
		url.append("&num=").append(code).append("&verify=1");
		JsonObjectRequest sendrequest = new JsonObjectRequest(Request.Method.GET,
				url.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							showToast(LoginActivity.this,
									response.getString("info"));
							response.getInt("status");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(LoginActivity.this, "网络异常,请稍后重试!");
					}
				});
		ZSBStoreApplication.REQUEST_QUEUE.add(sendrequest);
	}
}
