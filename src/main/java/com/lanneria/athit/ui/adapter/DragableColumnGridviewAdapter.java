/*
 * Shows subscribed columns as cells of a draggable grid, each a column_item with a name and a
 * delete button. Cell text size shrinks as the name gets longer. When showButton is on, the delete
 * button moves that column from UserSession's subscribed list to its unsubscribed list. It then
 * refreshes the grid and triggers a "trigger_column_data" event carrying the position and the
 * column id. setShowButton does not refresh by itself, so the change shows only when cells are
 * bound again.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.widget.DynamicGrid.BaseDynamicGridAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DragableColumnGridviewAdapter extends BaseDynamicGridAdapter {


    private Context context;
    private ArrayList<Subscription> list;
    /**
     * Overwritten on each getView call; it only refers to the holder of the cell being bound.
     */
    ColumnViewHolder viewHolder;
    private static Subscription subsItem;
    /**
     * False by default, which keeps delete buttons hidden until setShowButton(true).
     */
    boolean showButton = false;


    public DragableColumnGridviewAdapter(Context context, int columnCount) {
        super(context, columnCount);
        this.context = context;
    }

    public DragableColumnGridviewAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;

        // Raw cast: the items must be an ArrayList, or a ClassCastException is thrown here. This
        // is the only place list is set, so after the other constructor getList returns null.
        list = (ArrayList) items;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.column_item, parent, false);
            viewHolder = new ColumnViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ColumnViewHolder) convertView.getTag();
        }

        subsItem = (Subscription) getItem(position);
        // Sizes follow the trimmed name length, and exactly one branch applies: up to 3 characters
        // 16dip, 4 gives 14, 5 gives 12, 6 gives 11, over 6 gives 10. A 5-character name, for
        // example, gets 12dip.
        if (subsItem.getName().trim().length() <= 3)
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        if (subsItem.getName().trim().length() == 4)
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        if (subsItem.getName().trim().length() == 5) {
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        if (subsItem.getName().trim().length() == 6) {
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }
        if (subsItem.getName().trim().length() > 6) {
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        viewHolder.setName(subsItem.getName());


        if (showButton) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured when the cell was bound, so the click acts on whatever
                    // column sits at that index in the list.
                    Subscription columnInfo = (Subscription) getList().get(position);

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("position", position);
                    map.put("id", columnInfo.getId());
                    // The steps run in order: remove the column from subscribed, hand the shorter
                    // list to the grid with set, add the column to unsubscribed, refresh, and only
                    // then fire the event.
                    UserSession.getSubscribed().remove(position);
                    set(UserSession.getSubscribed());
                    UserSession.getUnsubscribed().add(columnInfo);
                    notifyDataSetChanged();
                    SingletonEventManager.getInstance().trigger(new Event("trigger_column_data", map));


                }
            });

        } else {
            // INVISIBLE keeps the button's space, so the cell layout does not shift when the
            // buttons are toggled.
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }


    /**
     * Holds a cell's name view and delete button and is built once for each inflated cell.
     */
    public class ColumnViewHolder {
        TextView name;
        public IconFontTextView deleteButton;

        private ColumnViewHolder(View view) {

            name = (TextView) view.findViewById(R.id.column_item_name);
            deleteButton = (IconFontTextView) view.findViewById(R.id.delete_btn);

        }

        private void setName(String name) {
            this.name.setText(name);
        }
    }


}
