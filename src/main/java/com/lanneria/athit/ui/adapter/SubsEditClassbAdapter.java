/*
 * Lists subscriptions for editing, each row showing a title image, a name, a description and a
 * ColumnSubscribeUpdateItem control. getView sets the control's look from the subscribed flag,
 * then hands it the subscription, the flag and the id, so the control holds what it needs about
 * its row. getList exposes the backing list itself.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.widget.ColumnSubscribeUpdateItem;

import java.util.ArrayList;

public class SubsEditClassbAdapter extends BaseAdapter {
	/**
	 * Returns the very list the adapter reads, so changes to it show up on the next bind.
	 */
	public ArrayList<Subscription> getList() {
		return list;
	}

	private ArrayList<Subscription> list = new ArrayList<Subscription>();
	private Context context;
	ClassbViewHolder viewHolder;

	public SubsEditClassbAdapter(ArrayList<Subscription> list, Context context){
		this.context = context;
		this.list = list;
	}


	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= list.size() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.subs_edit_classb_item, parent, false);
			viewHolder = new ClassbViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.column_img);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.column_item_name);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.column_item_description);
			viewHolder.subscribeView = (ColumnSubscribeUpdateItem)convertView.findViewById(R.id.column_subscribe);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ClassbViewHolder)convertView.getTag();
		}
		// Only the value 1 counts as subscribed; 0 or any other value shows the subscribe state.
		// Both branches set a look because the control may be recycled from a row in the other
		// state.
		if(((Subscription)getItem(position)).getSubscribed() == 1){
			viewHolder.subscribeView.setSubscribedView();
		}
		else viewHolder.subscribeView.setSubscribeView();
		// The control gets the row's subscription, flag and id on every bind, so a recycled
		// control acts for its new row.
		viewHolder.subscribeView.setSuscription((Subscription)getItem(position));
		viewHolder.subscribeView.setSubscribed(((Subscription)getItem(position)).getSubscribed());
		viewHolder.subscribeView.setColumn_id(((Subscription)getItem(position)).getId());
		viewHolder.descView.setText(((Subscription)getItem(position)).getColumn_description());
	    viewHolder.nameView.setText(((Subscription)getItem(position)).getName());
	    // Loads the title image rather than the column image, falling back to column_bg_img_small
	    // on failure.
	    Glide.with(context).load(((Subscription)getItem(position)).getTitle_img_url()).error(R.drawable.column_bg_img_small).centerCrop().into(viewHolder.imageView);
		return convertView;
	}
	
	private class ClassbViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView descView;
		ColumnSubscribeUpdateItem subscribeView;
	}

}
