/*
 * Shows a store's transaction summary and its transaction list as two tabs that share one
 * pull-to-refresh list, fetching both from a socket server for today or for a picked date range.
 * doShowOrder and doShowDetail build an encrypted JSON request on a pool thread, read and decrypt
 * the reply, and post it as a Message to the main-thread handler. The handler fills the header
 * totals and pie chart, then passes rows to loadMylist or loadMyReports only if the matching tab
 * is still active. The shared state is type, the two page counters and the start/end flags:
 * pull-down resets to today's first page, and pull-up asks for the next page of whichever range is
 * active.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrero.R;
import com.cyrero.adapter.FinanceAdapter;
import com.cyrero.adapter.ReportAdapter;
import com.cyrero.entity.Finance;
import com.cyrero.entity.Report;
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
import java.util.ArrayList;
import java.util.List;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONObject;

/**
 * 财务管理
 */
public class FinanceManagerActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private TextView wait_sure_order, wait_sure_order_line, succeed_order, succeed_order_line;
	private PullToRefreshListView list;
	private View header;
	private List<Finance> stores;
	private List<Report> transactions;
	/**
	 * Last summary page merged into stores; a reply whose page is not above this replaces the list
	 * instead of appending.
	 */
	private int indexPage = 1;
	/**
	 * Same page counter as indexPage, but for the transactions list.
	 */
	private int reportPage = 1;
	/**
	 * Active tab: 1 is the summary tab with header and pie chart, 2 is the detail tab; replies for
	 * the other tab are dropped.
	 */
	private int type = 1;
	private FinanceAdapter financeadapter;
	private ReportAdapter reportadapter;
	private TextView textview_button, textview_title;
	private TextView start_time, all_money, text_online_money, text_offline_money, today_time;
	private TextView end_time, total_order, text_zsb_money, text_today;
	private Dialog dialog;
	private DatePicker picker;
	/**
	 * True when the picker was opened from the start field, false from the end field.
	 */
	private boolean startOrEnd;
	private String startTime, endTime, today;
	/**
	 * Set once each end of a range has been picked; only when both are true does a pick trigger a
	 * range query or pull-up use startTime/endTime.
	 */
	private boolean start, end;
	private Handler handler;
	private ListView mlistview;
	/**
	 * Latest totals from a summary reply, kept for the text fields and pie slices.
	 */
	private double onlinePaymentTotal, linePaymentTotal, integralPayment;
	private PieChart mPieChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_manager);
		initview();

		// Built in onCreate, so it runs on the main thread and the pool threads hand results to
		// it. It must exist before doShowOrder below, which posts to it even on its early failure
		// paths. what 1 is a summary reply, 2 a detail reply, 3 a failed request with a toast, 4
		// just ends the spinner.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle data;
				List<Finance> lists;
				int total, page, totalpages, transTotal;
				double totalAmount;
				switch (msg.what) {
				case 1:
					stopPro();
					data = msg.getData();
					lists = (List<Finance>) data.getSerializable("list");
					total = data.getInt("total");
					page = data.getInt("page");
					transTotal = data.getInt("transTotal");
					onlinePaymentTotal = data.getDouble("onlinePaymentTotal");// 在线支付交易总额
					linePaymentTotal = data.getDouble("linePaymentTotal");// 线下支付交易总额
					integralPayment = data.getDouble("integralPayment");
					totalAmount = data.getDouble("totalAmount");
					total_order.setText(transTotal + "");
					text_online_money.setText(getTwo(onlinePaymentTotal));
					text_offline_money.setText(getTwo(linePaymentTotal));
					text_zsb_money.setText(getTwo(integralPayment));
					// Slices are rebuilt on each reply; amounts are cast to int, so 12.99 draws as
					// 12.
					mPieChart.clearChart();
					mPieChart.addPieSlice(new PieModel("", (int) integralPayment, Color.parseColor("#FF6784")));
					mPieChart.addPieSlice(new PieModel("", (int) linePaymentTotal, Color.parseColor("#63BAD6")));
					mPieChart.addPieSlice(new PieModel("", (int) onlinePaymentTotal, Color.parseColor("#89CD6E")));
					mPieChart.startAnimation();
					all_money.setText(getTwo(totalAmount));
					// 每页 10 条
					if (total > 10) {
						// Rounds up, e.g. total 23 gives (23 + 9) / 10 = 3 pages; totals of 10 or
						// less, including 0, count as one page.
						totalpages = (total + 9) / 10;
					} else {
						totalpages = 1;
					}
					// A reply that lands after the user switched to the other tab still updates
					// the header totals, but its rows are not shown.
					if (type == 1)
						loadMylist(page, totalpages, lists);
					break;
				case 2:
					stopPro();
					data = msg.getData();
					List<Report> reports = (List<Report>) data.getSerializable("list");
					int num = data.getInt("total");
					int pages = data.getInt("page");
					if (num > 10) {
						totalpages = (num + 9) / 10;
					} else {
						totalpages = 1;
					}
					// Same guard as case 1, so late detail replies do not overwrite the summary
					// list.
					if (type == 2)
						loadMyReports(pages, totalpages, reports);
					break;
				case 3:
					stopPro();
					// Both failure cases must release the pull gesture, or the list stays in its
					// refreshing state.
					list.onRefreshComplete();
					showToast(FinanceManagerActivity.this, "请求超时，请稍后重试");
					break;
				case 4:
					stopPro();
					list.onRefreshComplete();
					break;
				}
			}
		};
		showPro(this, true);
		// The first load is today's summary, page 1, with ten rows.
		doShowOrder(today, today, 1, 10);
	}

	private void initview() {
		textview_button = (TextView) findViewById(R.id.textview_button);
		textview_button.setText(Html
				.fromHtml("更多交易明细，请到web端（<font color=#ff9000 ><a href='http://web.store.example/'>http://web.store.example/</a></font>）查看"));
		textview_button.setMovementMethod(LinkMovementMethod.getInstance());
		wait_sure_order = (TextView) findViewById(R.id.wait_sure_order);
		wait_sure_order_line = (TextView) findViewById(R.id.wait_sure_order_line);
		succeed_order = (TextView) findViewById(R.id.succeed_order);
		succeed_order_line = (TextView) findViewById(R.id.succeed_order_line);
		wait_sure_order.setOnClickListener(this);
		succeed_order.setOnClickListener(this);
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("财务管理");
		list = (PullToRefreshListView) findViewById(R.id.pull_to_refresh);
		// The inner ListView is what gets the header and item clicks; the wrapper only handles
		// pull gestures.
		mlistview = list.getRefreshableView();
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(this);
		header = LayoutInflater.from(FinanceManagerActivity.this).inflate(R.layout.head_view_finance, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		total_order = (TextView) header.findViewById(R.id.total_order);
		today_time = (TextView) header.findViewById(R.id.today_time);
		text_today = (TextView) header.findViewById(R.id.text_today);
		text_online_money = (TextView) header.findViewById(R.id.text_online_money);
		text_offline_money = (TextView) header.findViewById(R.id.text_offline_money);// 线下支付金额
		text_zsb_money = (TextView) header.findViewById(R.id.text_zsb_money);
		all_money = (TextView) header.findViewById(R.id.all_money);
		header.setLayoutParams(layoutParams);
		mlistview = list.getRefreshableView();
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (stores != null && !stores.isEmpty()) {
					if (type == 1) {
						// The first two positions are skipped as header rows, so a tap at position
						// 2 opens stores.get(0) and position p maps to index p - 2.
						if (position == 0 || position == 1) {
							return;
						}
						Intent intent = new Intent(FinanceManagerActivity.this, TodayReportActivity.class);
						intent.putExtra("day", stores.get(position - 2).getDay());
						startActivity(intent);
					}
				}
			}
		});

		mPieChart = (PieChart) header.findViewById(R.id.piechart);
		// The header is attached here while the summary tab is active; onClick removes and re-adds
		// it on tab switches.
		mlistview.addHeaderView(header);

		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		// Today's date is both the default query range and the label shown in the header.
		today = HttpConnUtil.getToday();
		today_time.setText(today);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wait_sure_order:
			wait_sure_order.setTextColor(getResources().getColor(R.color.orange));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(R.color.orange));
			succeed_order.setTextColor(getResources().getColor(R.color.text_d4));
			succeed_order_line.setBackgroundColor(getResources().getColor(R.color.white));
			// 增加头
			if (type != 1) {
				mlistview.addHeaderView(header);
			}
			type = 1;
			// A cached list is shown again without a request; only an empty cache triggers a fresh
			// fetch for today.
			if (stores == null || stores.isEmpty()) {
				doShowOrder(today, today, 1, 10);
			} else {
				list.setAdapter(financeadapter);
			}
			list.onRefreshComplete();
			list.setMode(PullToRefreshBase.Mode.BOTH);
			// Switching tabs drops any picked range; the field labels go back to their
			// placeholders and both flags are cleared.
			start_time.setText("开始时间");
			end_time.setText("截止时间");
			start = false;
			end = false;
			break;
		case R.id.succeed_order:
			wait_sure_order.setTextColor(getResources().getColor(R.color.text_d4));
			wait_sure_order_line.setBackgroundColor(getResources().getColor(R.color.white));
			succeed_order.setTextColor(getResources().getColor(R.color.orange));
			succeed_order_line.setBackgroundColor(getResources().getColor(R.color.orange));
			// 去掉头
			mlistview.removeHeaderView(header);
			type = 2;
			if (transactions == null || transactions.isEmpty()) {
				doShowDetail(today, today, 1, 10);
			} else {
				list.setAdapter(reportadapter);
			}
			list.onRefreshComplete();
			list.setMode(PullToRefreshBase.Mode.BOTH);
			start_time.setText("开始时间");
			end_time.setText("截止时间");
			start = false;
			end = false;

			break;
		case R.id.start_time:
			startOrEnd = true;
			showDatePicker();
			break;
		case R.id.end_time:
			startOrEnd = false;
			showDatePicker();
			break;
		}
	}

	public void showDatePicker() {
		picker = new DatePicker(this);

		// The picker opens on the current year and month taken from HttpConnUtil.
		picker.setDate(Integer.parseInt(HttpConnUtil.getYear()), Integer.parseInt(HttpConnUtil.getMouth()));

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
				// Both fields are read back as text, so a field not yet picked holds its
				// placeholder; that value is used only after both flags are set.
				endTime = end_time.getText().toString();
				startTime = start_time.getText().toString();
				dialog.dismiss();

				// A query runs only once both ends are picked and only for the active tab. Picking
				// one end alone just updates that field.
				if (start && end && type == 1) {

					text_today.setText("区间汇总");
					today_time.setVisibility(View.GONE);

					if (stores != null && !stores.isEmpty()) {
						// Clearing the old rows before the range query leaves the header totals as
						// the only content until the reply arrives.
						stores.removeAll(stores);
					}
					doShowOrder(startTime, endTime, 1, 10);
					showPro(FinanceManagerActivity.this, true);
				} else if (start && end && type == 2) {

					text_today.setText("区间汇总");
					today_time.setVisibility(View.GONE);
					if (transactions != null && !transactions.isEmpty()) {
						transactions.removeAll(transactions);
					}
					doShowDetail(startTime, endTime, 1, 10);
					showPro(FinanceManagerActivity.this, true);
				}
			}
		});
		dialog = new Dialog(this);
		dialog.setTitle("请选择时间");
		// The dialog is shown first and the picker view set as its content afterwards.
		dialog.show();
		dialog.setContentView(picker);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (type == 1) {
			sendLoadlist(false);
		} else if (type == 2) {
			sendLoadreport(false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (type == 1) {
			sendLoadlist(true);
		} else if (type == 2) {
			sendLoadreport(true);
		}
	}

	public void doShowOrder(final String start_date, final String end_date, final int page, final int rows) {
		// With no logged-in user, message 4 stops the spinner and no request is sent; the same
		// happens if the thread pool is shut down.
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(4);
			showToast(FinanceManagerActivity.this, "您还没有登陆");
		} else {
			if (!ZSBStoreApplication.mThreadPool.isShutdown()) {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {

					@Override
					public void run() {
						Socket socket = null;
						PrintWriter out = null;
						BufferedReader br = null;

						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							// A 20-second read timeout; a timeout is not a SocketException, so it
							// lands in the general catch with the network error toast.
							socket.setSoTimeout(20000);
							out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
									"utf-8")), true);
							br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

							// The key is the user id zero-padded to 16 digits, e.g. id 42 gives
							// 0000000000000042. It is sent as a 16-character prefix, followed by
							// the encrypted request on the same line.
							String key = String.format("%016d", Integer.valueOf(ZSBStoreApplication.USER.getId()));
							JSONObject obj = new JSONObject();
							obj.put("user_type", "queryTransactionSummary");
							obj.put("user_id", ZSBStoreApplication.USER.getUid());
							obj.put("page", page);
							obj.put("rows", rows);
							obj.put("start_date", start_date);
							obj.put("end_date", end_date);
							String data = AESUtil.encrypt(obj.toString(), key);
							out.println(key + data);
							String line;
							String rev = "";
							// Reads until the server closes the stream, so the whole reply is
							// taken as one string with line breaks dropped.
							while ((line = br.readLine()) != null) {
								rev += line;
							}
							data = AESUtil.decrypt(rev, key);
							JSONObject obj1 = new JSONObject(data);
							int total = obj1.getInt("total");
							// This page comes from the reply and shadows the request's page; the
							// handler merges rows by the server's number.
							int page = obj1.getInt("page");
							int transTotal = obj1.getInt("transTotal");
							double onlinePaymentTotal = obj1.getDouble("onlinePaymentTotal");// 在线支付交易总额
							double linePaymentTotal = obj1.getDouble("linePaymentTotal");// 线下支付交易总额
							double totalAmount = obj1.getDouble("totalAmount");
							double integralPayment = obj1.getDouble("integralPayment");
							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							// The rows field is read as a string and reparsed with Gson, so each
							// element maps straight onto a Finance object.
							JsonArray Jarray = parser.parse(obj1.getString("rows")).getAsJsonArray();
							List<Finance> packets = new ArrayList<Finance>();
							for (JsonElement obj2 : Jarray) {
								Finance finance = gson.fromJson(obj2, Finance.class);
								packets.add(finance);
							}

							Message msg = Message.obtain();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putSerializable("list", (Serializable) packets);
							bundle.putInt("total", total);
							bundle.putInt("page", page);
							bundle.putInt("transTotal", transTotal);
							bundle.putDouble("onlinePaymentTotal", onlinePaymentTotal);
							bundle.putDouble("linePaymentTotal", linePaymentTotal);
							bundle.putDouble("totalAmount", totalAmount);
							bundle.putDouble("integralPayment", integralPayment);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (SocketException e) {
							showToast(FinanceManagerActivity.this, "请求异常");
							// Every failure posts message 3, so the spinner and refresh state are
							// always released.
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(FinanceManagerActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							// Each resource is closed in its own try, so a failure closing one
							// does not skip the others.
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
			} else {
				handler.sendEmptyMessage(4);
			}

		}
	}

	/**
	 * Same socket exchange as doShowOrder, but it asks for the transaction list and replies with
	 * message 2, carrying only rows, total and page.
	 */
	public void doShowDetail(final String start_date, final String end_date, final int page, final int rows) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(4);
			showToast(this, "您还没有登陆");
		} else {
			if (!ZSBStoreApplication.mThreadPool.isShutdown()) {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {

					@Override
					public void run() {
						Socket socket = null;
						PrintWriter out = null;
						BufferedReader br = null;

						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							socket.setSoTimeout(20000);
							out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
									"utf-8")), true);
							br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

							String key = String.format("%016d", Integer.valueOf(ZSBStoreApplication.USER.getId()));
							JSONObject obj = new JSONObject();
							obj.put("user_type", "queryTransactionList");
							obj.put("user_id", ZSBStoreApplication.USER.getUid());
							obj.put("page", page);
							obj.put("rows", rows);
							obj.put("start_date", start_date);
							obj.put("end_date", end_date);
							String data = AESUtil.encrypt(obj.toString(), key);
							out.println(key + data);
							String line;
							String rev = "";
							while ((line = br.readLine()) != null) {
								rev += line;
							}
							data = AESUtil.decrypt(rev, key);
							JSONObject obj1 = new JSONObject(data);
							int total = obj1.getInt("total");
							// As in doShowOrder, the server's page number is the one passed on to
							// loadMyReports.
							int page = obj1.getInt("page");

							Gson gson = new Gson();
							JsonParser parser = new JsonParser();
							JsonArray Jarray = parser.parse(obj1.getString("rows")).getAsJsonArray();
							List<Report> packets = new ArrayList<Report>();
							for (JsonElement obj2 : Jarray) {
								Report report = gson.fromJson(obj2, Report.class);
								packets.add(report);
							}
							Message msg = Message.obtain();
							msg.what = 2;
							Bundle bundle = new Bundle();
							bundle.putSerializable("list", (Serializable) packets);
							bundle.putInt("total", total);
							bundle.putInt("page", page);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (SocketException e) {
							showToast(FinanceManagerActivity.this, "请求异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(FinanceManagerActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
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
			} else {
				handler.sendEmptyMessage(4);
			}

		}
	}

	/**
	 * Merges a page of summary rows into stores. A page not above indexPage, such as a refresh or
	 * a new range, replaces the list. A higher page is appended, e.g. page 2 after indexPage 1.
	 */
	public void loadMylist(int page, int page_total, List<Finance> stores) {
		list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			list.setMode(PullToRefreshBase.Mode.BOTH);
			if (page <= indexPage || this.stores == null) {
				this.stores = stores;
			} else {
				this.stores.addAll(stores);
			}
			indexPage = page;
			if (financeadapter == null) {
				// The first adapter gets the incoming list; later pages go through setStores with
				// the merged list.
				financeadapter = new FinanceAdapter(this, stores);
				mlistview.setAdapter(financeadapter);
			} else {
				financeadapter.setStores(this.stores);
			}
			// Pull-up stays enabled only while more pages remain; on the last page only pull-down
			// is allowed.
			if (page != page_total && !stores.isEmpty())
				list.setMode(PullToRefreshBase.Mode.BOTH);
			else
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// Scrolls to where the new rows begin, e.g. 10 old rows plus 10 new selects position
			// 10. After a replace it selects 0.
			mlistview.setSelection(this.stores.size() - stores.size());
		} else if (this.stores == null || this.stores.isEmpty()) {
			financeadapter = new FinanceAdapter(this, null);
			mlistview.setAdapter(financeadapter);
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	public void sendLoadlist(boolean isLoad) {
		// Offline, the cached rows are dropped and the list is emptied, with no request sent.
		if (!NetworkUtil.CheckNet(this)) {
			list.onRefreshComplete();
			stores = null;
			if (financeadapter == null) {
				financeadapter = new FinanceAdapter(this, null);
				mlistview.setAdapter(financeadapter);
			} else {
				financeadapter.setStores(stores);
			}
		} else {
			if (isLoad) {
				if (start && end) {
					// The next page number is derived from indexPage, so it follows the last page
					// merged from a reply.
					doShowOrder(startTime, endTime, indexPage + 1, 10);
				} else {
					doShowOrder(today, today, indexPage + 1, 10);
				}
			} else {
				// A pull-down always returns to today's first page and resets the header label
				// from range to today.
				doShowOrder(today, today, 1, 10);

				start_time.setText("开始时间");
				end_time.setText("截止时间");

				text_today.setText("今日汇总");
				today_time.setVisibility(View.VISIBLE);
				start = false;
				end = false;
			}
		}
	}

	/**
	 * Same merge and paging rules as loadMylist, applied to transactions and reportPage.
	 */
	public void loadMyReports(int page, int page_total, List<Report> stores) {
		list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			list.setMode(PullToRefreshBase.Mode.BOTH);
			if (page <= reportPage || transactions == null) {
				transactions = stores;
			} else {
				transactions.addAll(stores);
			}
			reportPage = page;
			if (reportadapter == null) {
				reportadapter = new ReportAdapter(this, stores);
				mlistview.setAdapter(reportadapter);
			} else {
				reportadapter.setStores(transactions);
			}
			if (page != page_total && !stores.isEmpty())
				list.setMode(PullToRefreshBase.Mode.BOTH);
			else
				list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mlistview.setSelection(transactions.size() - stores.size());
		} else if (reportadapter == null) {
			reportadapter = new ReportAdapter(this, null);
			mlistview.setAdapter(reportadapter);
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	public void sendLoadreport(boolean isLoad) {
		// Offline handling mirrors sendLoadlist: transactions are cleared and the adapter emptied.
		if (!NetworkUtil.CheckNet(this)) {
			list.onRefreshComplete();
			transactions = null;
			if (reportadapter == null) {
				reportadapter = new ReportAdapter(this, null);
				mlistview.setAdapter(reportadapter);
			} else {
				reportadapter.setStores(null);
			}
		} else {
			if (isLoad) {
				if (start && end) {
					doShowDetail(startTime, endTime, reportPage + 1, 10);
				} else {
					doShowDetail(today, today, reportPage + 1, 10);
				}
			} else {
				// Pull-down on the detail tab also returns to today's first page and clears the
				// picked range.
				doShowDetail(today, today, 1, 10);
				start_time.setText("开始时间");
				end_time.setText("截止时间");
				start = false;
				end = false;
				text_today.setText("今日汇总");
				today_time.setVisibility(View.VISIBLE);
			}
		}
	}
}
