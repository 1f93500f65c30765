/*
 * A viewer page that lays a centred ProgressBar over a full-size TouchImageView; setUrl has Glide
 * load the address into the image view. The listener only hides the spinner, on success or
 * failure, and returns false so Glide still delivers the result to the view itself.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A page of the image viewer: a zoomable TouchImageView filled from a URL with Glide, with a
 * progress spinner until the image has loaded (or failed).
 */
public class UrlTouchImageView extends RelativeLayout {

    private TouchImageView mImageView;
    private ProgressBar mProgressBar;

    public UrlTouchImageView(Context context) {
        super(context);
        mImageView = new TouchImageView(context);
        // Added first, so the progress bar added after it is drawn on top.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT keeps the wrap-content spinner in the middle of the page whatever the
        // image size.
        params.addRule(CENTER_IN_PARENT);
        addView(mProgressBar, params);
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    public void setUrl(String imageUrl) {
        Glide.with(getContext()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                mProgressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                mProgressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(mImageView);
    }
}
