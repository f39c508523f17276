/*
 * Shows the signed-in user's bank cards in a list, offers a dialog for adding a deposit or credit
 * card, and unbinds cards on request. queryBankCards and doUnBindCard each submit one job to the
 * shared thread pool. Each job opens a socket, sends the key followed by the AES-encrypted JSON
 * request, reads the reply until the server closes, decrypts it and posts the outcome to the
 * handler. The handler runs on the main thread and updates the adapter or shows toasts. The list
 * reloads page 1 with 10 rows on create, on resume and after a successful unbind.
 */
package com.cyrero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cyrero.R;
import com.cyrero.adapter.BankCardAdapter;
import com.cyrero.entity.BankCard;
import com.cyrero.utils.AESUtil;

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

public class BankCardListActivity extends BaseActivity implements OnClickListener {

	/**
	 * The card-type dialog; showDialog creates a new one on each call, and its own button
	 * listeners use this field to dismiss it.
	 */
	private Dialog dialog;
	private TextView include_action_title, add;
	private ListView list;
	private BankCardAdapter adapter;
	private List<BankCard> lists;
	/**
	 * Must be assigned before queryBankCards or doUnBindCard runs, because both post to it, even
	 * synchronously on the not-logged-in path.
	 */
	private Handler handler;
	/**
	 * The ListView shows this in place of rows when its adapter has no items; its add area opens
	 * the same dialog as the title-bar button.
	 */
	private View emptyView;
	private RelativeLayout add_bankclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setView();

		handler = new Handler() {

			// Every message first stops the progress indicator, so each request path must end in
			// exactly one message to clear it.
			public void handleMessage(android.os.Message msg) {
				stopPro();
				Bundle b;
				String result, msge;
				int total, page;
				switch (msg.what) {
				// Message 101 carries the bind id string of the card to unbind in obj, and starts
				// the unbind request.
				case 101:
					doUnBindCard((String) (msg.obj));
					break;
				// The adapter is built once and later results go through setCard, so the ListView
				// keeps the same adapter instance across reloads.
				case 1:
					b = msg.getData();
					total = b.getInt("total");
					page = b.getInt("page");
					BankCardListActivity.this.lists = (List<BankCard>) b
							.getSerializable("list");
					if (BankCardListActivity.this.adapter == null) {
						BankCardListActivity.this.adapter = new BankCardAdapter(
								BankCardListActivity.this.lists,
								BankCardListActivity.this, handler);
						list.setAdapter(BankCardListActivity.this.adapter);
					} else {
						adapter.setCard(lists);
					}
					break;

				// Sent when the server reports total 0; the adapter is rebuilt from a null list in
				// place of the cards shown before.
				case -1:
					BankCardListActivity.this.stopPro();
					BankCardListActivity.this.adapter = new BankCardAdapter(
							null, BankCardListActivity.this, handler);
					list.setAdapter(BankCardListActivity.this.adapter);
					break;
				// Unbind reply: result "1" means success, which triggers a reload of page 1;
				// otherwise the server's msg text is shown.
				case 2:
					b = msg.getData();
					result = b.getString("result");
					msge = b.getString("msg");
					if ("1".equals(result)) {
						showToast(BankCardListActivity.this, "解绑成功");
						queryBankCards(1, 10);
					} else {
						showToast(BankCardListActivity.this, msge);
					}

					break;
				// Covers every failure path: not logged in, pool shut down, socket errors and any
				// other exception.
				case 3:
					showToast(BankCardListActivity.this, "请求异常");
					break;
				// Message 5 carries a boolean result and a message; the list reloads only on
				// success, but the message is shown either way.
				case 5:
					b = msg.getData();
					boolean succeeded = b.getBoolean("result");
					String message = b.getString("message");
					if (succeeded) {
						queryBankCards(1, 10);
					}
					showToast(BankCardListActivity.this, message);
					break;
				}
			}
		};
		queryBankCards(1, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, for example after AddBankCardActivity, so that
		// newly added cards appear.
		queryBankCards(1, 10);
	}

	private void showDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.show();
		dialog.setContentView(R.layout.selete_card_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
		TextView credit_card = (TextView) dialog.findViewById(R.id.credit_card);
		TextView deposit_card = (TextView) dialog
				.findViewById(R.id.deposit_card);
		deposit_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BankCardListActivity.this,
						AddBankCardActivity.class);
				// The boolean "type" extra tells AddBankCardActivity which kind was picked: true
				// for deposit card, false for credit card.
				i.putExtra("type", true);
				startActivity(i);
				dialog.dismiss();
			}
		});
		credit_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(BankCardListActivity.this,
						AddBankCardActivity.class);
				i.putExtra("type", false);
				startActivity(i);
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void initview() {
		include_action_title = (TextView) findViewById(R.id.include_action_title);
		add = (TextView) findViewById(R.id.include_action_btn);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		include_action_title.setText("扣费银行卡");
		add.setText("添加");
	}

	private void setView() {
		list = (ListView) findViewById(R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with the list's parent for layout parameters but not attached; it is then added
		// to the parent manually, so setEmptyView can toggle its visibility.
		emptyView = inflater.inflate(R.layout.addbankcard, (ViewGroup) list
				.getParent(), false);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) list.getParent()).addView(emptyView);
		list.setEmptyView(emptyView);
		add_bankclick = (RelativeLayout) emptyView
				.findViewById(R.id.add_bankclick);
		add_bankclick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog();
			}
		});
		// Title-bar setup runs after the list and empty view are wired.
		initview();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_action_btn:
			showDialog();
			break;
		}

	}

	/**
	 * Requires a logged-in user and a running thread pool; otherwise it reports failure through
	 * message 3 without touching the network.
	 */
	public void doUnBindCard(final String bindid) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(BankCardListActivity.this, "您还没有登陆");
		} else {
			// A shut-down executor would reject the submit, so the failure is reported instead.
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
				return;
			} else {
				showPro(this, true);

				ZSBStoreApplication.mThreadPool.submit(new Runnable() {

					@Override
					public void run() {
						PrintWriter pw = null;
						BufferedReader buf = null;
						Socket socket = null;
						try {
							// 新建Socket
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							// 20-second read timeout; a timeout raises SocketTimeoutException,
							// which is not a SocketException, so it reaches the generic catch and
							// its network-error toast.
							socket.setSoTimeout(20 * 1000);
							pw = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(socket
											.getOutputStream(), "utf-8")), true);
							buf = new BufferedReader(new InputStreamReader(
									socket.getInputStream()));
							// The key is the user id zero-padded to 16 digits, for example id 42
							// gives "0000000000000042"; the same key encrypts the request and
							// decrypts the reply.
							String key = String.format("%016d",
									Integer.valueOf(ZSBStoreApplication.USER.getId()));
							JSONObject j = new JSONObject();
							j.put("user_type", "unbindCard");
							// 商户号
							j.put("merchant_id",
									ZSBStoreApplication.USER.getUid());
							j.put("bindid", bindid);
							String data = AESUtil.encrypt(j.toString(), key);
							// Key and ciphertext go out as one line; the PrintWriter auto-flushes
							// on println, so the request is sent before reading starts.
							pw.println(key + data);
							// 接收返回字符串
							String rev = "";
							String returnData = null;
							// Reads until the server closes the connection, joining lines without
							// separators, then decrypts the whole string at once.
							while ((returnData = buf.readLine()) != null) {
								rev += returnData;
							}
							data = AESUtil.decrypt(rev, key);
							JSONObject obj = new JSONObject(data);
							// getString throws if a field is missing, which lands in the generic
							// catch and sends message 3.
							String result = obj.getString("result");// 1：成功
							String msge = obj.getString("msg");
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							b.putString("result", result);
							b.putString("msg", msge);
							msg.setData(b);
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(BankCardListActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							// Each resource is closed in its own try with close errors ignored, so
							// one failed close does not skip the rest.
							if (null != pw) {
								try {
									pw.close();
								} catch (Exception e) {
								}
							}
							if (null != buf) {
								try {
									buf.close();
								} catch (Exception e) {
								}
							}
							if (null != socket) {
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

	/**
	 * Fetches one page of bound cards; page and rows go to the server unchanged, and the reply
	 * carries total, page and a rows array.
	 */
	public void queryBankCards(final int page, final int rows) {
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
			showToast(BankCardListActivity.this, "您还没有登陆");
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
				return;
			} else {
				showPro(this, true);
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						PrintWriter pw = null;
						BufferedReader buf = null;
						Socket socket = null;
						try {
							// 新建Socket
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							socket.setSoTimeout(20 * 1000);
							pw = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(socket
											.getOutputStream(), "utf-8")), true);
							buf = new BufferedReader(new InputStreamReader(
									socket.getInputStream()));
							String key = String.format("%016d",
									Integer.valueOf(ZSBStoreApplication.USER.getId()));
							JSONObject j = new JSONObject();
							j.put("user_type", "queryBindCard");
							// 商户号
							j.put("merchant_id",
									ZSBStoreApplication.USER.getUid());
							j.put("page", page);
							j.put("rows", rows);
							String data = AESUtil.encrypt(j.toString(), key);
							pw.println(key + data);
							// 接收返回字符串
							String rev = "";
							String returnData = null;
							while ((returnData = buf.readLine()) != null) {
								rev += returnData;
							}
							data = AESUtil.decrypt(rev, key);
							JSONObject obj = new JSONObject(data);
							Log.e("obj", obj.toString());

							int total = obj.getInt("total");
							int now_page = obj.getInt("page");
							// A total of 0 skips parsing entirely; the rows field is read only
							// when cards exist.
							if (total == 0) {
								// 为空
								handler.sendEmptyMessage(-1);
							} else {
								Message msg = Message.obtain();
								Gson gson = new Gson();
								JsonParser parser = new JsonParser();
								// The rows field is read as a string holding a JSON array, then
								// each element is mapped to a BankCard with Gson.
								JsonArray Jarray = parser.parse(
										obj.getString("rows"))
										.getAsJsonArray();
								List<BankCard> cards = new ArrayList<BankCard>();
								for (JsonElement element : Jarray) {
									BankCard card = gson.fromJson(element,
											BankCard.class);
									cards.add(card);
								}
								msg.what = 1;
								Bundle b = new Bundle();
								b.putInt("total", total);
								b.putInt("page", now_page);
								// The ArrayList is stored as Serializable in the Bundle, and the
								// handler casts it back to List<BankCard>.
								b.putSerializable("list", (Serializable) cards);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} catch (Exception e) {
							showToast(BankCardListActivity.this, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							if (null != pw) {
								try {
									pw.close();
								} catch (Exception e) {
								}
							}
							if (null != buf) {
								try {
									buf.close();
								} catch (Exception e) {
								}
							}
							if (null != socket) {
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
