/*
 * Backs a picture-picker grid of local image paths, in which tapping a cell toggles a selection
 * cover over it. The constructor reverses the caller's list in place, so the grid shows the paths
 * in reverse order. Selections are stored in a LinkedHashMap from position to path, which keeps
 * tap order. getView starts a load through the NativeImageLoader singleton and tags each image
 * view with its path, so the async callback can find the right cell in the GridView. getSelectMap
 * turns the selection into upload entries and empties the selection.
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

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublishAllPicAdapter extends BaseAdapter{
	
	private List<String> mList;
	private LayoutInflater mInflater;
	/**
	 * Shared by every cell. The measure listeners overwrite it with a width-by-width square, and
	 * it is passed to the loader as the target size.
	 */
	private Point point = new Point();//用来封装ImageView的宽和高的对象
	private GridView mGridView;

	public static class PicHolder{
		PublishImageView picImage;
		PublishImageView coverImage;
	}
	// 用来保存选择中的条目的集合
	private LinkedHashMap<Integer, String> mSelectMap = new LinkedHashMap<Integer, String>();
	
	public PublishAllPicAdapter(Context mContext, List<String> pic, GridView grid){
		mList = pic;
		// Collections.reverse changes the caller's own list as well, not a copy.
		Collections.reverse(mList);
		this.mGridView = grid;
		mInflater = LayoutInflater.from(mContext);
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
		PicHolder holder = null;
		final String path = mList.get(position);
		if (convertView == null) {
			holder = new PicHolder();
			convertView = mInflater.inflate(R.layout.publish_picitem_item, parent, false);
			
			holder.picImage = (PublishImageView) convertView.findViewById(R.id.publish_item_imgview);
			holder.coverImage = (PublishImageView) convertView.findViewById(R.id.cover_img);
			// Both views report a square size based on the measured width alone, whatever the
			// height is.
			holder.picImage.setOnMesureListener(new PublishImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					point.set(width, width);
				}
			});
			
			holder.coverImage.setOnMesureListener(new PublishImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int height) {
					point.set(width, width);
				}
			});
			
			
			convertView.setTag(holder);
		}else{
			
			holder = (PicHolder) convertView.getTag();
			// A recycled cell goes back to the placeholder so it does not briefly show the
			// previous picture.
			holder.picImage.setImageResource(R.drawable.publish_pic_bg);
		}
		// The path tag lets the loader callback find this cell. If the cell has since been
		// recycled for another path, findViewWithTag no longer returns it and the late bitmap is
		// dropped.
		holder.picImage.setTag(path);
		final PicHolder clickHolder = holder;
		holder.picImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果选中的集合中不包含当前position的图片
				if(!mSelectMap.containsKey(position)){
					//显示选中遮罩并记录该图片
					clickHolder.coverImage.setVisibility(View.VISIBLE);
					mSelectMap.put(position, path);
				}else {
					//否则隐藏遮罩并取消选中
					clickHolder.coverImage.setVisibility(View.GONE);
					mSelectMap.remove(position);
				}
			}
		});
		//利用NativeImageLoader类加载本地图片
		Bitmap bitmap = NativeImageLoader.getInstance().loadImage(path, point, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		
		if (bitmap != null) {
			holder.picImage.setImageBitmap(bitmap);
		}else {
			holder.picImage.setImageResource(R.drawable.publish_pic_bg);
		}

		// The cover state is rebuilt from the map because a recycled cell still carries the
		// previous position's cover.
		if (mSelectMap.containsKey(position)) {
			holder.coverImage.setVisibility(View.VISIBLE);
		} else {
			holder.coverImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Builds entries keyed by local path with upload_flag 0, in tap order, and then clears the
	 * selection, so a second call with no new taps returns an empty map. Two positions holding the
	 * same path end up as a single entry.
	 */
	public LinkedHashMap<String, PublishPicAreaEntity> getSelectMap(){
		LinkedHashMap<String, PublishPicAreaEntity> returnMap;
		if(mSelectMap == null){
			returnMap = new LinkedHashMap<String, PublishPicAreaEntity>();
		}else{
			returnMap = new LinkedHashMap<String, PublishPicAreaEntity>();
			for (Iterator<Map.Entry<Integer, String>> it = mSelectMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) it.next();
				PublishPicAreaEntity tempPic = new PublishPicAreaEntity();
				tempPic.setPic_native_url(entry.getValue());
				tempPic.setUpload_flag(0);
				returnMap.put(tempPic.getPic_native_url(), tempPic);
			}
			mSelectMap.clear();
		}
		return returnMap;
	}
	
}
