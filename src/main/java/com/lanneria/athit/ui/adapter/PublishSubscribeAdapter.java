/*
 * Shows subscriptions as rows with an image, a name and a checkbox, whose checked state comes from
 * a boolean array parallel to the list. The constructor pre-checks every subscription whose id
 * appears in notSub. getView copies the array into each checkbox, and checkedNum counts the
 * checked entries.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Subscription;

import java.util.List;

public class PublishSubscribeAdapter extends BaseAdapter {
	
	private Context context;
	private List<Subscription> mSubscriptionList;
	private LayoutInflater inflater;
	/**
	 * Indexed by list position and public, so callers can flip entries. It is sized once in the
	 * constructor, so positions line up only while the list keeps that size.
	 */
	public boolean[] isChecked;
	private Subscription subscription;
	
	public PublishSubscribeAdapter(Context context, List<Subscription> list, List<Integer> notSub){
		this.context = context;
		this.mSubscriptionList = list;
		this.inflater = LayoutInflater.from(context);
		isChecked = new boolean[mSubscriptionList.size()];
		int i;
		for(i = 0; i < mSubscriptionList.size(); i++){
			isChecked[i] = false;
		}
		// Each id in notSub is compared with every subscription. If ids 3 and 7 are given and rows
		// 0 and 2 hold them, only isChecked[0] and isChecked[2] become true. Ids that match no row
		// are ignored.
		if(notSub.size() != 0){
			for(i = 0; i < notSub.size(); i++){
				for(int j = 0; j < mSubscriptionList.size(); j++){
		        	if(notSub.get(i).intValue() == mSubscriptionList.get(j).getId())
		        		isChecked[j] = true;
		        }
			}
		}
	}

	@Override
	public int getCount() {
	    return mSubscriptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubscriptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class SubscribeItemViewHolder{
		ImageView imageView;
		TextView nameView;
		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Held in a field but overwritten on every call, so it only ever refers to the row being
		// bound.
		subscription = mSubscriptionList.get(position);
		final SubscribeItemViewHolder viewHolder;
		
		if(convertView == null){
			viewHolder = new SubscribeItemViewHolder();
			convertView = inflater.inflate(R.layout.publish_subscribe_item, parent, false);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.publish_subscribe_img);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.publish_subscribe_name);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.publish_subscribe_checkbox);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SubscribeItemViewHolder)convertView.getTag();
		}
		
		Glide.with(context).load(subscription.getColumn_img_url()).error(R.drawable.img_load_fail).centerCrop().into(viewHolder.imageView);
		viewHolder.nameView.setText(subscription.getName());
		// Set on each bind because a recycled checkbox keeps the previous row's state.
		viewHolder.checkBox.setChecked(isChecked[position]);
		return convertView;
	}
	
	/**
	 * Counts the true entries; for example, {true, false, true} gives 2.
	 */
	public int checkedNum(){
		int i = 0;
		int n = 0;
		for(i = 0; i < isChecked.length; i++){
			if(isChecked[i] == true)
				n++;
		}
		return n;
	}

}
