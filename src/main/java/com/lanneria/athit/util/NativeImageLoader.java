/*
 * Loads local image files as bitmaps, one at a time on a single background thread, and keeps them
 * in a process-wide LRU cache keyed by file path. loadImage returns a cached bitmap at once. On a
 * miss it returns null, decodes the file (downsampled toward a thumbnail size if one is given),
 * posts the result to a Handler that calls the callback, and then caches it.
 */
package com.lanneria.athit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeImageLoader
{
	public interface NativeImageCallBack
	{
		public void onImageLoader(Bitmap bitmap, String path);
	}

	/**
	 * Created eagerly, so every caller shares one cache and one worker thread.
	 */
	private static NativeImageLoader instance = new NativeImageLoader();

	// 创建cache
	private LruCache<String, Bitmap> cache;

	private ExecutorService executor;

	private NativeImageLoader()
	{
		executor = Executors.newFixedThreadPool(1);

		// Sizes are counted in kilobytes here and in sizeOf, so a 256 MB heap limit gives a 131072
		// KB cache, which is half the heap.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 2;
		cache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Row bytes times height is the bitmap's pixel memory: a 1000x1000 RGB_565 bitmap
				// counts as 2000000 / 1024 = 1953 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance()
	{
		return instance;
	}

	public Bitmap loadImage(final String path, final NativeImageCallBack callback)
	{
		return loadImage(path, null, callback);
	}

	public Bitmap loadImage(final String path, final Point thumbSize, final NativeImageCallBack callback)
	{
		Bitmap bitmap = getCachedBitmap(path);

		// The Handler binds to the calling thread's Looper, so loadImage must be called from a
		// thread that has one, normally the main thread, and the callback then runs there.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				callback.onImageLoader((Bitmap) msg.obj, path);
			}
		};

		// On a cache hit the callback is never invoked; only the return value carries the bitmap.
		if (bitmap == null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					// A null thumbSize passes 0 by 0, which calculateInSampleSize treats as full
					// size. The callback receives null if decoding fails.
					Bitmap bmp = decodeSampledBitmap(path, thumbSize == null ? 0 : thumbSize.x, thumbSize == null ? 0 : thumbSize.y);
					Message msg = handler.obtainMessage();
					msg.obj = bmp;
					handler.sendMessage(msg);

					// Caching happens after the message is sent. Two requests for one path can
					// both decode; the first bitmap to finish stays cached, and null results are
					// not stored.
					cacheBitmap(path, bmp);
				}
			});
		}
		return bitmap;
	}

	private void cacheBitmap(String path, Bitmap bitmap) {
		Bitmap cachedBitmap = getCachedBitmap(path);
		if (cachedBitmap == null && bitmap != null) {
			cache.put(path, bitmap);
		}
	}

	private Bitmap getCachedBitmap(String path) {
		return cache.get(path);
	}

	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight; bmp is null here and is replaced by the
		// real decode below.
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, options);

		return bmp;
	}

	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		if (reqWidth == 0 || reqHeight == 0) {
			return 1;
		}

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A 4000x3000 image requested at 1000x1000 gives ratios 4 and 3, so inSampleSize is 3. An
		// image no larger than the request keeps 1.
		if (width > reqWidth || height > reqHeight) {

			// Calculate ratios of height and width to requested height and
			// width
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height / (float) reqHeight);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

}
