/*
 * Adapts ArticleDraft search results to single-title rows, reusing row views through a holder kept
 * in each view's tag.
 */
package com.lanneria.athit.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ArticleDraft;

import java.util.ArrayList;

/**
 * Search result list that shows each ArticleDraft's title as the row title.
 */
public class SearchNewsAdapter extends BaseAdapter {
   
    private LayoutInflater inflater; 
    private Activity activity;
    ArrayList<ArticleDraft> newslist;
	public ArrayList<ArticleDraft> getNewslist() {
		return newslist;
	}

	public SearchNewsAdapter(ArrayList<ArticleDraft> list,Activity activity){
		this.activity = activity;
		this.newslist = list;
		this.inflater = LayoutInflater.from(this.activity);
	}
	@Override
	public int getCount(){
		// A null list counts as empty, so no rows are shown instead of an exception.
		return newslist == null ? 0 : newslist.size();
	}
	
	@Override
	public Object getItem(int position){
		// A position at or past the end gives null rather than an exception.
		return position >= newslist.size() ? null : newslist.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
    
    public class NewsItemViewHolder{
		public TextView titleView;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent){
		NewsItemViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new NewsItemViewHolder();
			convertView = inflater.inflate(R.layout.search_list_item, parent, false);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.news_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (NewsItemViewHolder)convertView.getTag();
		}
		
		// Reapplied on every bind, so each row uses this colour whatever the recycled view showed
		// before.
		viewHolder.titleView.setTextColor(activity.getResources().getColor(R.color.news_title_text_color));
		// The title is parsed as HTML, so markup such as <b> inside it renders as styling instead
		// of literal text.
		viewHolder.titleView.setText(Html.fromHtml(((ArticleDraft)getItem(position)).getTitle()));
		return convertView;
	}

}
