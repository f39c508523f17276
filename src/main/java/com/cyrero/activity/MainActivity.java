/*
 * Runs the merchant home screen. It shows today's order count, fee and discount, and polls a
 * socket server for unconfirmed offline orders. Each new order opens a confirm-or-revoke dialog
 * with a sound and a three-minute countdown, and pull-to-refresh dialogs list pending, confirmed
 * and online orders. Each order and statistics call runs on the application thread pool, opens one
 * socket, sends a 16-digit key followed by AES-encrypted JSON, and posts the decrypted reply to a
 * single Handler as a numbered message. On the main thread, that handler routes replies by message
 * number and by a type code to the list and dialog code. Polling is a self-reposting Runnable that
 * stops while an order dialog is open or when the distance to the store exceeds 5000, and restarts
 * when those dialogs close.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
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
import com.cyrero.adapter.OnlinePayAdapter;
import com.cyrero.entity.Order;
import com.cyrero.utils.AESUtil;
import com.cyrero.utils.HttpConnUtil;
import com.cyrero.utils.NetworkUtil;
import com.cyrero.utils.XMLRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseActivity implements OnClickListener, OnTouchListener,
		OnGestureListener {
	/**
	 * Weekday text built by StringData; it holds the raw Calendar number only until the mapping
	 * replaces it.
	 */
	private String weekDay;
	private TextView store_name;
	private RelativeLayout today_all_order, today_all_money;
	private TextView textview_state, main_time;
	private TextView textview_mine, textview_more, textview_title,
			hand_up_order, payed_order;

	// 今日订单信息
	private TextView textview_order_number, textview_order_money,
			textview_privilege_number;
	private TextView text_version_update;
	/**
	 * Main-thread dispatcher for every background reply and for the polling tick; the numbered
	 * cases in onCreate define the message protocol.
	 */
	private Handler handler;
	/**
	 * Polling tick created in onCreate; it reposts itself each second and requests the newest
	 * unconfirmed offline order every 20 ticks.
	 */
	private Runnable runnable;
	/**
	 * Page number sent with each poll; nothing in this class changes it from 1, and the poll asks
	 * for one row.
	 */
	private int pages = 1;
	// 控制计时时间
	private int seconds = 0;
	/**
	 * Total count from the last type 1 poll reply.
	 */
	private int total = 0;
	/**
	 * Selected tab of the today-order dialog, 1 for pending and 2 for confirmed; the handler
	 * ignores type 2 and type 3 replies whose tab is no longer selected.
	 */
	private int left = 1;
	/**
	 * Tab code read by the search box and pull-to-refresh listeners of the today-order dialog; it
	 * is set together with left.
	 */
	private int type = 1;
	/**
	 * Set to 1 when a revocation is sent, from the cancel dialog or from the countdown expiry, and
	 * set to 2 after a successful reply in message 5.
	 */
	private int cancle;
	/**
	 * Which list opened the order detail: 1 for the pending-order dialog, 2 for the pending tab of
	 * the today-order dialog; after a confirm or revoke reply only that list is reloaded.
	 */
	private int state;
	/**
	 * Sound id returned by SoundPool.load, played when a poll finds a new order.
	 */
	private int music;
	// 音乐播放
	private SoundPool sp;
	// 标识线上线下支付
	private String KTransactionType_online = "1";
	private String KTransactionType_offline = "2";
	// 标识线上线下的状态
	private String KTransactionStatus_noConfirm = "11";
	private String KTransactionStatus_confirmSuccess = "00";
	/**
	 * Status sent with revokeOrder requests; after a successful reply, message 5 marks the shown
	 * order with status 00.
	 */
	private String KTransactionStatus_cancle = "01";
	/**
	 * Header view added to the pending-order list, which is why its item positions are offset by
	 * two.
	 */
	private View header;
	/**
	 * Pull-to-refresh list in the online dialog; it is assigned in showOnlineDialog, and
	 * loadOnlineOrder and sendLoadOnLineOrder use it.
	 */
	private PullToRefreshListView onLine_list;
	// 数据适配器
	private OnlinePayAdapter onLineadapter;
	/**
	 * One adapter per list; the load methods set a new instance on every page instead of updating
	 * the existing one.
	 */
	private HandUpOrderAdapter handUpadapter;
	private HandUpOrderAdapter waitAdapter;
	private HandUpOrderAdapter succeedAdapter;
	// 数据集合
	private List<Order> list_packet;
	/**
	 * Accumulated rows for each list; a page whose number is above the last loaded page is
	 * appended, and any other page replaces the list.
	 */
	private List<Order> handUp_listorder;
	private List<Order> wait_listorder;
	private List<Order> succeed_listorder;
	private List<Order> online_listOrder;
	/**
	 * Last page loaded for each list; the next pull-up requests this value plus one.
	 */
	private int handupindexPage;
	private int waitindexpage;
	private int onlineindexPage;
	private int succeedindexPage;
	/**
	 * Pull-to-refresh containers of the pending-order dialog and of the today-order dialog; both
	 * tabs of the latter share wait_list.
	 */
	private PullToRefreshListView handup_list, wait_list;
	// dialog
	private Dialog main_order_dialog;
	/**
	 * Dialogs are created once in initview, and their content is set again each time they are
	 * shown.
	 */
	private Dialog handup_dialog;
	private Dialog today_order_dialog;
	private Dialog cancle_order_dialog;
	private Dialog online_dialog;
	// 主页订单图片
	private ImageView launch_img;
	/**
	 * Public and static, so the latest fix outlives this instance.
	 */
	public static BDLocation location;
	/**
	 * Created in setLocation and stopped in onDestroy.
	 */
	private LocationClient mLocationClient = null;
	// 手势
	private GestureDetector detector;
	// listview控件
	private ListView handup_listview;
	private ListView wait_listview;
	private ListView online_listview;
	/**
	 * Three-minute countdown of the order dialog; it is assigned in showMainDialog just before
	 * that dialog is shown, and the dismiss listener cancels it.
	 */
	private CountDownTimer countTime;
	/**
	 * Confirm button of the order dialog; a click disables it, and message 6 enables it again.
	 */
	private RelativeLayout sure_getmoney;
	/**
	 * Order currently shown in the order dialog; cancel, timeout and the reopen button all act on
	 * it.
	 */
	private Order order_cancle;
	// 经度
	private Double geoLng;
	// 纬度
	private Double geoLat;
	// 版本更新和新订单提示
	private ImageView order_red_point;
	/**
	 * Message and download link read from the update XML by doLoadVersion.
	 */
	private String UPDATE_VERSION_MSG;
	private String UPDATE_VERSION_URL;
	// 加载数值格式
	private DecimalFormat df;
	/**
	 * Distance between the last location fix and the store coordinates; it stays 0.0 when the
	 * store has no coordinates, which leaves polling enabled.
	 */
	private Double distanse = 0.0;
	/**
	 * Today's date as yyyy-MM-dd, fixed when initview runs; all order queries use it as their date
	 * bound.
	 */
	private String today;
	// 界面。布局
	private LinearLayout layout;
	/**
	 * Search box of the online dialog; sendLoadOnLineOrder and message 8 clear it.
	 */
	private EditText searchs;

	// 是否为第一次打开
	private boolean user_first;

	/**
	 * Startup order matters: initview must run before the requests below because it sets today and
	 * the dialogs, and the handler must exist before setLocation and doMainDetail start work that
	 * posts to it. The FIRST flag is read before it is written as false, so only the very first
	 * launch sees true.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		// Adds this activity to the application-wide list; onDestroy removes an entry from it.
		ZSBStoreApplication.mactivity.add(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Reads the first-launch flag, then immediately stores false, so later launches and later
		// onResume checks see false.
		user_first = ((ZSBStoreApplication) getApplication())
				.getSharedPreferences().getBoolean("FIRST", true);
		((ZSBStoreApplication) getApplication()).getSharedPreferences()
				.edit().putBoolean("FIRST", false).apply();
		initview();
		// Formats money with two decimals, so 12.5 becomes 12.50.
		df = new DecimalFormat("######0.00");
		// 定时器
		runnable = new Runnable() {
			@Override
			public void run() {
				// Counts ticks since polling started; 20 ticks are about 20 seconds.
				seconds++;
				// Removing pending copies before reposting leaves only one scheduled tick, even
				// when onResume or the dismiss listeners call post(runnable) again.
				handler.removeCallbacks(this);
				handler.postDelayed(this, 1000);
				// Every 20th tick sends message 2, which sends the poll request.
				if (seconds % 20 == 0) {
					handler.sendEmptyMessage(2);
				}
			}
		};
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Replies that arrive after finish() are dropped, so no dialog is touched on a
				// closing activity.
				if (isFinishing()) {
					return;
				}
				// Every message hides the progress indicator, which is how failures reported as
				// message 3 end the spinner.
				stopPro();
				switch (msg.what) {
				// Message 1 carries an order page, and type selects the list: 1 poll, 2 pending
				// tab, 3 confirmed tab, 4 pending-order dialog, 5 online dialog. A reply with
				// total 0 carries only type, so page reads as 0 and list as null, and the load
				// methods take their empty path.
				case 1:
					stopPro();
					Bundle bundle = msg.getData();
					// This local type shadows the tab field of the same name.
					int type = bundle.getInt("type");
					if (type == 1) {
						total = bundle.getInt("total");
						int page = bundle.getInt("page");
						list_packet = (List<Order>) bundle
								.getSerializable("list");
						// Only the first order of the poll reply is shown, and the order sound is
						// played with it.
						if (list_packet != null && !list_packet.isEmpty()) {
							showMainDialog(list_packet.get(0));
							sp.play(music, 1.0f, 1.0f, 0, 0, 1.0f);
						}
					}
					// Pending-tab pages apply only while that tab is selected. total_page rounds
					// up for 10 rows per page: total 23 gives 32 / 10 = 3 pages.
					if (type == 2 && left == 1) {
						int total = bundle.getInt("total");
						int page = bundle.getInt("page");
						int total_page = (total + 9) / 10;
						List<Order> wait_orders = (List<Order>) bundle
								.getSerializable("list");
						loadWaitOrder(page, total_page, wait_orders);
					}
					// Confirmed-tab pages apply only while left is 2.
					if (type == 3 && left == 2) {
						int total = bundle.getInt("total");
						int page = bundle.getInt("page");
						int total_page = (total + 9) / 10;
						List<Order> succeed_orders = (List<Order>) bundle
								.getSerializable("list");
						loadSucceedOrder(page, total_page, succeed_orders);
					}
					if (type == 4) {
						List<Order> handUp_list = (List<Order>) bundle
								.getSerializable("list");
						int handupPage = bundle.getInt("page");
						int handupTotal = bundle.getInt("total");
						int total_page = (handupTotal + 9) / 10;
						loadHandupOrder(handupPage, total_page, handUp_list);
					}
					if (type == 5) {
						List<Order> online_list = (List<Order>) bundle
								.getSerializable("list");
						int onlinePage = bundle.getInt("page");
						int onlineTotal = bundle.getInt("total");
						int total_page = (onlineTotal + 9) / 10;
						loadOnlineOrder(onlinePage, total_page, online_list);
					}
					break;
				// Poll request for today's newest unconfirmed offline order: one row, type 1.
				case 2:
					doShowOrder("queryTransactionOrder",
							0, today + " 00:00:00",
							today + " 23:59:59", 0, 0, "", "",
							KTransactionType_offline,
							KTransactionStatus_noConfirm, pages, 1, 1);
					break;
				// Error or not-logged-in signal; the stopPro call above has already hidden the
				// progress indicator.
				case 3:
					stopPro();
					break;
				// Message 5 means a confirm or revoke succeeded. The shown order is marked 00,
				// which is not the no-confirm code, so showMainDialog will not reopen it.
				case 5:
					order_cancle.setTransaction_status("00");
					main_order_dialog.dismiss();
					if (cancle_order_dialog.isShowing()) {
						cancle_order_dialog.dismiss();
					}
					Bundle bundle2 = msg.getData();
					String message = bundle2.getString("message");
					// A revoke started from the pending-order dialog reloads that list; if the
					// handled order was its only row, the adapter is emptied at once.
					if (cancle == 1 && state == 1) {
						sendLoadhandupOrder(false);
						if (handUp_listorder.size() == 1) {
							handUpadapter.setStores(null);
						}
					}
					showToast(MainActivity.this, message);
					// Today's count and fee change after a confirm or revoke, so the statistics
					// are requested again.
					doMainDetail(today);
					// The list that opened the detail is reloaded from page 1; if it held only the
					// handled order, the today dialog is closed and that adapter is emptied.
					if (state == 1) {
						sendLoadhandupOrder(false);
						if (handUp_listorder.size() == 1) {
							if (today_order_dialog.isShowing()) {
								today_order_dialog.dismiss();
							}
							handUpadapter.setStores(null);
						}
					}
					if (state == 2) {
						sendLoadWaitOrder(false);
						if (wait_listorder.size() == 1) {
							if (today_order_dialog.isShowing()) {
								today_order_dialog.dismiss();
							}
							waitAdapter.setStores(null);
						}
					}
					// Marks the revoke as finished, so later replies skip the revoke-only branch.
					cancle = 2;
					break;
				// Message 6 means the server refused: the order dialog closes, the confirm button
				// is enabled again and the list that opened the detail is reloaded.
				case 6:
					Bundle ssbundle = msg.getData();
					String message2 = ssbundle.getString("message");
					showToast(MainActivity.this, message2);
					main_order_dialog.dismiss();
					sure_getmoney.setClickable(true);
					if (state == 1) {
						sendLoadhandupOrder(false);
						if (handUp_listorder.size() == 1) {
							if (today_order_dialog.isShowing()) {
								today_order_dialog.dismiss();
							}
							handUpadapter.setStores(null);
						}
					}
					if (state == 2) {
						sendLoadWaitOrder(false);
						if (wait_listorder.size() == 1) {
							if (today_order_dialog.isShowing()) {
								today_order_dialog.dismiss();
							}
							waitAdapter.setStores(null);
						}
					}
					break;
				// Message 7 carries the statistics. The rate is shown times ten with one decimal,
				// so 0.85 becomes 8.5 followed by the discount suffix, and it is stored in
				// ZSB_discount for the service-fee text of the order dialog.
				case 7:
					Bundle bundle1 = msg.getData();
					int count = bundle1.getInt("count");
					int result = bundle1.getInt("result");
					String marketFee = df.format(bundle1.getDouble("marketFee"));
					double marketRate = bundle1.getDouble("marketRate");
					if (result == 1) {
						textview_order_number.setText(count + "");
						textview_order_money.setText(marketFee);
						textview_privilege_number.setText(String.format("%.1f", marketRate * 10)
								+ "折");
						ZSBStoreApplication.ZSB_discount = marketRate;
					} else {
						// Any result other than 1 shows a failure toast and zeroed figures.
						showToast(MainActivity.this, "获取失败");
						textview_order_number.setText("0");
						textview_order_money.setText("0.0");
						textview_privilege_number.setText("0%");
					}
					break;
				// Message 8 shows the server message and reloads the online list from page 1 with
				// the search box cleared; the handler reaches OnlinePayAdapter through its
				// constructor.
				case 8:
					Bundle bundle3 = msg.getData();
					String message3 = bundle3.getString("message");
					showToast(MainActivity.this, message3);
					sendLoadOnLineOrder(false);
					searchs.setText("");
					break;
				// Message 9 means a type 1 poll found no orders; the state flag in the reply shows
				// or hides the red dot.
				case 9:
					Bundle bundle4 = msg.getData();
					boolean state = bundle4.getBoolean("state");
					if (state) {
						order_red_point.setVisibility(View.VISIBLE);
					} else {
						order_red_point.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		// Location updates begin here; the distance they compute is read by the delayed check in
		// onResume and by the launch image click.
		setLocation();
		doMainDetail(today);
		// Passing false means no toast when the installed version is already current.
		doLoadVersion(false);
	}

	/**
	 * Pending ticks and replies are cleared so that no queued Runnable or message runs after
	 * destruction; the first entry of the application activity list is removed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZSBStoreApplication.mactivity.remove(0);
		handler.removeCallbacksAndMessages(null);
		mLocationClient.stop();
	}

	/**
	 * Refreshes the statistics, then decides on polling after 5 seconds. On first launch it shows
	 * the launch image and keeps polling stopped until the image is tapped. Otherwise polling
	 * stops with a toast when distanse exceeds 5000 and starts when it does not. Re-reading FIRST
	 * at the end picks up the false stored in onCreate, so later resumes take the second branch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		doMainDetail(today);
		handler.postDelayed(new Runnable() {
			public void run() {
				if (user_first) {
					launch_img.setVisibility(View.VISIBLE);
					handler.removeCallbacks(runnable);
				} else {
					launch_img.setVisibility(View.GONE);
					if (distanse > 5000.0) {
						handler.removeCallbacks(runnable);
						showToast(MainActivity.this,
								"不在服务范围以内，请移至五公里以内");
					} else {
						handler.post(runnable);
					}
				}
				Log.e("obj", "distanse=" + String.valueOf(distanse));
				user_first = ((ZSBStoreApplication) getApplication())
						.getSharedPreferences().getBoolean("FIRST", true);
			}
		}, 5000);
	}

	/**
	 * Builds the dialogs, binds views and listeners, computes today and the header date, and loads
	 * the order sound. The dismiss listeners restart polling whenever the order dialog or the
	 * today dialog closes; the order dialog's listener also cancels its countdown.
	 */
	private void initview() {
		today_order_dialog = new Dialog(this, R.style.MyDialogStyle);
		online_dialog = new Dialog(this, R.style.MyDialogStyle);
		handup_dialog = new Dialog(this, R.style.MyDialogStyle);
		main_order_dialog = new Dialog(this, R.style.MyDialogStyle);
		cancle_order_dialog = new Dialog(this, R.style.MyDialogStyle);
		store_name = (TextView) findViewById(R.id.store_name);
		store_name.setText(ZSBStoreApplication.USER.getSupplier_name());
		textview_mine = (TextView) findViewById(R.id.include_action_left);
		textview_more = (TextView) findViewById(R.id.include_action_right);
		textview_more.setText("更多");
		textview_mine.setText("我的");
		textview_mine.setOnClickListener(this);
		textview_more.setOnClickListener(this);
		textview_title = (TextView) findViewById(R.id.include_action_title);
		textview_title.setText("增收宝商户版");
		hand_up_order = (TextView) findViewById(R.id.hand_up_order);
		hand_up_order.setOnClickListener(this);
		today_all_order = (RelativeLayout) findViewById(R.id.today_all_order);
		today_all_order.setOnClickListener(this);
		today_all_money = (RelativeLayout) findViewById(R.id.today_all_money);
		today_all_money.setOnClickListener(this);
		payed_order = (TextView) findViewById(R.id.payed_order);
		payed_order.setOnClickListener(this);
		detector = new GestureDetector(this, this);
		main_order_dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// countTime is always set here, because the only place that shows this dialog
				// assigns countTime first.
				countTime.cancel();
				handler.post(runnable);
			}
		});
		today_order_dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				handler.post(runnable);
			}
		});
		// 当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		// Date only, with no time; callers append 00:00:00 or 23:59:59 when they need a full-day
		// range.
		today = formatter.format(curDate);
		textview_order_number = (TextView) findViewById(R.id.textview_order_number);
		textview_order_money = (TextView) findViewById(R.id.textview_order_money);
		textview_privilege_number = (TextView) findViewById(R.id.textview_privilege_number);
		textview_state = (TextView) findViewById(R.id.textview_state);
		textview_state
				.setText(Html
						.fromHtml("   当付款人用<font color=#ff9000 >增收宝POS机</font>买单，系统会自动返现至其增收宝账户，无需在APP上提交订单"));
		text_version_update = (TextView) findViewById(R.id.text_version_update);
		text_version_update.setOnClickListener(this);
		// 时间设置，
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		Date date = new Date(System.currentTimeMillis());
		String time = format.format(date);
		main_time = (TextView) findViewById(R.id.main_time);
		// The header shows month and day, followed by the weekday from StringData.
		main_time.setText(time + StringData());
		store_name = (TextView) findViewById(R.id.store_name);
		// Allows up to 10 simultaneous streams on the system stream; the order sound is loaded
		// once here.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		music = sp.load(this, R.raw.order_sound, 1);
		launch_img = (ImageView) findViewById(R.id.launch_img);
		order_red_point = (ImageView) findViewById(R.id.order_red_point);
		// Tapping the launch image hides it and applies the same distance rule as onResume.
		launch_img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				launch_img.setVisibility(View.GONE);
				if (distanse > 5000.0) {
					handler.removeCallbacks(runnable);
				} else {
					handler.post(runnable);
				}
			}
		});
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese weekday
	 * character, read on a UTC+8 clock. For example, 2 gives Monday's character, and the result is
	 * a space, the word for week, then that character.
	 */
	public String StringData() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		weekDay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(weekDay)) {
			weekDay = "天";
		} else if ("2".equals(weekDay)) {
			weekDay = "一";
		} else if ("3".equals(weekDay)) {
			weekDay = "二";
		} else if ("4".equals(weekDay)) {
			weekDay = "三";
		} else if ("5".equals(weekDay)) {
			weekDay = "四";
		} else if ("6".equals(weekDay)) {
			weekDay = "五";
		} else if ("7".equals(weekDay)) {
			weekDay = "六";
		}
		return " 星期" + weekDay;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * The settings item is consumed without any action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Routes taps: the statistics tiles and the action-bar texts open other activities, while the
	 * two order buttons send a page-1 request and then open their dialog.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.today_all_order:
			intent = new Intent(this, OrderManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.today_all_money:
			intent = new Intent(this, FinanceManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.text_version_update:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "APP小技巧");
			intent.putExtra("url", "http://www.store-help.example/android/Use/index.html");
			startActivity(intent);
			break;
		case R.id.hand_up_order:
			// The pending-order request is sent before showDialog. Its reply is handled on the
			// main thread after this click returns, by which time handup_list exists.
			doShowOrder("queryTransactionOrder",
					0, today + " 00:00:00", today
					+ " 23:59:59", 0, 0, "", "",
					KTransactionType_offline,
					KTransactionStatus_noConfirm, 1, 10, 4);
			showDialog();
			break;
		case R.id.payed_order:
			// Online orders use today as the start date, an empty end date and type 5.
			doShowOrder("queryTransactionOrder",
					0, today,
					"", 0, 0, "", "", KTransactionType_online,
					KTransactionStatus_noConfirm, 1, 10, 5);
			showOnlineDialog();
			break;
		case R.id.include_action_right:
			intent = new Intent(this, HomeMoreActivity.class);
			startActivity(intent);
			break;
		case R.id.include_action_left:
			intent = new Intent(this, MineActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 定位初始化
	private void setLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		// Options must be set before start() is called below.
		initLocation();
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// Stored statically as well as used here for the distance to the store.
				location = bdLocation;
				geoLat = bdLocation.getLatitude();
				geoLng = bdLocation.getLongitude();
				Log.e("obj", "geoLat=" + String.valueOf(geoLat) + "geoLng="
						+ String.valueOf(geoLng));
				// Both store coordinates must be present. Ypoint is passed as latitude and Xpoint
				// as longitude, alongside the latitude and longitude of the fix.
				if (ZSBStoreApplication.USER.getYpoint() != null
						&& ZSBStoreApplication.USER.getXpoint() != null) {
					distanse = HttpConnUtil.DistanceOfTwoPoints(geoLat, geoLng,
							Double.parseDouble(ZSBStoreApplication.USER
									.getYpoint()), Double
									.parseDouble(ZSBStoreApplication.USER
											.getXpoint()));
				}
			}
		});
		mLocationClient.start();
	}

	/**
	 * Shows the update dialog; confirming dismisses it and hands the download link to whatever
	 * activity handles ACTION_VIEW for that URI.
	 */
	private void showUpDateVerson(String update_version_msg,
			final String uopdate_version_url) {
		dialogShow(R.layout.dialog_white, "更新提示:",
				update_version_msg == null ? "" : update_version_msg, true,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						if (uopdate_version_url != null) {
							Uri uri = Uri.parse(uopdate_version_url);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				}, null);
	}

	/**
	 * Fetches the update XML through the shared Volley queue and parses it in the response
	 * callback.
	 */
	public void doLoadVersion(final boolean isToast) {
		XMLRequest initRequest = new XMLRequest(
				"http://updates.example/App%2Fupdate_android_test.xml",
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						try {
							String versionName = null;
							int versionCode = 0;
							// The walk starts at the parser's current event and depth, and ends at
							// the first end tag at or above that depth or at the end of the
							// document.
							int eventType = response.getEventType();
							int depth = response.getDepth();
							while (true) {
								if (eventType == XmlPullParser.END_TAG
										&& response.getDepth() <= depth) {
									break;
								}
								if (eventType == XmlPullParser.END_DOCUMENT) {
									break;
								}
								switch (eventType) {
								case XmlPullParser.START_TAG:
									String nodeName = response.getName();
									// versionMessage_Store concatenates versionName, so it relies
									// on versionName_Store appearing earlier in the feed.
									if ("versionCode_Store".equals(nodeName)) {
										versionCode = Integer.valueOf(response
												.nextText());
									} else if ("versionName_Store".equals(nodeName)) {
										versionName = response.nextText();
									} else if ("versionUrl_Store".equals(nodeName)) {
										UPDATE_VERSION_URL = response.nextText();
									} else if ("versionMessage_Store".equals(nodeName)) {
										UPDATE_VERSION_MSG = "增收宝商户版"
												.concat(versionName)
												.concat("\r")
												.concat(response.nextText());
									}
									break;
								}
								eventType = response.next();
							}

							// The dialog appears only when a positive local version is below the
							// remote versionCode and a link was given. Local 5 with remote 6
							// prompts; local 6 with remote 6 does not.
							if (ZSBStoreApplication.localVersion > 0
									&& ZSBStoreApplication.localVersion < versionCode
									&& !UPDATE_VERSION_URL.equals("")) {
								showUpDateVerson(UPDATE_VERSION_MSG,
										UPDATE_VERSION_URL);
							} else {
								if (isToast) {
									showToast(MainActivity.this, "已经是最新版本!");
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
					}
				}, new MyErrorListener());
		ZSBStoreApplication.REQUEST_QUEUE.add(initRequest);
	}

	// 弹出框
	public void showCancleDialog() {
		// Content and listeners are rebuilt each time the dialog is shown. Tapping a preset reason
		// copies its text into the input and gives it the darker colour, while the other two get
		// the lighter one.
		if (!cancle_order_dialog.isShowing()) {
			cancle_order_dialog.setContentView(R.layout.cancle_reason_dialog);
			cancle_order_dialog.setCanceledOnTouchOutside(true);
			final TextView reason_one = (TextView) cancle_order_dialog
					.findViewById(R.id.reason_one);
			final TextView reason_two = (TextView) cancle_order_dialog
					.findViewById(R.id.reason_two);
			final TextView reason_three = (TextView) cancle_order_dialog
					.findViewById(R.id.reason_three);
			Button commit = (Button) cancle_order_dialog
					.findViewById(R.id.commit);
			final EditText share_input = (EditText) cancle_order_dialog
					.findViewById(R.id.share_input);
			ImageView image_back = (ImageView) cancle_order_dialog
					.findViewById(R.id.img_back_left);
			reason_one.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					share_input.setText(reason_one.getText().toString());
					reason_one.setTextColor(Color.parseColor("#545454"));
					reason_two.setTextColor(Color.parseColor("#696969"));
					reason_three.setTextColor(Color.parseColor("#696969"));
				}
			});
			reason_three.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_input.setText(reason_three.getText().toString());
					reason_one.setTextColor(Color.parseColor("#696969"));
					reason_two.setTextColor(Color.parseColor("#696969"));
					reason_three.setTextColor(Color.parseColor("#545454"));
				}
			});
			reason_two.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					share_input.setText(reason_two.getText().toString());
					reason_one.setTextColor(Color.parseColor("#696969"));
					reason_two.setTextColor(Color.parseColor("#545454"));
					reason_three.setTextColor(Color.parseColor("#696969"));
				}
			});
			// Submitting sends revokeOrder for order_cancle with whatever the input holds, preset
			// or typed; cancle = 1 lets message 5 reload the pending list.
			commit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cancle = 1;
					String reason = share_input.getText().toString();
					doSureOrder(
							"revokeOrder",
							order_cancle.getUser_id(), order_cancle.getOrder_id(),
							KTransactionStatus_cancle, true, reason);
				}
			});
			image_back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cancle_order_dialog.dismiss();
				}
			});
			cancle_order_dialog.show();
		}
	}

	// 弹出框
	public void showDialog() {
		// Pending-order dialog: pulling down reloads page 1, and pulling up asks for the page
		// after handupindexPage.
		if (!handup_dialog.isShowing()) {
			handup_dialog.setContentView(R.layout.handup_order_dialog);
			handup_dialog.setCanceledOnTouchOutside(true);
			TextView pack_up = (TextView) handup_dialog
					.findViewById(R.id.pack_up);
			// 刷新
			handup_list = (PullToRefreshListView) handup_dialog
					.findViewById(R.id.pull_to_refresh);
			handup_listview = handup_list.getRefreshableView();
			// The empty view replaces the list when the adapter has no rows.
			handup_listview.setEmptyView(LayoutInflater.from(this).inflate(
					R.layout.item_list_no_data_dialog, null));
			header = LayoutInflater.from(this).inflate(R.layout.list_head, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			header.setLayoutParams(layoutParams);
			handup_listview.addHeaderView(header);
			// loadHandupOrder narrows BOTH to PULL_FROM_START once the last page arrives.
			handup_list.setMode(Mode.BOTH);
			handup_list
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							sendLoadhandupOrder(false);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							sendLoadhandupOrder(true);
						}
					});
			pack_up.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handup_dialog.dismiss();
				}
			});
			handup_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (handUp_listorder != null && !handUp_listorder.isEmpty()) {
						// Setting state to 1 tells messages 5 and 6 to reload this list after the
						// order is handled.
						state = 1;
						// 前两个位置是列表头部
						if (position != 0 && position != 1) {
							// Position 2 maps to handUp_listorder index 0.
							Order order = handUp_listorder.get(position - 2);
							showMainDialog(order);
						}
					}
				}
			});
			handup_dialog.show();
		}
	}

	/**
	 * 主页列表加载
	 */
	public void loadHandupOrder(int page, int page_total, List<Order> stores) {
		// A non-empty page is appended when its number exceeds the last loaded page and replaces
		// the list otherwise, so a pull-down for page 1 always restarts the list.
		if (stores != null && !stores.isEmpty()) {
			if (page > handupindexPage && handUp_listorder != null) {
				handUp_listorder.addAll(stores);
			} else {
				handUp_listorder = stores;
			}
			handupindexPage = page;
			// A new adapter is set every time; on the first load it wraps stores, which at that
			// point is the same list as handUp_listorder.
			if (handUpadapter == null) {
				handUpadapter = new HandUpOrderAdapter(MainActivity.this,
						stores);
				handup_listview.setAdapter(handUpadapter);
			} else {
				handUpadapter = new HandUpOrderAdapter(MainActivity.this,
						handUp_listorder);
				handup_listview.setAdapter(handUpadapter);
			}
			// Pull-up is switched off on the last page; with total 23, page 3 is the last.
			if (page == page_total || stores.isEmpty()) {
				handup_list.setMode(Mode.PULL_FROM_START);
			} else {
				handup_list.setMode(Mode.BOTH);
			}
			handup_list.onRefreshComplete();
			// Scrolls to the first newly added row. After 10 rows plus a second page of 10, the
			// selection is 20 - 10 = 10; for a replaced list it is 0.
			handup_listview.setSelection(handUp_listorder.size()
					- stores.size());
		} else {
			handup_list.onRefreshComplete();
			// An empty page 1, or a zero-total reply whose page reads 0, empties the list; an
			// empty later page leaves the loaded rows in place.
			if (page <= 1 && handUp_listorder != null) {
				handUp_listorder.removeAll(handUp_listorder);
			}
			// With nothing to show, the adapter gets null rows so the empty view appears.
			if (handUp_listorder == null || handUp_listorder.isEmpty()) {
				if (handUpadapter == null) {
					handUpadapter = new HandUpOrderAdapter(MainActivity.this,
							null);
					handup_list.setAdapter(handUpadapter);
				} else {
					handUpadapter.setStores(null);
				}
			}
		}
	}

	/**
	 * Without a network the list is shown empty and the refresh spinner stops. Otherwise isLoad
	 * true asks for the page after the last one and false asks for page 1, both with ten rows and
	 * type 4.
	 */
	public void sendLoadhandupOrder(boolean isLoad) {
		if (!NetworkUtil.CheckNet(MainActivity.this)) {
			handup_list.onRefreshComplete();
			if (handUpadapter == null) {
				handUpadapter = new HandUpOrderAdapter(MainActivity.this, null);
				handup_listview.setAdapter(handUpadapter);
			} else {
				handUpadapter.setStores(null);
			}
		} else {
			if (isLoad) {
				doShowOrder("queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_noConfirm, handupindexPage + 1, 10, 4);
			} else {
				doShowOrder("queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_noConfirm, 1, 10, 4);
			}
		}
	}

	/**
	 * Main页订单弹出框
	 */
	public void showMainDialog(final Order order) {
		// Opens the confirm dialog only when none is showing and the order has the no-confirm
		// status; other orders are ignored.
		if (!main_order_dialog.isShowing()) {
			if (KTransactionStatus_noConfirm.equals(order.getTransaction_status())) {
				order_cancle = order;
				// Polling stops while the order waits for a decision; the dismiss listener
				// restarts it.
				handler.removeCallbacks(runnable);
				main_order_dialog.setContentView(R.layout.home_order_dialog);
				main_order_dialog.setCanceledOnTouchOutside(true);
				layout = (LinearLayout) main_order_dialog
						.findViewById(R.id.layout_dialog);
				// Touches on the dialog body go through onTouch to the gesture detector, which
				// reports long presses.
				layout.setOnTouchListener(this);
				layout.setLongClickable(true);
				detector.setIsLongpressEnabled(true);
				final TextView text_count_time = (TextView) main_order_dialog
						.findViewById(R.id.text_count_time);
				// 180000 ms in 1000 ms ticks gives a three-minute limit; when it expires, the
				// order is revoked with a timeout reason. Minutes never exceed 3, so one leading
				// zero is enough: 125000 ms left gives 2 minutes and a 5000 ms remainder, shown as
				// 02:05.
				countTime = new CountDownTimer(180000, 1000) {
					public void onTick(long millisUntilFinished) {
						long over = millisUntilFinished % (1000 * 60);
						int ss = (int) (over / 1000);
						if (ss < 10) {
							text_count_time.setText("倒计时 0"
									+ millisUntilFinished / (1000 * 60) + ":0"
									+ ss);
						} else {
							text_count_time.setText("倒计时 0"
									+ millisUntilFinished / (1000 * 60) + ":"
									+ ss);
						}
					}

					public void onFinish() {
						cancle = 1;
						doSureOrder(
								"revokeOrder",
								order_cancle.getUser_id(), order_cancle.getOrder_id(),
								KTransactionStatus_cancle, true, "商家确认超时");
					}
				}.start();
				final TextView order_number = (TextView) main_order_dialog
						.findViewById(R.id.order_number);
				final TextView phone_number = (TextView) main_order_dialog
						.findViewById(R.id.phone_number);
				final TextView text_state = (TextView) main_order_dialog
						.findViewById(R.id.text_state);
				// The service-fee percentage is 100 minus the stored discount rate times 100; a
				// rate of 0.5 gives 50.0.
				double save_money = 100.0 - ZSBStoreApplication.ZSB_discount * 100.0;
				text_state
						.setText(Html
								.fromHtml("确认即视为您同意向增收宝订购会员营销服务，并支付当前订单“<font color=#ff9000 >"
										+ save_money + "%</font>”的服务费"));
				TextView cancle = (TextView) main_order_dialog
						.findViewById(R.id.cancle);
				final TextView store_name = (TextView) main_order_dialog
						.findViewById(R.id.store_name);
				final TextView balance_pay = (TextView) main_order_dialog
						.findViewById(R.id.balance_pay);
				final TextView consume_money = (TextView) main_order_dialog
						.findViewById(R.id.consume_money);
				final TextView offline_pay = (TextView) main_order_dialog
						.findViewById(R.id.offline_pay);
				final TextView pay_time = (TextView) main_order_dialog
						.findViewById(R.id.pay_time);
				final LinearLayout layout_banance_pay = (LinearLayout) main_order_dialog
						.findViewById(R.id.layout_banance_pay);
				order_number.setText(order.getOrder_id());
				phone_number.setText(order.getPhone());
				// The balance row appears only when the order amount exceeds the paid amount; 100
				// and 80 show 20.00.
				double money = order.getOrder_money() - order.getPay_money();
				if (money > 0) {
					layout_banance_pay.setVisibility(View.VISIBLE);
					balance_pay.setText(df.format(money));
				} else {
					layout_banance_pay.setVisibility(View.GONE);
				}
				consume_money.setText(df.format(order.getOrder_money()));
				offline_pay.setText(df.format(order.getPay_money()));
				pay_time.setText(order.getOrder_time());
				store_name.setText(order.getMerchant_name());
				sure_getmoney = (RelativeLayout) main_order_dialog
						.findViewById(R.id.sure_getmoney);
				sure_getmoney.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The button stays disabled until message 6 enables it again; message 5
						// closes the dialog instead.
						doSureOrder(
								"confirmOrder",
								order.getUser_id(), order.getOrder_id(),
								KTransactionStatus_confirmSuccess, false, "");
						sure_getmoney.setClickable(false);
					}
				});
				ImageView image_today_order = (ImageView) main_order_dialog
						.findViewById(R.id.image_today_order);
				image_today_order.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// Dismissing first restarts polling through the listener, and
						// showTodayOrderDialog then stops it again.
						main_order_dialog.dismiss();
						showTodayOrderDialog();
						doShowOrder("queryTransactionOrder",
								0, today,
								"", 0, 0, "", "", KTransactionType_offline,
								KTransactionStatus_noConfirm, 1, 10, 2);
					}
				});

				cancle.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showCancleDialog();
					}
				});
				main_order_dialog.show();
			}
		} else {
			// If the dialog is already showing, only polling is stopped, and the shown order stays
			// in place.
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * Opens on the pending tab, with left and type reset to 1; both tabs share wait_list and
	 * wait_listview and swap adapters between them.
	 */
	public void showTodayOrderDialog() {
		if (!today_order_dialog.isShowing()) {
			handler.removeCallbacks(runnable);
			left = 1;
			type = 1;
			today_order_dialog.setContentView(R.layout.today_order_dialog_list);
			today_order_dialog.setCanceledOnTouchOutside(true);
			final TextView wait_sure_order = (TextView) today_order_dialog
					.findViewById(R.id.wait_sure_order);
			final TextView wait_sure_order_line = (TextView) today_order_dialog
					.findViewById(R.id.wait_sure_order_line);
			final TextView succeed_order = (TextView) today_order_dialog
					.findViewById(R.id.succeed_order);
			final TextView succeed_order_line = (TextView) today_order_dialog
					.findViewById(R.id.succeed_order_line);
			EditText search = (EditText) today_order_dialog
					.findViewById(R.id.search);
			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// Each edit strips spaces and sends a page-1 query for the current tab,
					// filtered by member phone, after emptying that tab's cached list.
					String info = s.toString().replace(" ", "");
					if (type == 1) {
						if (wait_listorder != null
								&& !wait_listorder.isEmpty()) {
							wait_listorder.removeAll(wait_listorder);
						}
						doShowOrder("queryTransactionOrder",
								0, today,
								"", 0, 0, "", info,
								KTransactionType_offline,
								KTransactionStatus_noConfirm, 1, 10, 2);
					} else if (type == 2) {
						if (succeed_listorder != null
								&& !succeed_listorder.isEmpty()) {
							succeed_listorder.removeAll(succeed_listorder);
						}
						doShowOrder("queryTransactionOrder",
								0, today,
								"", 0, 0, "", info,
								KTransactionType_offline,
								KTransactionStatus_confirmSuccess, 1, 10, 3);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			wait_list = (PullToRefreshListView) today_order_dialog
					.findViewById(R.id.pull_to_refresh);
			wait_listview = wait_list.getRefreshableView();
			wait_listview.setEmptyView(LayoutInflater.from(this).inflate(
					R.layout.item_list_no_data_dialog, null));
			wait_list.setMode(Mode.BOTH);
			wait_list
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (type == 1) {
								sendLoadWaitOrder(false);
							} else if (type == 2) {
								sendLoadSucceedOrder(false);
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (type == 1) {
								sendLoadWaitOrder(true);
							} else if (type == 2) {
								sendLoadSucceedOrder(true);
							}
						}
					});
			wait_sure_order.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					left = 1;
					type = 1;
					wait_sure_order.setTextColor(getResources().getColor(
							R.color.orange));
					wait_sure_order_line.setBackgroundColor(getResources()
							.getColor(R.color.orange));
					succeed_order.setTextColor(getResources().getColor(
							R.color.text_d4));
					succeed_order_line.setBackgroundColor(getResources()
							.getColor(R.color.white));
					wait_list.onRefreshComplete();
					wait_list.setMode(Mode.BOTH);
					// A cached non-empty list is shown again without a request; otherwise page 1
					// is fetched.
					if (wait_listorder != null && !wait_listorder.isEmpty()) {
						wait_listview.setAdapter(waitAdapter);
					} else {
						doShowOrder("queryTransactionOrder",
								0, today,
								"", 0, 0, "", "",KTransactionType_offline,
								KTransactionStatus_noConfirm, 1, 10, 2);
					}
				}
			});
			succeed_order.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					left = 2;
					type = 2;
					wait_sure_order.setTextColor(getResources().getColor(
							R.color.text_d4));
					wait_sure_order_line.setBackgroundColor(getResources()
							.getColor(R.color.white));
					succeed_order.setTextColor(getResources().getColor(
							R.color.orange));
					succeed_order_line.setBackgroundColor(getResources()
							.getColor(R.color.orange));
					wait_list.onRefreshComplete();
					wait_list.setMode(Mode.BOTH);
					if (succeed_listorder != null
							&& !succeed_listorder.isEmpty()) {
						wait_listview.setAdapter(succeedAdapter);
					} else {
						doShowOrder("queryTransactionOrder",
								0, today,
								"", 0, 0, "", "",KTransactionType_offline,
								KTransactionStatus_confirmSuccess, 1, 10, 3);
					}
				}
			});
			ImageView image_order_list = (ImageView) today_order_dialog
					.findViewById(R.id.image_order_list);
			image_order_list.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Returns to the order held in order_cancle; showMainDialog reopens it only
					// while it still has the no-confirm status.
					today_order_dialog.dismiss();
					showMainDialog(order_cancle);
				}
			});
			wait_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Only the pending tab opens orders. position - 1 skips the one header row, so
					// position 1 maps to index 0.
					if (left == 1
							&& !wait_listorder.isEmpty()
							&& wait_listorder.size() != 0) {
						if (main_order_dialog.isShowing()) {
							main_order_dialog.dismiss();
						}
						// Setting state to 2 makes messages 5 and 6 reload this tab.
						state = 2;
						Order order = wait_listorder.get(position - 1);
						showMainDialog(order);
					}
				}
			});
			today_order_dialog.show();
		}
	}

	/**
	 * Uses the same append-or-replace paging as loadHandupOrder for the pending tab; when no rows
	 * remain, a fresh adapter with no rows is set.
	 */
	public void loadWaitOrder(int page, int page_total, List<Order> stores) {
		if (stores != null && !stores.isEmpty()) {
			if (page > waitindexpage && wait_listorder != null) {
				wait_listorder.addAll(stores);
			} else {
				wait_listorder = stores;
			}
			waitindexpage = page;
			if (waitAdapter == null) {
				waitAdapter = new HandUpOrderAdapter(MainActivity.this, stores);
				wait_listview.setAdapter(waitAdapter);
			} else {
				waitAdapter = new HandUpOrderAdapter(MainActivity.this,
						wait_listorder);
				wait_listview.setAdapter(waitAdapter);
			}
			if (page == page_total || stores.isEmpty()) {
				wait_list.setMode(Mode.PULL_FROM_START);
			} else {
				wait_list.setMode(Mode.BOTH);
			}
			wait_list.onRefreshComplete();
			// Scrolls to the first row of the newly added page.
			wait_listview.setSelection(wait_listorder.size() - stores.size());
		} else {
			wait_list.onRefreshComplete();
			// An empty page 1 empties the tab's list.
			if (page <= 1 && wait_listorder != null) {
				wait_listorder.removeAll(wait_listorder);
			}
			if (wait_listorder == null || wait_listorder.isEmpty()) {
				waitAdapter = new HandUpOrderAdapter(MainActivity.this, null);
				wait_listview.setAdapter(waitAdapter);
			}
		}
	}

	/**
	 * Fetches the pending tab with type 2: the next page on pull-up, page 1 otherwise; without a
	 * network the tab is shown empty.
	 */
	public void sendLoadWaitOrder(boolean isLoad) {
		if (!NetworkUtil.CheckNet(MainActivity.this)) {
			wait_list.onRefreshComplete();
			if (waitAdapter == null) {
				waitAdapter = new HandUpOrderAdapter(MainActivity.this, null);
				wait_listview.setAdapter(waitAdapter);
			} else {
				waitAdapter.setStores(null);
			}
		} else {
			if (isLoad) {
				doShowOrder("queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_noConfirm, waitindexpage + 1, 10, 2);
			} else {
				doShowOrder("queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_noConfirm, 1, 10, 2);
			}
		}
	}

	/**
	 * 主页列表加载
	 */

	public void loadSucceedOrder(int page, int page_total, List<Order> stores) {
		// The spinner stops first, so it ends on every reply, whether empty or not.
		wait_list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			if (page > succeedindexPage && succeed_listorder != null) {
				succeed_listorder.addAll(stores);
			} else {
				succeed_listorder = stores;
			}
			succeedindexPage = page;
			if (succeedAdapter == null) {
				succeedAdapter = new HandUpOrderAdapter(MainActivity.this,
						stores);
				wait_listview.setAdapter(succeedAdapter);
			} else {
				succeedAdapter = new HandUpOrderAdapter(MainActivity.this,
						succeed_listorder);
				wait_listview.setAdapter(succeedAdapter);
			}
			if (page == page_total || stores.isEmpty()) {
				wait_list.setMode(Mode.PULL_FROM_START);
			} else {
				wait_list.setMode(Mode.BOTH);
			}
			wait_listview.setSelection(succeed_listorder.size()
					- stores.size());
		} else {
			if (page <= 1 && succeed_listorder != null) {
				succeed_listorder.removeAll(succeed_listorder);
			}
			if (succeed_listorder == null || succeed_listorder.isEmpty()) {
				succeedAdapter = new HandUpOrderAdapter(MainActivity.this, null);
				wait_listview.setAdapter(succeedAdapter);
			}
		}
	}

	/**
	 * Fetches the confirmed tab with the confirm-success status and type 3, using the same
	 * next-page or page-1 rule.
	 */
	public void sendLoadSucceedOrder(boolean isLoad) {
		if (!NetworkUtil.CheckNet(MainActivity.this)) {
			wait_list.onRefreshComplete();
			if (succeedAdapter == null) {
				succeedAdapter = new HandUpOrderAdapter(MainActivity.this, null);
				wait_listview.setAdapter(succeedAdapter);
			} else {
				succeedAdapter.setStores(null);
			}
		} else {
			if (isLoad) {
				doShowOrder(
						"queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_confirmSuccess, succeedindexPage + 1, 10, 3);
			} else {
				doShowOrder(
						"queryTransactionOrder",
						0, today,
						"", 0, 0, "", "", KTransactionType_offline,
						KTransactionStatus_confirmSuccess, 1, 10, 3);
			}
		}
	}

	/**
	 * 加载线上支付的数据
	 */
	public void showOnlineDialog() {
		// Online-payment dialog: typing re-queries page 1 filtered by member phone, pulling down
		// reloads, and pulling up fetches the next page.
		if (!online_dialog.isShowing()) {
			online_dialog.setContentView(R.layout.online_dialog_list);
			online_dialog.setCanceledOnTouchOutside(true);
			onLine_list = (PullToRefreshListView) online_dialog
					.findViewById(R.id.pull_to_refresh);
			online_listview = onLine_list.getRefreshableView();
			searchs = (EditText) online_dialog.findViewById(R.id.search);
			searchs.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					String info = s.toString().replace(" ", "");
					// The cached list is emptied so the filtered reply starts a new list.
					if (online_listOrder != null
							&& !online_listOrder.isEmpty()) {
						online_listOrder.removeAll(online_listOrder);
					}
					doShowOrder("queryTransactionOrder",
							0, today,
							"", 0, 0, "", info, KTransactionType_online,
							KTransactionStatus_noConfirm, 1, 10, 5);
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			online_listview.setEmptyView(LayoutInflater.from(this).inflate(
					R.layout.item_list_no_data_dialog, null));
			onLine_list.setMode(Mode.BOTH);
			onLine_list
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							sendLoadOnLineOrder(false);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							sendLoadOnLineOrder(true);
						}
					});
			TextView pack_up = (TextView) online_dialog
					.findViewById(R.id.pack_up);
			pack_up.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					online_dialog.dismiss();
				}
			});
			online_dialog.show();
		}
	}

	/**
	 * Unlike the other lists, an empty reply never removes rows already loaded; when there are
	 * none, it sets an empty adapter and allows only pull-down.
	 */
	public void loadOnlineOrder(int page, int page_total, List<Order> stores) {
		onLine_list.onRefreshComplete();
		if (stores != null && !stores.isEmpty()) {
			onLine_list.setMode(Mode.BOTH);
			if (page > onlineindexPage && online_listOrder != null) {
				online_listOrder.addAll(stores);
			} else {
				online_listOrder = stores;
			}
			onlineindexPage = page;
			if (onLineadapter == null) {
				onLineadapter = new OnlinePayAdapter(MainActivity.this, stores,
						handler);
				online_listview.setAdapter(onLineadapter);
			} else {
				onLineadapter = new OnlinePayAdapter(MainActivity.this,
						online_listOrder, handler);
				online_listview.setAdapter(onLineadapter);
			}
			// Pull-up is switched off on the last page.
			if (page == page_total || stores.isEmpty()) {
				onLine_list.setMode(Mode.PULL_FROM_START);
			} else {
				onLine_list.setMode(Mode.BOTH);
			}
			onLine_list.onRefreshComplete();
			online_listview
					.setSelection(online_listOrder.size() - stores.size());
		} else {
			if (online_listOrder == null || online_listOrder.isEmpty()) {
				onLineadapter = new OnlinePayAdapter(MainActivity.this, null,
						handler);
				onLine_list.setAdapter(onLineadapter);
				onLine_list.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Fetches online orders with today as both start and end date. A pull-down clears the search
	 * box, which fires the TextWatcher's own page-1 query before the one below.
	 */
	public void sendLoadOnLineOrder(boolean isLoad) {
		if (!NetworkUtil.CheckNet(MainActivity.this)) {
			onLine_list.onRefreshComplete();
			if (onLineadapter == null) {
				onLineadapter = new OnlinePayAdapter(MainActivity.this, null,
						handler);
				online_listview.setAdapter(onLineadapter);
			} else {
				onLineadapter.setStores(null);
			}
		} else {
			if (isLoad) {
				doShowOrder("queryTransactionOrder",
						0, today,
						today, 0, 0, "", "", KTransactionType_online,
						KTransactionStatus_noConfirm, onlineindexPage + 1, 10, 5);
			} else {
				searchs.setText("");
				doShowOrder("queryTransactionOrder",
						0, today,
						today, 0, 0, "", "", KTransactionType_online,
						KTransactionStatus_noConfirm, 1, 10, 5);
			}
		}
	}

	/**
	 * 请求订单的列表
	 */
	public void doShowOrder(final String user_type, final int user_id,
							final String start_date, final String end_date, final double minValue,
							final double maxValue, final String transactionNo, final String memberPhone,
							final String transactionType, final String transactionStatus, final int page, final int rows,
							final int type) {
		// Without a logged-in user, or when the pool is shut down, message 3 only stops the
		// progress indicator. Otherwise one pooled task makes a full socket round trip and reports
		// back with message 1 or 9.
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(this, "您还没有登陆");
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
			} else {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {
					public void run() {
						Socket socket = null;
						PrintWriter writer = null;
						BufferedReader reader = null;
						try {
							// The outer try covers connecting and the inner one covers the
							// exchange; the finally block closes writer, reader and socket, each
							// in its own guard so one failure does not skip the others.
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							try {
								// Reads block for at most 20 seconds before the exchange fails
								// into message 3.
								socket.setSoTimeout(20000);
								writer = new PrintWriter(new BufferedWriter(
										new OutputStreamWriter(socket
												.getOutputStream(), "utf-8")),
										true);
								reader = new BufferedReader(
										new InputStreamReader(socket
												.getInputStream()));
								// The key is the user id padded with zeros to 16 digits, so id 42
								// becomes 0000000000000042; it is written in front of the
								// encrypted body and passed to AESUtil in both directions.
								String key = String.format("%016d",
										ZSBStoreApplication.USER.getId());
								JSONObject obj = new JSONObject();
								obj.put("user_type", user_type);
								obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
								obj.put("user_id", user_id);
								obj.put("start_date", start_date);
								obj.put("end_date", end_date);
								obj.put("minValue", minValue);
								obj.put("maxValue", maxValue);
								obj.put("transactionNo", transactionNo);
								obj.put("memberPhone", memberPhone);
								obj.put("transactionType", transactionType);
								obj.put("transactionStatus", transactionStatus);
								obj.put("page", page);
								obj.put("rows", rows);
								String data = AESUtil.encrypt(obj.toString(), key);
								// With autoflush on, println sends the request as one line.
								writer.println(key + data);
								String rev = "";
								String line = "";
								// The reply is complete only when the server closes the stream;
								// lines are joined without separators.
								while ((line = reader.readLine()) != null) {
									rev += line;
								}
								data = AESUtil.decrypt(rev, key);
								JSONObject obj1 = new JSONObject(data);
								int total = obj1.getInt("total");
								// An empty poll reply becomes message 9 carrying the server's
								// state flag; any other empty reply becomes message 1 with only
								// its type.
								if (total == 0 && type == 1) {
									boolean state = obj1.getBoolean("state");
									Message msg = Message.obtain();
									msg.what = 9;
									Bundle bundle = new Bundle();
									bundle.putInt("type", type);
									bundle.putBoolean("state", state);
									msg.setData(bundle);
									handler.sendMessage(msg);
									return;
								} else if(total == 0) {
									Message msg = Message.obtain();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putInt("type", type);
									msg.setData(bundle);
									Log.e("obj", "total==0");
									handler.sendMessage(msg);
									return;
								}
								// now_page is the page the server returned, and the load methods
								// use it to decide between appending and replacing.
								int now_page = obj1.getInt("page");
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								// rows is a JSON array string, and Gson turns each element into an
								// Order.
								JsonArray Jarray = parser.parse(
										obj1.getString("rows")).getAsJsonArray();
								List<Order> packets = new ArrayList<Order>();
								for (JsonElement element : Jarray) {
									Order order = gson.fromJson(element,
											Order.class);
									packets.add(order);
								}
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putInt("total", total);
								bundle.putInt("page", now_page);
								bundle.putInt("type", type);
								// Poll replies also carry the state flag.
								if(type == 1){
									boolean state = obj1.getBoolean("state");
									bundle.putBoolean("state", state);
								}
								bundle.putSerializable("list",
										(Serializable) packets);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (SocketException e) {
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							} catch (Exception e) {
								// Any other failure shows a toast and sends message 3.
								showToast(MainActivity.this, "网络异常");
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(MainActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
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
	}

	// 确定订单
	public void doSureOrder(final String user_type, final int user_id,
							final String order_id, final String transactionStatus, final boolean iscancle,
							final String refusereason) {
		// Confirms or revokes one order. It shows the progress indicator, sends the status, and
		// adds the reason and revoke type 00 when iscancle is true. Result 1 maps to message 5 and
		// anything else to message 6, each carrying the server's msg text.
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(this, "您还没有登陆");
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
			} else {
				showPro(MainActivity.this, true);
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {
					public void run() {
						Socket socket = null;
						PrintWriter writer = null;
						BufferedReader reader = null;
						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							try {
								socket.setSoTimeout(20000);
								writer = new PrintWriter(new BufferedWriter(
										new OutputStreamWriter(socket
												.getOutputStream(), "utf-8")),
										true);
								reader = new BufferedReader(
										new InputStreamReader(socket
												.getInputStream()));
								String key = String.format("%016d",
										ZSBStoreApplication.USER.getId());
								JSONObject obj = new JSONObject();
								obj.put("user_type", user_type);
								obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
								obj.put("user_id", user_id);
								obj.put("order_id", order_id);
								obj.put("transactionStatus", transactionStatus);
								if (iscancle) {
									obj.put("refuseReason", refusereason);
									obj.put("revokeType","00");
								}
								String data = AESUtil.encrypt(obj.toString(), key);
								writer.println(key + data);
								String rev = "";
								String line = "";// 每行读取到的内容
								while ((line = reader.readLine()) != null) {
									rev += line;
								}
								data = AESUtil.decrypt(rev, key);
								JSONObject obj1 = new JSONObject(data);
								String result = obj1.getString("result");
								String message = obj1.getString("msg");
								Message msg = Message.obtain();
								if ("1".equals(result)) {
									msg.what = 5;
									Bundle bundle = new Bundle();
									bundle.putString("message", message);
									msg.setData(bundle);
								} else {
									msg.what = 6;
									Bundle bundle = new Bundle();
									bundle.putString("message", message);
									msg.setData(bundle);
								}
								handler.sendMessage(msg);
							} catch (SocketException e) {
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							} catch (Exception e) {
								showToast(MainActivity.this, "网络异常");
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(MainActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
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
	}

	/**
	 * Requests the merchant's statistics for the given date and reports result, count, fee and
	 * rate as message 7; errors go to message 3, as in the other calls.
	 */
	public void doMainDetail(final String time) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(this, "您还没有登陆");
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
			} else {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {
					public void run() {
						Socket socket = null;
						PrintWriter writer = null;
						BufferedReader reader = null;
						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							try {
								socket.setSoTimeout(20000);
								writer = new PrintWriter(new BufferedWriter(
										new OutputStreamWriter(socket
												.getOutputStream(), "utf-8")),
										true);
								reader = new BufferedReader(
										new InputStreamReader(socket
												.getInputStream()));
								String key = String.format("%016d",
										ZSBStoreApplication.USER.getId());
								JSONObject obj = new JSONObject();
								obj.put("user_type",
										"queryMarketBaseInfo");
								obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
								obj.put("transactionTime", time);
								String data = AESUtil.encrypt(obj.toString(),
										key);
								writer.println(key + data);
								String rev = "";
								String line = "";// 每行读取到的内容
								while ((line = reader.readLine()) != null) {
									rev += line;
								}
								data = AESUtil.decrypt(rev, key);
								JSONObject obj1 = new JSONObject(data);
								int result = obj1.getInt("result");
								int count = obj1.getInt("count");
								double marketFee = obj1.getDouble("marketFee");
								double marketRate = obj1.getDouble("marketRate");
								Message msg = Message.obtain();
								msg.what = 7;
								Bundle bundle = new Bundle();
								bundle.putInt("result", result);
								bundle.putInt("count", count);
								bundle.putDouble("marketFee", marketFee);
								bundle.putDouble("marketRate", marketRate);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} catch (SocketException e) {
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							} catch (Exception e) {
								showToast(MainActivity.this, "网络异常");
								handler.sendEmptyMessage(3);
								e.printStackTrace();
							}
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(MainActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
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
	}

	/**
	 * Returning true on down lets the detector keep the gesture and report the long press.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	/**
	 * The only gesture that is acted on; it shows a toast.
	 */
	public void onLongPress(MotionEvent e) {
		showToast(MainActivity.this, "长时间按住");
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	/**
	 * Touch listener of the order dialog layout, which forwards every event to the gesture
	 * detector.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Requests a fix every 1000 * 100 ms, that is 100 seconds, in high-accuracy mode and bd09ll
	 * coordinates, with address, description and POI results.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");
		// 设置返回的定位结果坐标系
		option.setScanSpan(1000 * 100);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置是否需要地址信息
		option.setOpenGps(true);// 设置是否使用gps
		option.setLocationNotify(true);// 设置是否在gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果
		// The options apply to this client; setLocation starts it afterwards.
		mLocationClient.setLocOption(option);
	}
}
