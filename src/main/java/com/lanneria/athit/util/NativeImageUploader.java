/*
 * Re-encodes local images and uploads them to an OSS bucket through a shared pool of three
 * threads. Uploads come either from the images in the publish screen's area view or from a single
 * avatar file. init stores the activity, and configureOss sets up the service, whose token
 * generator sends each request's string to an HTTP endpoint for signing. Each task runs
 * compressImage and readExtension, builds an object key under media/a-img/ and uploads in the
 * background. Publish results are written back onto the area view's entities, while avatar results
 * go to a callback as a map.
 */
package com.lanneria.athit.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.PublishImageAreaView;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by every upload thread: uploadedUrl, uploadSuccess and
 * resultMap. init must run before any upload, because signing and the out-of-memory path use
 * activity.
 */
public class NativeImageUploader {
    /**
     * Latest avatar outcome: the uploaded URL on success, the object key on failure.
     */
    static String uploadedUrl;
    static Boolean uploadSuccess;
    /**
     * Serves as the context for the SDK, the signing client and statistics, and is used to reach
     * the UI thread when decoding runs out of memory.
     */
    private static Activity activity;
    /**
     * Stays null until configureOss runs.
     */
    private static com.alibaba.sdk.android.oss.storage.OSSBucket ossBucket;
    /**
     * At most three compress-and-upload tasks run at once; further tasks wait in the pool's queue.
     */
    private static ExecutorService uploadExecutor = Executors.newFixedThreadPool(3);
    private static NativeImageUploader instance = new NativeImageUploader();
    public static OSSService ossService = OSSServiceProvider.getService();
    /**
     * Only ever incremented, so the draft-save event fires once per process, while the failure
     * toast appears on every out-of-memory failure.
     */
    private static int oomCount = 0;
    /**
     * Shared scratch map for avatar results. It is locked on itself while it is cleared, filled
     * and copied.
     */
    static HashMap<String, Object> resultMap = new HashMap<>();

    public static NativeImageUploader getInstance() {
        if (instance == null) {
            instance = new NativeImageUploader();
        }
        return instance;
    }

    public static void init(Activity activity1) {
        activity = activity1;
        configureOss();
    }


    public static void configureOss() {
        ossService.setApplicationContext(activity);
        ossService.setGlobalDefaultTokenGenerator(new com.alibaba.sdk.android.oss.model.TokenGenerator() {
            @Override
            public String generateToken(final String verb, final String contentMd5, final String contentType,
                            final String date, final String canonicalizedHeaders, final String canonicalizedResource) {
                // Verb, MD5, content type and date each end in a newline, and the headers and
                // resource follow with no separator. This string is sent unchanged as "content" to
                // be signed, so reordering the parts or changing a separator gives a different
                // signature.
                String content = verb + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + canonicalizedHeaders
                    + canonicalizedResource;
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                ApiClient ac = new ApiClient(activity);
                // A blocking HTTP request, made on whichever thread the SDK calls generateToken
                // from.
                String loginResultJsonStr = ac.httpGetWithParams("https://app.campus.example/v1/openconnected/get-sign", params);
                String sign = null;
                try {
                    JSONObject jsonObj = new JSONObject(loginResultJsonStr);
                    // A response that is not JSON leaves sign null; a JSON response without
                    // "signature" gives an empty string.
                    sign = jsonObj.optString("signature");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sign;
            }
        });
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        // Uploaded objects are public-read, so the returned URLs can be opened without signing.
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 15 seconds each, with up to 50 connections.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);
        ossBucket = ossService.getOssBucket("athit");
    }

    public static void uploadPublishImages() {
        // Reads the publish screen's area view through a static getter; with no view or no
        // children there is nothing to upload.
        final PublishImageAreaView areaView = PublishActivity.getAreaViewInstance();
        if (areaView == null || areaView.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < areaView.getChildCount(); i++) {
            final PublishPicAreaEntity entity = areaView.getEntityFromView(areaView.getChildAt(i));
            // Entities already marked with upload flag 1 are skipped. A repeated call therefore
            // resubmits only images that are pending or marked failed with 2.
            if (entity != null && entity.getUpload_flag() != 1) {
                final String picPath = entity.getPic_native_url();
                // When the upload finishes, the callbacks look the entity up again by this child
                // index, so they write to whichever view sits at that index at that time.
                final int capturedIndex = i;
                uploadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] imageData = compressImage(picPath);
                            // The extension is read from this file, so other threads cannot
                            // change it. The key comes from a digest of the local path and a
                            // random UUID, so every upload gets its own object name.
                            final String extension = readExtension(picPath);
                            // The key is media/a-img/, then a digest of the local path plus a
                            // random UUID, then a dot and the extension, so a PNG file ends in
                            // .png.
                            com.alibaba.sdk.android.oss.storage.OSSData imageForUpload = ossService.getOssData(ossBucket, "media/a-img/" + "" + UrlDigestHelper.getInstance().digest(picPath + UUID.randomUUID()) + "." + extension);
                            imageForUpload.setData(imageData, contentTypeFor(extension));
                            imageForUpload.uploadInBackground(new com.alibaba.sdk.android.oss.callback.SaveCallback() {

                                @Override
                                public void onFailure(String key, OSSException ex) {
                                    LoggerFacade.info("上传失败---" + ex);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setUpload_flag(2);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setLast_upload(1);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setPic_name(key.substring(key.lastIndexOf("/") + 1, key.length()));
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setPic_ext(extension);
                                    StatService.trackCustomEvent(activity, "Update_Article_Failure", "上传文章失败");
                                }

                                @Override
                                public void onProgress(String key, int currentSize, int totalSize) {
                                }

                                @Override
                                public void onSuccess(String resultArgument) {
                                    LoggerFacade.info("上传成功－－－－" + resultArgument);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setPic_url(resultArgument);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setUpload_flag(1);
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setPic_name(resultArgument.substring(resultArgument.lastIndexOf("/") + 1, resultArgument.length()));
                                    areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setPic_ext(extension);
                                }

                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setUpload_flag(2);
                            areaView.getEntityFromView(areaView.getChildAt(capturedIndex)).setLast_upload(1);
                        }
                    }
                });
            }
        }

    }

    /**
     * Reports through the callback a map holding "success" (Boolean) and "result", which is the
     * URL on success and the key on failure. Each callback receives its own copy of the map.
     */
    public static void uploadAvatar(final File file, final UpdateAvatarCallback callback) {
        // file must be non-null; its path is resolved before the task is queued.
        final String filePath = file.getAbsolutePath();
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] imageData = compressImage(filePath);
                    final String extension = readExtension(filePath);
                    com.alibaba.sdk.android.oss.storage.OSSData imageForUpload = ossService.getOssData(ossBucket, "media/a-img/" + "" + UrlDigestHelper.getInstance().digest(filePath + UUID.randomUUID()) + "." + extension);
                    imageForUpload.setData(imageData, contentTypeFor(extension));
                    imageForUpload.uploadInBackground(new com.alibaba.sdk.android.oss.callback.SaveCallback() {

                        @Override
                        public void onFailure(String key, OSSException ex) {
                            uploadedUrl = key;
                            uploadSuccess = false;
                            final HashMap<String, Object> result;
                            // The map is filled and copied under the lock, so a concurrent avatar
                            // result that clears it cannot change the values this callback gets.
                            synchronized (resultMap) {
                                resultMap.clear();
                                resultMap.put("success", false);
                                resultMap.put("result", key);
                                result = new HashMap<>(resultMap);
                            }
                            if (callback != null) {
                                callback.updateCallback(result);
                            }
                        }

                        @Override
                        public void onProgress(String key, int currentSize, int totalSize) {
                        }

                        @Override
                        public void onSuccess(String resultArgument) {
                            LoggerFacade.info("上传成功－－－－" + resultArgument);
                            uploadedUrl = resultArgument;
                            uploadSuccess = true;
                            final HashMap<String, Object> result;
                            synchronized (resultMap) {
                                resultMap.clear();
                                resultMap.put("success", true);
                                resultMap.put("result", resultArgument);
                                result = new HashMap<>(resultMap);
                            }
                            if (callback != null) {
                                callback.updateCallback(result);
                            }

                        }

                    });
                } catch (Exception ex) {
                    // Failures before the upload, such as a decode error, report success false
                    // with a null result and leave uploadedUrl and uploadSuccess as they were.
                    ex.printStackTrace();
                    if (callback != null) {
                        HashMap<String, Object> failure = new HashMap<>();
                        failure.put("success", false);
                        failure.put("result", null);
                        callback.updateCallback(failure);
                    }
                }
            }
        });
    }

    public interface UpdateAvatarCallback {
        void updateCallback(HashMap<String, Object> resultMap);
    }

    private static byte[] compressImage(String filePath) {
        byte[] nativeImageData = null;
        Bitmap nativeImage;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the pixel memory of ARGB_8888 but drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // This pass only reads the size and MIME type, which decide the sample size and, later,
        // the output format.
        options.inJustDecodeBounds = true;
        nativeImage = BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options);
        options.inJustDecodeBounds = false;
        try {
            nativeImage = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError ex) {

            // 内存溢出时，在统计页面当信息添加一条评论失败
            // 并且将信息保存在草稿箱

            BitmapFactory.Options optionsRetry = new BitmapFactory.Options();
            optionsRetry.inPreferredConfig = Bitmap.Config.RGB_565;
            optionsRetry.inJustDecodeBounds = true;
            // On out-of-memory the bounds are read again, and decoding is retried once with a
            // fresh options object.
            BitmapFactory.decodeFile(filePath, optionsRetry);
            optionsRetry.inSampleSize = calculateSampleSize(optionsRetry);
            optionsRetry.inJustDecodeBounds = false;
            try {
                nativeImage = BitmapFactory.decodeFile(filePath, optionsRetry);
            } catch (OutOfMemoryError ex2) {
                // A second out-of-memory error posts to the UI thread the draft-save event (first
                // time only), a failure toast and a statistics event. nativeImage becomes null, so
                // the method returns null.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (oomCount == 0) {
                            // 即使内存溢出，也要先保存草稿
                            SingletonEventManager.getInstance().trigger(new Event("oom_save_to_draft"));
                            oomCount++;
                        }
                        ColorToast t = new ColorToast(activity);
                        t.showDangerToast(activity, t, "图片太大，上传失败已保存到草稿箱", Toast.LENGTH_SHORT);
                        StatService.trackCustomEvent(activity, "Update_Article_Failure", "上传文章失败");
                    }
                });
                nativeImage = null;
                System.gc();
            }
            ex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
            nativeImage = null;
        }

        // outMimeType holds a value such as image/png; dropping the six characters of "image/"
        // leaves png, or jpeg for a JPEG.
        String extension = options.outMimeType.substring(6, options.outMimeType.length());
        LoggerFacade.info("mime type---" + extension);
        // Bytes are encoded at quality 100. PNG and WebP keep their own format, and every other
        // type, such as gif or jpeg, becomes JPEG.
        if (nativeImage != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 按原图格式压缩
            if (extension.equals("png")) {
                nativeImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
            } else if (extension.equals("webp")) {
                nativeImage.compress(Bitmap.CompressFormat.WEBP, 100, baos);
            } else {
                nativeImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
            try {
                baos.flush();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The bitmap can be recycled here because the encoded bytes are already in baos,
                // and toByteArray still works on a closed ByteArrayOutputStream.
                if (!nativeImage.isRecycled()) {
                    nativeImage.recycle();
                }
            }
            nativeImageData = baos.toByteArray();
        }
        return nativeImageData;
    }

    /**
     * Only powers of two come out. Width 1500 gives round(1.17) - 1 = 0, so 1; width 3000 gives
     * round(2.34) - 1 = 1, so 2; width 4000 gives 2, so 4. Height is checked only when width is at
     * most 1280.
     */
    private static int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (width > 1280) {
            sampleSize = (int) Math.pow(2, Double.parseDouble("" + (Math.round(width / 1280f) - 1)));
        } else if (height > 1280) {
            sampleSize = (int) Math.pow(2, Double.parseDouble("" + (Math.round(height / 1280f) - 1)));
        }

        LoggerFacade.info("放缩倍数----" + sampleSize);
        return sampleSize;
    }

    /**
     * A bounds-only decode, so no pixels are allocated. image/webp gives webp. A file the decoder
     * cannot read leaves outMimeType null, and substring then throws.
     */
    private static String readExtension(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        return bounds.outMimeType.substring(6, bounds.outMimeType.length());
    }

    /**
     * Matches compressImage: only png and webp keep their own type, because every other format is
     * re-encoded as JPEG.
     */
    private static String contentTypeFor(String extension) {
        if (extension.equals("png") || extension.equals("webp")) {
            return "image/" + extension;
        }
        return "image/jpeg";
    }
}
