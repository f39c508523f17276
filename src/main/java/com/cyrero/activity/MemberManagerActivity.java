/*
 * Shows a merchant's members in two tabs, frequent and infrequent consumers, inside one
 * pull-to-refresh list. Every query goes through doShowMember, whether it comes from a tab switch,
 * the month/count filter dialog or a pull gesture. That method runs on the shared thread pool,
 * exchanges one encrypted JSON request and reply over a socket, and posts the parsed page to the
 * handler. The handler passes each page to loadMyMembert or loadLessMembert, which replace or
 * extend members or lessMembers and rebind the adapter. The field type (1 or 2) marks the active
 * tab and is read by the click, dialog, pull and handler paths.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.MemberManagerAdapter;
import com.cyrero.entity.Report;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.NetworkUtil;
import com.cyrero.view.wheelview.widget.CountAndDateDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for the tabs, filter labels and message icon, and as the
 * two-direction refresh listener of the pull list.
 */
public class MemberManagerActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private TextView succeed_order;
	private TextView wait_sure_order;
	private TextView succeed_order_line;
	private TextView wait_sure_order_line;
	private TextView start_time,end_time;//开始和结束时间
	private ImageView launch_img;//引导页
	private PullToRefreshListView list;
	private CountAndDateDialog dialog;//时间dialog
	/**
	 * True on the frequent tab, so the dialog offers "more than N times" counts; false on the
	 * infrequent tab, so it offers "fewer than N times".
	 */
	private boolean isLeft = true;//判断是哪一个dialog
	/**
	 * True only on the first visit; onCreate reads it and then immediately stores false under
	 * FIRST_MEMBER.
	 */
	private boolean user_first;//判断用户是否第一次进入本页
	private ImageView image_msg;//留言
	/**
	 * Filled once by initList. Each list starts with "不限" (no limit), followed by 12 month ranges
	 * or the four counts 5, 10, 15 and 20.
	 */
	private ArrayList<String> list_month,list_count_more,list_count_less;//dialog中的数据
	
	
	private ListView mlistview;
	/**
	 * Holds the accumulated pages for tab 1: page 1 replaces the list and later pages are
	 * appended.
	 */
	private List<Report> members;//我的消费者的信息
	private List<Report> lessMembers;//少消费的信息
	private TextView textview_title;

	private Handler handler;
	/**
	 * 1 for the frequent tab, 2 for the infrequent tab; it selects which list, adapter and page
	 * counter each path uses.
	 */
	private int type = 1;//默认查询常消费者
	private MemberManagerAdapter memberAdapter;
	private SimpleDateFormat format;
	/**
	 * The last page loaded into members; the next pull-up asks for memberpage + 1.
	 */
	private int memberpage;
	/**
	 * Either "" for no filter or a yyyy-MM-dd date built by getMonth.
	 */
	private String start_Time;//传查询接口时间
	/**
	 * Either "" or only the digits of the chosen count, e.g. "10" from "10次以上".
	 */
	private String countFilter;//传查询接口时间
	private MemberManagerAdapter lessMemberAdapter;
	private int lessmemberpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_manager);
		// Reads the first-visit flag, then clears it at once so later visits see false; onResume
		// uses the value read here to decide whether to show the guide image.
		user_first=((ZSBStoreApplication) getApplication()).getSharedPreferences().getBoolean("FIRST_MEMBER", true);
		((ZSBStoreApplication) getApplication()).getSharedPreferences().edit().putBoolean("FIRST_MEMBER", false).apply();
		initView();
		initList();//初始化时间数据
		handler = new Handler() {
			// Runs on the main thread. what 1 carries a parsed page; what 3 means the request
			// failed or could not be submitted.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 查询成功
					stopPro();
					Bundle bundle=msg.getData();
							// arg1 names the query that produced the reply. A reply is used only
							// when it matches the tab still shown, so a late answer for the other
							// tab is dropped.
							if(type==1&&msg.arg1==1){
						        List<Report> list=(List<Report>) bundle.getSerializable("list");
						        int total=bundle.getInt("total");
						        int page=bundle.getInt("page");
						        int total_page=1;
						        // Pages hold ten rows, so the page count rounds up: total 23 gives
						        // (23+9)/10 = 3 pages, and 10 or fewer gives one page.
						        if(total>10){
						        	total_page=(total+9)/10;
						        }
						        loadMyMembert(page,total_page,list);
							}else if(type==2&&msg.arg1==2){
						        List<Report> list=(List<Report>) bundle.getSerializable("list");
						        int total=bundle.getInt("total");
						        int page=bundle.getInt("page");
						        int total_page=1;
						        if(total>10){
						        	total_page=(total+9)/10;
						        }
						        loadLessMembert(page,total_page,list);
							}
					break;
				case 3:
					stopPro();
					list.onRefreshComplete();
					showToast(MemberManagerActivity.this, "请求超时，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
		// Loads the frequent tab's first page with no filter; handler must already be set, because
		// both success and failure post to it.
		doShowMember("queryOftenConsumption","",1,"");//默认查询常用户
		
	}

	private void initList() {
		list_month=new ArrayList<String>();
		list_count_more=new ArrayList<String>();
		list_count_less=new ArrayList<String>();
		
		list_month.add("不限");
		list_count_more.add("不限");
		list_count_less.add("不限");
		
		// Adds "1个月以内" through "12个月以内"; getCount later strips these back to the digits 1–12.
		for(int i=1;i<13;i++){
			list_month.add(i+"个月以内");
		}
		
		// Adds 5, 10, 15 and 20 times; list_count_less gets the same numbers with the opposite
		// wording.
		for(int i=1;i<5;i++){
			list_count_more.add(i*5+"次以上");
		}
		
		for(int i=1;i<5;i++){
			list_count_less.add(i*5+"次以下");
		}
		
	}

	private void initView() {
		wait_sure_order = (TextView) findViewById(R.id.wait_sure_order);
		wait_sure_order_line = (TextView) findViewById(R.id.wait_sure_order_line);
		succeed_order = (TextView) findViewById(R.id.succeed_order);
		succeed_order_line = (TextView) findViewById(R.id.succeed_order_line);
		wait_sure_order.setOnClickListener(this);
		succeed_order.setOnClickListener(this);
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("营销管理");
		list=(PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		mlistview=list.getRefreshableView();
		// BOTH allows pull-down refresh and pull-up next page; the load methods narrow it to
		// PULL_FROM_START when no more pages remain.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the payment screen with the id and nickname of the clicked row, taken from
				// the active tab's list.
				Intent intent=new Intent(MemberManagerActivity.this,MemberPayActivity.class);
				if(type==1){
					if(members==null||members.isEmpty()){
						return;
					}
					// position-1 treats the first list position as a row ahead of the data, so
					// position 1 maps to index 0.
					intent.putExtra("member_id", members.get(position-1).getMemberId());//放入信息id
					intent.putExtra("name", members.get(position-1).getNickname());
				}else if(type==2){
					if(lessMembers==null||lessMembers.isEmpty()){
						return;
					}
					intent.putExtra("member_id", lessMembers.get(position-1).getMemberId());//放入信息id
					intent.putExtra("name", lessMembers.get(position-1).getNickname());
				}
				startActivity(intent);
			}
		});
		
		image_msg=(ImageView) findViewById(R.id.image_msg);//短信
		image_msg.setOnClickListener(this);
		
		start_time=(TextView) findViewById(R.id.start_time);
		end_time=(TextView) findViewById(R.id.end_time);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		
		launch_img=(ImageView) findViewById(R.id.launch_img);
		launch_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				launch_img.setVisibility(View.GONE);
			}
		});
		
		// Starts with no filter, matching the "不限" label defaults.
		start_Time="";
		countFilter="";
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first visit user_first is still true from onCreate, so the guide shows.
		// Re-reading it afterwards gives false, so later resumes hide the guide.
		if(user_first){
			launch_img.setVisibility(View.VISIBLE);
		}else{
			launch_img.setVisibility(View.GONE);
		}
		user_first=((ZSBStoreApplication) getApplication()).getSharedPreferences().getBoolean("FIRST_MEMBER", true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Frequent tab: highlights its label, requests page 1 with no filter and resets both
		// filter labels and values. type is set before the reply can reach the handler, because
		// both run on the main thread.
		case R.id.wait_sure_order:// 我的消费者
			wait_sure_order
					.setTextColor(getResources().getColor(R.color.orange));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(
					R.color.orange));
			succeed_order.setTextColor(getResources()
					.getColor(R.color.text_d4));
			succeed_order_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			doShowMember("queryOftenConsumption","",1,"");
			list.onRefreshComplete();
			list.setMode(PullToRefreshBase.Mode.BOTH);
			type=1;
			isLeft=true;
			start_time.setText("不限");
			end_time.setText("不限");
			start_Time="";
			countFilter="";
			break;
		// Infrequent tab: does the same as the frequent tab, with isLeft false so the dialog
		// offers the "fewer than" counts.
		case R.id.succeed_order:// 少消费者
			wait_sure_order
					.setTextColor(getResources().getColor(R.color.text_d4));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			succeed_order.setTextColor(getResources()
					.getColor(R.color.orange));
			succeed_order_line.setBackgroundColor(getResources().getColor(
					R.color.orange));
			doShowMember("queryLessConsumption","",1,"");
			list.onRefreshComplete();
			list.setMode(PullToRefreshBase.Mode.BOTH);
			type=2;
			isLeft=false;
			start_time.setText("不限");
			end_time.setText("不限");
			start_Time="";
			countFilter="";
			break;
		case R.id.start_time:
			showDialog();
			break;
		case R.id.end_time:
			showDialog();
			break;
		case R.id.image_msg:
			     Intent intent=new Intent(MemberManagerActivity.this,MessageActivity.class);
			     // Passes the active tab's loaded members, or an empty list, to the message
			     // screen.
			     if(type==1){
			    	 intent.putExtra("list", (Serializable)(members != null ? members : new ArrayList<Report>()));
			     }else if(type==2){
			    	 intent.putExtra("list", (Serializable)(lessMembers != null ? lessMembers : new ArrayList<Report>()));
			     }
			     startActivity(intent);
			break;
		}
	}
	
	/**
	 * 请求时间dialog
	 */
	public void showDialog(){
		// The dialog is created once and reused; its data is set again on each show so it follows
		// the current tab.
		if(dialog==null){
			dialog=new CountAndDateDialog(this);
		}
		dialog.show();
		if(isLeft){
			dialog.setData(list_month, list_count_more);
		}else{
			dialog.setData(list_month, list_count_less);
		}
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setSucceedListener(new CountAndDateDialog.OnSucceedListener() {
			
			@Override
			public void onClick(String date, String count) {
				// The labels show the raw choices, while the fields become query values. For
				// example, "3个月以内" becomes "3" and then the date three months before today; "不限"
				// becomes "" in either field.
				start_time.setText(date);
				end_time.setText(count);
				start_Time=date;
				countFilter=count;
				countFilter=getCount(countFilter);//转成数字
				start_Time=getCount(start_Time);//转成数字
				start_Time=getMonth(start_Time);//转成时间
				if(type==1){
					doShowMember("queryOftenConsumption",start_Time,1,countFilter);
				}else if(type==2){
					doShowMember("queryLessConsumption",start_Time,1,countFilter);
				}
				
			}
		});
	}
	
	/**
	 * 去除String里面的非数字字符
	 * @param text
	 * @return
	 */
	public String getCount(String text){
		// "不限" means no filter and becomes ""; otherwise every non-digit is removed, e.g. "15次以下"
		// becomes "15".
		if("不限".equals(text)){
			text="";
		}else{
			String regEx="[^0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(text);  
			text=m.replaceAll("").trim();
		}
		
		return text;
	}
	
	/**
	 * 根据几个月之前换算时间
	 */
	public String getMonth(String count){
		String time="";
		// "" stays "". Otherwise num months are subtracted from now and the result is formatted
		// yyyy-MM-dd. Integer.parseInt throws on non-digit text, so the input must come from
		// getCount.
		if("".equals(count)){
		}else{
			int num=Integer.parseInt(count);
			format=new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH,-num);
			Date date = calendar.getTime();
			time=format.format(date);
		}
		
		return time;
	}

	/**
	 * 查询会员
	 */
	public void doShowMember(final String type,final String date,final int page,final String count) {
		// Here type is the query name ("queryOftenConsumption" or "queryLessConsumption"), not the
		// tab field; date and count are "" when there is no filter. If the pool is shut down,
		// message 3 is posted directly instead of running the request.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
		} else {
			ZSBStoreApplication.mThreadPool.submit(new Runnable() {
				public void run() {
					Socket socket = null;
					PrintWriter writer = null;
					BufferedReader reader = null;
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP,
								com.cyrero.utils.Constants.SOCKET_PORT);
						// Each read blocks at most 20 seconds; a timeout ends in the general
						// catch, which posts message 3.
						socket.setSoTimeout(20000);
						writer = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream(),
										"utf-8")), true);
						reader = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						// The user id zero-padded to 16 digits, e.g. 42 becomes
						// "0000000000000042". It is sent in clear as the line prefix and also used
						// as the AES password for both the request and the reply.
						String password = String.format("%016d",
								ZSBStoreApplication.USER.getId());
						// 密匙+确认码
						JSONObject obj = new JSONObject();
						obj.put("user_type",type);
						obj.put("user_id", ZSBStoreApplication.USER.getUid());
						obj.put("start_date",date);
						obj.put("page",page);
						obj.put("count",count);
						String data = AESUtil.encrypt(obj.toString(), password);
						// Sends one line: the 16-character prefix followed by the encrypted JSON.
						// println flushes because autoflush is on.
						writer.println(password + data);// 第一密匙+串
						String rev = "";
						String line = "";
						// Reads until the server closes its side and joins the lines without
						// separators, so the whole reply is decrypted in one piece.
						while ((line = reader.readLine()) != null) {
							rev += line;
						}
						data = AESUtil.decrypt(rev, password);
						obj=new JSONObject(data);
						int total=obj.getInt("total");
						int now_page=obj.getInt("page");
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						// rows holds JSON array text; Gson turns each element into one Report.
						JsonArray Jarray = parser.parse(obj.getString("rows")).getAsJsonArray();
						List<Report> packets = new ArrayList<Report>();
						for (JsonElement je : Jarray) {
							Report report = gson.fromJson(je, Report.class);
							packets.add(report);
						}
						Message  msg=Message.obtain();
						msg.what = 1;
						// Tags the reply 2 for the infrequent query and 1 otherwise, matching the
						// handler's type check.
						msg.arg1 = "queryLessConsumption".equals(type) ? 2 : 1;
						Bundle bundle=new Bundle();
						bundle.putSerializable("list", (Serializable)packets);
						bundle.putInt("total", total);
						bundle.putInt("page", now_page);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (SocketException e) {
						showToast(MemberManagerActivity.this, "请求异常");
						// Any failure, including a parse error, posts message 3 so the handler
						// stops progress and ends the refresh.
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} catch (Exception e) {
						showToast(MemberManagerActivity.this, "网络异常");
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} finally {
						// Each close is wrapped separately so that a failure closing one does not
						// skip the others.
						try {
							if (writer != null) {
								writer.close();
							}
						} catch (Exception e) {
						}
						try {
							if (reader != null) {
								reader.close();
							}
						} catch (Exception e) {
						}
						try {
							if (socket != null) {
								socket.close();
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}
	
	public void loadMyMembert(int page,int page_total,List<Report> stores){
		// Ends the pull animation first, whatever arrived.
		list.onRefreshComplete();
		// For an empty page: shows an empty adapter, allows only pull-down, and empties members.
		if (stores == null||stores.isEmpty()) {// 首次拿到的数据为null或者为空
			memberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
			mlistview.setAdapter(memberAdapter);
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(members!=null&&!members.isEmpty()){
				members.removeAll(members);//集合清空
			}
		}else{
			list.setMode(PullToRefreshBase.Mode.BOTH);
			// A page number above the last loaded one appends (pull-up); page 1 or an equal number
			// replaces the list. For example, with memberpage 2, page 3 is appended.
			if (page > memberpage&&members!=null) {// 判断是否获取到下一页的数据
				members.addAll(stores);
			} else {// 否则就是刷新的数据
				members=stores;
			}
			memberpage = page;
			if (memberAdapter == null) {
				memberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, stores);
				mlistview.setAdapter(memberAdapter);
			} else {
				memberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, members);
				mlistview.setAdapter(memberAdapter);
			}
			// Once the last page is reached, pull-up is disabled, e.g. at page 3 of 3.
			if (page == page_total||stores.isEmpty()) {// 判断是否可以加载更多
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Scrolls to the first row of the newly added page. With 30 rows after appending 10,
			// it selects index 20; after a replace it selects 0.
			mlistview.setSelection(members.size()-stores.size());
		}
	}
	

	
	/**
	 * 发送请求
	 * 
	 * @param isLoad
	 */
	public void sendmember(boolean isLoad) {
		// With no network, drops the data and shows an empty list instead of sending.
		if (!NetworkUtil.CheckNet(this)) {// 手机网络异常
			list.onRefreshComplete();
			members = null;
			if (memberAdapter == null) {
				memberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
				mlistview.setAdapter(memberAdapter);
			} else {
				memberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
				mlistview.setAdapter(memberAdapter);
			}
		} else {
			// If either field holds "不限", both are cleared to "".
			if("不限".equals(start_Time)||"不限".equals(countFilter)){
				start_Time="";
				countFilter="";
			}
			// The next page uses memberpage + 1 with the current filters; a refresh asks for page
			// 1.
			if (isLoad) {// 加载下一页
				if("".equals(start_Time)&&"".equals(countFilter)){
					doShowMember("queryOftenConsumption","",memberpage + 1,"");
				}else{
					doShowMember("queryOftenConsumption",start_Time,memberpage + 1,countFilter);
				}
			} else {// 刷新
				if("".equals(start_Time)&&"".equals(countFilter)){
					doShowMember("queryOftenConsumption","",1,"");
				}else{
					doShowMember("queryOftenConsumption",start_Time,1,countFilter);
				}
			}
		}
	}
	
	
	/**
	 * Mirrors loadMyMembert for tab 2, using lessMembers, lessMemberAdapter and lessmemberpage.
	 */
	public void loadLessMembert(int page,int page_total,List<Report> stores){
		list.onRefreshComplete();
		if (stores == null||stores.isEmpty()) {// 首次拿到的数据为null或者为空
			lessMemberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
			mlistview.setAdapter(lessMemberAdapter);
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(lessMembers!=null&&!lessMembers.isEmpty()){
				lessMembers.removeAll(lessMembers);//集合清空
			}
		}else{
			list.setMode(PullToRefreshBase.Mode.BOTH);
			if (page > lessmemberpage&&lessMembers!=null) {// 判断是否获取到下一页的数据
				lessMembers.addAll(stores);
			} else {// 否则就是刷新的数据
				lessMembers=stores;
			}
			lessmemberpage = page;
			if (lessMemberAdapter == null) {
				lessMemberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, stores);
				mlistview.setAdapter(lessMemberAdapter);
			} else {
				lessMemberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, lessMembers);
				mlistview.setAdapter(lessMemberAdapter);
			}
			if (page == page_total||stores.isEmpty()) {// 判断是否可以加载更多
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			list.onRefreshComplete();
			mlistview.setSelection(lessMembers.size()-stores.size());
		}
		
	}
	
	
	/**
	 * 发送请求
	 * 
	 * @param isLoad
	 */
	public void sendLessmember(boolean isLoad) {
		// Mirrors sendmember for the infrequent query, paging with lessmemberpage.
		if (!NetworkUtil.CheckNet(this)) {// 手机网络异常
			list.onRefreshComplete();
			lessMembers = null;
			if (lessMemberAdapter == null) {
				lessMemberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
				mlistview.setAdapter(lessMemberAdapter);
			} else {
				lessMemberAdapter = new MemberManagerAdapter(MemberManagerActivity.this, null);
				mlistview.setAdapter(lessMemberAdapter);
			}
		} else {
			if("不限".equals(start_Time)||"不限".equals(countFilter)){
				start_Time="";
				countFilter="";
			}
			if (isLoad) {// 加载下一页
				if("".equals(start_Time)&&"".equals(countFilter)){
					doShowMember("queryLessConsumption","",lessmemberpage + 1,"");
				}else{
					doShowMember("queryLessConsumption",start_Time,lessmemberpage + 1,countFilter);
				}
			} else {// 刷新
				if("".equals(start_Time)&&"".equals(countFilter)){
					doShowMember("queryLessConsumption","",1,"");
				}else{
					doShowMember("queryLessConsumption",start_Time,1,countFilter);
				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down drops any filter, resets both labels to "不限" and reloads page 1 of the current
		// tab.
		if(type==1){
			start_Time="";
			countFilter="";
			start_time.setText("不限");
			end_time.setText("不限");
			sendmember(false);
		}else if(type==2){
			start_time.setText("不限");
			end_time.setText("不限");
			start_Time="";
			countFilter="";
			sendLessmember(false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up requests the next page of the current tab, keeping the filters still set.
		if(type==1){
			sendmember(true);
		}else if(type==2){
			sendLessmember(true);
		}
	}

}
