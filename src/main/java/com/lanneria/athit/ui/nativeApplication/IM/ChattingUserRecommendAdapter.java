/*
 * Binds a list of recommended users to cells of an adapter view. Each cell shows the user's name,
 * an avatar loaded by Glide with a fallback image on error, and a coloured sex symbol. The
 * constructor keeps the caller's list itself, so the owner refills that list in place and calls
 * notifyDataSetChanged to redraw. getList hands back the same list, which lets click handlers map
 * a position to its item.
 */
package com.lanneria.athit.ui.nativeApplication.IM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ShareInfo;
import com.lanneria.athit.ui.widget.PublishImageView;

import java.util.ArrayList;

public class ChattingUserRecommendAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    ShareInfo userItem;
    ViewHolder viewHolder;
    private ArrayList<ShareInfo> list;

    public ChattingUserRecommendAdapter(Context context, ArrayList<ShareInfo> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public ArrayList<ShareInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view draws no cells.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (layoutInflater != null) {
            // With no recycled row, the layout is inflated and its three child views are looked up
            // once and cached in a holder on the row's tag. A recycled row reuses that holder and
            // skips the lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.chatting_friend_recommend_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (PublishImageView) convertView.findViewById(R.id.chatting_friend_recommend_item_avatar);
                viewHolder.sexView = (TextView) convertView.findViewById(R.id.chatting_friend_recommend_item_sex);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.chatting_friend_recommend_item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // viewHolder and userItem are fields overwritten on every call, so they only ever hold
            // the row currently being bound.
            userItem = (ShareInfo) getItem(position);
            viewHolder.nameView.setText(userItem.getUserName());

            Glide.with(context).load(userItem.getAvatarUrl()).error(R.drawable.img_load_fail).centerCrop().into(viewHolder.avatarView);
            // Sex 0 shows no symbol, 1 shows the male sign in blue, and any other value, for
            // example 2, falls to the female sign in red.
            if(userItem.getSex() == 0){
                viewHolder.sexView.setText("");
            }else{
                if(userItem.getSex() == 1){
                    viewHolder.sexView.setText("♂");
                    viewHolder.sexView.setTextColor(context.getResources().getColor(R.color.gradient_blue));
                }else {
                    viewHolder.sexView.setText("♀");
                    viewHolder.sexView.setTextColor(context.getResources().getColor(R.color.gradient_red));
                }
            }

        }
        return convertView;
    }

    private class ViewHolder {
        PublishImageView avatarView;
        TextView nameView;
        TextView sexView;
    }
}
