/*
 * Lists the user's bank cards in swipeable rows and lets the user switch each card between two
 * open states or ask for it to be unbound. getView binds each row and wires two buttons. The
 * delete button only posts a message to the handler given to the constructor. The state button
 * opens a confirmation dialog whose confirm action calls setOpenState. setOpenState does a socket
 * round trip on the application's shared thread pool and reports back only through that handler,
 * so the owning screen must react to those messages. The context must be a BankCardListActivity,
 * because setOpenState casts it to one to show progress and toasts.
 */
package com.cyrero.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.cyrero.R;
import com.cyrero.activity.BankCardListActivity;
import com.cyrero.activity.ZSBStoreApplication;
import com.cyrero.entity.BankCard;
import com.cyrero.utils.AESUtil;
import com.cyrero.view.CircularImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BankCardAdapter extends BaseAdapter{
	private List<BankCard> cards;
	private Context context;
	private AbsListView.LayoutParams lp;
	private Dialog dialog;
	private Map<Integer, Boolean> states;
	private Handler handler;

	public BankCardAdapter(List<BankCard> cards, Context context, Handler handler) {
		this.cards=cards;
		this.context=context;
		// Every row gets the full parent width and a fixed height of 160 pixels, applied to each
		// freshly inflated row in getView.
		lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160);
		states=new HashMap<Integer, Boolean>();
		this.handler=handler;
	}
	/**
	 * Replacing the list redraws all rows; a null list is allowed and shows zero rows, because
	 * getCount and getItem both check for null.
	 */
	public void setCard(List<BankCard> cards){
		this.cards=cards;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return cards!=null?cards.size():0;
	}

	@Override
	public Object getItem(int position) {
		return cards!=null?cards.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the parent's layout-param type,
			// then lp overrides the height; the holder stored in the tag saves repeated
			// findViewById calls when the row is recycled.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent,false);
			convertView.setLayoutParams(lp);
			vh=new ViewHolder();
			vh.img=(CircularImage) convertView.findViewById(R.id.takeMoney_bankIcon);
			vh.startOrbind=(TextView) convertView.findViewById(R.id.startOrbind);
			vh.name=(TextView) convertView.findViewById(R.id.name);
			vh.bankcard=(TextView) convertView.findViewById(R.id.bankcard);
			vh.swipeLayout=(SwipeLayout) convertView.findViewById(R.id.consume_swipeLayout);
			vh.deleteBtn=(Button) convertView.findViewById(R.id.item_consume_delete);
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder) convertView.getTag();
		}
		// Captured as final so both listeners built in this call act on this card; because the
		// listeners are replaced on every bind, a recycled row never keeps a previous card's
		// bindId.
		final BankCard item=cards.get(position);
		vh.name.setText(item.getCardName());
		String cardCode=item.getBankCardNum();
		vh.bankcard.setText("卡号: "+cardCode);
		// Each row loads the same image, built from the logged-in user's supplier preview rather
		// than from the card, so ZSBStoreApplication.USER must be set before the list is shown.
		Glide.with(context)
				.load("http://www.shop-images.example/"+ZSBStoreApplication.USER.getSupplier_preview())
				.into(vh.img);
		vh.startOrbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(item.getOpenState(),item.getBindId(),position);
			}
		});

		// Only "00" gets the enabled label; any other value, including null, shows the disabled
		// label.
		if("00".equals(item.getOpenState())){
			vh.startOrbind.setText("已启用");
		}else{
			vh.startOrbind.setText("已禁用");
		}
		vh.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
		vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ask the list screen to unbind this card
				Message msg=Message.obtain();
				// The row only hands the card's bindId to the handler under what=101; the adapter
				// itself does no unbinding.
				msg.what=101;
				msg.obj=item.getBindId();
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	private void showDialog(final String state, final String bindId, final int position) {
		// A new dialog is built on each tap and stored in the field, which the button listeners
		// read to dismiss it.
		dialog = new Dialog(context,R.style.MyDialogStyle);
		dialog.show();
		dialog.setContentView(R.layout.common_dialog);
		dialog.setCanceledOnTouchOutside(true);
		// These lookups must come after setContentView, otherwise findViewById finds no views in
		// the dialog.
		TextView title =(TextView) dialog.findViewById(R.id.title);
		TextView cancle=(TextView) dialog.findViewById(R.id.cancle);
		TextView sure=(TextView) dialog.findViewById(R.id.sure);
		if("00".equals(state)){
			title.setText("是否禁用储蓄卡");
		}else{
			title.setText("是否启用储蓄卡");
		}
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming asks for the opposite state: a card at "00" is sent "01", and a card
				// at any other value is sent "00".
				if("00".equals(state)){
					setOpenState(bindId,"01",position);
				}else{
					setOpenState(bindId,"00",position);
				}
				
				dialog.dismiss();
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	private static class ViewHolder {
		private CircularImage img;
		private TextView startOrbind;
		private TextView name;
		private TextView bankcard;
		private SwipeLayout swipeLayout;
		private Button deleteBtn;
	}
	
	/**
	 * 启用或禁用银行卡 接口
	 */
	public void setOpenState(final String bindid, final String state, final int position) {
		// When the shared pool is already shut down, only an empty message 3 is sent, with no
		// progress indicator and no network call.
		if(ZSBStoreApplication.mThreadPool.isShutdown()){
			handler.sendEmptyMessage(3);
		}else{
			  ((BankCardListActivity)context).showPro(context,true);
			  
			  // The socket work runs on a pool thread because Android rejects network I/O on the
			  // main thread.
			  Runnable run=new Runnable(){
					@Override
					public void run() {
						Socket socket = null;
						PrintWriter out = null;
						BufferedReader br = null;
						try {
							socket = new Socket(com.cyrero.utils.Constants.SOCKET_IP,com.cyrero.utils.Constants.SOCKET_PORT);
							// Reads time out after 20000 ms; the resulting SocketTimeoutException
							// is not a SocketException, so it lands in the general catch, which
							// also shows the toast.
							socket.setSoTimeout(20000);
							// Auto-flush is on, so println sends the request immediately.
							out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
							br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

							// request line: the key itself followed by the AES-encrypted JSON
							String key = String.format("%016d",Integer.valueOf(ZSBStoreApplication.USER.getId()));
							JSONObject obj=new JSONObject();
							obj.put("user_type","setOpenState" );
							obj.put("bindId", bindid);
							obj.put("state", state);
							String data = AESUtil.encrypt(obj.toString(), key);

							out.println(key + data);
							String line = "", rev = "";
							// Reads until the server closes the stream and joins the lines with no
							// separators before decrypting.
							while ((line = br.readLine()) != null) {
								rev += line;
							}
							data = AESUtil.decrypt(rev, key);
							obj = new JSONObject(data);
							Log.e("obj", obj.toString());

							// A missing "flag" or "msg" field throws JSONException, which is
							// reported through the general catch.
							boolean result=obj.getBoolean("flag");
							String message=obj.getString("msg");
							Message msg=Message.obtain();
							// The reply goes back as what=5 with message, result and position in
							// the bundle, so the screen can tell which row changed.
							msg.what=5;
							Bundle bundle=new Bundle();
							bundle.putString("message", message);
							bundle.putBoolean("result", result);
							bundle.putInt("position", position);
							msg.setData(bundle);
							handler.sendMessage(msg);

						} catch (SocketException se){
							handler.sendEmptyMessage(3);
							se.printStackTrace();
						} catch (Exception e) {
							((BankCardListActivity)context).showToast(context, "网络异常");
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						} finally {
							// Each resource is closed in its own try, and close errors are
							// ignored, so one failure does not stop the others from closing.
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
					
				};
				  
			// The returned Future is not kept; all outcomes are reported from inside run through
			// the handler.
			ZSBStoreApplication.mThreadPool.submit(run);
		}
	}

}
