/*
 * Lets the signed-in user change their password. onCreate inflates the layout and wires the single
 * button. onClick checks the three fields in a fixed order, then picks one of two request methods.
 * Each method builds a parameter map, turns it into a GET URL with HttpConnUtil.getUrl, and adds a
 * Volley JsonObjectRequest to the shared REQUEST_QUEUE. The account data comes from
 * ZSBStoreApplication.USER, which must be set before the button is tapped. The progress shown by
 * showPro is dismissed by stopPro in every response and error callback, and a success opens
 * LoginActivity and finishes this screen.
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

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView textview_title;
	private Button update_name_btn;
	/**
	 * Read only when the button is clicked; checkPwdET holds the repeated new password and must
	 * equal newPwdET.
	 */
	private EditText oldPwdET, newPwdET, checkPwdET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initview();
	}

	/**
	 * Must run after setContentView, since findViewById looks the views up in the inflated layout.
	 */
	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("修改密码");
		this.oldPwdET = (EditText) findViewById(R.id.update_old_pwd);
		this.newPwdET = (EditText) findViewById(R.id.update_new_pwd);
		this.checkPwdET = (EditText) findViewById(R.id.update_new_pwd2);
		this.update_name_btn = (Button) findViewById(R.id.update_name_btn);
		this.update_name_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_name_btn:
			String pwd = this.newPwdET.getText().toString();
			String check = this.checkPwdET.getText().toString();
			String oldPwd = this.oldPwdET.getText().toString();
			// Checks stop at the first failure, each with its own toast: empty old password, empty
			// new or repeated password, CheckTextUtil.checkPassword on the new one, a mismatch,
			// and a new password equal to the stored one.
			if ("".equals(oldPwd)) {
				showToast(UpdatePasswordActivity.this,"请输入原始密码");
				return;
			}
			if ("".equals(pwd) || "".equals(check)) {
				showToast(UpdatePasswordActivity.this,"请输入新密码");
				return;
			}
			if (!CheckTextUtil.checkPassword(pwd)) {
				showToast(UpdatePasswordActivity.this,"密码只限于6位,无特殊符号!");
				return;
			} else if (!pwd.equals(check)) {
				showToast(UpdatePasswordActivity.this,"两次输入密码不一致!");
				return;
			} else if (pwd.equals(ZSBStoreApplication.USER.getUser_pwd())) {
				showToast(UpdatePasswordActivity.this,"新密码不能与原密码一致!");
				return;
			}
			showPro(UpdatePasswordActivity.this,true);
			// The length of the account string picks the endpoint: a 12-character value goes to
			// updatSonePwd and an 11-character one goes to updatePwd.
			if (ZSBStoreApplication.USER.getUser_email().length()>11) {
				updatSonePwd(pwd, oldPwd);
			}else {
				updatePwd(pwd, oldPwd);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 主账号修改密码
	 *
	 * @param pwd_new
	 *            新密码
	 */
	public void updatePwd(final String pwd_new, final String oldpwd) {
		// Main-account keys: email names the account, pwd carries the old password and
		// upd_password the new one.
		Map<String, String> par = new HashMap<String, String>();
		par.put("email", ZSBStoreApplication.USER.getUser_email());
		par.put("pwd", oldpwd);
		par.put("upd_password", pwd_new);
		JsonObjectRequest json_request = new JsonObjectRequest(
				Request.Method.GET, HttpConnUtil.getUrl("updateaccount", par),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						if (response == null) {
							showToast(UpdatePasswordActivity.this,
									"无数据返回！请稍后重试！");
						} else {
							try {
								showToast(UpdatePasswordActivity.this,
										response.getString("info"));

								// The server's info text is toasted first in every case, and only
								// return and status both equal to 1 count as success.
								if (response.getInt("return") == 1
										&& response.getInt("status") == 1) {
									Intent intent = new Intent(
											UpdatePasswordActivity.this,
											LoginActivity.class);
									// Finishing after starting LoginActivity removes this screen,
									// so Back does not return to it.
									startActivity(intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(UpdatePasswordActivity.this,
										"数据异常，请稍后重试!");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						stopPro();
						showToast(UpdatePasswordActivity.this,
								"请求数据失败！请稍后再试..");
					}
				});
		ZSBStoreApplication.REQUEST_QUEUE.add(json_request);
	}

	/**
	 * 子账号修改密码
	 *
	 * @param pwd_new
	 *            新密码
	 */
	public void updatSonePwd(final String pwd_new, final String oldpwd) {
		Map<String, String> par = new HashMap<String, String>();
		// Sub-account keys: id comes from the user's number_id, pwd holds the new password and
		// password the old one, so pwd means the reverse of its meaning in updatePwd.
		par.put("id", ZSBStoreApplication.USER.getNumber_id());
		par.put("pwd", pwd_new);
		par.put("password", oldpwd);

		JsonObjectRequest json_request = new JsonObjectRequest(
				Request.Method.GET, HttpConnUtil.getUrl(
						"business_edit_number", par), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						stopPro();
						if (response == null) {
							showToast(UpdatePasswordActivity.this,
									"无数据返回！请稍后重试！");
						} else {
							try {
								showToast(UpdatePasswordActivity.this,
										response.getString("info"));

								// Unlike updatePwd, success here depends only on return being 1,
								// and status is not read.
								if (response.getInt("return") == 1) {
									Intent intent = new Intent(
											UpdatePasswordActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(UpdatePasswordActivity.this,
										"数据异常，请稍后重试!");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						stopPro();
						showToast(UpdatePasswordActivity.this,
								"请求数据失败！请稍后再试..");
					}
				});
		ZSBStoreApplication.REQUEST_QUEUE.add(json_request);
	}

}
