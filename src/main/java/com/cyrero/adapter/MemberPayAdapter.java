/*
 * Adapts a list of Report records into payment rows showing a shortened transaction time and the
 * request value with two decimals. An empty or null list yields one no-data row, as in the other
 * adapters. Child views are cached per row in a SparseArray stored as the row's tag by
 * getAdapterView, and a recycled view without the pay_time child is replaced by a fresh payment
 * layout.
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
import com.cyrero.entity.Report;

import java.text.DecimalFormat;
import java.util.List;

public class MemberPayAdapter extends BaseAdapter {
	private List<Report> collect;
	private Context context;

	public MemberPayAdapter(Context context,List<Report> collect) {
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns the list size, or 1 when null or empty so the no-data row can be drawn.
		if (collect != null) {
			if (collect != null && !collect.isEmpty()) {
				return collect.size();
			}
		}
		return 1;
	}
	
	public void setStores(List<Report> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return collect != null && !collect.isEmpty() ? position : 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (collect == null || collect.isEmpty()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, null);
		} else {
			// A recycled no-data row has no pay_time child, so it is discarded and the payment
			// layout inflated instead.
			if (convertView == null || convertView.findViewById(R.id.pay_time) == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_member_pay, null);
			}

			TextView pay_time = getAdapterView(convertView,R.id.pay_time);
			TextView pay_money_number = getAdapterView(convertView,R.id.pay_money_number);
			
			// Keeps the first 16 characters of the transaction time, so the value must be at least
			// that long or substring throws.
			String time=collect.get(position).getTransactionTime().substring(0, 16);
			pay_time.setText(time);
			pay_money_number.setText(getTwo(collect.get(position).getRequestValue()));
		}

		return convertView;
	}
	
	@SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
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
		// Always two decimals and at least one integer digit, e.g. 3.5 becomes "3.50" and 12
		// becomes "12.00".
		DecimalFormat df = new DecimalFormat("######0.00");
		String money = df.format(number);
		return money;
	}
}
