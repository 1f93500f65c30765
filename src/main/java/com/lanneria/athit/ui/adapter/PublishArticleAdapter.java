/*
 * Fills a draft-article list in which each row shows a title, the circle name after its full-width
 * colon, and a creation time. Rows are inflated once and their views cached in an ArticleHolder
 * held in the tag. The creation time is shown as a relative time from TimeFormatter when it is
 * within the last 24 hours, and as a bare date otherwise.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ArticleMeta;
import com.lanneria.athit.util.TimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PublishArticleAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleMeta> allArticleList;
    private LayoutInflater inflater;
    Date commentDate = new Date();
    /**
     * Used both to format the creation time and to parse it back, so the comparison below works at
     * whole-second precision.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 格式化日期格式


	private class ArticleHolder{
		TextView titleView;
		ColorStateList titleColors;
		TextView editorView;
		TextView dateView;
	}

	public List<ArticleMeta> getAllArticleList(){
		return allArticleList;
	}

	public PublishArticleAdapter(Context context, List<ArticleMeta> mlist){
		this.mContext = context;
		this.allArticleList = mlist;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount(){
		return allArticleList.size();
	}

	@Override
	public Object getItem(int paramInt){
		return allArticleList.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt){
		return paramInt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		ArticleHolder holder;
		if(convertView != null){
			holder = (ArticleHolder) convertView.getTag();
		}else{
			convertView = inflater.inflate(R.layout.draft_article_list_item, parent, false);
			holder = new ArticleHolder();
			holder.editorView = (TextView)convertView.findViewById(R.id.news_editor);
			holder.titleView = (TextView)convertView.findViewById(R.id.article_title);
			// Taken from the freshly inflated view, so the layout's own title colours can be put
			// back after a row has shown the red placeholder.
			holder.titleColors = holder.titleView.getTextColors();
			holder.dateView = (TextView)convertView.findViewById(R.id.news_date);
			convertView.setTag(holder);
		}
		ArticleMeta article = allArticleList.get(position);
		// An empty title shows the placeholder "无标题" in red, and a
		// null one leaves the previous text in place.
		if(article.getTitle() != null){
			if(!article.getTitle().equals("")) {
				holder.titleView.setText(article.getTitle());
				holder.titleView.setTextColor(holder.titleColors);
			}else{
				holder.titleView.setText("无标题");
				holder.titleView.setTextColor(mContext.getResources().getColor(R.color.red));
			}
		}
		if(article.getCircleName() != null){
			// Splits on the full-width colon "：" and shows the part after the first one. A name
			// with no such colon hides the editor line.
			String[] soureces = article.getCircleName().split("：");
			if(soureces.length > 1){
				holder.editorView.setVisibility(View.VISIBLE);
				holder.editorView.setText(soureces[1]);
			}else{
				holder.editorView.setVisibility(View.GONE);
			}
		}
		Long articleCreateTime = article.getCreateTime();
		// Formatting the millisecond timestamp and parsing it back drops the milliseconds.
		String mCommentTime = dateFormat.format(articleCreateTime);
		Date now_commentDate;

		try {
			now_commentDate = dateFormat.parse(mCommentTime);
			// 1000*60*60*24 = 86,400,000 ms. Anything older shows only the "yyyy-MM-dd" part
			// before the space.
			if( System.currentTimeMillis() - now_commentDate.getTime() >  1000*60*60*24){
				// 超过一天只显示日期
				String[] currenttime = mCommentTime.split(" ");
				holder.dateView.setText(currenttime[0]);
			}else{
				String timeSt = TimeFormatter.format(now_commentDate);
				holder.dateView.setText(timeSt);
			}

		} catch (ParseException e) {
			// When parsing fails, the date view keeps whatever text it already had.
			e.printStackTrace();
		}
		return convertView;
	}
}
