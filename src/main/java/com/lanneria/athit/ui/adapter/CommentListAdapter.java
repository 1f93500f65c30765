/*
 * Binds a list of top-level comments to ListView rows, one comment_item layout per row. getView
 * reuses recycled rows through a view holder kept in the row's tag. It then fills in the author
 * name and colour, the verified badge, the text, a time label, the avatar and the like widget from
 * the ArticleInfo at that position. The time label comes from dateFormat and TimeFormatter: recent
 * comments get a relative time, older ones a short date. The list is held by reference, so a
 * caller that changes it must call notifyDataSetChanged before the rows update.
 */
package com.lanneria.athit.ui.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.entity.ArticleInfo;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.ui.widget.CommentLike;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.TimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//评论一级列表
public class CommentListAdapter extends BaseAdapter {


    /**
     * Created once from the activity in the constructor and used to inflate each new row.
     */
    private LayoutInflater inflater;
    SingletonEventManager em = SingletonEventManager.getInstance();
    private Activity activity;
    /**
     * Reused for each row's parsed comment time, so it holds the value from the last row bound.
     */
    Date commentDate = new Date();
    /**
     * One instance parses the comment time of every row.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ArrayList<ArticleInfo> commentList;      //评论一级列表
    /**
     * Static, so it holds the comment most recently bound by any instance of this adapter; getView
     * reads it right after assigning it.
     */
    private static ArticleInfo comments;

    public CommentListAdapter(ArrayList<ArticleInfo> commentList, Activity activity) {

        this.commentList = commentList;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return commentList == null ? 0 : commentList.size();

    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end yields null instead of an exception.
        return position >= commentList.size() ? null : commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder = null;
        // Only a new row pays for inflation and the findViewById lookups; a recycled row gets its
        // holder back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_item, parent, false);
            viewHolder = new CommentViewHolder();
            viewHolder.userId = (TextView) convertView.findViewById(R.id.user_id);
            // Read right after inflation, before any setTextColor call, so it records the layout's
            // own colour for rows whose name colour is blank.
            viewHolder.defaultNameColor = viewHolder.userId.getTextColors();
            viewHolder.details = (TextView) convertView.findViewById(R.id.comment_details);
            viewHolder.time = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.likeNum = (TextView) convertView.findViewById(R.id.comment_like_num);
            viewHolder.likeIcon = (IconFontTextView) convertView.findViewById(R.id.comment_like);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.unlogin_avatar);
            viewHolder.commentLike = (CommentLike) convertView.findViewById(R.id.comment_like_item);
            viewHolder.identifiedIcon = (ImageView) convertView.findViewById(R.id.identified_textview);
            // Storing the holder in the tag is what lets the else branch recover it for a recycled
            // row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }


            comments = (ArticleInfo) getItem(position);


        viewHolder.userId.setText(comments.getUserName());
        // The name colour comes in a form Color.parseColor accepts, such as
        // "#RRGGBB". A blank value restores the layout's default colour.
        if (comments.getNameColor().trim().length() > 0) {
            String color = comments.getNameColor();
            try {
                viewHolder.userId.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.userId.setTextColor(viewHolder.defaultNameColor);
        }

        // Only a value of exactly 1 shows the badge; setting GONE for any other value also clears
        // a badge left on a recycled row.
        if (comments.getCertificated() == 1)
            viewHolder.identifiedIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.identifiedIcon.setVisibility(View.GONE);
        viewHolder.details.setText(comments.getText());
        // The comment time reads "yyyy-MM-ddTHH:mm:ss". Replacing the
        // "T" gives the pattern dateFormat parses.
        String time =  comments.getCommentTime().replace("T"," ");
        try {
            commentDate = dateFormat.parse(time);
            // older than one day: show month-day, otherwise a relative time
            if (System.currentTimeMillis() - commentDate.getTime() > 86400000L)
            {
                // For a time "Y-M-D h:m:s", splitting on ":" gives ["Y-M-D h", "m", "s"].
                // Rejoining the first two gives "Y-M-D h:m", and splitting that on "-" gives ["Y",
                // "M", "D h:m"]. The label therefore reads "M-D h:m", month and day followed by
                // hours and minutes.
                String[]  split = time.split(":");
                String[] strings = (split[0]+":"+split[1]).split("-");
                viewHolder.time.setText( strings[1] + "-" + strings[2]);
            }
            else
                {
                // Within the last day the label is whatever relative text TimeFormatter builds
                // from the parsed date.
                viewHolder.time.setText(TimeFormatter.format(commentDate));
               }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null or blank avatar URL shows the unlogin_avatar drawable instead.
        if (comments.getAvatarUrl()!=null && comments.getAvatarUrl().trim().length() != 0) {
            // Glide loads the image asynchronously into the circle view and shows unlogin_avatar
            // if the load fails.
            Glide.with(activity).load(comments.getAvatarUrl()).error(R.drawable.unlogin_avatar).into(viewHolder.avatar);

        } else {
            viewHolder.avatar.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.unlogin_avatar));
        }

            // The like widget takes the comment id and the like count. A liked value of 1 marks
            // the comment as already liked and sets the liked image.
            viewHolder.commentLike.setComment_id(comments.getCommentId());
            viewHolder.commentLike.setComment_like_count(comments.getLikeCount());

           viewHolder.commentLike.setLike(comments.getLiked());
            if(comments.getLiked()==1){
                viewHolder.commentLike.setComment_like_img();
            }

        // The same row view is returned whether it was inflated or recycled.
        return convertView;
    }
    private class CommentViewHolder {
        TextView userId;
        ColorStateList defaultNameColor;
        TextView details;
        TextView time;
        TextView likeNum;
        IconFontTextView likeIcon;
        ImageView avatar;
        CommentLike commentLike;
        ImageView identifiedIcon;
    }
}
