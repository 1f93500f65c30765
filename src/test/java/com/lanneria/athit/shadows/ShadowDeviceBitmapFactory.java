package com.lanneria.athit.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Robolectric's legacy BitmapFactory as it is, except that decoding a file also fills
 * Options.outMimeType from the file's leading bytes ("image/png", "image/jpeg", …; null when the
 * file is no image), as a device's decoder does. Register with @Config(shadows = ...).
 */
@Implements(BitmapFactory.class)
public class ShadowDeviceBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, options);
        if (options != null) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(pathName))) {
                options.outMimeType = URLConnection.guessContentTypeFromStream(in);
            } catch (IOException e) {
                options.outMimeType = null;
            }
        }
        return bitmap;
    }
}
