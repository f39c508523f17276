/*
 * Lets the user write a short text for the Report entries passed in through the intent and send it
 * to the socket server through one or more of three channels toggled by radio buttons. Both
 * requests run on ZSBStoreApplication's shared thread pool. Each one opens a fresh socket, writes
 * one line made of the key followed by the AESUtil-encrypted JSON, reads the reply until the
 * server closes the stream, and decrypts it. Results reach the UI thread through handler: code 1
 * is a send result, code 2 is a count, and code 3 is a failure. onCreate must set members and
 * handler before doSmsCount runs, because the worker thread posts to handler.
 */
package com.cyrero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.entity.Report;
import com.cyrero.utils.AESUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in onCreate before doSmsCount is called, so worker threads always find it set.
	 */
	private Handler handler;
	private TextView textview_title,sms_count;//标题，短信费用
	private EditText share_input;//输入
	private TextView text_number;//输入字数
	private Button update_name_btn;//发送按钮
	private RadioButton rb_send_msg,rb_send_wei,rb_send_phonemsg;//软件短信，微信，手机短信
	private RelativeLayout layout_appSms,layout_weixin,layout_phoneSms;
	/**
	 * May be null when the intent has no "list" extra; both join helpers return null in that case.
	 */
	private List<Report> members;//传入过来的客户
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		members = (List<Report>) getIntent().getSerializableExtra("list");
		initview();
		// Runs on the main thread. Message codes: 1 shows the server's info text and closes the
		// screen, 2 carries the count from doSmsCount, and 3 stops the progress indicator after a
		// failure.
		handler=new Handler(){
			@SuppressWarnings("deprecation")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					stopPro();
					Bundle b=msg.getData();
					String info=b.getString("info");
					showToast(MessageActivity.this, info);
					finish();
					break;
				case 2:
					Bundle b2 = msg.getData();
					int count = b2.getInt("count");
					// The button's background changes only when the server reports a count of
					// exactly zero; any other count leaves it unchanged.
					if(count == 0){
						update_name_btn .setBackground(getResources().getDrawable(R.drawable.circle_sharp_shape_button_orange_white));
					}
					break;
				case 3:
					stopPro();
					showToast(MessageActivity.this, "请求超时，请稍后重试");
					break;
				}
			}
			
		};
		// Starts only after handler exists, because even the early shutdown branch posts message 3
		// to it.
		doSmsCount();
	}

	/**
	 * Joins member ids with commas, for example ids 3 and 7 give "3,7". The trailing comma is
	 * removed after the loop. Returns null, not an empty string, when there are no members.
	 */
	private String getMemberIDString(){
		String s = "";
		if(members == null || members.isEmpty()){
			return null;
		}else{
			for(int i=0;i<members.size();i++){
				s += members.get(i).getMemberId()+",";
			}
			s = s.substring(0, s.length()-1);
		}
		return s;
	}
	
	private String getPhoneString(){
		String s = "";
		if(members == null || members.isEmpty()){
			return null;
		}else{
			for(int i=0;i<members.size();i++){
				s += members.get(i).getPhone()+",";
			}
			s = s.substring(0, s.length()-1);
		}
		return s;
	}
	
	private void initview() {
		text_number  = (TextView) findViewById(R.id.text_number);
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("信息");
		layout_appSms = (RelativeLayout) findViewById(R.id.layout_appSms);
		layout_weixin = (RelativeLayout) findViewById(R.id.layout_weixin);
		layout_phoneSms = (RelativeLayout) findViewById(R.id.layout_phoneSms);
		layout_appSms.setOnClickListener(this);
		layout_weixin.setOnClickListener(this);
		layout_phoneSms.setOnClickListener(this);
		rb_send_msg = (RadioButton) findViewById(R.id.rb_send_msg);
		rb_send_wei = (RadioButton) findViewById(R.id.rb_send_wei);
		rb_send_phonemsg = (RadioButton) findViewById(R.id.rb_send_phonemsg);
		update_name_btn = (Button) findViewById(R.id.update_name_btn);
		update_name_btn.setOnClickListener(this);
		share_input = (EditText) findViewById(R.id.share_input);
		share_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows 65 minus the current length, for example 60 characters typed shows 5
				// remaining.
				int number = 65 - s.toString().length();
				text_number.setText("还可输入" +number+ "字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		sms_count = (TextView) findViewById(R.id.sms_count);
		if(members != null && !members.isEmpty()){
			// The cost starts at 0.0 because the phone SMS option begins unchecked.
			sms_count.setText("已选择"+members.size()+"个会员，发送手机短信共计0.0元");
		}else{
			sms_count.setText("已选择0个会员，发送手机短信共计0.0元");
		}
	}

	@Override
	public void onClick(View view) {
		String messageType = "";
		switch (view.getId()) {
		case R.id.update_name_btn:
			String content = share_input.getText().toString();
			if(content.length() == 0){
				showToast(this, "您还没有输入");
				break;
			}
			// Builds a three-character flag string in a fixed order: phone SMS, then WeChat, then
			// app SMS. For example, only WeChat checked gives "010". The server receives this
			// order as is.
			if(rb_send_phonemsg.isChecked()){messageType += "1";}else{messageType += "0";}
			if(rb_send_wei.isChecked()){messageType += "1";}else{messageType += "0";}
			if(rb_send_msg.isChecked()){messageType += "1";}else{messageType += "0";}
			String memberIds = getMemberIDString();
			String phones = getPhoneString();
			// Checked before the flag string, so an empty selection is reported even when no
			// channel is chosen.
			if(phones == null || memberIds == null){
				showToast(this, "您没有选择会员");
				break;
			}
			// "000" means no channel is checked, so nothing is sent.
			if("000".equals(messageType)){
				showToast(this, "请选择发送方式");
			}else{
				doSendMessage(memberIds, phones, ZSBStoreApplication.USER.getSupplier_name(), content, messageType);
			}
			break;
		// The layouts act as toggles, flipping their radio button on each tap.
		case R.id.layout_appSms:
			if(rb_send_msg.isChecked()){
				rb_send_msg.setChecked(false);
			}else{
				rb_send_msg.setChecked(true);
			}
			break;
		case R.id.layout_weixin:
			if(rb_send_wei.isChecked()){
				rb_send_wei.setChecked(false);
			}else{
				rb_send_wei.setChecked(true);
			}
			break;
		case R.id.layout_phoneSms:
			if(rb_send_phonemsg.isChecked()){
				sms_count.setText("已选择"+members.size()+"个会员，发送手机短信共计0.0元");
				rb_send_phonemsg.setChecked(false);
			}else{
				rb_send_phonemsg.setChecked(true);
				// The cost is 0.1 per member, rounded to one decimal. For example, 12 members
				// gives "1.2".
				sms_count.setText("已选择"+members.size()+"个会员，发送手机短信共计" +String.format("%.1f", members.size() * 0.1)+"元");
			}
			break;
		}
	}
	
	public void doSendMessage(final String memberIds,final String phones,final String title,final String content,final String messageType){
		// A shut-down pool cannot take the task, so the failure path runs at once through message
		// 3.
		if(ZSBStoreApplication.mThreadPool.isShutdown()){
			handler.sendEmptyMessage(3);
			return;
		}
		ZSBStoreApplication.mThreadPool.submit(new Runnable(){
			@Override
			public void run() {
				PrintWriter out=null;
				BufferedReader reader=null;
				Socket socket = null;
				try {
					socket=new Socket(com.cyrero.utils.Constants.SOCKET_IP,com.cyrero.utils.Constants.SOCKET_PORT);
					// Reads block for at most 20 seconds. A timeout raises SocketTimeoutException,
					// which is not a SocketException, so the generic catch handles it.
					socket.setSoTimeout(20000);
					out=new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
					reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Zero-pads the user id to 16 digits, for example id 42 becomes
					// "0000000000000042". This same key encrypts the request and decrypts the
					// reply.
					String key=String.format("%016d",Integer.valueOf(ZSBStoreApplication.USER.getId()));
					JSONObject obj=new JSONObject();
					obj.put("user_type", "appSendMessageForMember");
					obj.put("user_id", ZSBStoreApplication.USER.getUid());
					obj.put("memberIds", memberIds);
					obj.put("phones", phones);
					obj.put("title", title);
					obj.put("content", content);
					obj.put("messageType", messageType);
					obj.put("preview", ZSBStoreApplication.USER.getSupplier_preview());
					obj.put("storeId", ZSBStoreApplication.USER.getUserId());
					String data= AESUtil.encrypt(obj.toString(), key);
					// The key goes in front of the ciphertext on one line. println flushes because
					// the writer was built with autoflush.
					out.println(key+data);
					String rev="";
					String line;
					// Line breaks are dropped, and the loop ends only when the server closes its
					// side of the connection.
					while ((line=reader.readLine())!=null) {
						rev+=line;
					}
 					// Any decryption or JSON error here goes to the generic catch, which posts
 					// message 3.
 					data=AESUtil.decrypt(rev, key);
					JSONObject obj1=new JSONObject(data);
					String info=obj1.getString("info");
					Message msg=Message.obtain();
					msg.what=1;
					Bundle b=new Bundle();
					b.putString("info", info);
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (SocketException e) {
					showToast(MessageActivity.this, "请求异常");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}catch (Exception e) {
					showToast(MessageActivity.this, "网络异常");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}finally{
					if(out!=null){
						try {
							out.close();
						}catch (Exception e) {}
					}
					if(reader!=null){
						try {
							reader.close();
						}catch (Exception e) {}
					}
					if(socket!=null){
						try {
							socket.close();
						}catch (Exception e) {}
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server for a count tied to the current user and posts it as message 2. It uses the
	 * same connection, key and reply handling as doSendMessage.
	 */
	public void doSmsCount(){
		if(ZSBStoreApplication.mThreadPool.isShutdown()){
			handler.sendEmptyMessage(3);
			return;
		}
		ZSBStoreApplication.mThreadPool.submit(new Runnable(){
			@Override
			public void run() {
				PrintWriter out=null;
				BufferedReader reader=null;
				Socket socket = null;
				try {
					socket=new Socket(com.cyrero.utils.Constants.SOCKET_IP,com.cyrero.utils.Constants.SOCKET_PORT);
					socket.setSoTimeout(20000);
					out=new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
					reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String key=String.format("%016d",Integer.valueOf(ZSBStoreApplication.USER.getId()));
					JSONObject obj=new JSONObject();
					obj.put("user_type", "queryAppSendMessageForMemberCount");
					obj.put("user_id", ZSBStoreApplication.USER.getUid());
					Log.e("obj", obj.toString());
					String data= AESUtil.encrypt(obj.toString(), key);
					out.println(key+data);
					String rev="";
					String line;
					while ((line=reader.readLine())!=null) {
						rev+=line;
					}
 					data=AESUtil.decrypt(rev, key);
					JSONObject obj1=new JSONObject(data);
					// getInt throws if the reply has no "count" field, which leads to message 3
					// instead of message 2.
					int count=obj1.getInt("count");
					Log.e("obj", obj1.toString());
					Message msg=Message.obtain();
					msg.what=2;
					Bundle b=new Bundle();
					b.putInt("count", count);
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (SocketException e) {
					showToast(MessageActivity.this, "请求异常");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}catch (Exception e) {
					showToast(MessageActivity.this, "网络异常");
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}finally{
					if(out!=null){
						try {
							out.close();
						}catch (Exception e) {}
					}
					if(reader!=null){
						try {
							reader.close();
						}catch (Exception e) {}
					}
					if(socket!=null){
						try {
							socket.close();
						}catch (Exception e) {}
					}
				}
			}
		});
	}
}
