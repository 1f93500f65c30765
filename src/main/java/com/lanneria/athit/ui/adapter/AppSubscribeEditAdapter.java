/*
 * Binds subscribe items into list rows with an icon, name, description and an
 * AppSubscribeUpdateItem control. getView reuses the holder stored in the row's tag, then sets the
 * control's look from the subscribe state and passes it the item, its state and its id before
 * filling the text and the icon. The control gets a touch listener that consumes each event.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.SubscribeItem;
import com.lanneria.athit.ui.widget.AppSubscribeUpdateItem;
import com.lanneria.athit.util.RoundedCornersTransformation;

import java.util.ArrayList;

public class AppSubscribeEditAdapter extends BaseAdapter {
	private ArrayList<SubscribeItem>list;
	private Context context;
	/**
	 * Reassigned on every getView call, so it points at the holder of the row bound most recently.
	 */
	SubscribeItemHolder viewHolder ;
	
	public ArrayList<SubscribeItem> getList() {
		return list;
	}

	public AppSubscribeEditAdapter(ArrayList<SubscribeItem> list,Context context) {
		this.context = context;
		this.list = list;
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing; a negative position still
		// reaches list.get.
		if (position >= list.size()) {
            return null;
        }
        return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.app_subs_edit_item,
							parent, false);
			viewHolder = new SubscribeItemHolder();
			 viewHolder.image    = (ImageView) convertView.findViewById(R.id.app_img);              //应用图标
			 viewHolder.name     = (TextView)convertView.findViewById(R.id.app_item_name);          //应用名称
			 viewHolder.description = (TextView)convertView.findViewById(R.id.app_item_description); //应用简介
			 viewHolder.subscribeView = (AppSubscribeUpdateItem)convertView.findViewById(R.id.app_subscribe); //应用订阅或取消订阅按钮
			 convertView.setTag(viewHolder);
		}else{
			viewHolder = (SubscribeItemHolder) convertView.getTag();
		}
		
		// A state of exactly 1 chooses the subscribed look; any other value chooses the subscribe
		// look.
		if(((SubscribeItem) getItem(position)).getSubscribeState() == 1){
			viewHolder.subscribeView.setSubscribedView() ;
		}else{
			viewHolder .subscribeView.setSubscribeView() ;
		}
		// Returning true consumes each touch, so the control's own onTouchEvent is skipped; a new
		// listener object is set on every bind.
		viewHolder.subscribeView.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		 // The control receives the item itself, its state and its id, in that order, on every
		 // bind so a recycled row never keeps the previous item's values.
		 viewHolder.subscribeView.setSuscription((SubscribeItem) getItem(position));
		 viewHolder.subscribeView.setSubscribed(((SubscribeItem) getItem(position)).getSubscribeState());
		 viewHolder.subscribeView.setApplication_id(((SubscribeItem) getItem(position)).getId());
		 // The line under the name comes from getDescription(), and the icon source comes from
		 // getImageUrl().
		 viewHolder.description.setText(((SubscribeItem) getItem(position)).getDescription());
		 viewHolder.name.setText(((SubscribeItem) getItem(position)).getName());
		 // The icon is center-cropped, rounded with a radius of 8 and falls back to img_load_fail
		 // when loading fails.
		 Glide.with(context)
		    .load(((SubscribeItem) getItem(position)).getImageUrl())
		    .error(R.drawable.img_load_fail)
		    .centerCrop()
		 	.transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 8)})
		    .into(viewHolder.image);
		return convertView;
	}
	
	/**
	 * Built once per inflated row and kept in the row's tag.
	 */
	private class SubscribeItemHolder {
		ImageView image;
		TextView name;
		TextView description;
		AppSubscribeUpdateItem subscribeView;
		
	}
}
