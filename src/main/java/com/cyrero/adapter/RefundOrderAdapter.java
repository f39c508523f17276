/*
 * Lists orders waiting for a refund decision, one row per Order with a reject button and an agree
 * button, and sends the chosen decision to a server over a plain socket. Either button opens a
 * confirmation dialog through showDialog. Its confirm button calls doSureOrder with the reject or
 * agree status, and doSureOrder runs on the application's shared thread pool. Results come back
 * only through the Handler passed in: what 3 on any failure, or what 4 with the server's msg under
 * the "message" key. A null or empty list shows a single no-data row.
 */
package com.cyrero.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RefundOrderAdapter extends BaseAdapter {
	
	/**
	 * Rows to show. This may be null or empty, in which case one placeholder row is shown;
	 * setStores replaces it as a whole.
	 */
	private List<Order>  collect;
	private Context context;
	/**
	 * Holds only the most recently opened confirmation dialog, and the cancel and confirm
	 * listeners built in showDialog dismiss it through this field.
	 */
	private AlertDialog image_dialog;
	/**
	 * Receives the worker thread's outcome: what 3 for failure or a shut-down pool, or what 4 with
	 * a "message" string for a completed reply.
	 */
	private Handler handler;
	/**
	 * Sent as transactionStatus: this code when the refund is rejected, the next one when it is
	 * agreed.
	 */
	private String  KTransactionStatus_rejectRefund = "06";
	private String  KTransactionStatus_agreeRefund = "07";
	
	public RefundOrderAdapter(Context context,List<Order> collect,Handler handler){
		this.collect = collect;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Returning 1 rather than 0 keeps one row, so getView can draw the no-data layout.
		if(null == collect || collect.isEmpty()){
			return 1;
		}
		return collect.size();
	}

	/**
	 * Replaces the list and tells the attached list view to redraw its rows.
	 */
	public void setStores(List<Order> collect) {
		this.collect = collect;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The placeholder row gets id 0, and data rows use their position as id.
		return null == collect || collect.isEmpty() ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == collect || collect.isEmpty()){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
		}else{
			// A recycled view may be the no-data layout, which has no order_number, so a fresh row
			// layout is inflated instead of reusing it.
			if (null == convertView || convertView.findViewById(R.id.order_number) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_refund_order_list, null);
			}
			TextView order_number = getAdapterView(convertView, R.id.order_number);
			TextView phone_number = getAdapterView(convertView, R.id.member_number);
			TextView balance_pay = getAdapterView(convertView, R.id.balance_pay_number);
			TextView consume_money = getAdapterView(convertView, R.id.consume_money_number);
			TextView offline_pay = getAdapterView(convertView, R.id.offline_pay);
			TextView pay_mode = getAdapterView(convertView, R.id.pay_mode);
			TextView pay_time =getAdapterView(convertView, R.id.order_time);
			Button refusee_return_money = getAdapterView(convertView, R.id.refusee_return_money);
			Button sure_return_money = getAdapterView(convertView, R.id.sure_return_money);
			// Made final so the two button listeners set on this row act on the order bound at
			// this position; they are set again on every bind.
			final Order order = collect.get(position);
			refusee_return_money.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("拒绝退款吗？",1,order);
				}
			});
			sure_return_money.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("同意退款吗？",2,order);
				}
			});
			order_number.setText(order.getOrder_id());
			phone_number.setText(order.getPhone());
			// The pattern keeps at least one integer digit and exactly two decimals, so 12.5
			// becomes "12.50" and 0.456 becomes "0.46".
			DecimalFormat df = new DecimalFormat("######0.00");
			String format_money = df.format(order.getBalanceValue());
			// Only transaction type "02" gets the offline-payment label, and any other value gets
			// the online-payment label.
			if(!order.getTransaction_type().equals("02")){
				pay_mode.setText("线上支付");
			}else{
				pay_mode.setText("线下支付");
			}
			balance_pay.setText(format_money);
			consume_money.setText(""+order.getOrder_money());
			offline_pay.setText(""+order.getPay_money());
			pay_time.setText(order.getOrder_time());
		}
		return convertView;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {  
	    SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();   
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
	
	/**
	 * Sends one refund decision in the background and returns at once. The caller learns the
	 * outcome only from a later Handler message.
	 */
	public void doSureOrder(final int user_id,final String order_id,final String transactionStatus){
		
		// A pool that has been shut down cannot take the task, so the failure message is sent at
		// once.
		if (ZSBStoreApplication.mThreadPool.isShutdown()) {
			handler.sendEmptyMessage(3);
		} else {

			ZSBStoreApplication.mThreadPool.submit(new Runnable() {

				@Override
				public void run() {
					Socket socket = null;
					PrintWriter out = null;
					BufferedReader br = null;
					try {
						socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP, com.cyrero.utils.Constants.SOCKET_PORT);
						// Each read blocks for at most 20 seconds; a timeout throws and ends in
						// the failure message.
						socket.setSoTimeout(20 * 1000);
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
						br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

						// The logged-in user's id is left-padded with zeros to 16 digits, so id 42
						// gives "0000000000000042". It serves as the key for AESUtil and as the
						// plain prefix of the request line.
						String key = String.format("%016d", ZSBStoreApplication.USER.getId());

						
						JSONObject obj = new JSONObject();
						obj.put("user_type", "canleOrder");
						obj.put("merchant_id", ZSBStoreApplication.USER.getUid());
						obj.put("user_id", user_id);
						obj.put("order_id", order_id);
						obj.put("transactionStatus", transactionStatus);

						String data = AESUtil.encrypt(obj.toString(), key);

						// The request is one line: the 16-digit key followed directly by the
						// encrypted JSON. Auto-flush makes println send it immediately.
						out.println(key + data);
						data = "";
						String line = null;
						// Reads until the server closes the stream and joins the lines with no
						// separator, so the whole reply is decrypted as one string.
						while ((line = br.readLine()) != null) {
							data += line;
						}

						data = AESUtil.decrypt(data, key);

						JSONObject obj1 = new JSONObject(data);

						// Throws if the reply has no "result", so such a reply is reported as a
						// failure.
						obj1.getString("result");
						String message = obj1.getString("msg");
						
						Message msg = Message.obtain();
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putString("message", message);
						msg.setData(bundle);
						handler.sendMessage(msg);

					} catch (SocketException e) {
						handler.sendEmptyMessage(3);
						e.printStackTrace();
					} catch (Exception e) {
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
		}
	}
	
	/**
	 * Builds a two-button confirmation dialog titled with titles. Type 1 sends the reject status,
	 * type 2 sends the agree status, and any other value only closes the dialog.
	 */
	private void showDialog(String titles,final int type,final Order order){
		image_dialog = new AlertDialog.Builder(context).create();
		// The custom layout is set after show() so that it replaces the content the dialog
		// installs when first shown. Only after this can the lookups below find title, cancle and
		// sure.
		image_dialog.show();
		image_dialog.setContentView(R.layout.update_image_dialog);
		image_dialog.setCanceledOnTouchOutside(true);
		TextView title  = (TextView) image_dialog.findViewById(R.id.title);
		TextView cancle = (TextView) image_dialog.findViewById(R.id.cancle);
		TextView sure = (TextView) image_dialog.findViewById(R.id.sure);
		title.setText(titles);
		
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				image_dialog.dismiss();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(type == 1 ){
					doSureOrder(order.getUser_id(),order.getOrder_id(),KTransactionStatus_rejectRefund);
				}else if(type == 2){
					doSureOrder(order.getUser_id(),order.getOrder_id(),KTransactionStatus_agreeRefund);
				}
				// The dialog closes right after the task is submitted, and the server's answer
				// arrives later through the handler.
				image_dialog.dismiss();
			}
		});
	}
}
