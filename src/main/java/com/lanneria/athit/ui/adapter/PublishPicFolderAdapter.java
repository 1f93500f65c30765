/*
 * Lists image folders in a staggered grid, with the folder's name, its picture count and a cover
 * image loaded from its first picture. The layout follows the picture-grid adapter: a holder
 * cached in the row's tag, one shared Point holding the measured size and passed to the
 * NativeImageLoader singleton, and the cover path set as the image view's tag so the async
 * callback can find the matching cell.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Tag;
import com.lanneria.athit.ui.widget.PublishImageView;
import com.lanneria.athit.util.NativeImageLoader;
import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

public class PublishPicFolderAdapter extends BaseAdapter{
	
	private List<Tag> picFolderList;
	private LayoutInflater mInflater;
	/**
	 * One instance for all rows. Every measure of a cover view overwrites it, and every load takes
	 * its current value.
	 */
	private Point point = new Point();//用来封装ImageView的宽和高的对象
	private StaggeredGridView mGridView;
	
	public PublishPicFolderAdapter(Context mContext, List<Tag> picFolder, StaggeredGridView grid ){
		
		picFolderList = picFolder;
		this.mGridView = grid;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return picFolderList.size();
	}

	@Override
	public Object getItem(int position) {
		return picFolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FolderHolder holder;
		final Tag tempFolder = picFolderList.get(position);
		// The folder's first picture is its cover image.
		final String path = tempFolder.getFirstPicturePath();
		if (convertView == null) {
			
			holder = new FolderHolder();
			convertView = mInflater.inflate(R.layout.publish_picfolderlist_item, parent, false);
			holder.folderImage = (PublishImageView) convertView.findViewById(R.id.publish_group_imgview);
			holder.folderName = (TextView) convertView.findViewById(R.id.publish_group_txt);
			holder.folderCount = (TextView) convertView.findViewById(R.id.publish_group_count);

			holder.folderImage.setOnMesureListener(new PublishImageView.OnMeasureListener() {
				
				@Override
				public void onMeasureSize(int width, int length) {
					// Unlike the picture grid, this keeps the measured height, so cover images are
					// not forced square.
					point.set(width, length);
				}
			});
			
			convertView.setTag(holder);
		}else{
			
			holder = (FolderHolder) convertView.getTag();
			// A recycled row drops the old folder's cover and shows the placeholder while the new
			// one loads.
			holder.folderImage.setImageResource(R.drawable.publish_pic_bg);
		}
		
		holder.folderName.setText(tempFolder.getFolderName());
		// Appending "" turns the count into a string, so setText does not treat it as a resource
		// id.
		holder.folderCount.setText(tempFolder.getPictureCount() + "");
		// The path tag is what findViewWithTag in the callback looks for, so a row reused for
		// another folder does not get this folder's bitmap.
		holder.folderImage.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadImage(path, point, new NativeImageLoader.NativeImageCallBack() {
			
				@Override
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
				
		// A non-null result was available at once and is shown directly. Otherwise the placeholder
		// stays until the callback arrives.
		if(bitmap != null){
			holder.folderImage.setImageBitmap(bitmap);
		}else{
			
			holder.folderImage.setImageResource(R.drawable.publish_pic_bg);
		}
		
		return convertView;
	}
	
	public static class FolderHolder{
		
		public PublishImageView folderImage;
		public TextView folderName;
		public TextView folderCount;
	}
	
}
