/*
 * Shows pending orders as list rows, each with amounts, payment mode, time, a service-fee notice
 * and a confirm button. Pressing the button calls doSureOrder, which on the shared application
 * thread pool sends an AES-encrypted JSON request over a socket and reads the encrypted reply. The
 * outcome reaches the screen only through the supplied Handler: what 8 with a "message" string on
 * success, or an empty what 3 when there is no logged-in user, the pool is shut down or any step
 * fails. Empty or null lists show a single no-data row.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.entity.Order;
import com.cyrero.utils.AESUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class OnlinePayAdapter extends BaseAdapter {
	private List<Order> collect;
	private Context context;
	private Handler handler;
	/**
	 * Status code sent with every confirm request from the button.
	 */
	private String KTransactionStatus_confirmSuccess="00";// 确认增收宝订单支付
	public OnlinePayAdapter(Context context, List<Order> collect,Handler handler) {
		this.collect = collect;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		if (collect != null) {
			if (collect != null && !collect.isEmpty()) {
				return collect.size();
			}
		}
		return 1;
	}

	public void setStores(List<Order> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {
		return collect.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return collect != null && !collect.isEmpty() ? arg0 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (collect == null || (collect != null && collect.isEmpty())) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, null);
		} else {
			// A recycled no-data row lacks order_number, so the order layout is inflated in its
			// place.
			if (convertView == null || convertView.findViewById(R.id.order_number) == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_online_dialog_list, null);
			}
			// Fee percentage from the global discount, e.g. a discount of 0.9 gives 100 - 90 = 10,
			// shown as "10.00%".
			double save_money=100-ZSBStoreApplication.ZSB_discount*100;
			TextView order_number = getAdapterView(convertView,R.id.order_number);
			TextView phone_number = getAdapterView(convertView,R.id.member_number);
			TextView balance_pay = getAdapterView(convertView,R.id.balance_pay_number);
			TextView consume_money = getAdapterView(convertView,R.id.consume_money_number);
			TextView offline_pay = getAdapterView(convertView,R.id.offline_pay);
			TextView pay_mode = getAdapterView(convertView,R.id.pay_mode);
			TextView pay_time= getAdapterView(convertView,R.id.order_time);
			TextView save_money_explain = getAdapterView(convertView,R.id.save_money_explain);
			Button sure = getAdapterView(convertView,R.id.sure);
			final Order order = collect.get(position);
			order_number.setText(order.getOrder_id());
			phone_number.setText(order.getPhone());
			
			DecimalFormat df = new DecimalFormat("######0.00");
			String money = df.format(save_money);
			
			save_money_explain.setText(Html
					.fromHtml("确认即视为您同意向增收宝订购会员营销服务，并支付当前订单“<font color=#ff9000 >"
							+ money + "%" + "</font>”的服务费"));
			String format_money = df.format(order.getBalanceValue());
			// Transaction type "02" picks the offline-payment label; any other value, the online
			// one.
			if(!order.getTransaction_type().equals("02")){
				pay_mode.setText("线上支付");
			}else{
				pay_mode.setText("线下支付");
			}
			balance_pay.setText(format_money);

			consume_money.setText(getTwo(order.getOrder_money()));
			offline_pay.setText(getTwo(order.getPay_money()));
			pay_time.setText(order.getOrder_time());
			// A new listener is set on each bind so the button always confirms the order now shown
			// in this row.
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doSureOrder("confirmOrder", order.getUser_id(), order.getOrder_id(), KTransactionStatus_confirmSuccess);
				}
			});
		}
		return convertView;
	}

	@SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
            // Same tag-held SparseArray cache as in the payment adapter: one findViewById per id
            // per view.
            SparseArray<View> viewHolder = (SparseArray<View>)convertView.getTag();
            if (viewHolder == null) {
                    viewHolder = new SparseArray<View>();
                    convertView.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                    childView = convertView.findViewById(id);
                    viewHolder.put(id, childView);
            }
            return (T) childView;
    }
	public String getTwo(double number) {
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(number);
	}
	
	public void doSureOrder(final String user_type, final int user_id,final String order_id, final String transactionStatus) {
		// Without a logged-in user or with a shut-down pool no request is made, and the Handler
		// gets what 3 at once.
		if (ZSBStoreApplication.USER == null) {
			handler.sendEmptyMessage(3);
		} else {
			if (ZSBStoreApplication.mThreadPool.isShutdown()) {
				handler.sendEmptyMessage(3);
			} else {
				ZSBStoreApplication.mThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						Socket socket = null;
						BufferedReader br = null;
						PrintWriter out = null;
						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
							// Reads that wait over 20 seconds throw SocketTimeoutException, which
							// falls to the general catch and still sends what 3.
							socket.setSoTimeout(20 * 1000);
							out = new PrintWriter(new BufferedWriter(
									new OutputStreamWriter(socket.getOutputStream(),
											"utf-8")), true);
							br = new BufferedReader(new InputStreamReader(
									socket.getInputStream()));

							// Key is the user id zero-padded to 16 digits, e.g. id 42 gives
							// "0000000000000042"; it is sent in front of the ciphertext on the
							// same line.
							String key = String.format("%016d",
									ZSBStoreApplication.USER.getId());

							JSONObject obj = new JSONObject();
							obj.put("user_type", user_type);
							obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
							obj.put("user_id", user_id);
							obj.put("order_id", order_id);
							obj.put("transactionStatus", transactionStatus);
							Log.e("case", obj.toString());

							String data = AESUtil.encrypt(obj.toString(), key);
							out.println(key + data);

							String line = "";
							String rev = "";
							// Collects every reply line until the server closes its output, then
							// decrypts the joined text as one block.
							while ((line = br.readLine()) != null) {
								rev += line;
							}

							data = AESUtil.decrypt(rev, key);
							JSONObject obj1 = new JSONObject(data);
							Log.e("case", obj1.toString());

							// getString throws when "result" is missing, so such a reply is
							// treated as a failure in the catch below.
							obj1.getString("result");
                            String message = obj1.getString("msg");
							Message msg = Message.obtain();
							msg.what = 8;
	                        Log.e("obj", "msg.what = 8");
	                        Bundle bundle = new Bundle();
	                        bundle.putString("message", message);
	                        msg.setData(bundle);

							handler.sendMessage(msg);
						} catch (SocketException e) {
							handler.sendEmptyMessage(3);
							Log.e("case", "SocketException");
							e.printStackTrace();
						} catch (Exception e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							// Each resource is closed on its own and close errors are ignored so
							// the remaining ones still get closed.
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
}
