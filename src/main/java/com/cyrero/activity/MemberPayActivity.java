/*
 * Shows one member's consumption records in a pull-to-refresh list, fetched a page at a time over
 * a plain socket. onCreate reads the member id and name from the intent, sets up the list,
 * installs a main-thread Handler and asks for page 1. doShowMember runs on the application's
 * shared thread pool, sends an encrypted JSON query, reads the reply until the server closes the
 * connection, decrypts it and turns its rows into Report objects, then posts message 1 (rows,
 * total, page) or message 3 on failure. The handler turns the total into a page count and passes
 * the page to loadMyMembert, which appends to or replaces mlist and decides whether pulling up may
 * load more. Pull gestures go through sendmember, which asks for page 1 or for memberpage + 1.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.MemberPayAdapter;
import com.cyrero.entity.Report;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 会员消费记录 **/
public class MemberPayActivity extends BaseActivity implements
		View.OnClickListener,PullToRefreshBase.OnRefreshListener2{

	/**
	 * Pull-to-refresh wrapper; mlistview is the ListView inside it that actually shows the rows.
	 */
	private PullToRefreshListView list;
	private ListView mlistview;
	/**
	 * Rows loaded so far across pages; null until the first non-empty page arrives, and reset to
	 * null when the network check fails.
	 */
	private List<Report> mlist;
	private MemberPayAdapter memberAdapter;
	/**
	 * Highest page number shown so far, starting at 0; a pull-up asks for memberpage + 1.
	 */
	private int memberpage;
	private TextView textview_title;
	private String member_id;
	private String name;
	private Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_pay);
		Intent intent = getIntent();
		member_id = intent.getStringExtra("member_id");
		name = intent.getStringExtra("name");
		initview();
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					stopPro();
					Bundle bundle = msg.getData();
					List<Report> list=(List<Report>) bundle.getSerializable("list");
					int total = bundle.getInt("total");
					int page = bundle.getInt("page");
					int total_page = 1;
					//判断是否有下一页
					if(total > 10){
						total_page = (total + 9) / 10;
					}else{
						total_page = 1;
					}
					loadMyMembert(page,total_page, list);
					break;
				case 3:
					stopPro();
					MemberPayActivity.this.list.onRefreshComplete();
					showToast(MemberPayActivity.this, "请求超时，请稍后重试");
					break;
				}
			}
		};
		
		doShowMember(member_id,1, "", "");
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText(name);
		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview = list.getRefreshableView();
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 加载会员消费记录
	 */
	public void loadMyMembert(int page,int page_total,
			List<Report> stores) {
		// For an empty page, the adapter is cleared only when this was a reload (page not beyond
		// memberpage) or nothing is loaded yet, so an empty later page leaves the rows already
		// shown.
		if (stores == null || stores.isEmpty()) {
			list.onRefreshComplete();
			if (memberAdapter == null) {
				memberAdapter = new MemberPayAdapter(MemberPayActivity.this,
						null);
				mlistview.setAdapter(memberAdapter);
			} else if (page <= memberpage || mlist == null) {
				memberAdapter.setStores(null);
			}
		} else {
			// A later page is appended to the existing rows; page 1, or the first load, replaces
			// them.
			if (page > memberpage && mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			memberpage = page;
			if (memberAdapter == null) {
				// At this point mlist was just set to stores, so the new adapter and mlist hold
				// the same list.
				memberAdapter = new MemberPayAdapter(MemberPayActivity.this,
						stores);
				mlistview.setAdapter(memberAdapter);
			} else {
				memberAdapter.setStores(mlist);
			}
			// On the last page only pull-down stays enabled, so no page beyond the last is
			// requested; for example page 3 of 3.
			if (page == page_total || stores.isEmpty()) {
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			list.onRefreshComplete();
			// Scrolls to the first row of the new page: 20 rows shown plus 10 new ones gives
			// position 20, and a page-1 refresh gives position 0.
			mlistview.setSelection(mlist.size() - stores.size());
		}
	}
	
	public void sendmember(boolean isLoad) {
		// Without a network connection no request is made, and the list is emptied instead.
		if(!NetworkUtil.CheckNet(this)){
			list.onRefreshComplete();
			mlist = null;
			if (memberAdapter == null) {
				memberAdapter = new MemberPayAdapter(this,
						null);
				mlistview.setAdapter(memberAdapter);
			} else {
				memberAdapter.setStores(null);
			}
		}else{
			if (isLoad) {
				doShowMember(member_id,memberpage + 1, "", "");
			} else {
				doShowMember(member_id,1, "", "");
			}
		}
	}
	
	/**
	 * 显示会员消费记录
	 */
	public void doShowMember(final String member_id,final int page,final String start_date,final String end_date) {
		// A shut-down pool is reported through message 3, the same path as a timeout.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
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
						// Reads block for at most 20 seconds; a timeout is not a SocketException,
						// so it reaches the general Exception branch.
						socket.setSoTimeout(20000);
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(
										socket.getOutputStream(), "utf-8")),
								true);
						reader = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						// Key is the user id zero-padded to 16 digits (id 42 gives
						// "0000000000000042"), and it goes in plain text in front of the
						// ciphertext on the one request line.
						String key = String.format("%016d",Integer.valueOf(ZSBStoreApplication.USER.getId()));
						JSONObject obj = new JSONObject();
						obj.put("user_type", "queryMemberConsumptionList");
						obj.put("user_id", ZSBStoreApplication.USER.getUid());
						obj.put("member_id", member_id);
						obj.put("page", page);
						obj.put("start_date", start_date);
						obj.put("end_date", end_date);
						
						String data = AESUtil.encrypt(obj.toString(), key);
						out.println(key + data);

						// 读取返回的消息
						String rev = "";
						String line;

						// Reads until end of stream, so the reply is complete only once the server
						// closes its side; lines are joined without separators.
						while ((line = reader.readLine()) != null) {
							rev += line;
						}
						// 解密
						data = AESUtil.decrypt(rev,key);
						// 解析JSON
						JSONObject obj1 = new JSONObject(data);
						// A missing total or page field makes getInt throw, which ends in message
						// 3.
						int total = obj1.getInt("total");
						int now_page = obj1.getInt("page");
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// Rows are parsed again with Gson so that each array element maps onto a
						// Report.
						JsonArray Jarray = parser.parse(obj1.getString("rows"))
								.getAsJsonArray();
						List<Report> packets = new ArrayList<Report>();
						for (JsonElement obj2 : Jarray) {
							Report report = gson.fromJson(obj2, Report.class);
							packets.add(report);
						}
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle bundle = new Bundle();
						// The list is an ArrayList, which is Serializable, so this cast holds.
						bundle.putSerializable("list", (Serializable) packets);
						bundle.putInt("total", total);
						bundle.putInt("page", now_page);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (SocketException e1) {
						showToast(MemberPayActivity.this, "请求异常");
						handler.sendEmptyMessage(3);
						e1.printStackTrace();
					} catch (Exception e) {
						showToast(MemberPayActivity.this, "网络异常");
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} finally {
						// Each resource is closed in its own try so that a failure in one close
						// does not skip the others.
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down reloads from page 1.
		sendmember(false);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up asks for the page after memberpage.
		sendmember(true);
		
	}
	
}
