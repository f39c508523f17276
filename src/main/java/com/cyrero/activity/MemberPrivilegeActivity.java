/*
 * Lets the merchant change the member discount rate. The user types a percentage; onClick turns it
 * into a fraction and passes it, with the current ZSBStoreApplication.ZSB_discount, to
 * doChangePrivilege. That method sends an encrypted updateDiscountRate request over a socket on
 * the shared thread pool and reads the whole reply. The reply's result goes back to the
 * main-thread Handler as message 1: result 1 stores the new rate in the shared application field
 * and opens a confirmation dialog whose button closes the activity, and result 0 shows a failure
 * toast. Errors, a missing user or a shut-down pool send message 3.
 */
package com.cyrero.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.utils.AESUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

/** 会员折扣 **/
public class MemberPrivilegeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView textview_title;
	private Button update_name_btn;
	private EditText share_input;
	private Handler handler;
	private AlertDialog successDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_privilege);

		initview();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					stopPro();
					Bundle bundle = msg.getData();
					int result = bundle.getInt("result");
					// Any result other than 1 or 0 only hides the progress indicator.
					if (result == 1) {
						// The application-wide rate changes only after the server confirms, so
						// other screens keep the old value until then.
						ZSBStoreApplication.ZSB_discount = bundle.getDouble("newdiscount");
						showDialog();
					} else if (result == 0) {
						showToast(MemberPrivilegeActivity.this, "修改失败");
					}
					break;
				case 3:
					stopPro();
					showToast(MemberPrivilegeActivity.this, "请求超时，请稍后重试");
					break;
				}
			}
		};
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("会员优惠");
		share_input = (EditText) findViewById(R.id.share_input);
		// The rate is held as a fraction and scaled by 100 for the hint, so 0.85 becomes 85 before
		// formatting.
		String discount = getTwo(ZSBStoreApplication.ZSB_discount*100);
		share_input.setHint(discount+"%");
		update_name_btn = (Button) findViewById(R.id.update_name_btn);
		update_name_btn.setOnClickListener(this);
		successDialog = new AlertDialog.Builder(MemberPrivilegeActivity.this).create();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_name_btn:
			String percent = share_input.getText().toString();
			// Empty input is rejected before any request is made.
			if ("".equals(percent)) {
				showToast(MemberPrivilegeActivity.this, "输入不能为空");
				return;
			}
			// Turns the percentage into a fraction: 80 becomes 0.8; the current rate is sent with
			// it as old_discount.
			double newdiscount = Double.parseDouble(percent) / 100;
			doChangePrivilege(ZSBStoreApplication.ZSB_discount,newdiscount);
			// Runs after the request is queued, but handler messages are processed only after this
			// click handler returns, so stopPro still follows showPro even when doChangePrivilege
			// posts message 3 at once.
			showPro(MemberPrivilegeActivity.this, true);
			break;
		}
	}

	/**
	 * 会员折扣
	 */
	public void doChangePrivilege(final double old_discount,final double new_discount) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(this, "您还没有登陆");
		} else if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
		} else {
			ZSBStoreApplication.mThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					Socket socket = null;
					PrintWriter out = null;
					BufferedReader reader = null;
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP,
								com.cyrero.utils.Constants.SOCKET_PORT);
						socket.setSoTimeout(20000);
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(
										socket.getOutputStream(), "utf-8")),
								true);
						reader = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						// Same key derivation as the other socket requests: the user id
						// zero-padded to 16 digits, sent ahead of the ciphertext.
						String key = String.format("%016d",Integer.valueOf(ZSBStoreApplication.USER.getId()));
						JSONObject obj = new JSONObject();
						obj.put("user_type", "updateDiscountRate");
						obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
						obj.put("old_discount", old_discount);
						obj.put("new_discount", new_discount);
						obj.put("posId", ZSBStoreApplication.USER.getPosId());
						obj.put("channel", "xgd");
						String data = AESUtil.encrypt(obj.toString(), key);
						out.println(key + data);

						// 读取返回的消息
						String rev = "";
						String str;

						// The reply ends only when the server closes the stream or the 20-second
						// read timeout expires.
						while ((str = reader.readLine()) != null) {
							rev += str;
						}
						// 解密
						data = AESUtil.decrypt(rev,key);
						// 解析JSON
						JSONObject obj1 = new JSONObject(data);
						int result = obj1.getInt("result");
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle bundle = new Bundle();
						// The stored rate is the one sent in the request, not a value read from
						// the reply.
						bundle.putDouble("newdiscount", new_discount);		
						bundle.putInt("result", result);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (SocketException e1) {
						// A SocketException only reports the timeout message; any other exception
						// also shows a network error toast.
						handler.sendEmptyMessage(3);
						e1.printStackTrace();
					} catch (Exception e) {
						showToast(MemberPrivilegeActivity.this, "网络异常");
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
							}
						}
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception e) {
							}
						}
						if (socket != null) {
							try {
								socket.close();
							} catch (Exception e) {
							}
						}
					}
				}
			});
		}

	}
	private void showDialog() {
		// show() comes before setContentView because the AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		successDialog.show();
		successDialog.setContentView(R.layout.update_privalege);
		successDialog.setCanceledOnTouchOutside(true);
		TextView sure = (TextView) successDialog.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				successDialog.dismiss();
				// Confirming closes this screen as well as the dialog.
				finish();
			}
		});
	}
}
