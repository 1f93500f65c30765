package com.lanneria.athit.ui.widget.DynamicGrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of a DynamicGridView. It keeps its own copy of the items, in the order shown; an item
 * keeps its id when it moves, so the grid can follow it while dragging.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final ArrayList<Object> mItems = new ArrayList<Object>();
    private final HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();
    private int mNextId = 0;

    // the grid's own numColumns decides the layout; columnCount is not needed here
    protected BaseDynamicGridAdapter(Context context, int columnCount) {
    }

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this(context, columnCount);
        addAll(items);
    }

    private void addAll(List<?> items) {
        for (Object item : items) {
            if (!mIdMap.containsKey(item)) mIdMap.put(item, mNextId++);
            mItems.add(item);
        }
    }

    /** Replaces the items and redraws. */
    public void set(List<?> items) {
        mItems.clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /** Moves the item at from to position to. */
    public void reorderItems(int from, int to) {
        if (from < 0 || to < 0 || from >= mItems.size() || to >= mItems.size() || from == to) return;
        mItems.add(to, mItems.remove(from));
        notifyDataSetChanged();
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
        Integer id = mIdMap.get(mItems.get(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
