/*
 * Lists like notifications, each showing that someone liked one of the user's comments or
 * articles. getView reuses rows through a holder in the row's tag. It fills in the liker's avatar,
 * the name with an optional colour, the verified badge, the text, a time label and a label chosen
 * by message type. The publish time, in seconds, becomes a formatted string that drives both the
 * relative-time label and the short-date label. Tapping the avatar opens UserProfileActivity for
 * the liker's union id, unless the shown name equals a fixed string.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lanneria.athit.model.entity.ArticleInfo;
import com.lanneria.athit.ui.nativeApplication.IM.UserProfileActivity;
import com.lanneria.athit.ui.widget.CircleImageView;
import com.lanneria.athit.util.TimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageLikeAdapter extends BaseAdapter {
    /**
     * Built from the context in the constructor and used only to inflate new rows.
     */
    LayoutInflater inflater;
    ArticleInfo commentsEntity;
    /**
     * Formats the publish time to text and parses it back; one instance serves every row.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ArrayList<ArticleInfo> list;
    private Context context;
    /**
     * Overwritten on every getView call, which is why the click listener below captures a local
     * copy instead.
     */
    MessageViewHolder viewHolder;

    public ArrayList<ArticleInfo> getList() {
        return list;
    }

    public MessageLikeAdapter(ArrayList<ArticleInfo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list must be non-null.
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates once and caches its views; a recycled row reuses the cached holder
        // from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_like_item, parent, false);
            viewHolder = new MessageViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            // Captured right after inflation, before any colour is set, so it is the layout's
            // default colour.
            viewHolder.defaultNameColor = viewHolder.userName.getTextColors();
            viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.message_create_time);
            viewHolder.type= (TextView) convertView.findViewById(R.id.message_type);
            viewHolder.identifiedIcon = (ImageView) convertView.findViewById(R.id.identified_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        // The listener needs this row's holder, because the viewHolder field will point at
        // whichever row was bound last by the time of the click.
        final MessageViewHolder holder = viewHolder;
        final String unionId = ((ArticleInfo) (getItem(position))).getUnionId();
        // Without a union id the listener is cleared, so a recycled avatar does not open the
        // profile of the row that used it before.
        if(unionId!=null) {
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose shown name equals this fixed string do not open a profile.
                    if (holder.userName.getText().toString().equals("匿名用户"))
                        return;
                    Intent intent =
                            new Intent(context,
                                    UserProfileActivity.class);
                    intent.putExtra("unionid", unionId);
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.avatar.setOnClickListener(null);
        }

        // The user-name colour is for Color.parseColor. It must not be
        // null. A blank value restores the layout's default colour.
        if ((((ArticleInfo) (getItem(position))).getNameColor()).trim().length() > 0) {
            String color = ((ArticleInfo) (getItem(position))).getNameColor();
            try {
                viewHolder.userName.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.userName.setTextColor(viewHolder.defaultNameColor);
        }
        viewHolder.userName.setText(((ArticleInfo) (getItem(position))).getUserName());
        viewHolder.content.setText(((ArticleInfo) (getItem(position))).getText());
        // Seconds times 1000 gives epoch milliseconds; a value of 60, for example, becomes 60000.
        Long publishTimeLong =  Long.valueOf(((ArticleInfo) (getItem(position))).getPublishTime()) * 1000L;
      String time=  dateFormat.format(publishTimeLong);
        try {
            // Parsing the string just formatted gives a Date at whole-second precision, which the
            // age check below uses.
            Date date = dateFormat.parse(time);
            // older than one day: show month-day, otherwise a relative time
            if (System.currentTimeMillis() - date.getTime() > 86400000L) {
                // For "Y-M-D h:m:s" the split on ":" and then on "-" leaves ["Y", "M", "D h:m"],
                // so the label reads "M-D h:m".
                String[]  split = time.split(":");
                String[] strings = (split[0]+":"+split[1]).split("-");
                viewHolder.createTime.setText( strings[1] + "-" + strings[2]);
            } else {
                viewHolder.createTime.setText(TimeFormatter.format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null or blank URL shows the avatar drawable. A failed Glide load shows unlogin_avatar
        // instead; a successful one is center-cropped into the circle view.
        if ((((ArticleInfo) (getItem(position))).getAvatarUrl() != null)&&(!(((ArticleInfo) (getItem(position))).getAvatarUrl()).trim().equals("")))
            Glide.with(context).load(((ArticleInfo) (getItem(position))).getAvatarUrl()).error(R.drawable.unlogin_avatar).centerCrop().into(viewHolder.avatar);
        else
            viewHolder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar));
        // The message type is the like type. Only "comment_like" and "article_like" set the label;
        // any other value leaves the text already in the view.
        if((((ArticleInfo) (getItem(position))).getMessageType().equals("comment_like")))
        viewHolder.type.setText("赞了你的评论");
        else if((((ArticleInfo) (getItem(position))).getMessageType().equals("article_like")))
        viewHolder.type.setText("赞了你的文章");
        // Only exactly 1 shows the badge; GONE for any other value also clears a badge on a
        // recycled row.
        if(((ArticleInfo) (getItem(position))).getCertificated()==1)
            viewHolder.identifiedIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.identifiedIcon.setVisibility(View.GONE);
        return convertView;
    }

    private class MessageViewHolder {
        ImageView avatar;
        TextView userName;
        ColorStateList defaultNameColor;
        TextView content;
        TextView createTime;
        TextView type;
        ImageView identifiedIcon;
    }


}
