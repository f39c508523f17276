/*
 * Adapts a list of PacketItem records into rows with the receiver's avatar, name, receive time and
 * amount. Rows reuse a ViewHolder stored in the view tag, and an empty or null list is drawn as
 * one no-data row. Amounts are formatted by the hosting screen, so the Context must be a
 * QueryPacketListActivity.
 */
package com.cyrero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrero.R;
import com.cyrero.activity.QueryPacketListActivity;
import com.cyrero.entity.PacketItem;
import com.cyrero.view.CircularImage;

import java.util.List;

public class PacketListAdapter extends BaseAdapter {
	private Context context;
	private List<PacketItem> collect;

	public PacketListAdapter(Context context,List<PacketItem> collect) {
		this.context = context;
		this.collect = collect;
	}

	@Override
	public int getCount() {
		// Size of the list, or 1 when null or empty so a single no-data row is drawn.
		if (collect != null) {
			if (collect != null && !collect.isEmpty()) {
				return collect.size();
			}
		}
		return 1;
	}
	
	public void setStores(List<PacketItem> collect) {
		this.collect = collect;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item if the list is reordered.
		return position;
	}
	
	static private class ViewHolder {
		private CircularImage image;
		private TextView name, receiver_time, money;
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
						R.layout.item_packetlist, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.store_name);
				holder.receiver_time = (TextView) convertView.findViewById(R.id.recevier_time);
				holder.money = (TextView) convertView
						.findViewById(R.id.packet_money);
				holder.image = (CircularImage) convertView.findViewById(R.id.item_store_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view with no holder, such as the no-data row, gets the packet-list
				// layout inflated again.
				if (holder == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_packetlist, parent, false);
					holder = new ViewHolder();
					holder.name = (TextView) convertView.findViewById(R.id.store_name);
					holder.receiver_time = (TextView) convertView.findViewById(R.id.recevier_time);
					holder.money = (TextView) convertView
							.findViewById(R.id.packet_money);
					holder.image = (CircularImage) convertView.findViewById(R.id.item_store_img);
					convertView.setTag(holder);
				}
			}
			
			PacketItem packet=collect.get(position);
			// Only an empty name triggers the default label.
			if("".equals(packet.getUser_name())){
				holder.name.setText("未命名");
			}else{
				holder.name.setText(packet.getUser_name());
			}
			// Glide loads the avatar asynchronously; with no placeholder set, the image slot can
			// show nothing until the load finishes.
			Glide.with(context).load(packet.getFace()).into(holder.image);
			// The first 16 characters of the receive time are shown, so the string must have at
			// least 16.
			holder.receiver_time.setText(packet.getReceiveTime().substring(0, 16));
			// Casting the Context ties this adapter to QueryPacketListActivity for its getTwo
			// formatting.
			holder.money.setText(((QueryPacketListActivity)context).getTwo(packet.getBonusValue()));
		}

		return convertView;
	}

}
