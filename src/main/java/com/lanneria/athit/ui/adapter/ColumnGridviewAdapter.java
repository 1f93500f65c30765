/*
 * Binds subscriptions to grid cells that show the name, with a text size that shrinks as the name
 * grows, and a delete icon whose visibility follows showButton. Cells reuse a holder stored in the
 * view's tag. A change to showButton reaches a cell at its next getView.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.widget.IconFontTextView;

import java.util.ArrayList;

public class ColumnGridviewAdapter extends BaseAdapter {

    boolean showButton = false;
    /**
     * Reassigned on every getView call, so it points at the holder of the cell bound most
     * recently.
     */
    ColumnItemHolder viewHolder;
    private Context context;
    private ArrayList<Subscription> list;
    /**
     * Static, so it is shared by every instance of this adapter and only holds the last item any
     * of them bound.
     */
    private static Subscription subsItem;

    public ColumnGridviewAdapter(Context context, ArrayList<Subscription> list) {
        this.context = context;
        this.list = list;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public ArrayList<Subscription> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so the id cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.column_item,
                            parent, false);
            viewHolder = new ColumnItemHolder();
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.column_item_name);
            viewHolder.deleteButton = (IconFontTextView) convertView
                    .findViewById(R.id.delete_btn);

            convertView.setTag(viewHolder);
        }
        // Read back from the tag on both paths, so a new cell and a recycled one end with the same
        // holder.
        viewHolder = (ColumnItemHolder) convertView.getTag();
        subsItem = (Subscription) getItem(position);
        // Sizes by trimmed length: up to 3 gives 16dp, 4 gives 14, 5 gives 12, 6 gives 11, over 6
        // gives 10; "Sports News" trims to 11 characters and gets 10dp. The ranges cover every
        // length without overlap, so each bind sets exactly one size and resets a recycled cell.
        if (subsItem.getName().trim().length() <= 3) {
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        if(subsItem.getName().trim().length() == 4){
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        if(subsItem.getName().trim().length() == 5){
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        if(subsItem.getName().trim().length() == 6){
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }
        if(subsItem.getName().trim().length() > 6){
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        viewHolder.name.setText(subsItem.getName());
        // INVISIBLE hides the icon but keeps its space, so the cell layout does not shift when the
        // button is toggled.
        if (showButton) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ColumnItemHolder {
        TextView name;
        IconFontTextView deleteButton;
    }
}
