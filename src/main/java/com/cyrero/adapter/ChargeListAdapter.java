/*
 * Shows charge orders as list rows, or one placeholder row when the list is null or empty. For an
 * empty list getCount reports a single row, and getView inflates the no-data layout for it.
 * Otherwise each row is bound from a ChargeOrder through getAdapterView, which caches each row's
 * child views in its tag. setStores swaps in a new list and triggers a redraw.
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
import com.cyrero.entity.ChargeOrder;
import com.cyrero.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;

public class ChargeListAdapter extends BaseAdapter {

	private Context context;
	private List<ChargeOrder> collect;
	public ChargeListAdapter(Context context,List<ChargeOrder> collect) {
		this.collect = collect;
		this.context = context;
		
	}
	@Override
	public int getCount() {
		// Returns 1 for a null or empty list, so the list shows exactly one no-data row instead of
		// nothing.
		return (null == collect || collect.isEmpty()) ? 1 : collect.size();
	}
	public void setStores(List<ChargeOrder> collect){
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
			// A recycled view is reused only if it has the order_time child; the placeholder row
			// lacks it, so it is replaced with a real charge row.
			if (convertView == null || convertView.findViewById(R.id.order_time) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_charge_list, null);
				
	        }
			
			TextView order_time = getAdapterView(convertView,R.id.order_time);
	        TextView order_way = getAdapterView(convertView,R.id.order_way);
	        TextView consume_money_number = getAdapterView(convertView,R.id.consume_money_number);
	        TextView state = getAdapterView(convertView,R.id.state);
	     
	        ChargeOrder item = collect.get(position);
	        
	        order_time.setText(item.getOrder_time());
	        
	        // The transaction type picks the payment label: bank card, Alipay or WeChat Pay.
	        if(Constants.CONSUME_TYPE_YIBAO.equals(item.getTransaction_type())){
	        	order_way.setText("支付方式: "+"银行卡");
	        }else if(Constants.CONSUME_TYPE_ZHIFUBAO.equals(item.getTransaction_type())){
	        	order_way.setText("支付方式: "+"支付宝");
	        }else if(Constants.CONSUME_TYPE_WEIXIN.equals(item.getTransaction_type())){
	        	order_way.setText("支付方式: "+"微信支付");
	        }
	        
			// Only "11" shows the not-yet-credited label; every other value shows credited.
			if("11".equals(item.getRech_state())){
	        	//到账状态
				 state.setText("未到账");
	        }else{
	        	 state.setText("已到账");
	        }
	       
	        // The amount is shown as stored, with a plus sign in front.
	        consume_money_number.setText("+"+item.getOrder_money());

		}
       
      
		return convertView;
	}
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		// The tag holds a SparseArray of child views keyed by view id, created on first use; each
		// id is looked up with findViewById once per row view and then served from the cache.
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
		// Formats with at least one integer digit and exactly two decimals, for example 3.456
		// becomes "3.46" and 0.5 becomes "0.50".
		DecimalFormat df = new DecimalFormat("######0.00");

		return df.format(number);
	}

}
