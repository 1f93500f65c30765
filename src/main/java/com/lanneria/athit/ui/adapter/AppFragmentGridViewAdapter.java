/*
 * Adapts a list of subscribe items to a grid, reusing each cell's inflated layout through a holder
 * kept in the view's tag. getView looks up the item at the position, hands the icon load to Glide
 * and sets the name text. changeLight is separate from binding: a caller can tint any ImageView by
 * adding a fixed offset to its colour channels.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.util.RoundedCornersTransformation;

import java.util.ArrayList;

/**
 * Grid adapter with one cell per SubscribeItem, showing its name and a rounded icon. The icon
 * chain gets getImageUrl() as its source, and R.drawable.img_load_fail as the fallback image.
 */
public class AppFragmentGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so the list returned by getList is the same one getCount and getView read
	 * on each call.
	 */
	private ArrayList<SubscribeItem> list;
	/**
	 * Overwritten on every getView call, so it only ever holds the item bound most recently.
	 */
	private SubscribeItem appItem;
	private Bitmap bitmap;

	public AppFragmentGridViewAdapter(Context context,
			ArrayList<SubscribeItem> list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<SubscribeItem> getList() {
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
		// Every item reports id 0, so the id cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflter = LayoutInflater.from(context);
		GridItemHolder holder = null;
		// A null convertView means there is no recycled cell, so a new one is inflated with
		// attachToRoot false and the grid itself adds it.
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.app_item, parent, false);
			holder = new GridItemHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gridView_img); // 获取图片imageview
			holder.name = (TextView) convertView.findViewById(R.id.app_name); 		// 获取应用item名字
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries its holder from setTag, so the findViewById lookups
			// run once per cell, not once per bind.
			holder = (GridItemHolder) convertView.getTag();
		}
		appItem = (SubscribeItem) getItem(position);
		// Glide loads into holder.image, so a recycled cell's earlier request for that view is
		// replaced by this one and the icon is rounded with a radius of 8.
		Glide.with(context)
		.load(appItem.getImageUrl())
		.error(R.drawable.img_load_fail)
		.transform(new BitmapTransformation[] { new RoundedCornersTransformation(context, 8) })
		.into(holder.image);	
		holder.name.setText(appItem.getName());
		return convertView;
	}

	// Shifts the red, green and blue channels of the icon by the given amount.
	public void changeLight(ImageView icon, int alpha) {
		ColorMatrix matrix = new ColorMatrix();
		// In this 4x5 row-major matrix the last column adds alpha to red, green and blue, and
		// alpha itself is unchanged; with alpha 40 a red value of 100 becomes 140, results clamp
		// to 0..255, and a negative alpha darkens.
		matrix.set(new float[] { 1, 0, 0, 0, alpha, 0, 1, 0, 0, alpha, 0, 0, 1,
				0, alpha, 0, 0, 0, 1, 0 });
		ColorFilter colorfilter = new ColorMatrixColorFilter(matrix);
		icon.setColorFilter(colorfilter);
	}

	private class GridItemHolder {
		ImageView image;
		TextView  name;
	}
}
