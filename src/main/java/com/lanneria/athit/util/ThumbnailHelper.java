package com.lanneria.athit.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * PNG bytes of a share thumbnail; recycles the bitmap when asked. A null bitmap gives null.
 */
public class ThumbnailHelper {

    public static byte[] compress(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
