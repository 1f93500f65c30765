/*
 * ListView adapter that turns each map in the list into one text block. getView reuses a recycled
 * row when it gets one, joins the map's entries as "key：value" lines and writes them into the
 * row's single TextView.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;

import java.util.LinkedList;
import java.util.Map;

/**
 * One row per score-detail table row of ShowMarkDetailActivity: each item is a map of label → value
 * (the "<th>label：</th><td>value</td>" pairs of that row), shown as "label：value" lines.
 */
public class MarkDetailAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw LinkedList, so get(position) walks the list; the cost of each row grows with its
     * position.
     */
    LinkedList list;

    public MarkDetailAdapter(Context context, LinkedList detailList) {
        this.context = context;
        this.list = detailList;
    }

    @Override public int getCount() {
        return list.size();
    }

    @Override public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell items apart.
     */
    @Override public long getItemId(int position) {  return 0;    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when no recycled view is given; a recycled row is overwritten
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mark_detail_item, parent, false);
        }
        StringBuilder text = new StringBuilder();
        // Lines follow the map's own iteration order, which depends on the Map implementation the
        // caller stored.
        for (Object entry : ((Map) getItem(position)).entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            // Adds a newline only between entries: {A=1, B=2} gives "A：1\nB：2" with no trailing
            // newline. An empty map gives "", which still clears text left in a recycled row.
            if (text.length() > 0) {
                text.append("\n");
            }
            // Uses the full-width colon "：" between key and value.
            text.append(pair.getKey()).append("：").append(pair.getValue());
        }
        ((TextView) convertView.findViewById(R.id.mark_detail_text)).setText(text);
        return convertView;
    }
}
