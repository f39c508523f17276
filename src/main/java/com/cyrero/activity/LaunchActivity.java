/*
 * Splash screen that fades in the launch image over 1.5 seconds and, when the fade ends, routes by
 * the in-memory ZSBStoreApplication.USER. With no user, or a login status other than 1, it opens
 * LoginActivity. With status 1 it starts MainActivity at once and sends a background login with
 * the stored credentials through doLogin. A successful login response refreshes USER and writes
 * the account fields to shared preferences. When number_id is present, it also builds the
 * id/module_auth permission list that HomeMoreActivity reads.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.cyrero.R;
import com.cyrero.entity.User;
import com.cyrero.utils.Bimp;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.Installation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 *
 */
public class LaunchActivity extends BaseActivity {
	
	private ImageView launchImg;
	private final File launchImgFile = new File(Environment.getExternalStorageDirectory(),
			"datongbao/launch.jpg");
	/**
	 * Filled by doLogin and then published as ZSBStoreApplication.mAppList; it is created once per
	 * activity, so a second successful login on this instance appends to the same list.
	 */
	private List<Map<String, String>> mAppList;
	private Map<String, String> map;
	private String mac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, since window features cannot be requested after
		// setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//请求窗口特征 FEATURE_NO_TITLE 表示无标题
		super.onCreate(savedInstanceState);
		
		mAppList = new ArrayList<Map<String,String>>();
		// Device identifier sent as the mac parameter on each login from this screen.
		mac = Installation.id(this);
		// 显示启动图片
		showScreen();
	}
	
	/**
	 * 显示启动界面
	 */
	private void showScreen() {
		setContentView(R.layout.launch_screen);
		launchImg = (ImageView) findViewById(R.id.launch_img);
		launchImg.setBackground(new BitmapDrawable(
				getResources(),
				Bimp.readBitMap(
					LaunchActivity.this, 
					R.drawable.launch2)));
		// Fades from 30% opacity to fully opaque rather than from fully transparent.
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);//设置动画起止图片的透明度
		fadeIn.setDuration(1500);
		launchImg.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(ZSBStoreApplication.USER == null){
					Intent intent = new Intent(LaunchActivity.this,
							LoginActivity.class);
					startActivity(intent);
					LaunchActivity.this.finish();
				}else{
					if(ZSBStoreApplication.USER.getUser_login_status() == 1){
						Intent intent = new Intent(LaunchActivity.this,MainActivity.class);
						// The login is only queued; MainActivity opens and this activity finishes
						// without waiting, so the response may be handled after finish.
						doLogin(ZSBStoreApplication.USER.getUser_email(), ZSBStoreApplication.USER.getUser_pwd(), false, ZSBStoreApplication.USER.getStatus());
						startActivity(intent);
						LaunchActivity.this.finish();
					}else{
						Intent intent = new Intent(LaunchActivity.this,LoginActivity.class);
						startActivity(intent);
						LaunchActivity.this.finish();
					}
				}
			}
		});
	}
	
	/**
	 * Builds the login query from the given credentials, the device id and ck, and queues it with
	 * the retry policy from HttpConnUtil. Errors go to MyErrorListener, and only a response with
	 * return 1 and a non-null parsed User changes any state.
	 */
	public void doLogin(String userName, String password, boolean autoLogin, int ck) {
		Map<String, String> parmaters = new HashMap<String, String>();
		parmaters.put("email", userName);
		parmaters.put("pwd", password);
		parmaters.put("mac", mac);
		parmaters.put("type", "android");
		parmaters.put("ck", ck+"");

		final JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET,
				HttpConnUtil.getUrl("business_login", parmaters), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response == null) {
								showToast(LaunchActivity.this, 
										getResources().getString(R.string.network_error_null));
							} else {
								if (response.getInt("return") == 1) {
									Gson gson = new Gson();
									// Read before the item is parsed; if the field is missing,
									// JSONException is thrown and only printed, and nothing is
									// stored.
									int user_login_status = response.getInt("user_login_status");//登陆状态
									User user = gson.fromJson(response.getString("item"), User.class);
									if(user != null){
										JSONObject item =new JSONObject(response.getString("item"));
										// Takes index 1, the second element of location_ids; an
										// array with fewer than two entries throws JSONException
										// and skips everything after this line.
										String userId = item.getJSONArray("location_ids").getString(1);
										user.setUserId(userId);//商家id
										user.setUser_login_status(user_login_status);
										// The credentials passed in override whatever the server
										// item held, so the stored account and password are the
										// ones this request used.
										user.setUser_email(userName);
										user.setUser_pwd(password);
										ZSBStoreApplication.USER = user;
										SharedPreferences.Editor editor = ((ZSBStoreApplication)getApplication()).getSharedPreferences().edit();
										editor.putString("account", user.getUser_email());
										editor.putString("pwd", user.getUser_pwd());
										editor.putString("userId", user.getUserId());//商家id
										editor.putInt("user_login_status", user_login_status);
										editor.putString("uid", user.getUid());//商家id
										editor.putString("supplier_name", user.getSupplier_name());//商家名字
										editor.putString("supplier_preview", user.getSupplier_preview());//商家图标
										editor.putString("number_id", user.getNumber_id());
										editor.putInt("status", user.getStatus());
										editor.commit();
										// Without number_id the permission list is not rebuilt, so
										// ZSBStoreApplication.mAppList keeps any earlier value.
										if (user.getNumber_id() != null) {
											JSONArray arrays = item.getJSONArray("access");
											for (int i = 0; i < arrays.length(); i++) {
												JSONObject jsonobject = arrays.getJSONObject(i);
												// A fresh map per entry; reusing one map would leave
												// every list element showing the last entry's
												// values.
												map = new HashMap<String, String>();
												map.put("id",jsonobject.getString("id"));
												// module_auth is read as an int and stored as text,
												// e.g. 0 becomes "0", the form HomeMoreActivity
												// compares against.
												map.put("module_auth",jsonobject.getInt("module_auth")+ "");
												mAppList.add(map);
												
											}
											ZSBStoreApplication.mAppList = mAppList;
										}
										stopPro();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new MyErrorListener());
		loginRequest.setRetryPolicy(HttpConnUtil.getVolleyRetryPolicy());
		ZSBStoreApplication.REQUEST_QUEUE.add(loginRequest);
	}
}
