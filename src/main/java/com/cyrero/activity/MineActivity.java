/*
 * Builds the merchant's account screen: initview registers this activity as click listener on
 * every menu row, and onClick routes by view id to other screens, to logout, or to a version
 * check. doLoadVersion queues an XML request on the shared application queue. Its listener walks
 * the XML, collecting version code, name, download URL and message into locals and the two
 * UPDATE_VERSION fields. It then compares the code with ZSBStoreApplication.localVersion and
 * either opens the update dialog through showUpDateVerson or, when asked, shows a toast. Logout
 * clears the login status both in preferences and on the shared USER object, then finishes this
 * activity and up to the first two entries of ZSBStoreApplication.mactivity.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cyrero.R;
import com.cyrero.utils.XMLRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的
 * 
 * @描述:我的
 *
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout Mine_Layout_message_center;
	private TextView Member_privilege;
	private TextView banalce_pay;  //余额变动
	private TextView Update_password;  //修改密码
	private TextView textview_title;
	private TextView help_center;   //帮助中心
	private TextView exist;     //  退出登录
	private RelativeLayout Mine_check_update; //检查更新

	/**
	 * 商家定位
	 */
	private TextView store_location;

	/**
	 * Set by the version listener from the versionUrl_Store element, then handed to
	 * showUpDateVerson as the target of the download intent.
	 */
	private String UPDATE_VERSION_URL;

	/**
	 * Built by the version listener from the prefix, versionName_Store, a carriage return and
	 * versionMessage_Store, then shown as the update dialog's body.
	 */
	private String UPDATE_VERSION_MSG;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initview();
	}

	/**
	 * Looks up each menu view in activity_mine by id and points its click events at onClick, so
	 * every row listed here must be handled by a case there.
	 */
	private void initview() {
		Mine_Layout_message_center = (RelativeLayout) findViewById(R.id.Mine_Layout_message_center);
		Mine_Layout_message_center.setOnClickListener(this);
		Mine_check_update = (RelativeLayout) findViewById(R.id.Mine_check_update);
		Mine_check_update.setOnClickListener(this);
		Update_password = (TextView) findViewById(R.id.Update_password);
		banalce_pay = (TextView) findViewById(R.id.banalce_pay);
		banalce_pay.setOnClickListener(this);

		Update_password.setOnClickListener(this);
		Member_privilege = (TextView) findViewById(R.id.Member_privilege);
		Member_privilege.setOnClickListener(this);
		// The title view comes from the shared action-bar include, which the other screens fill
		// the same way.
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("我的");
		help_center = (TextView) findViewById(R.id.help_center);
		help_center.setOnClickListener(this);
		exist = (TextView) findViewById(R.id.exist);
		exist.setOnClickListener(this);
		store_location= (TextView)findViewById(R.id.store_location);
		store_location.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Mine_check_update:
			// Passing true makes a manual check report "already latest" with a toast when no newer
			// version is found.
			doLoadVersion(true);
			break;
		case R.id.Mine_Layout_message_center:
			Intent Mine_Layout_message_center = new Intent(this,SystemMsgActivity.class);
			startActivity(Mine_Layout_message_center);
			break;
		case R.id.Update_password:  //修改密码
			Intent intent = new Intent(this,UpdatePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.store_location:
			Intent store_location = new Intent(this,MapActivity.class);
			startActivity(store_location);
			break;

		case R.id.banalce_pay:
			Intent banalce_pay = new Intent(this,ZSBBalanceActivity.class);
			startActivity(banalce_pay);
			break;

		case R.id.Member_privilege:
			Intent Member_privilege = new Intent(this,MemberPrivilegeActivity.class);
			startActivity(Member_privilege);
			break;
		case R.id.help_center:
			Intent help_center = new Intent(this,WebActivity.class);
			help_center.putExtra("title", "帮助中心");
			// The help page address comes from the url field, which is initialised with the
			// instance, so it is set before any click arrives.
			help_center.putExtra("url", url);
			startActivity(help_center);
			break;
		case R.id.exist:
			ZSBStoreApplication zsbApp = (ZSBStoreApplication) getApplication();
			// Logout writes status 0 to both the stored preferences and the in-memory USER, so the
			// logged-out state holds after a restart as well as in this process.
			SharedPreferences.Editor editor = zsbApp.getSharedPreferences().edit();
			editor.putInt("user_login_status", 0);// 0已经退出登录
			ZSBStoreApplication.USER.setUser_login_status(0);
			// commit writes synchronously, so the status is saved before the login screen starts.
			editor.commit();
			showPro(this, true);
			Intent login_exit = new Intent(this,LoginActivity.class);
			startActivity(login_exit);
			stopPro();
			finish();
			// Only index 0 (when the list is non-empty) and index 1 (when size is above 1) are
			// finished; the emptiness and size checks keep get from going out of range, and later
			// entries are left running.
			if(!ZSBStoreApplication.mactivity.isEmpty()){
				if(ZSBStoreApplication.mactivity.get(0)!=null){
					ZSBStoreApplication.mactivity.get(0).finish();
				}
			}
			if(ZSBStoreApplication.mactivity.size()>1){
				if(ZSBStoreApplication.mactivity.get(1)!=null){
					ZSBStoreApplication.mactivity.get(1).finish();
				}
			}

			break;

		default:
			break;
		}
	}

	private String url = "http://www.merchant-help.example/android/Merchant/index.html";

	public void doLoadVersion(boolean isToast) {
		// XMLRequest hands the response to the listener as an XmlPullParser positioned at its
		// current event.
		XMLRequest initRequest = new XMLRequest("https://updates.example/App%2Fupdate_android_test.xml",
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser xml) {
						try {
							int testVersionCode = 0;
							String testVersionName = null;
							int eventType = xml.getEventType();
							int outerDepth = xml.getDepth();
							// Loops until an END_TAG at or above the starting depth, or
							// END_DOCUMENT, so only elements inside the starting element are read.
							while (!(eventType == XmlPullParser.END_TAG
									&& xml.getDepth() <= outerDepth)
									&& eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									String nodeName = xml.getName();
									if ("versionCode_Store".equals(nodeName)) {
										testVersionCode = Integer
												.valueOf(xml.nextText());
									} else if ("versionName_Store"
											.equals(nodeName)) {
										// nextText leaves the parser on the element's END_TAG, so
										// the xml.next() below moves on to the following element.
										testVersionName = xml.nextText();
									} else if ("versionUrl_Store".equals(nodeName)) {
										UPDATE_VERSION_URL = xml.nextText();
									} else if ("versionMessage_Store"
											.equals(nodeName)) {
										// testVersionName starts null and is only filled by
										// versionName_Store, so that element must come before
										// versionMessage_Store in the XML.
										UPDATE_VERSION_MSG = "增收宝商户版"
												.concat(testVersionName)
												.concat("\r")
												.concat(xml.nextText());
									}
									break;

								default:
									break;
								}

								eventType = xml.next();
							}
							// An update is offered only when the local version is known (above 0),
							// the remote code is larger and the URL is non-empty; for example
							// local 5 and remote 6 opens the dialog, while remote 5 falls through
							// to the toast if isToast is true.
							if (ZSBStoreApplication.localVersion > 0
									&& ZSBStoreApplication.localVersion < testVersionCode
									&& !UPDATE_VERSION_URL
											.equals("")) {
								showUpDateVerson(UPDATE_VERSION_MSG, UPDATE_VERSION_URL);
							} else if (isToast) {
								showToast(MineActivity.this, "已经是最新版本!");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
					}
				}, new MyErrorListener());
		// The request runs asynchronously; network failures go to MyErrorListener instead of this
		// listener.
		ZSBStoreApplication.REQUEST_QUEUE.add(initRequest);
	}

	private void showUpDateVerson(String update_version_msg,
			final String uopdate_version_url) {
		// A null message becomes an empty body; the confirm listener is passed here and null is
		// passed for the second listener.
		dialogShow(R.layout.dialog_white, "更新提示:",
				update_version_msg == null ? "" : update_version_msg, true,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog is dismissed first, then the URL opens through ACTION_VIEW in
						// whatever app handles it; a null URL only closes the dialog.
						dialog.dismiss();
						if (uopdate_version_url != null) {
							Uri uri = Uri.parse(uopdate_version_url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				}, null);
	}

}
