/*
 * Backs a grid of local image paths that the user taps to pick for publishing. getView binds each
 * path to a recycled cell and loads its thumbnail through NativeImageLoader at the size held in
 * the shared point. A tap shows or hides a cover view and records the position and path in
 * mSelectMap. getSelectMap turns the selection into PublishPicAreaEntity objects keyed by path,
 * then empties it.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.widget.PublishImageView;
import com.lanneria.athit.util.NativeImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublishPicItemAdapter extends BaseAdapter{
	
	private List<String> mList;
	private LayoutInflater mInflater;
	private GridView mGridView;
	/**
	 * Target thumbnail size shared by every cell. The measure callbacks overwrite it with width by
	 * width, so it stays 0 by 0 until a cell is first measured.
	 */
	private Point point = new Point();
	/**
	 * Selected paths keyed by list position and kept in tap order; getView reads it so a recycled
	 * cell shows the cover only for a selected position.
	 */
	private LinkedHashMap<Integer,String> mSelectMap = new LinkedHashMap<Integer,String>();
	
	public PublishPicItemAdapter(Context context,List<String> list,GridView gridView){
		this.mList = list;
		this.mGridView = gridView;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PublishPicItemViewHolder selectedHolder;
		final String path = mList.get(position);
		
		if(convertView == null){
			selectedHolder = new PublishPicItemViewHolder();
			convertView = mInflater.inflate(R.layout.publish_picitem_item, parent, false);
			selectedHolder.imageView = (PublishImageView)convertView.findViewById(R.id.publish_item_imgview);
			selectedHolder.coverView = (PublishImageView)convertView.findViewById(R.id.cover_img); 
			
			// Both views report a square from their width, so a 200-pixel-wide cell sets point to
			// 200 by 200 for later loads.
			selectedHolder.imageView.setOnMesureListener(new PublishImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					point.set(width, width);
				}
			});
			
			selectedHolder.coverView.setOnMesureListener(new PublishImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					point.set(width, width);
				}
			});
			
			convertView.setTag(selectedHolder);
		}else{
			selectedHolder = (PublishPicItemViewHolder)convertView.getTag();
			selectedHolder.imageView.setImageResource(R.drawable.publish_pic_bg);	//防止复用的时候加载上次的数据图片
		}
		
		// The path tag lets the load callback below find this view, and skip it once the view has
		// been rebound to another path.
		selectedHolder.imageView.setTag(path);
		
		// A second tap on the same position removes it, so each tap flips both the cover and the
		// map entry.
		selectedHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mSelectMap.containsKey(position)){
					selectedHolder.coverView.setVisibility(View.VISIBLE);
					mSelectMap.put(position, path);
				}else{
					selectedHolder.coverView.setVisibility(View.GONE);
					mSelectMap.remove(position);
				}
			}
		});
		
		// A non-null result is shown at once. Otherwise the callback later sets the bitmap only on
		// a view still in the grid and still tagged with this path.
		Bitmap bitmap = NativeImageLoader.getInstance().loadImage(path, point, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView imageView = (ImageView)mGridView.findViewWithTag(path);
				if(bitmap != null && imageView != null){
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		
		if(bitmap != null){
			selectedHolder.imageView.setImageBitmap(bitmap);
		}else{
			selectedHolder.imageView.setImageResource(R.drawable.publish_pic_bg);
		}
		
		if(mSelectMap.containsKey(position)){
			selectedHolder.coverView.setVisibility(View.VISIBLE);
		}else{
			selectedHolder.coverView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static class PublishPicItemViewHolder{
		PublishImageView imageView;
		PublishImageView coverView;
	}
	
	/**
	 * Builds entities in selection order with upload flag 0, and two positions with the same path
	 * collapse into one entry. Clearing the map makes a second call return empty. Covers already
	 * shown stay visible until their rows are bound again.
	 */
	public LinkedHashMap<String,PublishPicAreaEntity> getSelectMap(){
		if(this.mSelectMap == null){
			return new LinkedHashMap<String,PublishPicAreaEntity>();
		}
		
		LinkedHashMap<String,PublishPicAreaEntity> completeMap = new LinkedHashMap<String,PublishPicAreaEntity>();
		PublishPicAreaEntity entity;
		for(Map.Entry<Integer, String> entry : mSelectMap.entrySet()){
			entity = new PublishPicAreaEntity();
			entity.setPic_native_url(entry.getValue());
			entity.setUpload_flag(0);
			
			completeMap.put(entity.getPic_native_url(), entity);
		}
		
		this.mSelectMap.clear();
		
		return completeMap;
	}
}
