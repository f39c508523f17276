/*
 * Second step of the password reset. Tapping the resend button makes a six-digit code, asks the
 * server to send it to the phone, disables the button and starts a once-per-second countdown.
 * Tapping the confirm button compares the typed text with the stored code and, on a match,
 * forwards the phone to InputPwdActivity. The countdown runnable and the Handler share the
 * countdown field: the runnable posts what=1 messages carrying the remaining seconds and reposts
 * itself, and after the last tick it sends what=2 so the handler resets the counter and re-enables
 * the button.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyrero.R;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码页面
 *
 */
public class GetCodeActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView textview_title;
	private Button resend,input_code;
	private EditText codeET;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Holds the last code made by sendMsm and is null until resend has been tapped, so before that
	 * no typed input can equal it.
	 */
	private String code;
	private int countdown = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_code);
		initview();
	}
	
	private void initview() {
		
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("短信验证 ");
		
		input_code = (Button) findViewById(R.id.input_code);
		input_code.setOnClickListener(this);
		resend = (Button) findViewById(R.id.bt_getcode);
		resend.setOnClickListener(this);
		codeET = (EditText) findViewById(R.id.update_new_pwd2);
		
		runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				// Post-decrement, so the label shows the value before this tick: the ticks show
				// 60, 59, ... down to 0, and the tick showing 0 leaves countdown at -1, which ends
				// the loop.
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
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				 switch (msg.what) {
				case 1:
					resend.setText("重新获取:(" + msg.arg1 + ")");
					break;
				case 2:
					// Restores the start value so the next resend tap counts down from 60 again.
					countdown = 60;
					handler.removeCallbacks(runnable);
					resend.setBackground(getResources().getDrawable(R.drawable.register_shape));
					resend.setClickable(true);
					resend.setText(getResources().getText(R.string.register_getCode));
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks so the runnable stops posting updates for the button once
		// the screen is destroyed.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getcode:
			sendMsm();
			// The button stays disabled from here until the what=2 message re-enables it.
			resend.setClickable(false);
			handler.post(runnable);
			break;
		case R.id.input_code:
			
			String inputCode = codeET.getText().toString();
			if (inputCode.equals(code)) {
				Intent intent = new Intent(this,InputPwdActivity.class);
				// Forwards the phone extra this screen received rather than any field value; it is
				// null when the caller gave none.
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				startActivity(intent);
			}else {
				showToast(this, "验证码错误,请重新输入!");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送短信
	 */
	private void sendMsm() {
		// 生成6位纯数字短信验证码
		code = (100000 + new SecureRandom().nextInt(900000)) + "";
		// The new code goes out as the num parameter of this request and stays in the code field
		// for the later comparison in onClick.
		StringBuilder url = new StringBuilder();
		url.append("http://www.shop-server.example/").append("shop.php?ctl=ajax&act=check_appfield&phone=");
		String phone = getIntent().getStringExtra("phone");
		// Without a phone extra, the current user's email field is sent as the phone, so this path
		// needs ZSBStoreApplication.USER to be set.
		if (phone == null) {
			url.append(ZSBStoreApplication.USER.getUser_email());
		}else {
			url.append(phone);
		}
		url.append("&num=").append(code).append("&verify=1");

		JsonObjectRequest sendMsgRequest = new JsonObjectRequest(Request.Method.GET,url.toString(),
				null, new Response.Listener<JSONObject> () {
					@Override
					public void onResponse(
							JSONObject response) {
						try {
							// Shows the server's info text; if info is missing, JSONException is
							// thrown and only printed, so no toast appears.
							showToast(GetCodeActivity.this, response.getString("info"));
							// 获取消息码
							response.getInt("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(GetCodeActivity.this, "网络异常,请稍后重试!");

					}
				});

		// The request runs asynchronously on the shared queue; the countdown started in onClick
		// does not wait for its result.
		ZSBStoreApplication.REQUEST_QUEUE.add(sendMsgRequest);
	}
}
