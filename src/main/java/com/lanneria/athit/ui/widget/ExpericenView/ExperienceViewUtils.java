/*
 * Static helpers for a view that maps and clamps numbers, supplies its heart on/off icon pair,
 * converts dips to pixels and renders drawables into bitmaps of a requested size. scaleDrawable
 * goes through drawableToBitmap, which either returns a bitmap drawable's own bitmap or paints a
 * vector drawable onto a new ARGB_8888 canvas, and then wraps a resized copy in a BitmapDrawable.
 */
package com.lanneria.athit.ui.widget.ExpericenView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.TypedValue;

import com.lanneria.athit.R;

import java.util.ArrayList;
import java.util.List;

public class ExperienceViewUtils {
    /**
     * 给定一个输入值和输入的范围，将该输入值映射到一个目标范围值
     *
     * @param value    输入值
     * @param inMin    输入值的最小范围
     * @param inMax    输入值的最大范围
     * @param outMin   输出值的最小范围
     * @param outMax   输出值的最大范围
     * @return 输出的值
     */
    public static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        // Linear interpolation with no clamping: 5 in 0..10 mapped to 100..200 gives 150, and 15
        // gives 250. Equal inMin and inMax divide by zero, which gives an infinite or NaN result
        // instead of an exception.
        return (value - inMin) / (inMax - inMin) * (outMax - outMin) + outMin;
    }

    /**
     * 限制给定范围内的值
     *
     * @param value  要限制的值
     * @param min    对应的最小允许值
     * @param max    对应的最大允许值
     * @return 指定范围的值
     */
    public static double clamp(double value, double min, double max) {
        // The min is applied last, so when min exceeds max the result is max: clamp(5, 10, 0)
        // gives 0.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * 获取爱心开关列表图标
     *
     * @return 默认的图标集合
     */
    public static List<IconItem> getHeartIcons() {
        // Each call builds a new list holding one heart icon pair.
        List<IconItem> icons = new ArrayList<>();
        icons.add(new IconItem(R.drawable.heart_on, R.drawable.heart_off, IconType.Heart));
        return icons;
    }

    /**
     * In drawableToBitmap a bitmap drawable keeps its own pixel size, so createScaledBitmap with
     * filtering is the step that brings it to width by height. Vector drawables are already drawn
     * at that size.
     */
    public static Drawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        Bitmap d = drawableToBitmap(drawable, width, height);
        Drawable dd = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(d, width, height, true));
        return dd;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        // Only bitmap, support-library vector and framework vector drawables are handled; any
        // other type, such as a colour drawable, throws.
        if (drawable instanceof VectorDrawableCompat) {
            bitmap = vectorDrawableCompatToBitmap((VectorDrawableCompat)drawable, width, height);
        } else if (drawable instanceof VectorDrawable) {
            bitmap = vectorDrawableToBitmap((VectorDrawable) drawable, width, height);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }

        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorDrawableToBitmap(VectorDrawable vectorDrawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas, so the vector is stretched to fill the whole bitmap.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap vectorDrawableCompatToBitmap(VectorDrawableCompat vectorDrawableCompat, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableCompat.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawableCompat.draw(canvas);
        return bitmap;
    }

    /**
     * convert Dip dimention to px dimention
     */
    public static float dipToPx(Context context, float dip) {
        // Multiplies by the display density: 16 dip on a density of 2.0 gives 32 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return px;
    }
}
