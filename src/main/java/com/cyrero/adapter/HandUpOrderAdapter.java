/*
 * Lists orders in a dialog-style list, or one placeholder row when the list is null or empty.
 * getCount returns one in the empty case so getView can show the no-data layout. Otherwise each
 * row shows the order id, phone, amount and a shortened time, using getAdapterView's per-row cache
 * of child views. setStores replaces the list and refreshes the view.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.entity.Order;

import java.text.DecimalFormat;
import java.util.List;

public class HandUpOrderAdapter extends BaseAdapter {

	private Context context;
	private List<Order> collect;
	public HandUpOrderAdapter(Context context,List<Order> collect) {
		this.collect = collect;
		this.context = context;
	}
	@Override
	public int getCount() {
		// Returns 1 for a null or empty list, so one no-data row is drawn.
		return (null == collect || collect.isEmpty()) ? 1 : collect.size();
	}
	public void setStores(List<Order> collect){
        this.collect = collect;
        this.notifyDataSetChanged();
    }
	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (null == collect || collect.isEmpty()) ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == collect || collect.isEmpty()){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
			
		}else{
			// Reuses a recycled view only if it has order_number; a recycled placeholder is
			// replaced with an order row.
			if (convertView == null || convertView.findViewById(R.id.order_number) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_handorder_dialog, null);
				
	        }
			
			TextView order_number = getAdapterView(convertView,R.id.order_number);
	        TextView phone_number = getAdapterView(convertView,R.id.member_number);
	        TextView consume_money = getAdapterView(convertView,R.id.consume_money_number);
	        TextView pay_time = getAdapterView(convertView,R.id.order_time);
	     
	        Order order = collect.get(position);
	        
	        order_number.setText("NO."+order.getOrder_id());
	        phone_number.setText(order.getPhone());
	        // The amount is formatted to two decimals, for example 8.0 becomes "8.00".
	        consume_money.setText(getTwo(order.getOrder_money()));
	        // Keeps the first 16 characters of the order time; a shorter or null time string
	        // throws an exception here.
	        String time = order.getOrder_time().substring(0, 16);
	        pay_time.setText(time);
       
		}
      
		return convertView;
	}
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		// Child views are cached by id in a SparseArray kept in the row's tag, so findViewById
		// runs once per id for each inflated row.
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
	
	public String getTwo(double number) {
		DecimalFormat df = new DecimalFormat("######0.00");

		return df.format(number);
	}

}
