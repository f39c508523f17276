/*
 * Menu screen linking to order, finance, member and account management, and to the user's own
 * page. On creation it reads and then clears the FIRST_HOME preference, and onResume shows a
 * full-screen guide image only while that flag was true; tapping the image hides it. In onResume,
 * users whose stored email is longer than 11 characters get the account entry greyed out and
 * disabled. setChecked then greys out the order, finance or member entry for each matching shared
 * permission entry whose module_auth is "0". The activity also adds itself to the shared
 * ZSBStoreApplication.mactivity list and removes an entry by position in onDestroy.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.R;

import java.util.List;
import java.util.Map;

public class HomeMoreActivity extends BaseActivity implements View.OnClickListener {

	private TextView order_manager,finance_manager,member_marketing,account_manager,include_action_btn;
	private ImageView launch_img;
	/**
	 * True only until FIRST_HOME has been written false; onCreate reads before writing, and
	 * onResume re-reads it so later resumes see false.
	 */
	private boolean user_first;
	private List<Map<String, String>> mAppList;
	private TextView textview_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more);
		ZSBStoreApplication.mactivity.add(this);
		// The read comes before the write below, so this instance still sees true on the very
		// first launch, while every later read returns false.
		user_first = ((ZSBStoreApplication)getApplication()).getSharedPreferences().getBoolean("FIRST_HOME", true);//取出数据
		((ZSBStoreApplication)getApplication()).getSharedPreferences().edit().putBoolean("FIRST_HOME", false).apply();//存入常量
		initview();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出应用删掉一个activity
		if (ZSBStoreApplication.mactivity.size()>=2) {
			// Removes by position, not this instance: index 1 when at least two entries exist,
			// otherwise index 0.
			ZSBStoreApplication.mactivity.remove(1);
		}else {
			ZSBStoreApplication.mactivity.remove(0);
		}
	}
	
	private void initview() {
		// Takes the permission list stored in ZSBStoreApplication.mAppList, which LaunchActivity's
		// login fills; it is null or empty when no login has stored one.
		mAppList = ZSBStoreApplication.mAppList;
		textview_title = (TextView) findViewById(R.id.include_action_title);
		include_action_btn = (TextView) findViewById(R.id.include_action_btn);
		include_action_btn.setVisibility(View.VISIBLE);
		include_action_btn.setText("我的");
		include_action_btn.setOnClickListener(this);
		textview_title.setText("更多");
		order_manager = (TextView) findViewById(R.id.order_manager);
		finance_manager = (TextView) findViewById(R.id.finance_manager);
		member_marketing = (TextView) findViewById(R.id.member_marketing);
		account_manager = (TextView) findViewById(R.id.account_manager);
		order_manager.setOnClickListener(this);
		finance_manager.setOnClickListener(this);
		member_marketing.setOnClickListener(this);
		account_manager.setOnClickListener(this);
		launch_img = (ImageView) findViewById(R.id.launch_img);
		launch_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launch_img.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the value captured before this resume; the re-read just below only affects later
		// resumes.
		if (user_first) {//第一次进入显示引导图
			launch_img.setVisibility(View.VISIBLE);
		}else {
			launch_img.setVisibility(View.GONE);
		}
		user_first = ((ZSBStoreApplication)getApplication()).getSharedPreferences().getBoolean("FIRST_HOME", true);//取出数据
		// A 12-character email enters this branch and an 11-character one does not; only inside
		// this branch are the account entry disabled and the module permissions applied.
		if (ZSBStoreApplication.USER.getUser_email().length() > 11) {
			Drawable drawable= getResources().getDrawable(R.drawable.account_manager_gary);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			account_manager.setCompoundDrawables(null, drawable, null, null);
			account_manager.setCompoundDrawablePadding(5);
			account_manager.setTextColor(getResources().getColor(R.color.text_d4));
			account_manager.setClickable(false);
			if (mAppList == null || mAppList.isEmpty()) {
				return;
			}
			setChecked();
		}
	}

	/**
	 * Walks the permission list. For each entry whose id is "6", "7" or "8" and whose module_auth
	 * is "0", it swaps in the grey icon, greys the text and disables the order, finance or member
	 * entry. Other ids and other module_auth values leave the views untouched, and nothing here
	 * re-enables an entry.
	 */
	public void setChecked() {
		if (mAppList == null || mAppList.isEmpty()) {
			return;
		}
		for(int i = 0;i < mAppList.size();i++){
			// Both values are compared as strings, matching how LaunchActivity stores module_auth
			// as text.
			if ("6".equals(mAppList.get(i).get("id")) && "0".equals(mAppList.get(i).get("module_auth"))) {
				Drawable drawable= getResources().getDrawable(R.drawable.order_manager_gary);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				order_manager.setCompoundDrawables(null, drawable, null, null);
				order_manager.setTextColor(getResources().getColor(R.color.text_d4));
				order_manager.setClickable(false);
			}else if("7".equals(mAppList.get(i).get("id")) && "0".equals(mAppList.get(i).get("module_auth"))){
				Drawable drawable= getResources().getDrawable(R.drawable.finance_manage_gary);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				finance_manager.setCompoundDrawables(null, drawable, null, null);
				finance_manager.setTextColor(getResources().getColor(R.color.text_d4));
				finance_manager.setClickable(false);
			}else if("8".equals(mAppList.get(i).get("id")) && "0".equals(mAppList.get(i).get("module_auth"))){
				Drawable drawable= getResources().getDrawable(R.drawable.member_manager_gary);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				member_marketing.setCompoundDrawables(null, drawable, null, null);
				member_marketing.setTextColor(getResources().getColor(R.color.text_d4));
				member_marketing.setClickable(false);
			}
		}
	}

	/**
	 * Each menu id opens its own screen; entries disabled with setClickable(false) no longer
	 * deliver clicks here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_manager:
			Intent intent1 = new Intent(HomeMoreActivity.this,OrderManagerActivity.class);
			startActivity(intent1);
			break;
		case R.id.finance_manager:
			Intent intent2 = new Intent(HomeMoreActivity.this,FinanceManagerActivity.class);
			startActivity(intent2);
			break;
		case R.id.member_marketing:
			Intent intent3 = new Intent(HomeMoreActivity.this,MemberManagerActivity.class);
			startActivity(intent3);
			break;
		case R.id.account_manager:
			Intent intent4 = new Intent(HomeMoreActivity.this,AccountManagerActivity.class);
			startActivity(intent4);
			break;
		case R.id.include_action_btn:
			Intent intent5 = new Intent(HomeMoreActivity.this,MineActivity.class);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}
	
}
