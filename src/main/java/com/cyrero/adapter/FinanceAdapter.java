/*
 * Shows one row per day of finance totals, or one placeholder row when the list is null or empty.
 * getCount and getView both treat the empty case alike, so the placeholder layout appears as the
 * single row. Real rows are bound from Finance fields through getAdapterView's per-row view cache,
 * and money values pass through getTwo. setStores swaps the list and triggers a redraw.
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
import com.cyrero.entity.Finance;

import java.text.DecimalFormat;
import java.util.List;

public class FinanceAdapter extends BaseAdapter {

	private Context context;
	private List<Finance> collect;
	public FinanceAdapter(Context context,List<Finance> collect) {
		this.collect = collect;
		this.context = context;
		
	}
	@Override
	public int getCount() {
		// Returns 1 for a null or empty list, so one no-data row is drawn.
		return (null == collect || collect.isEmpty()) ? 1 : collect.size();
	}
	public void setStores(List<Finance> collect){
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
			// Reuses a recycled view only if it contains trade_all_money, which excludes the
			// placeholder layout.
			if (convertView == null || convertView.findViewById(R.id.trade_all_money) == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_list, null);
				
	        }
	      
	        TextView trade_all_money = getAdapterView(convertView,R.id.trade_all_money);
	        TextView member_pay_number = getAdapterView(convertView,R.id.member_pay_number);
	        TextView text_online = getAdapterView(convertView,R.id.text_online);
	        TextView text_offline = getAdapterView(convertView,R.id.text_offline);
	        TextView ZSB_pay = getAdapterView(convertView,R.id.ZSB_pay);
	        TextView order_time= getAdapterView(convertView,R.id.order_time);
	        Finance item = collect.get(position);
	        // Money fields get a plus sign and two decimals, for example 12.5 shows as "+12.50";
	        // the day count is shown as a plain number.
	        trade_all_money.setText("+"+getTwo(item.getDayTotalAmount()));
	        order_time.setText(item.getDay());
	        member_pay_number.setText(""+item.getDayCount());
	        text_online.setText("+"+getTwo(item.getDayOnlinePaymentTotal()));
	        text_offline.setText("+"+getTwo(item.getDayLinePaymentTotal()));
	        ZSB_pay.setText("+"+getTwo(item.getDayIntegralPayment()));
	        

		}
       
      
		return convertView;
	}
	@SuppressWarnings("unchecked")
	public static <T extends View> T getAdapterView(View convertView, int id) {
		// Child views are cached in a SparseArray stored in the row's tag, so each id is searched
		// for only once per inflated row.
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
		// The pattern always gives two decimals and at least one integer digit, for example 0.456
		// becomes "0.46".
		DecimalFormat df = new DecimalFormat("######0.00");

		String money = df.format(number);
		return money;
	}

}
