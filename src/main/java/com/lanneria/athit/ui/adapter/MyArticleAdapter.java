/*
 * Shows article drafts as rows of article_list_item, each with an HTML title, author, source
 * names, date, read, like and comment counts, and a review button. Every getView reads the
 * ArticleDraft at the position again. For the author, date and counts it first makes the view
 * visible and hides it only when the value is null, so a recycled row does not keep an earlier
 * row's hidden state. The review button receives the status and checked flag, the audit message
 * and the article id parsed as an int.
 */
package com.lanneria.athit.ui.adapter;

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
import com.lanneria.athit.ui.widget.ArticleReviewButton;
import com.lanneria.athit.util.CommonUtils;

import java.util.ArrayList;

/**
 * Lists the user's own article drafts with counts and review status.
 */
public class MyArticleAdapter extends BaseAdapter {
    /**
     * Held by reference and returned by getlist, so a caller can change it and then refresh the
     * adapter.
     */
    ArrayList<ArticleDraft> list;
    private LayoutInflater inflater;
    private Activity activity;
    private CommonUtils baseTool = new CommonUtils();

    public ArrayList<ArticleDraft> getlist() {
        return list;
    }

    public MyArticleAdapter(ArrayList<ArticleDraft> list, Activity activity) {

        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();

    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end yields null instead of an exception.
        return position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ArticleViewHolder viewHolder = null;
        // A new row inflates once and keeps its views in the holder; a recycled row gets the
        // holder back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_list_item, parent, false);
            viewHolder = new ArticleViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.source = (TextView) convertView.findViewById(R.id.news_source);
            viewHolder.editor = (TextView) convertView.findViewById(R.id.news_editor);
            viewHolder.date = (TextView) convertView.findViewById(R.id.news_date);
            viewHolder.readCount = (TextView) convertView.findViewById(R.id.read_count);
            viewHolder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
            viewHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            viewHolder.dataLayout = (LinearLayout) convertView.findViewById(R.id.news_data_layout);
            viewHolder.reviewButton = (ArticleReviewButton) convertView.findViewById(R.id.article_review_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        }
        // The title is HTML, which is rendered with Html.fromHtml.
        viewHolder.title.setText(Html.fromHtml(((ArticleDraft) (getItem(position))).getTitle()));
        // A null author hides the editor line.
        viewHolder.editor.setVisibility(View.VISIBLE);
        // Setting the view visible first undoes a GONE left by an earlier row on a recycled view.
        if (((ArticleDraft) (getItem(position))).getAuthor() != null)
            viewHolder.editor.setText(((ArticleDraft) (getItem(position))).getAuthor());
        else viewHolder.editor.setVisibility(View.GONE);
        // Null or blank source names clear the text instead of hiding the view, so the row keeps
        // its layout.
        if ((((ArticleDraft) (getItem(position))).getSubscribeNames() != null)&&(!((ArticleDraft) (getItem(position))).getSubscribeNames().trim().equals("")))
            viewHolder.source.setText(((ArticleDraft) (getItem(position))).getSubscribeNames());
        else viewHolder.source.setText("");
        // Reset to visible for the same reason as the editor line; only a null publish time hides
        // it.
        viewHolder.date.setVisibility(View.VISIBLE);
        if (((ArticleDraft) (getItem(position))).getPublishTime() != null)
            {
                // show the date as month-day
                String[] split = ((ArticleDraft) (getItem(position))).getPublishTime().replace("T"," ").split(":");
                // For "Y-M-DTh:m:s", once the T becomes a space, splitting on ":" and then on "-"
                // gives ["Y", "M", "D h:m"], so the label reads "M-D h:m", with hours and minutes
                // included.
                String[] strings = (split[0] + ":" + split[1]).split("-");
               viewHolder.date.setText(strings[1] + "-" + strings[2]);

        }
    else viewHolder.date.setVisibility(View.GONE);
        // The click, like and comment counts come as text. A null value hides the matching view.
        viewHolder.readCount.setVisibility(View.VISIBLE);
        // The three counts are each reset to visible and then hidden on their own.
        viewHolder.likeCount.setVisibility(View.VISIBLE);
        viewHolder.commentCount.setVisibility(View.VISIBLE);
        if (((ArticleDraft) (getItem(position))).getClickCount() != null){

            viewHolder.readCount.setText(((ArticleDraft) (getItem(position))).getClickCount());
        }
        else
        viewHolder.readCount.setVisibility(View.GONE);
        if (((ArticleDraft) (getItem(position))).getLikeCount() != null){

           viewHolder.likeCount.setText(((ArticleDraft) (getItem(position))).getLikeCount());
        }
        else
        viewHolder.likeCount.setVisibility(View.GONE);
        if (((ArticleDraft) (getItem(position))).getCommentsCount() != null){

            viewHolder.commentCount.setText(((ArticleDraft) (getItem(position))).getCommentsCount());
        }
        else
            viewHolder.commentCount.setVisibility(View.GONE);
        // status and checked go to the review button together. The audit message is passed on as
        // the not-passed reason.
        if (((ArticleDraft) (getItem(position))).getStatus() != null){

            viewHolder.reviewButton.setStatus(((ArticleDraft) (getItem(position))).getStatus(), ((ArticleDraft) (getItem(position))).getChecked());
        }
        if (((ArticleDraft) (getItem(position))).getAuditMessage() != null){

            viewHolder.reviewButton.setNot_past_reason(((ArticleDraft) (getItem(position))).getAuditMessage());
        }

 // The article id is a decimal string. Integer.parseInt throws NumberFormatException
 // on a null or non-numeric value.
 viewHolder.reviewButton.setArticle_id(Integer.parseInt(((ArticleDraft) (getItem(position))).getId()));





        // The same row view is returned whether it was inflated or recycled.
        return convertView;
    }

    /**
     * The fields are filled once for each inflated row and reused whenever that row is recycled.
     */
    private class ArticleViewHolder {
        TextView title;
        TextView source;
        TextView editor;
        TextView date;
        TextView readCount;
        TextView likeCount;
        TextView commentCount;
        LinearLayout dataLayout;
        ArticleReviewButton reviewButton;
    }
}
