/*
 * Fills a grid of subscription tiles, each with a coloured background, a name and a description.
 * getView sizes the name by its length and sets the tile colour from the subscription's colour
 * string. It relies on the default text size stored in the holder to undo the larger size on
 * recycled tiles.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.util.CommonUtils;

import java.util.ArrayList;

public class SubscribeFragmentGridViewAdapter extends BaseAdapter {
	float SCREEN_DENSITY;
	private CommonUtils baseTool = new CommonUtils();
	private ArrayList<Subscription> list = new ArrayList<Subscription>();
	private Context context;
	GridViewHolder viewHolder;
	/**
	 * Static, so it is shared by every instance. It is reassigned at each bind and refers only to
	 * the row being bound.
	 */
	private static Subscription subsItem;
	
	public SubscribeFragmentGridViewAdapter(Context context, ArrayList<Subscription> list){
		this.context = context;
		this.list = list;
	}

	public ArrayList<Subscription> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.columns_item, parent, false);
			viewHolder = new GridViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.gridView_img);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.column_item_name);
			// Recorded in pixels once per inflated view, before any resize, so it holds the
			// layout's own size.
			viewHolder.defaultNameSize = viewHolder.nameView.getTextSize();
			viewHolder.descView = (TextView)convertView.findViewById(R.id.column_item_description);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GridViewHolder)convertView.getTag();
		}
		
		subsItem = (Subscription)getItem(position);
		viewHolder.descView.setText(subsItem.getColumn_description());
		// Names longer than four characters after trimming get 20dp; for example, " Campus Life "
		// trims to 11 characters. Shorter names get the saved pixel size back, which is needed
		// because a recycled tile may still carry 20dp from an earlier row.
		if(subsItem.getName().trim().length() > 4) viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		else viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultNameSize);
		viewHolder.nameView.setText(subsItem.getName());
		// A missing, blank or unparseable colour falls back to primary_blue.
		if(subsItem.getBackground_color() == null || subsItem.getBackground_color().trim().length() <= 0)
			viewHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.primary_blue));
		else{
			String color = subsItem.getBackground_color();
			try {
				// Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a named colour and
				// throws IllegalArgumentException for anything else, which the catch below
				// handles.
				viewHolder.imageView.setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				viewHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.primary_blue));
			}
		}
		return convertView;
	}
	
	private class GridViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView descView;
		float defaultNameSize;
	}
	
	
	/**
	 * Adds brightness to the red, green and blue channels and leaves alpha as is. With brightness
	 * 30, a channel of 100 becomes 130, and results are clamped to 0–255.
	 */
	private void changeLight(ImageView imageView, int brightness){
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	}

}
