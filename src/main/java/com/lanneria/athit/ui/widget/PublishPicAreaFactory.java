package com.lanneria.athit.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;

/**
 * Builds one picture area of PublishImageAreaView: the picture (local file, or the uploaded URL
 * when editing a post), its delete button and its remark field, with the entity already held by
 * the area's PublishPicView.
 */
public class PublishPicAreaFactory {

    public View createPicAreaView(PublishPicAreaEntity entity, PublishImageAreaView parent) {
        View area = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_pic_area, parent, false);
        PublishPicView picView = (PublishPicView) area.findViewById(R.id.publish_pic_view);
        picView.setPicAreaEntity(entity);
        String source = entity.getPic_native_url() != null ? entity.getPic_native_url() : entity.getPic_url();
        Glide.with(parent.getContext()).load(source).into((ImageView) area.findViewById(R.id.publish_pic_image));
        if (entity.getPic_remark() != null) {
            ((EditText) area.findViewById(R.id.publish_picture_remark)).setText(entity.getPic_remark());
        }
        return area;
    }
}
