/*
 * A Glide transformation that draws the source image with rounded corners. It fills a same-sized
 * ARGB_8888 bitmap, taken from the pool when one is available, through a clamped BitmapShader.
 * outWidth and outHeight are not used.
 */
package com.lanneria.athit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Per instance: each transformation keeps its own radius, and getId reads this instance's
     * value.
     */
    private float radius = 0f;

    public RoundedCornersTransformation(Context context, int radius) {
        super(context);
        // The dp radius is scaled by the system display density, not by the context's. At density
        // 2.0, a radius of 8 becomes 16 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded radius is part of the id, so transformations with different radii get
        // separate cache entries.
        return getClass().getName() + Math.round(radius);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        // The pool returns null when it has no bitmap of that size and config, so a new bitmap is
        // created instead.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), config);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

}
