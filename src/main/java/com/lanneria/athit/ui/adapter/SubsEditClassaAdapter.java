/*
 * Lists subscriptions with their column image, name and description. Rows are inflated from the
 * stored context and images load through Glide.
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

import java.util.ArrayList;

public class SubsEditClassaAdapter extends BaseAdapter {
	private ArrayList<Subscription> list = new ArrayList<Subscription>();
	private Context context;
	/**
	 * Scratch fields reassigned on every getView call, so no state carries over between rows.
	 */
	private ClassaViewHolder viewHolder;
	private Subscription subsItem;
	
	/**
	 * Does not set context, which getView uses both to inflate rows and to load images.
	 */
	public SubsEditClassaAdapter(ArrayList<Subscription> list){
		this.list = list;
	}
	
	public SubsEditClassaAdapter(ArrayList<Subscription> list, Context context){
		this.list = list;
		this.context = context;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.subs_edit_classa_item, parent, false);
			viewHolder = new ClassaViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.classA_column_img);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.classA_column_name);
			viewHolder.descView = (TextView)convertView.findViewById(R.id.classA_column_des);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ClassaViewHolder)convertView.getTag();
		}
		subsItem = (Subscription)getItem(position);
		// Glide centre-crops the column image into the view and shows img_load_fail if the load
		// fails.
		Glide.with(context).load(subsItem.getColumn_img_url()).error(R.drawable.img_load_fail).centerCrop().into(viewHolder.imageView);
		viewHolder.descView.setText(subsItem.getColumn_description());
		viewHolder.nameView.setText(subsItem.getName());
		return convertView;
	}

	private class ClassaViewHolder{
		ImageView imageView;
		TextView nameView;
		TextView descView;
	}
}
