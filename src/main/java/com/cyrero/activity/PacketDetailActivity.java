/*
 * Shows a merchant's paged list of issued packets for one year and month, fetched over a plain
 * socket. doPacketDetail runs on the shared thread pool: it sends a one-line JSON request, reads
 * the whole reply, and posts to the main-thread handler either message 1 with the parsed rows and
 * totals or message 3 on failure. The handler fills the header counters and passes the page to
 * loadMyOrder, which appends to or replaces mlist and switches the pull mode so load-more stops at
 * the last page. Pull gestures, the month picker and the first call in onCreate all go through
 * doPacketDetail, and query_time holds the chosen year and month joined by a dash.
 */
package com.cyrero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.PacketDetailAdapter;
import com.cyrero.entity.Packet;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.NetworkUtil;
import com.cyrero.view.CircularImage;
import com.cyrero.view.wheelview.widget.CountAndDateDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PacketDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	private TextView include_action_btn,include_action_title, query_time, toAccount,
			noAccount;
	private PullToRefreshListView list;
	private ListView mlistview;
	private View view;
	private CircularImage user_image;
	private boolean rolling;
	/**
	 * Last page number merged into mlist; load-more asks for indexPage + 1, and loadMyOrder
	 * appends only when the incoming page is greater than this.
	 */
	private int indexPage = 1;
	/**
	 * Rows currently shown; replaced on page 1, extended on later pages, and cleared or set to
	 * null when a load returns nothing or the network is down.
	 */
	private List<Packet> mlist;
	private PacketDetailAdapter adapter;
	private Handler handler;
	private CountAndDateDialog dialog;
	private DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	/**
	 * Year choices run from 2015 through the current year; month choices are zero-padded; both are
	 * handed to the picker dialog.
	 */
	private ArrayList<String> list_year;
	private ArrayList<String> list_month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packetdetail);
		initView();
		setView();
		// Assigned before the first doPacketDetail call below, because that call can send message
		// 3 at once when the pool is shut down.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int total, pages;
				switch (msg.what) {
				case 1:
					stopPro();
					Bundle bundle = msg.getData();
					// When the server reports total 0 the worker sends an empty message 1, so
					// these reads give 0 and a null list, and loadMyOrder takes its empty branch.
					total = bundle.getInt("total");
					int page = bundle.getInt("page");
					noAccount.setText(total + "");
					toAccount.setText(getTwo(bundle.getDouble("totalAmount")));
					List<Packet> lists = (List<Packet>) bundle
							.getSerializable("list");
					// Page count is total divided by 10, rounded up: 23 rows gives 32 / 10 = 3
					// pages, and loadMyOrder compares this with page to stop load-more.
					pages = (total + 9) / 10;
					loadMyOrder(page, pages, lists);
					break;
				case 3:
					list.onRefreshComplete();
					stopPro();
					showToast(PacketDetailActivity.this, "请求超时，请稍后重试");
					break;
				}
			}
		};
		// Loads page 1 for the same year and month just written into query_time.
		doPacketDetail(HttpConnUtil.getYear() + HttpConnUtil.getMouth(), 1);
	}

	private void initView() {
		list_year = new ArrayList<String>();
		list_month = new ArrayList<String>();
		int i;
		for (i = 2015; i <= Integer.parseInt(HttpConnUtil.getYear()); i++) {
			list_year.add(i + "");
		}
		// Months are zero-padded, so 3 becomes "03" and date + count always forms a six-character
		// yyyyMM key.
		for (i = 1; i < 13; i++) {
			if (i < 10) {
				list_month.add("0" + i);
			} else {
				list_month.add("" + i);
			}
		}
		view = LayoutInflater.from(PacketDetailActivity.this).inflate(
				R.layout.packet_head_view, null);
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_btn = (TextView) findViewById(R.id.include_action_btn);
		toAccount = (TextView) view.findViewById(R.id.packet_to_account);
		noAccount = (TextView) view.findViewById(R.id.packet_no_account);
		query_time = (TextView) view.findViewById(R.id.query_time);
		query_time.setText(HttpConnUtil.getYear() + "-"
				+ HttpConnUtil.getMouth());
		query_time.setOnClickListener(this);
		include_action_btn.setOnClickListener(this);
		include_action_title.setText("发放记录");
		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		list.setOnRefreshListener(this);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		mlistview = list.getRefreshableView();
		// The head view holds the totals and the month selector and scrolls together with the
		// rows.
		mlistview.addHeaderView(view);
		mlistview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (mlist != null && !mlist.isEmpty()){
					// Positions 0 and 1 are not data rows here, so row i of mlist sits at position
					// i + 2.
					if (position == 0 || position == 1){
						return;
					}
					Intent intent = new Intent(PacketDetailActivity.this, QueryPacketListActivity.class);
					intent.putExtra("no",mlist.get(position - 2).getTransactionNo());
					intent.putExtra("money",mlist.get(position - 2).getBonusValue());
					intent.putExtra("count",mlist.get(position - 2).getBonusCount());
					intent.putExtra("adv",mlist.get(position - 2).getAdver_content());
					// The month is passed without the dash, turning yyyy-MM into yyyyMM, the same
					// form sent as date in the request.
					intent.putExtra("time",query_time.getText().toString().replace("-", ""));
					startActivity(intent);
				}
			}
		});
	}

	private void setView() {
		user_image = (CircularImage) view.findViewById(R.id.item_store_img);
		// The avatar loads only when a user and a preview path are both present.
		if (ZSBStoreApplication.USER!= null && ZSBStoreApplication.USER.getSupplier_preview()!= null) {
			Glide.with(PacketDetailActivity.this)
					.load("http://www.store-service.example/" + ZSBStoreApplication.USER.getSupplier_preview())
					.into(user_image);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_action_btn:
			Intent intent = new Intent(this,PacketDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.query_time:
			showDialog();
			break;
		}

	}

	/**
	 * 加载发放记录
	 *
	 * @param page
	 * @param page_total
	 * @param stores
	 */
	public void loadMyOrder(int page, int page_total,
			List<Packet> stores) {
		list.onRefreshComplete();
		// An empty result with nothing on screen installs an empty adapter and turns off
		// load-more; an empty result while rows are shown clears those rows instead.
		if (stores == null || stores.isEmpty()) {
			if (mlist == null || mlist.isEmpty()) {
				adapter = new PacketDetailAdapter(PacketDetailActivity.this,
						null);
				mlistview.setAdapter(adapter);
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				adapter.setStores(null);
				mlist.removeAll(mlist);
			}
		} else {
			list.setMode(PullToRefreshBase.Mode.BOTH);
			// Only a page beyond the last merged one is appended: with indexPage 2, page 3
			// appends, while page 1 from a refresh or a new month replaces the list.
			if (page > indexPage && mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			indexPage = page;
			if (adapter == null) {
				adapter = new PacketDetailAdapter(PacketDetailActivity.this,
						stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter = new PacketDetailAdapter(PacketDetailActivity.this,
						mlist);
				mlistview.setAdapter(adapter);
			}
			// On the last page only pull-down refresh stays enabled, so no further load-more
			// request is made.
			if (page == page_total || stores.isEmpty()) {
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// After appending 10 rows to 20, the selection goes to 30 - 10 = 20, where the new
			// batch starts in mlist; after a replace it goes to 0.
			mlistview.setSelection(mlist.size() - stores.size());
		}
	}

	/**
	 * 检查网络，加载发放记录
	 *
	 * @param isLoad
	 */
	public void sendLoadBusiness(final boolean isLoad) {
		// Without a connection no request is sent; the spinner stops and the list is shown empty.
		if (!NetworkUtil.CheckNet(PacketDetailActivity.this)) {
			list.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new PacketDetailAdapter(PacketDetailActivity.this,
						null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setStores(null);
			}
		} else {
			if (isLoad) {
				// Load-more asks for the page after indexPage, and refresh asks for page 1, both
				// for the month in query_time with its dash removed.
				doPacketDetail(query_time.getText().toString().replace("-", ""), indexPage + 1);
			} else {
				doPacketDetail(query_time.getText().toString().replace("-", ""), 1);
			}
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(false);
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);
	}

	/**
	 * 弹出年月选择弹框
	 */
	public void showDialog() {
		// The dialog is built once and reused, while its data and confirm listener are set again
		// on each show.
		if (dialog == null) {
			dialog = new CountAndDateDialog(PacketDetailActivity.this);
		}
		dialog.show();
		dialog.setData(list_year, list_month);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setSucceedListener(new CountAndDateDialog.OnSucceedListener() {
			@Override
			public void onClick(String date, String count) {
				query_time.setText(date + "-" + count);
				// Choosing a month restarts at page 1, so loadMyOrder replaces the previous
				// month's rows.
				doPacketDetail(date + count,1);
			}

		});
	}

	/**
	 *
	 * @param time				//查询时间
	 * @param page              //查询页码
	 */
	public void doPacketDetail(final String time,final int page) {
		// A shut-down pool is reported the same way as a timeout, through message 3.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
		} else {
			showPro(PacketDetailActivity.this, true);
			ZSBStoreApplication.mThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					Socket socket = null;
					PrintWriter out = null;
					BufferedReader br = null;
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 5299);
						// A reply that stalls for 20 seconds throws and ends in the error path
						// below.
						socket.setSoTimeout(20 * 1000);
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(
										socket.getOutputStream(), "utf-8")), true);
						br = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						JSONObject obj = new JSONObject();
						obj.put("user_type", "merchantQuerySentBonus");
						obj.put("user_id", ZSBStoreApplication.USER.getUserId());
						obj.put("date", time);
						obj.put("page", page);

						// The request is a single JSON line holding user_type, user_id, date and
						// page; the auto-flushing println sends it right away.
						out.println(obj.toString());
						String str = null, rev = "";
						// The reply is read until the server closes the stream, and its lines are
						// joined without separators before parsing.
						while ((str = br.readLine()) != null) {
							rev += str;
						}
						JSONObject obj1 = new JSONObject(rev);
						int total = obj1.getInt("total");
						int now_page = obj1.getInt("page");
						double totalAmount = obj1.getDouble("totalAmount");
						Message msg = Message.obtain();
						if (total == 0) {
							handler.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							// Each element of the rows array is turned into one Packet by Gson.
							JsonArray Jarray = parser.parse(obj1.getString("rows"))
									.getAsJsonArray();
							Packet packet;
							List<Packet> packets = new ArrayList<Packet>();
							for (JsonElement element : Jarray) {
								packet = gson.fromJson(element, Packet.class);
								packets.add(packet);
							}
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("total", total);
							bundle.putInt("page", now_page);
							bundle.putDouble("totalAmount", totalAmount);
							// The ArrayList travels through the Bundle as Serializable and is cast
							// back to List<Packet> in the handler.
							bundle.putSerializable("list",
									(Serializable) packets);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (SocketException e) {
						// Socket errors send message 3; every other failure first shows a
						// network-error toast, then sends message 3.
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} catch (Exception e) {
						showToast(PacketDetailActivity.this, "网络异常");
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} finally {
						// The writer, reader and socket are closed in that order, and each close
						// ignores its own error so the remaining closes still run.
						if (out != null) {
							try {
								out.close();
							} catch (Exception e2) {
							}
						}
						if (br != null) {
							try {
								br.close();
							} catch (Exception e2) {
							}
						}
						if (socket != null) {
							try {
								socket.close();
							} catch (Exception es) {
							}
						}
					}
				}
			});
		}

	}

}
