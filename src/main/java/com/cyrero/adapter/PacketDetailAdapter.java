/*
 * Adapts a list of Packet records into rows showing the packet kind, release time, value and how
 * many of its shares were taken. Rows reuse a ViewHolder kept in the view tag, and an empty or
 * null list shows one no-data row instead. Money formatting is delegated to the hosting screen, so
 * the Context passed in must be a PacketDetailActivity.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrero.R;
import com.cyrero.activity.PacketDetailActivity;
import com.cyrero.entity.Packet;

import java.util.List;

public class PacketDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Packet> collect;

	public PacketDetailAdapter(Context context,List<Packet> collect) {
		this.context = context;
		this.collect = collect;
	}

	@Override
	public int getCount() {
		// Size of the list, or 1 when null or empty so the no-data row appears.
		if (collect != null) {
			if (collect != null && !collect.isEmpty()) {
				return collect.size();
			}
		}
		return 1;
	}
	
	public void setStores(List<Packet> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, including 0 for the lone no-data row.
		return position;
	}
	
	static private class ViewHolder {
		private TextView name, receiver_time, money, state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (collect == null || collect.isEmpty()) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_no_data, null);
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_packetdetail, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.store_name);
				holder.receiver_time = (TextView) convertView.findViewById(R.id.recevier_time);
				holder.money = (TextView) convertView
						.findViewById(R.id.packet_money);
				holder.state = (TextView) convertView.findViewById(R.id.packet_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// An untagged recycled view, such as the no-data row, is replaced by a newly
				// inflated packet row.
				if (holder == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_packetdetail, parent, false);
					holder = new ViewHolder();
					holder.name = (TextView) convertView.findViewById(R.id.store_name);
					holder.receiver_time = (TextView) convertView.findViewById(R.id.recevier_time);
					holder.money = (TextView) convertView
							.findViewById(R.id.packet_money);
					holder.state = (TextView) convertView.findViewById(R.id.packet_state);
					convertView.setTag(holder);
				}
			}
			
			Packet packet=collect.get(position);
			// Type 1 shows the random-amount packet label; every other type shows the equal-amount
			// label.
			if(packet.getBonus_type()==1){
				holder.name.setText("拼手气红包");
			}else{
				holder.name.setText("等额红包");
			}
			// Keeps only the first 16 characters of the release time, which must be at least that
			// long.
			holder.receiver_time.setText(packet.getReleaseTime().substring(0, 16));
			// The cast throws ClassCastException if this adapter was built with any other Context
			// type.
			holder.money.setText(((PacketDetailActivity)context).getTwo(packet.getBonusValue()));
			// Joins the taken and total counts into one label, e.g. 3 of 10 shows as "3/10".
			holder.state.setText("已领完"+packet.getYqCount()+"/"+packet.getBonusCount()+"个");
		}

		return convertView;
	}

}
