package com.lanneria.athit.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.ListItem;

/**
 * Builds the view of one quoted floor of a comment: who wrote it, its floor number and its text.
 */
public class CommentSubfloorViewFactory {

    public View buildSubFloor(ListItem item, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_subfloor_item, parent, false);
        ((TextView) view.findViewById(R.id.subfloor_user)).setText(item.getUserName());
        ((TextView) view.findViewById(R.id.subfloor_num)).setText(String.valueOf(item.getFloor()));
        ((TextView) view.findViewById(R.id.subfloor_content)).setText(item.getContent());
        return view;
    }
}
