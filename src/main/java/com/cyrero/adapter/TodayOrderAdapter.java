/*
 * A list adapter over strings that shows one no-data row when the list is null or empty, and
 * otherwise one item_handorder_dialog row per entry. getView checks for order_number to decide
 * whether a recycled view can be reused. It then fetches list_time, text_version_msg and
 * click_item_detail through the SparseArray cache in getAdapterView without setting their text.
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

import java.util.List;

/**
 * 当日订单列表
 */
public class TodayOrderAdapter extends BaseAdapter{
	private List<String>  collect;
	private Context context;
	
	public TodayOrderAdapter(Context context,List<String> collect){
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returning 1 for a null or empty list keeps one row for the no-data layout.
		if(null == collect || collect.isEmpty()){
			return 1;
		}
		return collect.size();
	}

	/**
	 * Replaces the list and triggers a redraw.
	 */
	public void setStores(List<String> collect) {
		this.collect = collect;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The placeholder row gets id 0, and data rows use their position.
		return null == collect || collect.isEmpty() ? 0 : position;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		if(null == collect || collect.isEmpty()){
			convert = LayoutInflater.from(context).inflate(R.layout.item_list_no_data, null);
		}else{
			// A recycled view without order_number, such as the no-data row, is replaced by a
			// freshly inflated row layout.
			if (null == convert || convert.findViewById(R.id.order_number) == null) {
				convert = LayoutInflater.from(context).inflate(R.layout.item_handorder_dialog, null);
			}
			TextView list_time = getAdapterView(convert, R.id.list_time);
			TextView text_version_msg = getAdapterView(convert, R.id.text_version_msg);
			TextView click_item_detail = getAdapterView(convert, R.id.click_item_detail);
		}
		return convert;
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
}
