package com.lanneria.athit.ui.widget.ExpericenView;

/**
 * An on/off pair of icon drawables of the experience view.
 */
public class IconItem {

    private final int onDrawableRes;
    private final int offDrawableRes;
    private final IconType type;

    public IconItem(int onDrawableRes, int offDrawableRes, IconType type) {
        this.onDrawableRes = onDrawableRes;
        this.offDrawableRes = offDrawableRes;
        this.type = type;
    }
}
