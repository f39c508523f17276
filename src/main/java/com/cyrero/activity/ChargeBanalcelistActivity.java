/*
 * Shows the user's recharge history as a paged pull-to-refresh list, ten rows per page.
 * queryChargeOrder runs on the application thread pool: it encrypts a JSON query with AESUtil,
 * sends it over a TCP socket behind a two-byte length header, reads and decrypts a reply framed
 * the same way, and posts the parsed rows to the main-thread handler. The handler turns the total
 * into a page count and calls loadMyOrder, which appends or replaces rows and tracks indexPage.
 * Pull-down reloads page 1 and pull-up asks for indexPage + 1.
 */
package com.cyrero.activity;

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
import com.cyrero.adapter.ChargeListAdapter;
import com.cyrero.entity.ChargeOrder;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.NetworkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChargeBanalcelistActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private TextView textview_title;
	private PullToRefreshListView list;
	// 当前已加载的页码
	private int indexPage;
	/**
	 * Null until rows arrive; later pages are appended to it.
	 */
	private List<ChargeOrder> mlist;
	private ChargeListAdapter adapter;
	private ListView mlistview;
	private Handler handler;// 服务器请求 handler

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_list);
		initview();
		// Built on the main thread, so the worker's messages are handled there; it must exist
		// before queryChargeOrder below, which uses it even when the pool is shut down.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					// 请求成功
					stopPro();
					Bundle bundle = msg.getData();
					int total = bundle.getInt("total");
					int page = bundle.getInt("page");
					List<ChargeOrder> lists = (List) bundle.getSerializable("list");
					// Page count rounds up at ten rows per page, e.g. total 25 gives (25 + 9) / 10
					// = 3, and any total up to 10 gives 1.
					int pages =1;
					if (total > 10) {
						pages = (total + 9) / 10;
					} 
					loadMyOrder(page, pages, lists);
					break;
				// -1 comes when encryption returns null; 3 covers a shut-down pool, a total of
				// zero and any exception, so an empty history also shows the timeout toast.
				case -1:
				case 3:
					// 请求超时或无数据
					list.onRefreshComplete();
					stopPro();
					showToast(ChargeBanalcelistActivity.this, "请求超时，请稍后重试");
					break;
				}

			}
		};

		queryChargeOrder(1, 10);
		showPro(this,true);
	}

	private void initview() {
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("充值明细");

		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(this);
		mlistview = list.getRefreshableView();
		// mlist is still null here, so the list starts empty.
		adapter = new ChargeListAdapter(this, mlist);
		mlistview.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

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

	public void loadMyOrder(int page, int page_total, List<ChargeOrder> stores) {

		list.onRefreshComplete();
		// An empty page clears the view and disables pull-up only when nothing was loaded before;
		// otherwise rows already shown stay.
		if (stores == null || stores.isEmpty()) {
			if (mlist == null || mlist.isEmpty()) {
				adapter = new ChargeListAdapter(this, null);
				mlistview.setAdapter(adapter);
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			list.setMode(PullToRefreshBase.Mode.BOTH);
			// A page beyond indexPage is appended, e.g. indexPage 2 with page 3; page 1 from a
			// pull-down replaces the list.
			if (page > indexPage && mlist != null) {
				mlist.addAll(stores);
			} else {
				mlist = stores;
			}

			indexPage = page;

			// The adapter is rebuilt on each load rather than notified of changes.
			if (adapter == null) {
				adapter = new ChargeListAdapter(this, stores);
				mlistview.setAdapter(adapter);
			} else {
				adapter = new ChargeListAdapter(this, mlist);
				mlistview.setAdapter(adapter);
			}

			// Reaching the last page turns off pull-up, e.g. page 3 of 3.
			if (page == page_total || stores.isEmpty()) {
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				list.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Scrolls to the first new row, e.g. 20 rows after appending 10 selects position 10; a
			// replaced list selects 0.
			mlistview.setSelection(mlist.size() - stores.size());
		}

	}

	public void sendLoadBusiness(boolean isLoad) {
		// Offline, the list is emptied and the refresh spinner stopped, with no request sent.
		if (!NetworkUtil.CheckNet(this)) {
			list.onRefreshComplete();
			mlist = null;
			if (adapter == null) {
				adapter = new ChargeListAdapter(this, null);
				mlistview.setAdapter(adapter);
			} else {
				adapter.setStores(null);
			}
		} else {
			int page = 1;
			int row = 10;
			if (isLoad) {
				page = indexPage + 1;
				queryChargeOrder(page, row);
			} else {
				queryChargeOrder(page, row);
			}
		}
	}

	// 服务商充值明细,从第几页开始查询，查询多少条
	public void queryChargeOrder(int page, int row) {
		// A shut-down pool reports 3 at once instead of submitting.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
			return;
		} else {
			ZSBStoreApplication.mThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					OutputStream out = null;
					InputStream br = null;
					Socket socket = null;
					JSONObject obj = new JSONObject();
					// The same 16-character key from HttpConnUtil.leftadd0 encrypts the request,
					// is prefixed to it in the frame and decrypts the reply.
					String key = HttpConnUtil
							.leftadd0("B" + ZSBStoreApplication.USER.getUid(),
									16);
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, 18888);
						// A read blocked for 20 seconds throws, which the catch turns into message
						// 3.
						socket.setSoTimeout(20 * 1000);
						out = socket.getOutputStream();
						br = socket.getInputStream();
						obj.put("user_id", "B"+ ZSBStoreApplication.USER.getUid());
						obj.put("user_type", "queryrechlist");
						obj.put("page", page);
						obj.put("row", row);
						
						String data = AESUtil.encrypt(obj.toString(), key);
						if (data == null) {
							handler.sendEmptyMessage(-1);
							return;
						}
						// Key text followed by the encrypted text, encoded with the platform
						// default charset.
						byte[] contentBytes = (key + data).getBytes();
						int contentBytesLen = contentBytes.length;
						byte[] senBytes = new byte[2 + contentBytesLen];
						// 前两个字节为内容长度
						senBytes[0] = (byte) (contentBytesLen / 256);
						senBytes[1] = (byte) (contentBytesLen % 256);
						System.arraycopy(contentBytes, 0, senBytes, 2,
								contentBytesLen);
						out.write(senBytes);
						out.flush();
						// 接收到的数据可能是分包的，需要收完
						byte[] revBytesLen = new byte[2];
						// The reply header is decoded the same way; masking with 0xff turns signed
						// bytes into 0 to 255, so 0x01 and 0x2C give 300.
						br.read(revBytesLen);
						int char1 = revBytesLen[0] & 0xff;
						int char2 = revBytesLen[1] & 0xff;
						int nTotalLen = char1 * 256 + char2;
						byte[] revBytes = new byte[nTotalLen];
						int nReadLen = 0;
						// Reads continue until the announced length arrives, since one read may
						// return part of it; end of stream stops early and leaves the rest zero.
						for (int nIdx = 0; nIdx < nTotalLen; nIdx += nReadLen) {
							nReadLen = br.read(revBytes, nIdx, nTotalLen - nIdx);
							if (nReadLen <= 0) {
								break;
							}
						}
						String rev = new String(revBytes, "UTF-8");
						rev = AESUtil.decrypt(rev, key);
						JSONObject obj1 = new JSONObject(rev);
						int total = obj1.getInt("total");// 总条数
						int now_page = obj1.getInt("page");
						Message msg = Message.obtain();
						if (total == 0) {
							handler.sendEmptyMessage(3);
							return;
						}
						Gson gson = new Gson();
						JsonParser parser = new JsonParser();
						JsonArray array = parser.parse(obj1.getString("rows"))
								.getAsJsonArray();
						List<ChargeOrder> chargeOrders = new ArrayList<ChargeOrder>();
						for (JsonElement element : array) {
							ChargeOrder chargeOrder = gson.fromJson(element,
									ChargeOrder.class);
							chargeOrders.add(chargeOrder);
						}
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putInt("total", total);
						bundle.putInt("page", now_page);
						// The ArrayList is cast so the Bundle accepts it as Serializable.
						bundle.putSerializable("list", (Serializable) chargeOrders);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (Exception ee) {
						handler.sendEmptyMessage(3);
						ee.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							if (br != null) {
								br.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							if (socket != null) {
								socket.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}

}
