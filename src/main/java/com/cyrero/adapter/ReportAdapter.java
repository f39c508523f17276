/*
 * Binds Report entries to rows that show member name, phone, total amount, transaction number,
 * time and avatar. A null or empty list shows one no-data row instead. Recycled rows are reused
 * through the SparseArray tag cache in getAdapterView, and amounts are formatted by getTwo.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrero.R;
import com.cyrero.entity.Report;
import com.cyrero.view.CircularImage;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 报表信息列表
 */
public class ReportAdapter extends BaseAdapter{
	private List<Report>  collect;
	private Context context;
	
	public ReportAdapter(Context context,List<Report> collect){
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returning 1 for an empty or null list leaves one row for the no-data layout.
		if(null == collect || collect.isEmpty()){
			return 1;
		}
		return collect.size();
	}

	/**
	 * Replaces the list and asks the list view to redraw.
	 */
	public void setStores(List<Report> collect) {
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
			if (null == convert) {
				convert = LayoutInflater.from(context).inflate(R.layout.item_reportadapter, null);
			}
			TextView member_name = getAdapterView(convert, R.id.member_name);
			// A recycled no-data row has no member_name, so the lookup returns null and a row
			// layout is inflated in its place. The lookups below then run against the new view.
			if(member_name == null){
				convert = LayoutInflater.from(context).inflate(R.layout.item_reportadapter, null);
			}
			
			TextView member_name1 = getAdapterView(convert, R.id.member_name);
			TextView member_phone = getAdapterView(convert, R.id.member_phone);
			TextView consume_all_money_number = getAdapterView(convert, R.id.consume_all_money_number);
			CircularImage item_store_img = getAdapterView(convert, R.id.item_store_img);
			TextView order_number = getAdapterView(convert, R.id.order_number);
			TextView order_time = getAdapterView(convert, R.id.order_time);
			
			Report report = collect.get(position);
			String name = report.getNickname();
			String phone = report.getPhone();
			// A null or empty nickname falls back to a fixed member label, and a null or empty
			// phone falls back to a fixed placeholder number.
			if(name == null || "".equals(name)){
				member_name1.setText("增收宝会员");
			}else{
				member_name1.setText(report.getNickname());
			}
			
			if(phone == null || "".equals(phone)){
				member_phone.setText("10000000000");
			}else{
				member_phone.setText(report.getPhone());
			}
			consume_all_money_number.setText(getTwo(report.getRequestValue()));
			order_number.setText("订单号："+report.getTransactionNo());
		    // Keeps the first 16 characters of the time, so the string must be at least that long.
		    String time = report.getTransactionTime().substring(0, 16);
			order_time.setText(time);
			// Glide loads the avatar asynchronously and shows no_user until the image arrives.
			Glide.with(context).load(report.getFace()).placeholder(R.drawable.no_user).into(item_store_img);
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
    
    /**
     * Formats with exactly two decimals and at least one integer digit, so 7 becomes "7.00" and
     * 1234.5 becomes "1234.50".
     */
    public String getTwo(double number){
    	DecimalFormat df = new DecimalFormat("######0.00");
    	String money = df.format(number);
    	return money;
    }
}
