/*
 * Shows a merchant's orders in two tabs: confirmed orders (type 1) and refund orders (type 2),
 * both in one pull-to-refresh list. The click, refresh and date-picker handlers call doShowOrder,
 * which sends an encrypted JSON query over a socket on the shared thread pool. The worker posts
 * the parsed page back to the UI thread through handler. Message 1 carries the status code that
 * was queried, so each tab accepts only replies meant for it. loadMyOrder and loadRefuseOrder then
 * merge the page into mlist or refuse_list and set the adapter and the refresh mode.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.HandUpOrderAdapter;
import com.cyrero.adapter.RefundOrderAdapter;
import com.cyrero.entity.Order;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.NetworkUtil;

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

import org.json.JSONObject;

public class OrderManagerActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2 {
	private TextView succeed_order;
	private TextView wait_sure_order;
	private TextView wait_sure_order_line;
	private TextView succeed_order_line;
	private TextView textview_title;
	private View header;
	private PullToRefreshListView list;
	private TextView start_time;
	private TextView end_time;
	private ListView mlistview;
	/**
	 * True when the picker is filling the start field, false when it is filling the end field.
	 */
	private boolean startOrEnd;
	private DatePicker picker;
	private Dialog dialog;
	private String startTime;
	private String endTime;
	/**
	 * start and end record whether each date has been picked; a filtered query runs only once both
	 * are true.
	 */
	private boolean start;
	private boolean end;

	/**
	 * Created in onCreate before the first doShowOrder call, because the worker thread and
	 * RefundOrderAdapter post to it.
	 */
	private Handler handler;
	private List<Order> mlist;
	private int total;
	private int page;
	/**
	 * 1 selects the confirmed tab and 2 the refund tab; the pull handlers, item clicks and message
	 * 1 all branch on it.
	 */
	private int type = 1;
	/**
	 * Last page merged into mlist; a reply whose page is higher is appended, any other reply
	 * replaces the list.
	 */
	private int indexPage;
	private HandUpOrderAdapter adapter;

	private TextView textview_button;
	private String currentDate;
	private String minTime;

	/**
	 * Same role as indexPage, but for refuse_list on the refund tab.
	 */
	private int refusepage;

	private List<Order> refuse_list;
	private RefundOrderAdapter orderadapter;

	/**
	 * Status codes sent as transactionStatus; they also tag each reply so it can be matched to its
	 * tab.
	 */
	private String KTransactionStatus_confirmSuccess = "3";
	private String KTransactionStatus_refund = "05";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);
		initview();
		// Runs on the main thread, so every list and adapter change happens here and not on the
		// pool thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:// 正确执行
					stopPro();
					Bundle bundle = msg.getData();
					// A reply is dropped when the user has switched tabs since the request,
					// because its status tag no longer matches type.
					if (type == 1 && KTransactionStatus_confirmSuccess.equals(msg.obj)) {
						total = bundle.getInt("total");
						page = bundle.getInt("page");
						List<Order> list = (List<Order>) bundle
								.getSerializable("list");
						// Page count rounds up in tens: total 25 gives (25+9)/10 = 3 and total 10
						// stays 1. A zero-total reply has no data bundle, so getInt gives 0 and
						// the list is null, which lands in the loader's empty branch.
						int pages = 1;
						if (total > 10) {
							pages = (total + 9) / 10;
						}
						loadMyOrder(page, pages, list);
					} else if (type == 2 && KTransactionStatus_refund.equals(msg.obj)) {
						int total = bundle.getInt("total");
						int page = bundle.getInt("page");
						List<Order> list = (List<Order>) bundle
								.getSerializable("list");
						int pages = 1;
						if (total > 10) {
							pages = (total + 9) / 10;
						}
						loadRefuseOrder(page, pages, list);
					}
					break;

				// Used for a missing login, a shut-down pool and any network or parse error.
				case 3:
					list.onRefreshComplete();
					stopPro();
					showToast(OrderManagerActivity.this, "请求超时，请稍后重试");
					break;
				// Shows the text from the message's "message" key, then reloads the first refund
				// page. When that was the last refund row, the adapter is emptied at once instead
				// of waiting for the reload.
				case 4:
					showToast(OrderManagerActivity.this, msg.getData().getString("message"));
					sendRefuseOrder(false);
					if (refuse_list.size() == 1) {
						orderadapter.setStores(null);
					}
					break;
				}
			}
		};
		// The first load is the confirmed tab, limited to today's date, page 1 with 10 rows.
		showPro(OrderManagerActivity.this, true);
		doShowOrder(0, currentDate, currentDate, "", 0, 0, "", "" , KTransactionStatus_confirmSuccess,
				1, 10);
	}

	private void initview() {
		textview_button = (TextView) findViewById(R.id.textview_button);
		textview_button.setText(Html
				.fromHtml("更多已确认订单，请到web端（<font color=#ff9000 ><a href='http://dwz.cn/1tep8j'>http://dwz.cn/1tep8j</a></font>）查看"));
		textview_button.setMovementMethod(LinkMovementMethod.getInstance());
		wait_sure_order = (TextView) findViewById(R.id.wait_sure_order);
		wait_sure_order_line = (TextView) findViewById(R.id.wait_sure_order_line);
		succeed_order = (TextView) findViewById(R.id.succeed_order);
		succeed_order_line = (TextView) findViewById(R.id.succeed_order_line);
		wait_sure_order.setOnClickListener(this);
		succeed_order.setOnClickListener(this);

		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("订单管理");
		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		// BOTH allows pull-down to refresh and pull-up to load more; the loaders drop it to
		// PULL_FROM_START on the last page.
		list.setMode(Mode.BOTH);

		mlistview = list.getRefreshableView();
		header = LayoutInflater.from(OrderManagerActivity.this).inflate(
				R.layout.list_head, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(layoutParams);
		// The header holds the date filter and belongs only to the confirmed tab; onClick removes
		// it and adds it back.
		mlistview.addHeaderView(header);
		list.setOnRefreshListener(this);

		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		currentDate = formatter.format(curDate);
		// minTime is seven days back and is the earliest start date the refund tab will query.
		minTime = getStatetime();
		// 跳转
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mlist != null && !mlist.isEmpty()) {
					if (type == 1) {
						// Positions 0 and 1 are treated as header rows, so row n opens mlist entry
						// n-2. The refund tab has no click action.
						if(position !=0&&position!=1){
							Intent intent = new Intent(OrderManagerActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("order", mlist.get(position -2));
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the date seven days before now as yyyy-MM-dd, the same format as currentDate.
	 */
	public String getStatetime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		return sdf.format(c.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_sure_order:
			// Shows the confirmed tab. It refetches today's orders only when nothing is cached,
			// otherwise it reattaches the saved adapter, and it clears any picked date range.
			wait_sure_order.setTextColor(getResources().getColor(R.color.orange));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(
					R.color.orange));
			succeed_order
					.setTextColor(getResources().getColor(R.color.text_d4));
			succeed_order_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			// 加载数据
			if (mlist == null || mlist.isEmpty() || adapter == null) {
				doShowOrder(0,currentDate, currentDate, "", 0, 0, "", "", KTransactionStatus_confirmSuccess,
						1, 10);
			} else {
				mlistview.setAdapter(adapter);
			}
			list.onRefreshComplete();
			list.setMode(Mode.BOTH);
			start_time.setText("开始时间");
			end_time.setText("截止时间");
			start = false;
			end = false;
			type = 1;
			// Removing first keeps the header from being added twice when the tab is tapped again.
			mlistview.removeHeaderView(header);
			mlistview.addHeaderView(header);
			break;
		case R.id.succeed_order:
			wait_sure_order.setTextColor(getResources().getColor(R.color.text_d4));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(
					R.color.white));
			succeed_order.setTextColor(getResources().getColor(R.color.orange));
			succeed_order_line.setBackgroundColor(getResources().getColor(
					R.color.orange));
			if (refuse_list == null || refuse_list.isEmpty() || orderadapter == null) {
				// Refund orders default to the range from minTime to today.
				doShowOrder(0, minTime, currentDate, "", 0, 0, "", "" , KTransactionStatus_refund,
						1, 10);
			} else {
				mlistview.setAdapter(orderadapter);
			}
			list.onRefreshComplete();
			list.setMode(Mode.BOTH);
			start_time.setText("开始时间");
			end_time.setText("截止时间");
			start = false;
			end = false;
			type = 2;
			// The refund tab shows no header, so item positions there start at 0.
			mlistview.removeHeaderView(header);
			break;
		case R.id.start_time:
			startOrEnd = true;
			init();
			break;

		case R.id.end_time:
			startOrEnd = false;
			init();
			break;
		}
	}

	/**
	 * Pull-down refreshes from page 1 with the default range; pull-up in the next method asks for
	 * the page after the last one loaded.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (type == 1) {
			sendLoadBusiness(false);
		} else if (type == 2) {
			sendRefuseOrder(false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (type == 1) {
			sendLoadBusiness(true);
		} else if (type == 2) {
			sendRefuseOrder(true);
		}
	}

	/**
	 * Merges one page of confirmed orders. A later page is appended and any other page replaces
	 * mlist. A new adapter is built over the whole list each time, and pull-up is disabled once
	 * the last page is reached.
	 */
	public void loadMyOrder(int page, int page_total, List<Order> stores) {
		list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			list.setMode(Mode.BOTH);
			if (page > indexPage && mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			indexPage = page;
			if (adapter == null) {
				adapter = new HandUpOrderAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter = new HandUpOrderAdapter(this, mlist);
				mlistview.setAdapter(adapter);
			}
			if (page == page_total || stores.isEmpty()) {
				list.setMode(Mode.PULL_FROM_START);
			} else {
				list.setMode(Mode.BOTH);
			}
			// Scrolls to the first new row: with 20 rows already shown and 10 more appended, mlist
			// has 30 rows and the selection is 30 - 10 = 20.
			mlistview.setSelection(mlist.size() - stores.size());
		} else {
			// An empty page 1 means the range has no orders, so stale rows are cleared; an empty
			// later page keeps what is shown.
			if (page <= 1 && mlist != null) {
				mlist.removeAll(mlist);
			}
			if (mlist == null || mlist.isEmpty()) {
				adapter = new HandUpOrderAdapter(this, null);
				mlistview.setAdapter(adapter);
				list.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Builds a new date picker in a dialog on each tap, starting at the year and month from
	 * HttpConnUtil.
	 */
	public void init() {
		picker = new DatePicker(this);
		picker.setDate(Integer.parseInt(HttpConnUtil.getYear()),
				Integer.parseInt(HttpConnUtil.getMouth()));
		picker.setMode(DPMode.SINGLE);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
			@Override
			public void onDatePicked(String date) {
				if (startOrEnd) {
					start_time.setText(date);
					start = true;
				} else {
					end_time.setText(date);
					end = true;
				}
				// Both texts are read back, so a field not yet picked still holds its placeholder.
				// The start and end flags keep the query from running until both dates are set.
				endTime = end_time.getText().toString();
				startTime = start_time.getText().toString();
				dialog.dismiss();
				if (start && end && type == 1) {
					showPro(OrderManagerActivity.this, true);
					if (mlist != null && !mlist.isEmpty()) {
						mlist.removeAll(mlist);
					}
					doShowOrder(0,startTime, endTime, "", 0, 0,
							"", "", KTransactionStatus_confirmSuccess, 1, 10);
				} else if (start && end && type == 2 ) {
					showPro(OrderManagerActivity.this, true);
					if (refuse_list != null && !refuse_list.isEmpty()) {
						refuse_list.removeAll(refuse_list);
					}
					// A yyyy-MM-dd date becomes the integer yyyyMMdd, so numeric order matches
					// calendar order. A refund start date earlier than minTime is raised to
					// minTime.
					String[] day = startTime.split("-");
					int pickedDay=	Integer.parseInt(day[0]) * 10000 + Integer.parseInt(day[1]) * 100 + Integer.parseInt(day[2]);
					int minDay=	Integer.parseInt(minTime.replace("-", ""));
					if(pickedDay<minDay){
						startTime =minTime;
					}
					doShowOrder(0,startTime, endTime, "", 0, 0,
							"", "", KTransactionStatus_refund, 1, 10);
				}
			}
		});
		// The dialog is shown before its content is set; the listener dismisses it after each
		// pick.
		dialog = new Dialog(this);
		dialog.setTitle("请选择时间");
		dialog.show();
		dialog.setContentView(picker);
	}

	/**
	 * Offline, the confirmed list is cleared and the adapter emptied without sending a request.
	 */
	public void sendLoadBusiness(boolean isLoad) {
		if (!NetworkUtil.CheckNet(OrderManagerActivity.this)) {
			list.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new HandUpOrderAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setStores(null);
			}
		} else {
			// Loading more keeps the picked range if there is one and otherwise today's date. A
			// refresh returns to page 1 for today and resets the date filter.
			if (isLoad) {
				if (start && end) {
					doShowOrder(0,startTime, endTime, "", 0, 0, "", "" ,
							KTransactionStatus_confirmSuccess, indexPage + 1, 10);
				} else {
					doShowOrder(0,currentDate, currentDate, "", 0, 0,
							"", "", KTransactionStatus_confirmSuccess, indexPage + 1,
							10);
				}
			} else {
				doShowOrder(0,currentDate, currentDate, "", 0, 0, "", "" ,
						KTransactionStatus_confirmSuccess, 1, 10);
				start_time.setText("开始时间");
				end_time.setText("截止时间");
				start = false;
				end = false;
			}
		}
	}

	/**
	 * Same merge as loadMyOrder, applied to refuse_list and refusepage. Each RefundOrderAdapter
	 * also receives handler, through which message 4 can arrive.
	 */
	public void loadRefuseOrder(int page, int page_total, List<Order> stores) {
		list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			list.setMode(Mode.BOTH);
			if (page > refusepage && refuse_list != null) {
				refuse_list.addAll(stores);
			} else {
				refuse_list = stores;
			}
			refusepage = page;
			if (orderadapter == null) {
				orderadapter = new RefundOrderAdapter(this, stores, handler);
				mlistview.setAdapter(orderadapter);
			} else {
				orderadapter = new RefundOrderAdapter(this, refuse_list, handler);
				mlistview.setAdapter(orderadapter);
			}
			if (page == page_total || stores.isEmpty()) {
				list.setMode(Mode.PULL_FROM_START);
			} else {
				list.setMode(Mode.BOTH);
			}
			list.onRefreshComplete();
			mlistview.setSelection(refuse_list.size() - stores.size());
		} else {
			if (page <= 1 && refuse_list != null) {
				refuse_list.removeAll(refuse_list);
			}
			if (refuse_list == null || refuse_list.isEmpty()) {
				orderadapter = new RefundOrderAdapter(this, null, handler);
				mlistview.setAdapter(orderadapter);
				list.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Refund version of sendLoadBusiness: the default range is minTime to today instead of just
	 * today.
	 */
	public void sendRefuseOrder(boolean isLoad) {
		if (!NetworkUtil.CheckNet(OrderManagerActivity.this)) {
			list.onRefreshComplete();
			refuse_list = null;
			if (orderadapter == null) {
				orderadapter = new RefundOrderAdapter(this, null, handler);
				mlistview.setAdapter(orderadapter);
			} else {
				orderadapter.setStores(null);
			}
		} else {
			if (isLoad) {
				if (start && end) {
					doShowOrder(0,startTime, endTime, "", 0, 0, "", "" ,
							KTransactionStatus_refund, refusepage + 1, 10);
				} else {
					doShowOrder(0,minTime, currentDate, "", 0, 0,
							"", "", KTransactionStatus_refund, refusepage + 1,
							10);
				}
			} else {
				doShowOrder(0,minTime, currentDate, "", 0, 0, "", "" ,
						KTransactionStatus_refund, 1, 10);
				start_time.setText("开始时间");
				end_time.setText("截止时间");
				start = false;
				end = false;
			}
		}
	}

	/**
	 * Without a logged-in user or a live pool it posts message 3 at once. Otherwise it queues a
	 * task on the pool; the reply arrives later as message 1 or 3, so callers must not expect data
	 * on return.
	 */
	public void doShowOrder(final int user_id, final String start_date, final String end_date, final String transactionNo, final double minValue ,final double maxValue,
			final String memberPhone ,final String transactionType, final String transactionStatus,final int page, final int rows) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(OrderManagerActivity.this, "您还没有登陆");
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
			} else {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {

					@Override
					public void run() {
						Socket socket = null;
						BufferedReader reader = null;
						PrintWriter writer = null;
						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP,
									com.cyrero.utils.Constants.SOCKET_PORT);
							// A read that waits more than 20 seconds throws, and that ends as
							// message 3.
							socket.setSoTimeout(20000);
							writer = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(socket
											.getOutputStream(), "utf-8")), true);
							reader = new BufferedReader(new InputStreamReader(
									socket.getInputStream()));
							// The user id, zero-padded to 16 digits (42 becomes
							// "0000000000000042"), is sent in clear before the ciphertext and also
							// serves as the AES key.
							String key = String.format("%016d",
									ZSBStoreApplication.USER.getId());
							JSONObject obj = new JSONObject();
							obj.put("user_type", "queryTransactionOrder");
							obj.put("merchant_id",
									ZSBStoreApplication.USER.getUid());
							obj.put("user_id", user_id);
							obj.put("start_date", start_date);
							obj.put("end_date", end_date);
							obj.put("transactionNo", transactionNo);
							obj.put("memberPhone", memberPhone);
							obj.put("minValue", minValue);
							obj.put("maxValue", maxValue);
							obj.put("transactionType", transactionType);
							obj.put("transactionStatus", transactionStatus);
							obj.put("page", page);
							obj.put("rows", rows);
							String data = AESUtil.encrypt(obj.toString(), key);
							// The autoflushing println sends the request as one line that ends in
							// a newline.
							writer.println(key + data);
							String rev = "";
							String line;
							// Reads until the server closes the stream, then joins the lines into
							// one ciphertext before decrypting.
							while ((line = reader.readLine()) != null) {
								rev += line;
							}
							data = AESUtil.decrypt(rev, key);
							JSONObject result = new JSONObject(data);
							int total = result.getInt("total");
							int now_page = result.getInt("page");
							Message msg = Message.obtain();
							// Tags the reply with the status that was queried so the handler can
							// drop it after a tab switch.
							msg.obj = transactionStatus;
							// A zero total sends message 1 with no bundle, so the loader receives
							// a null list.
							if (total == 0) {
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Gson gson = new Gson();
								JsonParser jsonParser = new JsonParser();
								JsonArray jsonArray = jsonParser.parse(
										result.getString("rows"))
										.getAsJsonArray();
								List<Order> packets = new ArrayList<Order>();
								for (JsonElement jsonElement : jsonArray) {
									Order order = gson.fromJson(jsonElement,
											Order.class);
									packets.add(order);
								}
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("total", total);
								bundle.putInt("page", now_page);
								bundle.putSerializable("list",
										(Serializable) packets);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(OrderManagerActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							if (writer != null) {
								try {
									writer.close();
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
	}

}
