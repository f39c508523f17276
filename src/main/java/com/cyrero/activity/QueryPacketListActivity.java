/*
 * Shows one red-packet transaction's grab records as a paged pull-to-refresh list, with a header
 * built from the count, amount and ad text passed in by the launching Intent. Each page is fetched
 * on the shared thread pool over a raw socket: one JSON request line goes out, the reply is read
 * until the server closes the stream, and the parsed rows are posted to the main-thread handler.
 * Message 1 hands a page to loadMyOrder, which replaces or appends to mlist and sets which pull
 * directions stay enabled. Message 3 reports failure. Pull down reloads page 1, and pull up asks
 * for indexPage + 1.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cyrero.adapter.PacketListAdapter;
import com.cyrero.entity.PacketItem;
import com.cyrero.utils.NetworkUtil;
import com.cyrero.view.CircularImage;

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

public class QueryPacketListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private TextView title;
	private TextView packet_state;
	private PullToRefreshListView list;
	private PacketListAdapter adapter;
	private TextView include_action_title;
	private CircularImage user_image;
	private ListView mlistview;
	// 显示到第几页
	private int indexPage = 1;
	private View view;
	private List<PacketItem> mlist;
	private Dialog dialog;
	private Handler handler;
	private String time;
	private String no;
	private boolean rolling;
	private int count;
	private double money;
	private String adv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packetdetail);
		Intent intent = getIntent();
		no = intent.getStringExtra("no");
		money = intent.getDoubleExtra("money", 0);
		count = intent.getIntExtra("count", 0);
		time = intent.getStringExtra("time");
		 adv = intent.getStringExtra("adv");
		initView();
		setView();
		// The no-argument Handler binds to the main thread's looper, so list and adapter updates
		// run on the UI thread; it must exist before doPacketDetail below, which posts to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int total;
				int page;
				List<PacketItem> lists;
				switch (msg.what) {
				// An empty message 1 (no packets sent yet) carries an empty Bundle, so total and
				// page read as 0 and lists as null; that gives pages 1 and sends loadMyOrder down
				// its empty branch.
				case 1:
					stopPro();
					Bundle bundle = msg.getData();
					// 订单总数 订单列表 当前页数
					total = bundle.getInt("total");
					page = bundle.getInt("page");
					lists = (List<PacketItem>) bundle.getSerializable("list");
					// 总页数计算
					int pages = 1;
					// Ten rows per page: a total of 25 gives 3 pages, 20 gives 2, and 10 or
					// fewer gives 1.
					if (total > 10) {
						pages = (total + 9) / 10;
					} else {
						pages = 1;
					}
					loadMyOrder(page, pages, lists);
					break;
				case 3:
					// A failed request still has to end the refresh animation and hide the
					// progress dialog shown by doPacketDetail.
					list.onRefreshComplete();
					stopPro();
					showToast(QueryPacketListActivity.this, "请求超时，请稍后重试");
					break;
				}
			}
		};
		doPacketDetail(time, indexPage, no);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		view = LayoutInflater.from(this).inflate(
				R.layout.query_packet_head_view, null);
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		include_action_title.setText("红包详情");
		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		list.setOnRefreshListener(this);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		title = (TextView) view.findViewById(R.id.title);
		// The header title is replaced only when the ad text is non-empty.
		if(!"".equals(adv)){
			title.setText(adv);
		}
		packet_state = (TextView)view.findViewById(R.id.packet_state);
		packet_state.setText(count+"个红包共"+money+"元");
		mlistview = list.getRefreshableView();
		mlistview.addHeaderView(view);
	}
	
	private void setView(){
		user_image = (CircularImage) view.findViewById(R.id.item_store_img);
		if(ZSBStoreApplication.USER != null && ZSBStoreApplication.USER.getSupplier_preview() != null){
			Glide.with(this).load("http://www.storeimages.example/"+ZSBStoreApplication.USER.getSupplier_preview()).into(user_image);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_action_btn:
			// The relaunched instance gets no extras, so its no and time are null and its count
			// and money are 0.
			Intent intent = new Intent(this, QueryPacketListActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * @param page
	 *            当前显示页数
	 * @param page_total
	 *            总页数
	 * @param stores
	 *            列表数据
	 */
	public void loadMyOrder(int page, int page_total, List<PacketItem> stores) {
		list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			list.setMode(PullToRefreshBase.Mode.BOTH);
			// 第一次加载 还是 上啦加载
			if (page > indexPage && mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}
			indexPage = page;
			// On first load mlist and stores are the same list; afterwards a fresh adapter is
			// built over the whole accumulated mlist.
			if (adapter == null) {
				adapter = new PacketListAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter = new PacketListAdapter(this, mlist);
				mlistview.setAdapter(adapter);

			}
			// Reaching the last page turns off pull-up so no request goes beyond it. Example:
			// total 25 gives 3 pages, and a page-3 reply leaves only pull-down.
			if (page == page_total || stores.isEmpty()) {
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Scrolls to the first newly appended row, for example 20 - 10 = 10 after loading page
			// 2; after a replace the result is 0, the top.
			mlistview.setSelection(mlist.size() - stores.size());
		} else {
			// An empty reply clears the view only when nothing has been shown yet; otherwise the
			// rows already loaded stay.
			if (mlist == null || mlist.isEmpty()) {
				adapter = new PacketListAdapter(this, null);
				mlistview.setAdapter(adapter);
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * 加载红包列表
	 * 
	 * @param isLoad
	 *            是否加载下一页
	 */
	public void sendLoadBusiness(boolean isLoad) {
		// Without a network the list is emptied and no request is made.
		if (!NetworkUtil.CheckNet(this)) {
			list.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new PacketListAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setStores(null);
			}

		} else {
			if (isLoad) {
				doPacketDetail( time, indexPage + 1,no);

			} else {
				doPacketDetail( time, 1,no);

			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadBusiness(true);

	}

	/**
	 * 开启子线程 访问网络
	 * 
	 */

	public void doPacketDetail(final String time, final int page,final String transactionNo) {
		// A shut-down pool cannot run the request, so the timeout path is taken at once.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
		} else {
			showPro(this, true);
			
			ZSBStoreApplication.mThreadPool.submit(new Runnable() {

				@Override
				public void run() {
					Socket socket = null;
					PrintWriter out = null;
					BufferedReader br = null;
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 5299);
						// Each blocking read waits at most 20 seconds, after which the read fails
						// and a failure message is posted.
						socket.setSoTimeout(20000);
						// The writer auto-flushes, so the println below sends the request
						// immediately.
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(
										socket.getOutputStream(), "utf-8")),
								true);
						br = new BufferedReader(new InputStreamReader(
								socket.getInputStream()));
						JSONObject json = new JSONObject();
						json.put("user_type", "merchantQueryGrabBonus");
						//		商家id、日期、页码、交易号
						json.put("user_id", ZSBStoreApplication.USER.getUserId());
						json.put("date", time);
						json.put("page", page);
						json.put("transactionNo", transactionNo);
						out.println(json.toString());
						String rev = "";
						String str;
						// Reading continues until the server closes its side; the lines are joined
						// with no separator and parsed as one JSON object holding total, page and
						// rows.
						while ((str = br.readLine()) != null) {
							rev += str;
						}

						JSONObject jsonobject = new JSONObject(rev);
						int total = jsonobject.getInt("total");
						int nowpage = jsonobject.getInt("page");
						Message msg = Message.obtain();
						// Each element of rows is mapped to a PacketItem by Gson; a total of 0
						// skips parsing and sends the empty message 1.
						if (total != 0) {
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray jsonArray = parser.parse(
									jsonobject.getString("rows"))
									.getAsJsonArray();
							List<PacketItem> packets = new ArrayList<PacketItem>();
							for (JsonElement elem : jsonArray) {
								PacketItem item = gson.fromJson(elem,
										PacketItem.class);
								packets.add(item);
							}
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("total", total);
							bundle.putInt("page", nowpage);
							bundle.putSerializable("list",
									(Serializable) packets);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else  {
							// 商家暂时未发红包
							handler.sendEmptyMessage(1);
						}
					} catch (SocketException e) {
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} catch (Exception e) {
						showToast(QueryPacketListActivity.this, "网络异常");
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} finally {
						// Writer, reader and socket are each closed separately, so a failure
						// closing one does not stop the others.
						if (out != null) {
							try {
								out.close();
							} catch (Exception e) {
							}
						}

						if (br != null) {
							try {
								br.close();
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
