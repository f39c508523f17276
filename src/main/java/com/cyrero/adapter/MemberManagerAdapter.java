/*
 * Adapts a list of Report records into member rows for an Android list, showing each member's
 * name, phone, total request value, count and avatar. The list is held by reference and swapped
 * through setStores, which asks the list to redraw. When the list is null or empty the adapter
 * reports one row and getView fills it with a no-data layout instead. Member rows reuse recycled
 * views through a ViewHolder kept in the view's tag, so the child lookups happen once per inflated
 * view.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrero.R;
import com.cyrero.entity.Report;
import com.cyrero.view.CircularImage;

import java.util.List;

public class MemberManagerAdapter extends BaseAdapter {
	private List<Report> collect;
	private Context context;

	public MemberManagerAdapter(Context context,List<Report> collect) {
		this.collect = collect;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns the real size, or 1 for a null or empty list so the single no-data row from
		// getView still appears.
		if (collect != null) {
			if (collect != null && !collect.isEmpty()) {
				return collect.size();
			}
		}
		return 1;
	}
	
	public void setStores(List<Report> collect) {
		// Keeps the given list itself, not a copy; notifyDataSetChanged makes the list call
		// getCount and getView again.
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, with 0 for the lone no-data row.
		return collect != null && !collect.isEmpty() ? position : 0;
	}

	static private class ViewHolder {
		TextView member_name;
		TextView member_number;
		TextView consume_all_money_number;
		TextView consume_number;
		CircularImage item_store_img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The no-data row is inflated fresh on each call and carries no tag.
		if (collect == null || collect.isEmpty()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, parent, false);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_member_manager, parent, false);
				holder = new ViewHolder();
				holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
				holder.member_number = (TextView) convertView.findViewById(R.id.member_number);
				holder.consume_all_money_number = (TextView) convertView.findViewById(R.id.consume_all_money_number);
				holder.consume_number = (TextView) convertView.findViewById(R.id.consume_number);
				holder.item_store_img = (CircularImage) convertView.findViewById(R.id.item_store_img);
				convertView.setTag(holder);
			} else {
				// A recycled view may be the untagged no-data row, so a null holder means the
				// member layout must be inflated anew.
				holder = (ViewHolder) convertView.getTag();
				Log.e("obj", "holder="+holder);
				if (holder == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_member_manager, parent, false);
					holder = new ViewHolder();
					holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
					holder.member_number = (TextView) convertView.findViewById(R.id.member_number);
					holder.consume_all_money_number = (TextView) convertView.findViewById(R.id.consume_all_money_number);
					holder.consume_number = (TextView) convertView.findViewById(R.id.consume_number);
					holder.item_store_img = (CircularImage) convertView.findViewById(R.id.item_store_img);
					convertView.setTag(holder);
				}
			}
			final Report report = collect.get(position);
			String name=report.getNickname();
			String phone=report.getPhone();
			// A null or empty nickname shows a fixed default name; the phone check below likewise
			// falls back to a fixed number string.
			if(name==null||"".equals(name)){
				holder.member_name.setText("增收宝会员");
			}else{
				holder.member_name.setText(report.getNickname());
			}
			if(phone==null||"".equals(phone)){
				holder.member_number.setText("10000000000");
			}else{
				holder.member_number.setText(report.getPhone());
			}
			
			// Concatenating with "" turns the numeric getters into text, e.g. a count of 3 becomes
			// "3".
			holder.consume_all_money_number.setText(""+report.getRequestValue());
			holder.consume_number.setText(""+report.getCount());
			// Glide loads the face image asynchronously and shows the no_user drawable until it
			// arrives or if loading fails.
			Glide.with(context).load(report.getFace()).placeholder(R.drawable.no_user).into(holder.item_store_img);
		}
		return convertView;
	}

}
