/*
 * Binds a list of ArticleDraft entries to list rows. A row's layout is inflated only when no
 * recycled view is supplied, and its TextViews are cached in a ViewHolder stored as the view's
 * tag. Each getView call shows the title as parsed HTML, the source names, a shortened publish
 * time and three counters. The date and counter views are hidden when their values are null. A
 * recycled row always has every field reset, so no value from an earlier item remains.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.util.CommonUtils;

import java.util.ArrayList;

public class UserArticleAdapter extends BaseAdapter {
	
    private CommonUtils baseTool = new CommonUtils();
    private LayoutInflater inflater;
    private Activity activity;
    //LayoutInflater是用来找layout文件夹下的xml布局文件，并且把它实例化
    ArrayList<ArticleDraft> list ;




	/**
	 * Returns the same list the adapter reads from, not a copy.
	 */
	public ArrayList<ArticleDraft> getlist() {
		return list;
	}

	public UserArticleAdapter(ArrayList<ArticleDraft> list, Activity activity){
		this.activity=activity;
        this.list = list;
        this.inflater = LayoutInflater.from(this.activity);
    }
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing.
		return  (position >= list.size()) ? null : list.get(position);
	}

 	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder viewHolder = null;
    	   // Only a fresh row is inflated and searched for its child views; a recycled row reuses
    	   // the holder from its tag.
    	   if(convertView == null) {
         	    convertView = inflater.inflate(R.layout.user_article_list_item, parent,false); //为ConvertView加载布局
           	    viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView)convertView.findViewById(R.id.news_title);
                viewHolder.sourceView = (TextView)convertView.findViewById(R.id.news_source);
                viewHolder.dateView = (TextView)convertView.findViewById(R.id.news_date);
                viewHolder.readCountView = (TextView)convertView.findViewById(R.id.read_count);
                viewHolder.likeCountView = (TextView)convertView.findViewById(R.id.like_count);
                viewHolder.commentCountView = (TextView)convertView.findViewById(R.id.comment_count);
                viewHolder.dataLayout = (LinearLayout)convertView.findViewById(R.id.news_data_layout);
                convertView.setTag(viewHolder);
           }else{
    	             viewHolder = (ViewHolder) convertView.getTag();
           }

    	viewHolder.titleView.setText(Html.fromHtml(((ArticleDraft) getItem(position)).getTitle()));
       if (((ArticleDraft) getItem(position)).getSubscribeNames() !=null && !((ArticleDraft) getItem(position)).getSubscribeNames().trim().equals("")) {
    	   viewHolder.sourceView.setText(((ArticleDraft) getItem(position)).getSubscribeNames());
       }else{
    	   // Cleared on purpose, because a recycled row would otherwise keep the previous item's
    	   // source.
    	   viewHolder.sourceView.setText("");
       }

       // Expects a time like yyyy-MM-ddTHH:mm:ss. Replacing T and splitting on ':' gives
       // [yyyy-MM-dd HH, mm, ss], and rejoining the first two gives yyyy-MM-dd HH:mm. Splitting
       // that on '-' gives [yyyy, MM, dd HH:mm], so the row shows MM-dd HH:mm.
       if(((ArticleDraft) getItem(position)).getPublishTime() !=null){
    	   String stringline = ((ArticleDraft) getItem(position)).getPublishTime().replace("T", " ");
    	   String m []  =stringline.split(":");
    	   String n =  m[0]+":"+m[1];
           String time []  =n.split("-");
           viewHolder.dateView.setText(time[1] +"-"+ time[2]);
           // Made visible again every time, since a reused row may have been hidden for an earlier
           // item with no time.
           viewHolder.dateView.setVisibility(View.VISIBLE);
    	}else{
    		viewHolder.dateView.setVisibility(View.GONE);
       }

       // Each counter follows the same rule: it is shown with its text when non-null and set to
       // gone otherwise, so rows without a value take no space.
       if(((ArticleDraft) getItem(position)).getClickCount() !=null){
           viewHolder.readCountView.setText(((ArticleDraft) getItem(position)).getClickCount());
           viewHolder.readCountView.setVisibility(View.VISIBLE);
       }else{
           viewHolder.readCountView.setVisibility(View.GONE);
       }
      
       if(((ArticleDraft) getItem(position)).getLikeCount() !=null){
    	   viewHolder.likeCountView.setText(((ArticleDraft) getItem(position)).getLikeCount()); 
    	   viewHolder.likeCountView.setVisibility(View.VISIBLE);
    	}else{
    		viewHolder.likeCountView.setVisibility(View.GONE);
        }
       
       if (((ArticleDraft) getItem(position)).getCommentsCount() !=null){
    	   viewHolder.commentCountView.setText(((ArticleDraft) getItem(position)).getCommentsCount());
    	   viewHolder.commentCountView.setVisibility(View.VISIBLE);
    	}else{
    		viewHolder.commentCountView.setVisibility(View.GONE);
   	    }
      
       return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder{
		TextView titleView;
		TextView sourceView;
		TextView dateView;
		TextView readCountView;
		TextView likeCountView;
		TextView commentCountView;
		LinearLayout dataLayout;
    }
}
