/*
 * Feeds a menu list from a mixed item list. Option entries are the clickable rows and any other
 * item is a disabled entry of a second view type. Each row is a TextView showing the option's
 * label, with its value used as a start drawable resource. The row at the active position set
 * through setmActivePosition is handed to the MenuListener each time it is bound.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Option;

import java.util.List;

public class MenuAdapter extends BaseAdapter {


    private Context context;
    /**
     * -1 matches no position, so no row is reported until a position is set.
     */
    private int mActivePosition=-1;
    private List<Object> mItems;

    private MenuListener menuListener;

    public MenuAdapter(Context context, List<Object> mItems) {
        this.context = context;
        this.mItems = mItems;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public interface MenuListener {
        void onActiveViewChanged(View v);
    }

    public void setmActivePosition(int mActivePosition) {
        this.mActivePosition = mActivePosition;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Option items get type 0 and all other items type 1.
        return getItem(position) instanceof Option? 0:1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof Option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object item = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_row_item, parent, false);

        // The root view of menu_row_item is used directly as the TextView.
        TextView textView = (TextView) convertView;
        textView.setText(((Option) item).label);

        // From API 17 the drawable goes on the start side, which follows right-to-left layouts;
        // older versions only offer the left side.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(((Option) item).value, 0, 0, 0);
         else
            textView.setCompoundDrawablesWithIntrinsicBounds(((Option) item).value, 0, 0, 0);

        // This fires on every bind of the active row, so the listener gets the current view after
        // recycling.
        if(position== mActivePosition)
            menuListener.onActiveViewChanged(convertView);

        return convertView;
    }
}
