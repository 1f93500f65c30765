/*
 * Binds a list of article entries to news-feed rows, showing each entry's title, author, short
 * publish time, read/like/comment counts, recommend tag, search-style hint and zero, one or three
 * thumbnails. getView inflates a row once and caches its child views in a NewsItemHolder kept as
 * the view's tag. Because ListView recycles rows, every field of a row is set again on each bind.
 * Whether thumbnails load at all depends on the "pic_mode" and "network_state" values read from
 * AppPreferences on every bind, so a changed setting takes effect the next time rows are drawn.
 * Read-state colouring comes from the ids held by the UserSession singleton.
 */
package com.lanneria.athit.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.ArticleDraft;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.CommonUtils;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter{

    /**
     * Same list object the caller passed in; getCount treats null as an empty list.
     */
    ArrayList<ArticleDraft> newslist; // 新闻列表
    private Activity activity; // 上下文对象
    private LayoutInflater inflater; // 加载器
    /**
     * A third of the screen width, computed once in the constructor; each image in the
     * three-thumbnail layout is sized from it.
     */
    private int img_width; // 图片宽度
    private int img_height; // 图片高度
    private CommonUtils baseTool = new CommonUtils();
    /**
     * Read on every getView call rather than cached, so a new picture-mode or network setting
     * applies on the next redraw.
     */
    private AppPreferences sharedConfig; // shared配置对象
    int article_position;

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show up once
     * the adapter is notified of a data change.
     */
    public ArrayList<ArticleDraft> getNewslist(){
        return newslist;
    }

    /**
     * 构造方法
     * @param newslist 新闻列表
     * @param activity 活动文对象
     */
    public NewsAdapter(ArrayList<ArticleDraft> newslist, Activity activity){
        this.activity = activity;
        this.newslist = newslist;

        inflater = LayoutInflater.from(this.activity);
        // For example, a 1080-pixel-wide screen gives img_width 360.
        img_width = baseTool.getScreenWidth(this.activity) / 3;
        sharedConfig = new AppPreferences(activity);
    }
    // 定义比较函数 条件为目标字符串数组和比较字符串
    public static Boolean comparator(ArrayList<String> list, String s) {
        Boolean isEqual = false;
        for(int i = 0; i < list.size(); i++) {
            // 如果列表中包含该字符串就跳出当前循环并返回
            if (list.contains(s)) {
                isEqual = true;
                break;
            }
        }
        return isEqual;
    }

    @Override
    public int getCount(){ return newslist == null ? 0 : newslist.size(); }

    @Override
    public Object getItem(int position){
        return newslist.get(position);
    }

    @Override
    public long getItemId(int id){
        // The row id is just the position, so ids do not follow an entry when the list is
        // reordered.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        NewsItemHolder holder;
        // Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
        // its holder back from the tag, still showing the previous entry's state.
        if(convertView == null){
            holder = new NewsItemHolder();
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.news_title);
            holder.source = (TextView) convertView.findViewById(R.id.news_source);
            holder.editor = (TextView) convertView.findViewById(R.id.news_editor);
            holder.image = (ImageView) convertView.findViewById(R.id.news_image);
            holder.image1 = (ImageView) convertView.findViewById(R.id.news_image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.news_image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.news_image3);
            holder.description = (TextView) convertView.findViewById(R.id.news_description);
            holder.recommendTag = (TextView) convertView.findViewById(R.id.is_recommend);
            holder.image1Layout = (LinearLayout) convertView.findViewById(R.id.news_image1_layout);
            holder.image2Layout = (LinearLayout) convertView.findViewById(R.id.news_image2_layout);
            holder.image3Layout = (LinearLayout) convertView.findViewById(R.id.news_image3_layout);
            holder.date = (TextView) convertView.findViewById(R.id.news_date);
            holder.readCount = (TextView) convertView.findViewById(R.id.read_count);
            holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
            holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
            holder.dataLayout = (LinearLayout) convertView.findViewById(R.id.news_data_layout);
            holder.readCountIcon = (IconFontTextView) convertView.findViewById(R.id.read_count_icon);
            holder.likeCountIcon = (IconFontTextView) convertView.findViewById(R.id.like_count_icon);
            holder.commentCountIcon = (IconFontTextView) convertView.findViewById(R.id.comment_count_icon);

            convertView.setTag(holder);
        }else{
            holder = (NewsItemHolder) convertView.getTag();
        }

        // Entries whose id is already in the session's read list get the dimmer source colour; the
        // else branch is needed so a recycled row never keeps another entry's colour.
        if(comparator(UserSession.getInstance().getReadNewsIds(), ((ArticleDraft) getItem(position)).getId())){
            holder.title.setTextColor(activity.getResources().getColor(R.color.news_source_text_color));
        }else{
            holder.title.setTextColor(activity.getResources().getColor(R.color.news_title_text_color));
        }

        // The title is rendered as HTML.
        holder.title.setText(Html.fromHtml(((ArticleDraft) getItem(position)).getTitle()));

        // A null or empty author hides the editor line.
        if(((ArticleDraft) getItem(position)).getAuthor() != null){
            if(((ArticleDraft) getItem(position)).getAuthor().equals("")){
                holder.editor.setVisibility(View.GONE);
            }else{
                holder.editor.setVisibility(View.VISIBLE);
                holder.editor.setText(((ArticleDraft) getItem(position)).getAuthor());
            }
        }else{
            holder.editor.setVisibility(View.GONE);
        }

        if(((ArticleDraft) getItem(position)).getPublishTime() != null){
            // Expects "yyyy-MM-ddTHH:mm:ss". Replacing T and splitting on ':' gives ["yyyy-MM-dd
            // HH", "mm", "ss"]. Rejoining the first two and splitting on '-' gives ["yyyy", "MM",
            // "dd HH:mm"], so the row shows "MM-dd HH:mm" with the year and seconds dropped.
            String[] date1_tmp = ((ArticleDraft) getItem(position)).getPublishTime().replace("T", " ").split(":");
            String[] date_tmp = (date1_tmp[0]+":"+ date1_tmp[1]) .split("-");
            holder.date.setText(date_tmp[1]+"-"+date_tmp[2]);
            holder.date.setVisibility(View.VISIBLE);
        }else{
            holder.date.setVisibility(View.GONE);
        }

        // Counts are strings. A null count or the exact string "0" hides both the number and its
        // icon, and any other value is shown as it comes.
        if(((ArticleDraft) getItem(position)).getClickCount() != null && !((ArticleDraft) getItem(position)).getClickCount().equals("0")){
            holder.readCount.setText(((ArticleDraft) getItem(position)).getClickCount());
            holder.readCount.setVisibility(View.VISIBLE);
            holder.readCountIcon.setVisibility(View.VISIBLE);

        }else{
            holder.readCount.setVisibility(View.GONE);
            holder.readCountIcon.setVisibility(View.GONE);

        }

        if(((ArticleDraft) getItem(position)).getLikeCount() != null && !((ArticleDraft) getItem(position)).getLikeCount().equals("0")){
            holder.likeCount.setVisibility(View.VISIBLE);
            holder.likeCount.setText(((ArticleDraft) getItem(position)).getLikeCount());
            holder.likeCountIcon.setVisibility(View.VISIBLE);
        }else{
            holder.likeCount.setVisibility(View.GONE);
            holder.likeCountIcon.setVisibility(View.GONE);

        }

        if(((ArticleDraft) getItem(position)).getCommentsCount() != null && !((ArticleDraft) getItem(position)).getCommentsCount().equals("0")){
            holder.commentCount.setText(((ArticleDraft) getItem(position)).getCommentsCount());
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCountIcon.setVisibility(View.VISIBLE);
        }else{
            holder.commentCount.setVisibility(View.GONE);
            holder.commentCountIcon.setVisibility(View.GONE);
        }

        // Only the value 1 shows the recommend tag.
        if(((ArticleDraft) getItem(position)).getRecommended() == 1){
            holder.recommendTag.setVisibility(View.VISIBLE);
        }else{
            holder.recommendTag.setVisibility(View.GONE);
        }

        // Start from the default layout, with no description and a visible stats row, so that a
        // recycled row that had a hint does not keep it.
        holder.description.setVisibility(View.GONE);
        holder.dataLayout.setVisibility(View.VISIBLE);
        // A non-empty hint is shown between "..." marks, rendered as HTML, and takes the place of
        // the stats row.
        if(((ArticleDraft) getItem(position)).getHint() != null && !((ArticleDraft) getItem(position)).getHint().equals("")){
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(Html.fromHtml("..." + ((ArticleDraft) getItem(position)).getHint() + "..."));
            holder.dataLayout.setVisibility(View.GONE);
        }

        // 根据图片加载模式决定是否显示图片
        if(sharedConfig.getStringOrDefault("pic_mode", "always").equals("never")){
            holder.image.setVisibility(View.GONE);
            holder.image1Layout.setVisibility(View.GONE);
            holder.image2Layout.setVisibility(View.GONE);
            holder.image3Layout.setVisibility(View.GONE);
        }else if(sharedConfig.getStringOrDefault("pic_mode", "always").equals("always")){
            // 当图片地址url存在时，显示图片
            if(((ArticleDraft) getItem(position)).getLink() != null &&
               ((ArticleDraft) getItem(position)).getLink().trim().length() > 0 &&
               !((ArticleDraft) getItem(position)).getLink().equals("")){

                holder.image.setVisibility(View.VISIBLE);
                holder.image1Layout.setVisibility(View.GONE);
                holder.image2Layout.setVisibility(View.GONE);
                holder.image3Layout.setVisibility(View.GONE);
                Glide.with(activity).load(((ArticleDraft) getItem(position)).getLink().trim())
                        .error(R.drawable.img_load_fail)
                        .centerCrop()
                        .into(holder.image);
            }else{
                holder.image.setVisibility(View.GONE);
                holder.image1Layout.setVisibility(View.GONE);
                holder.image2Layout.setVisibility(View.GONE);
                holder.image3Layout.setVisibility(View.GONE);
                // Without a link, the images array decides the layout. More than two entries give
                // three thumbnails from the first three paths, and one or two entries give a
                // single thumbnail from the first path.
                if(((ArticleDraft) getItem(position)).getImages() != null){
                    if(((ArticleDraft) getItem(position)).getImages().length > 2){
                        // The three boxes share one size with a 4:3 ratio. With img_width 360 each
                        // box is 330 wide and 330 * 3 / 4 = 247 tall, using integer division.
                        holder.image1Layout.getLayoutParams().width = img_width - 30;
                        holder.image1Layout.getLayoutParams().height = (img_width-30) * 3/4;
                        holder.image2Layout.getLayoutParams().width = img_width - 30;
                        holder.image2Layout.getLayoutParams().height = (img_width-30) * 3/4;
                        holder.image3Layout.getLayoutParams().width = img_width - 30;
                        holder.image3Layout.getLayoutParams().height = (img_width-30) * 3/4;
                        holder.image.setVisibility(View.GONE);
                        holder.image1Layout.setVisibility(View.VISIBLE);
                        holder.image2Layout.setVisibility(View.VISIBLE);
                        holder.image3Layout.setVisibility(View.VISIBLE);
                        Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[0].trim())
                                .error(R.drawable.img_load_fail)
                                .centerCrop()
                                .into(holder.image1);
                        Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[1].trim())
                                .error(R.drawable.img_load_fail)
                                .centerCrop()
                                .into(holder.image2);
                        Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[2].trim())
                                .error(R.drawable.img_load_fail)
                                .centerCrop()
                                .into(holder.image3);
                    }else{
                        // Keeps the whole images array on the single image view as its tag.
                        holder.image.setTag(((ArticleDraft) getItem(position)).getImages());
                        Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[0].trim())
                                .error(R.drawable.img_load_fail)
                                .centerCrop()
                                .into(holder.image);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image1Layout.setVisibility(View.GONE);
                        holder.image2Layout.setVisibility(View.GONE);
                        holder.image3Layout.setVisibility(View.GONE);
                    }
                }else{
                    holder.image.setVisibility(View.GONE);
                    holder.image1Layout.setVisibility(View.GONE);
                    holder.image2Layout.setVisibility(View.GONE);
                    holder.image3Layout.setVisibility(View.GONE);
                }
            }
        }
        // 当为auto的情况
        else if(sharedConfig.getStringOrDefault("pic_mode", "always").equals("auto")){
            // A missing "network_state" counts as "mobile", so thumbnails stay hidden until
            // another value has been stored.
            if(sharedConfig.getStringOrDefault("network_state", "mobile").equals("mobile")){
                holder.image.setVisibility(View.GONE);
                holder.image1Layout.setVisibility(View.GONE);
                holder.image2Layout.setVisibility(View.GONE);
                holder.image3Layout.setVisibility(View.GONE);
            }else{
                // 当图片地址url存在时，显示图片
                if(((ArticleDraft) getItem(position)).getLink() != null &&
                   ((ArticleDraft) getItem(position)).getLink().trim().length() > 0 &&
                   !((ArticleDraft) getItem(position)).getLink().equals("")){

                    holder.image.setVisibility(View.VISIBLE);
                    holder.image1Layout.setVisibility(View.GONE);
                    holder.image2Layout.setVisibility(View.GONE);
                    holder.image3Layout.setVisibility(View.GONE);
                    Glide.with(activity).load(((ArticleDraft) getItem(position)).getLink().trim())
                            .error(R.drawable.img_load_fail)
                            .centerCrop()
                            .into(holder.image);
                }else{
                    holder.image.setVisibility(View.GONE);
                    holder.image1Layout.setVisibility(View.GONE);
                    holder.image2Layout.setVisibility(View.GONE);
                    holder.image3Layout.setVisibility(View.GONE);
                    if(((ArticleDraft) getItem(position)).getImages() != null){
                        if(((ArticleDraft) getItem(position)).getImages().length > 2){
                            // Same 4:3 box sizing as in the "always" branch, for example 330 by
                            // 247 when img_width is 360.
                            holder.image1Layout.getLayoutParams().width = img_width - 30;
                            holder.image1Layout.getLayoutParams().height = (img_width - 30) * 3 / 4;
                            holder.image2Layout.getLayoutParams().width = img_width - 30;
                            holder.image2Layout.getLayoutParams().height = (img_width - 30) * 3 / 4;
                            holder.image3Layout.getLayoutParams().width = img_width - 30;
                            holder.image3Layout.getLayoutParams().height = (img_width - 30) * 3 / 4;
                            holder.image.setVisibility(View.GONE);
                            holder.image1Layout.setVisibility(View.VISIBLE);
                            holder.image2Layout.setVisibility(View.VISIBLE);
                            holder.image3Layout.setVisibility(View.VISIBLE);
                            // These three loads carry no centerCrop call, so the scaling comes
                            // from the ImageView's own settings.
                            Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[0].trim())
                                    .error(R.drawable.img_load_fail)
                                    .into(holder.image1);
                            Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[1].trim())
                                    .error(R.drawable.img_load_fail)
                                    .into(holder.image2);
                            Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[2].trim())
                                    .error(R.drawable.img_load_fail)
                                    .into(holder.image3);
                        }else{
                            holder.image.setTag(((ArticleDraft) getItem(position)).getImages());
                            Glide.with(activity).load(((ArticleDraft) getItem(position)).getImages()[0].trim())
                                    .error(R.drawable.img_load_fail)
                                    .centerCrop()
                                    .into(holder.image);
                            holder.image.setVisibility(View.VISIBLE);
                            holder.image1Layout.setVisibility(View.GONE);
                            holder.image2Layout.setVisibility(View.GONE);
                            holder.image3Layout.setVisibility(View.GONE);
                        }
                    }else{
                        holder.image.setVisibility(View.GONE);
                        holder.image1Layout.setVisibility(View.GONE);
                        holder.image2Layout.setVisibility(View.GONE);
                        holder.image3Layout.setVisibility(View.GONE);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Holds one row's child views so that findViewById runs only when the row is first inflated.
     */
    public class NewsItemHolder{
        public TextView title;
        TextView editor;
        TextView source;
        TextView date;
        TextView readCount, likeCount, commentCount;
        ImageView image, image1, image2, image3;
        TextView description;
        TextView recommendTag;
        LinearLayout image1Layout, image2Layout, image3Layout, dataLayout;
        IconFontTextView readCountIcon, likeCountIcon, commentCountIcon;
    }
}
