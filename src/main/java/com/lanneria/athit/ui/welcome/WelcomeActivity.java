/*
 * Runs the launch splash: it gets or reuses a device uuid, checks the login state, loads the
 * subscription lists, and then decides whether to show a boot-screen ad before opening the
 * introduction or main screen. UuidThread, CheckLoginThread, SubscribeFetchThread and
 * BootScreenThread each make one HTTP GET and post the raw body to handler with what 0 to 3.
 * handleMessage parses that body on the main thread and starts the next step. After the
 * boot-screen reply, checkData stores the ad settings in sharedConfig, showAds tests the stored
 * time window, and refreshUI either leaves after 1500 ms or calls checkLocal to show a saved or
 * downloaded image for a countdown. The gotomainactivity event, attached in onCreate and detached
 * in onDestroy, is a shared exit that several failure paths use.
 */
package com.lanneria.athit.ui.welcome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.Subscription;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.NetworkStateChecker;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private AlertDialog dialog;
    private View view;
    private Context context;
    /**
     * Filled by CheckLoginThread from the stored token just before the login-check request and
     * sent as its token query parameter.
     */
    private String token = "";
    private ColorToast toast;
    private Handler mHandler = null;
    /**
     * Failure counter shared by the uuid retries (case 0) and the login-check retries (case 1),
     * and never reset. Retrying stops once it reaches 3, so a uuid failure followed by two
     * login-check failures also ends retrying.
     */
    private int request_times = 0;
    /**
     * Turns the digit-only from and to strings of case 2 into the long values that showAds
     * compares with System.currentTimeMillis(). It is created in onCreate before infoInit starts
     * any request thread, so it exists when the reply arrives.
     */
    private DateParser mComparison;
    /* 广告相关 */
    private RelativeLayout ads_bottom_layout;
    private ImageView ads_bottom_image;
    private Properties prop;
    private ImageView ads_image;
    /**
     * from, to, link and count_down hold the first boot_screens entry from case 2 until checkData
     * copies them into sharedConfig; they are not read anywhere else.
     */
    private long from;
    private long to;
    private String link;
    private int count_down;
    private TextView ads_left_time_view;
    private LinearLayout ads_skip;
    private TextView ads_skip_text;
    private Animation animation;
    /**
     * Server id of that entry. checkData compares it with the stored ads_server_id to decide
     * whether the saved image still belongs to the current ad.
     */
    private int id;
    private String boot_screen_url;
    /**
     * Set by showAds when the current time lies inside the stored ads_from to ads_to window.
     * refreshUI reads it to choose between leaving after 1500 ms and showing an ad.
     */
    private boolean is_showAds = false;
    /**
     * True lets checkLocal use the image saved at ads_local_path. checkData sets it to false when
     * the ad id or image URL changed or the ad data failed to parse, which forces a download.
     */
    private boolean is_loacl = true;
    // 0 表示打开app的窗口，1 表示打开广告链接或跳过广告
    private int open_ads_flag = 0;
    private int into_app_times = 0; // 0 表示启动，1 表示第1次网络异常重试，2表示第2次网络异常重试
    private SingletonEventManager ems = SingletonEventManager.getInstance();
    private GotoMainActivityListener gotomainactivity;
    /**
     * Drives the seconds label next to the skip button; started in refreshShowTime.
     */
    private AdCountDownTimer myCountDownTimer;
    private CommonUtils baseTool;
    private AppPreferences sharedConfig;
    /**
     * Directory for downloaded ad images. downloadAds writes into it, and deleteFile removes every
     * file there except the current one.
     */
    private static String ADS_PATH = Environment.getExternalStorageDirectory() + "/athit/data/";
    /**
     * Set only when showAdsImage displays a downloaded bitmap. The 4000 ms fallbacks in checkLocal
     * navigate on their own only while it is still false.
     */
    private boolean showImageSuccess = false;
    /**
     * Decoded by the downloadAds worker thread and read by showAdsImage after that runnable is
     * posted to the main thread.
     */
    private Bitmap bitmap;
    /**
     * Set by case 2; tells checkData whether the server returned an ad entry to compare with the
     * stored one.
     */
    private boolean haveNewAd = false;

    /**
     * Runs on the main thread through mHandler once the ad decision is made. With no ad inside its
     * window, it hides the ad views and, 1500 ms later, clears old ad files and opens the
     * introduction screen on first load or the main screen otherwise. With an ad, it hands over to
     * checkLocal.
     */
    private Runnable refreshUI = new Runnable() {
        @Override
        public void run() {
            if (!is_showAds) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(deleteFile).start();
                        // The introduction path ends the Open_App_Time event itself here because
                        // it does not pass through gotoMainActivity, which ends it for the
                        // main-screen path.
                        if (sharedConfig.getBooleanOrDefault("is_first_load", true)) {
                            Intent intent= new Intent(WelcomeActivity.this,IntroduceActivity.class);
                            startActivity(intent);
                            StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time", prop);
                            WelcomeActivity.this.finish();
                            WelcomeActivity.this.overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                        } else {
                            gotoMainActivity();
                        }
                    }
                }, 1500);
                ads_image.setVisibility(View.GONE);
                ads_left_time_view.setVisibility(View.GONE);
                ads_skip_text.setVisibility(View.GONE);
                ads_skip.setVisibility(View.GONE);
            } else {
                checkLocal();
            }

        }
    };
    /**
     * Runs on a worker thread. It fetches the image at ads_boot_screen_url, decodes it into
     * bitmap, saves it as PNG under ADS_PATH, records that path as ads_local_path and then posts
     * showAdsImage. Any exception instead fires the gotomainactivity event so the splash still
     * moves on.
     */
    private Runnable downloadAds = new Runnable() {
        @Override
        public void run() {
            try {
                LoggerFacade.info("正在下载图片");
                URL url;
                String imageUrl = sharedConfig.getStringOrDefault("ads_boot_screen_url", "");
                LoggerFacade.info("iamgeurl" + imageUrl);
                url = new URL(imageUrl);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("GET");
                http.setConnectTimeout(4000);
                // The file name is the URL text after the last slash minus its last four
                // characters, so a URL ending in /img/boot.jpg gives boot. The file is then saved
                // under that name with no extension.
                int lastIndeed = sharedConfig.getStringOrDefault("ads_boot_screen_url", "").lastIndexOf("/") + 1;
                int endIndeed = sharedConfig.getStringOrDefault("ads_boot_screen_url", "").length() - 4;
                String picName = sharedConfig.getStringOrDefault("ads_boot_screen_url", "").substring(lastIndeed, endIndeed);
                String localPath = ADS_PATH + picName;
                if (http.getResponseCode() == 200) {
                    bitmap = BitmapFactory.decodeStream(http.getInputStream());
                }
                File directory = new File(ADS_PATH);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File file = new File(ADS_PATH + picName);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // The bitmap is re-encoded as PNG. PNG is lossless, so the quality value of
                    // 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                http.getInputStream().close();
                // The path is stored only after the file has been written and closed, so
                // checkLocal on a later launch finds the finished image there.
                sharedConfig.putString("ads_local_path", localPath);

                new Thread() {
                    @Override
                    public void run() {
                        // mHandler was created on the main thread in onCreate, so showAdsImage
                        // runs there and may touch the views.
                        mHandler.post(showAdsImage);

                    } ;
                }.start();
            } catch (Exception e) {
                SingletonEventManager.getInstance().trigger(new Event("gotomainactivity"));
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs on the main thread after a download. It draws the image unless this is the first load,
     * schedules the exit, and starts the visible countdown.
     */
    private Runnable showAdsImage = new Runnable() {
        @Override
        public void run() {
            LoggerFacade.info("正在展示广告");
            try {
                if (!sharedConfig.getBooleanOrDefault("is_first_load", true)) {
                    // On first load the ad is not drawn, but the delayed exit below still runs, so
                    // the user still waits out the countdown before the introduction screen.
                    if (bitmap != null && bitmap.getByteCount() > 0) {
                        ads_image.setImageBitmap(bitmap);
                        ads_image.setVisibility(View.VISIBLE);
                        ads_image.startAnimation(animation);
                        showImageSuccess = true;
                        ads_skip.setVisibility(View.VISIBLE);
                        ads_skip_text.setVisibility(View.VISIBLE);
                        ads_left_time_view.setVisibility(View.VISIBLE);
                    }
                }
                int countDownTime;
                // ads_count_down is in seconds. A stored 0 would give a wait of 0 ms, so 2000 ms
                // is used instead; a stored 3 gives 3000 ms.
                if (sharedConfig.getIntOrDefault("ads_count_down", 2) * 1000 == 0) {
                    countDownTime = 2000; // 防止出现0s的异常
                } else {
                    countDownTime = sharedConfig.getIntOrDefault("ads_count_down", 2) * 1000;
                }
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        new Thread(deleteFile).start();
                        boolean is_first_load = sharedConfig.getBooleanOrDefault("is_first_load", true);
                        Intent intent;
                        if (is_first_load) {
                            intent = new Intent(WelcomeActivity.this, IntroduceActivity.class);
                        } else {
                            intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        }
                        // open_ads_flag is 1 once the skip button or the ad image has already
                        // started another screen and finished this one. In that case only the
                        // timing event is closed, and no second activity is started.
                        if (open_ads_flag == 0) {
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                        } else if (open_ads_flag == 1) {
                            StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time", prop);
                            finish();
                        }
                    }
                };
                // The exit fires 500 ms before the countdown ends, for example at 2500 ms for a
                // 3-second ad.
                handler.postDelayed(r, countDownTime - 500);
                refreshShowTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };
    /**
     * Removes every file in the ad directory except the one named by ads_local_path with ADS_PATH
     * stripped. With ads_local_path ending in data/boot, only boot is kept. A missing directory
     * gives a null listing and nothing is deleted; other failures are only printed.
     */
    Runnable deleteFile = new Runnable() {
        @Override
        public void run() {
            try {
                String path = Environment.getExternalStorageDirectory() + "/athit/data/";
                File file = new File(path);
                File[] files = file.listFiles();
                if (files != null) {
                    for (File tmp : files) {
                        if (!tmp.getName()
                                .equals(sharedConfig.getString("ads_local_path").replace(ADS_PATH, ""))) {
                            tmp.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Created during field initialisation, which happens on the main thread, so every reply posted
     * by the request threads is handled there. what 0 carries the uuid reply, 1 the login check, 2
     * the boot-screen list and 3 the subscription list; msg.obj is the raw response text.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    // A missing uuid key or an unparsable body throws here and goes to the catch,
                    // which uses the same retry rule as an empty uuid.
                    JSONObject uuid_json = new JSONObject(msg.obj.toString());

                    String uuid = uuid_json.getString("uuid");
                    // An empty uuid retries while request_times stays below 3: the first failure
                    // makes it 1 and the second makes it 2, and both retry. The third failure
                    // shows a toast and finishes the activity after 3000 ms.
                    if (uuid == null || uuid.trim().length() <= 0) {
                        request_times += 1;
                        if (request_times < 3) {
                            new Thread(new UuidThread()).start();
                        } else {
                            into_app_times = 2;
                            toast.showDangerToast(WelcomeActivity.this, toast, "网络异常退出重试", Toast.LENGTH_LONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WelcomeActivity.this.finish();
                                }
                            }, 3000);
                        }
                    } else {
                        // The uuid is saved before the login check starts, because
                        // CheckLoginThread reads it from sharedConfig for its query string.
                        sharedConfig.setUuid(uuid);
                        new Thread(new CheckLoginThread()).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    request_times += 1;
                    if (request_times < 3) {
                        new Thread(new UuidThread()).start();
                    } else {
                        into_app_times = 2;
                        // On the final failure the outcome depends on connectivity. With no
                        // network the settings dialog is offered, with into_app_times 2 so that
                        // cancelling closes the app. Otherwise the activity closes after 3000 ms.
                        NetworkStateChecker checkNetwork = new NetworkStateChecker(WelcomeActivity.this);
                        if (!checkNetwork.isNetworkAvailable()) {
                            showNetWorkErrorDialog();
                            toast.showDangerToast(WelcomeActivity.this, toast, "请检查网络", Toast.LENGTH_LONG);
                        } else {
                            toast.showDangerToast(WelcomeActivity.this, toast, "网络异常退出重试", Toast.LENGTH_LONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WelcomeActivity.this.finish();
                                }
                            }, 3000);
                        }
                    }
                }
                break;
            case 1:
                try {
                    JSONObject result_json = new JSONObject(msg.obj.toString());
                    // Error code 5005 clears the stored token and uuid and asks for a fresh uuid,
                    // whose reply runs the login check again. This path does not add to
                    // request_times.
                    if (result_json.optInt("errcode") == 5005) {
                        sharedConfig.putString("token", "");
                        sharedConfig.putString("uuid", "");
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        new Thread(new UuidThread()).start();
                    } else {
                        int is_login = result_json.optInt("is_login", 0);
                        String user_id = result_json.optString("user_id", "");
                        // The user counts as logged in only with is_login 1 and a non-blank
                        // user_id. Otherwise the stored user id is blanked and is_login set to
                        // false.
                        if ((is_login == 1) && (user_id.trim().length() > 0)) {
                            sharedConfig.setUserId(user_id);
                            sharedConfig.putBoolean("is_login", true);
                            sharedConfig.putString("unionid", result_json.optString("unionid", ""));
                            (UserSession.getInstance()).setUserId(result_json.getString("unionid"));
                            sharedConfig.putString("yun_psw", result_json.optString("yun_psw", ""));

                        } else {
                            sharedConfig.setUserId("");
                            sharedConfig.putBoolean("is_login", false);
                        }
                        // Maps the server's login type code to a display string. An unknown or
                        // missing type leaves the previously stored login_type untouched.
                        switch (result_json.optString("user_login_type", "")) {
                        case "qq":
                            sharedConfig.putString("login_type", "通过QQ登录");
                            break;
                        case "weixin":
                            sharedConfig.putString("login_type", "通过微信登录");
                            break;
                        case "weibo":
                            sharedConfig.putString("login_type", "通过微博登录");
                            break;
                        case "local":
                            sharedConfig.putString("login_type", "本地登录");
                            break;
                        case "sso":
                            sharedConfig.putString("login_type", "通过统一身份认证登录");
                            break;
                        case "open_weixin":
                            sharedConfig.putString("login_type", "通过微信公众号登录");
                            break;
                        default:
                            break;
                        }
                        // Both cached lists must exist to skip the network fetch. If either is
                        // missing, SubscribeFetchThread fetches them and its reply in case 3
                        // starts BootScreenThread. Otherwise UserSession takes the cached lists
                        // now, SubscribeListThread refreshes the cache in the background, and the
                        // boot-screen request starts at once.
                        ArrayList<Subscription> subscribedList = (ArrayList<Subscription>) CacheStore.get(WelcomeActivity.this)
                                .getAsObject("subscribed_columnlist");
                        ArrayList<Subscription> subscribeList = (ArrayList<Subscription>) CacheStore.get(WelcomeActivity.this)
                                .getAsObject("subscribe_columnlist");
                        if (subscribedList == null || subscribeList == null) {
                            new Thread(new SubscribeFetchThread()).start();
                        } else {
                            UserSession.setUnsubscribed(subscribeList);
                            UserSession.setSubscribed(subscribedList);
                            new Thread(new SubscribeListThread()).start();
                            new Thread(new BootScreenThread()).start();
                        }
                    }
                } catch (Exception e) {
                    // Parse or field errors retry the login check under the same shared counter as
                    // the uuid retries.
                    request_times = request_times + 1;
                    if (request_times < 3) {
                        new Thread(new CheckLoginThread()).start();
                    } else {
                        into_app_times = 2;
                        NetworkStateChecker checkNetwork = new NetworkStateChecker(WelcomeActivity.this);
                        if (!checkNetwork.isNetworkAvailable()) {
                            showNetWorkErrorDialog();
                            toast.showDangerToast(WelcomeActivity.this, toast, "请检查网络", Toast.LENGTH_SHORT);
                        } else {
                            // With the network up but the check still failing, the app can still
                            // enter using cached subscription lists. Only when they are not cached
                            // does it show a toast and quit after 3000 ms.
                            ArrayList<Subscription> subscribedList = (ArrayList<Subscription>) CacheStore.get(WelcomeActivity.this)
                                    .getAsObject("subscribed_columnlist");
                            ArrayList<Subscription> subscribeList = (ArrayList<Subscription>) CacheStore.get(WelcomeActivity.this)
                                    .getAsObject("subscribe_columnlist");
                            if (subscribedList != null && subscribeList != null) {
                                UserSession.setUnsubscribed(subscribeList);
                                UserSession.setSubscribed(subscribedList);
                                SingletonEventManager.getInstance().trigger(new Event("gotomainactivity"));
                            } else {
                                toast.showDangerToast(WelcomeActivity.this, toast, "网络异常退出重试", Toast.LENGTH_LONG);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        WelcomeActivity.this.finish();
                                    }
                                }, 3000);
                            }
                        }
                    }
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject result_json = new JSONObject(msg.obj.toString());
                    // Only the first boot_screens entry is used; later entries are ignored.
                    if ((result_json.optInt("success", 0) == 1)
                            && (result_json.getJSONArray("boot_screens").length() > 0)) {
                        JSONArray json_array = result_json.getJSONArray("boot_screens");
                        id = json_array.getJSONObject(0).optInt("id", 0);
                        // Dashes, the T and colons are removed before parsing, so a value shaped
                        // yyyy-MM-ddTHH:mm:ss reaches the parser as yyyyMMddHHmmss. from goes
                        // through parseTimeMillis and to goes through parseDateMillis.
                        from = mComparison.parseTimeMillis(json_array.getJSONObject(0)
                                .optString("from", "2000-01-01T00:00:00").replace("-", "").replace("T", "")
                                .replace(":", ""));
                        to = mComparison.parseDateMillis(json_array.getJSONObject(0)
                                .optString("to", "2000-01-01T00:00:01").replace("-", "").replace("T", "")
                                .replace(":", ""));
                        boot_screen_url = json_array.getJSONObject(0).optString("boot_screen_url", "");
                        link = json_array.getJSONObject(0).optString("link", "http://www.example/");
                        count_down = json_array.getJSONObject(0).optInt("count_down", 3);
                        haveNewAd = true;
                        LoggerFacade.info("有新广告");
                    } else if (result_json.optInt("success", 0) == 0
                            || result_json.getJSONArray("boot_screens").length() <= 0) {
                        LoggerFacade.info("无新广告");
                        haveNewAd = false;
                    }
                    // checkData runs in both cases, because it also handles the no-new-ad case by
                    // keeping the stored image.
                    checkData();
                } catch (Exception e) {
                    e.printStackTrace();
                    SingletonEventManager.getInstance().trigger(new Event("gotomainactivity"));
                }
                break;
            case 3:
                try {
                    JSONObject result_json = new JSONObject(msg.obj.toString());
                    // Each entry goes into the subscribed or unsubscribed list of UserSession
                    // according to its subscribed flag. Both lists are then cached with a lifetime
                    // argument of 1440 * 60 = 86400. A missing subscribed field throws and ends in
                    // the toast-and-finish path below.
                    if (result_json.getInt("subscribe_count") > 0) {
                        JSONArray column_list = result_json.getJSONArray("subscribes");
                        for (int i = 0; i < column_list.length(); i++) {
                            if (column_list.getJSONObject(i).getInt("subscribed") == 1) {
                                Subscription subscribed_item = new Subscription();
                                subscribed_item.setName(column_list.getJSONObject(i).optString("subscribe_name"));
                                subscribed_item.setId(column_list.getJSONObject(i).optInt("id"));
                                UserSession.getSubscribed().add(subscribed_item);
                            } else {
                                Subscription other_item = new Subscription();
                                other_item.setName(column_list.getJSONObject(i).optString("subscribe_name"));
                                other_item.setId(column_list.getJSONObject(i).optInt("id"));
                                UserSession.getUnsubscribed().add(other_item);
                            }
                        }
                        CacheStore.get(WelcomeActivity.this).put("subscribed_columnlist", UserSession.getSubscribed(),
                                1440 * 60);
                        CacheStore.get(WelcomeActivity.this).put("subscribe_columnlist", UserSession.getUnsubscribed(), 1440 * 60);
                    }
                    // Also with no subscriptions, or the splash would stop here.
                    new Thread(new BootScreenThread()).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoggerFacade.info("e.printStackTrace:" + e.toString());
                    toast.showDangerToast(WelcomeActivity.this, toast, "网络异常退出重试", Toast.LENGTH_LONG);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WelcomeActivity.this.finish();
                        }
                    }, 3000);
                }
                break;
            }
        }
    };
    /**
     * Scratch copy of is_first_load, refreshed from sharedConfig just before each use.
     */
    private boolean isFirstLoad;
    /**
     * The order matters. Analytics and preferences are set up first, then the layout is built and
     * shown, then the event listener is attached. Only after that does infoInit start the network
     * chain, so replies and events find the views and the listener in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sharedConfig = new AppPreferences(context);
        // The first launch that finds no clear2.2 flag wipes every stored preference and then sets
        // the flag, so later launches keep their data.
        boolean clear_2_1 = sharedConfig.getBooleanOrDefault("clear2.2", false);
        if (!clear_2_1) {
            sharedConfig.clearAll();
            sharedConfig.putBoolean("clear2.2", true);
        }
        allInfoInit();
        view = View.inflate(this, R.layout.activity_welcome_layout, null);
        initBaseView();
        setContentView(view);
        // 对于4.4及其以后的版本可以设置透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        UserSession.getInstance().init(getApplicationContext());// UserSession 使用 ApplicationContext
        mComparison = new DateParser();
        mHandler = new Handler();
        gotomainactivity = new GotoMainActivityListener();
        ems.attach("gotomainactivity", gotomainactivity);
        // With no network at launch, into_app_times 1 marks the failure so that the dialog's
        // cancel button can retry through infoInit.
        if (!checkNetWorkState()) {
            StatService.trackCustomEvent(this, "Network_Error", "首次打开APP网络问题");
            into_app_times = 1;
            showNetWorkErrorDialog();
        } else {
            infoInit();
        }
    }

    ;

    // 应用内所有的初始化
    private void allInfoInit() {
        StatConfig.setAutoExceptionCaught(true);// 自动捕获异常
        StatConfig.setDebugEnable(false);
        StatConfig.setEnableStatService(true);
        StatConfig.getInstallChannel(getApplicationContext());
        StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);// 立即发送
        StatConfig.setEnableConcurrentProcess(true);
        try {
            StatService.startStatService(getApplicationContext(), "YOUR_MTA_APP_KEY" ,
                    "2.1.0");
        } catch (MtaSDkException e) {
            // MTA初始化失败
            e.printStackTrace();
        }
        // 发送自定义事件
        StatService.trackCustomEvent(this, "onCreate", "");
        StatService.trackCustomEvent(this, "Open_App", "打开App");
        prop = new Properties();
        prop.setProperty("开始界面时长", "");
        StatService.trackCustomBeginKVEvent(this, "Open_App_Time", prop);
    }

    /** 检测当前打开的网络是否有效 */
    private boolean checkNetWorkState() {
        boolean flag = false;
        flag = NetworkStateChecker.isNetworkAvailable(this);
        return flag;
    }

    /**
     * 基本信息初始化
     */
    private void infoInit() {
        // 初始化变量值
        toast = new ColorToast(this);
        if (sharedConfig.getUuid() == null) {
            new Thread(new UuidThread()).start();
        } else if (sharedConfig.getUuid().trim().equals("")) {
            new Thread(new UuidThread()).start();
        } else {
            new Thread(new CheckLoginThread()).start();
        }
        LoggerFacade.info("uuid--->" + sharedConfig.getUuid());
        /** 网速测试 */
        Map<String, Integer> maps = new HashMap<String, Integer>();
        // Asks StatService to measure the connection speed to one host on port 80.
        maps.put("www.qq.com", 80);
        StatService.testSpeed(getApplicationContext(), maps);
    }

    // 基础样式初始化
    private void initBaseView() {
        baseTool = new CommonUtils();
        ads_bottom_layout = (RelativeLayout) view.findViewById(R.id.ads_bottom_layout);
        // 设置img高度宽度
        ads_bottom_image = (ImageView) view.findViewById(R.id.ads_bottom_image);
        int layout = (int) ((float) baseTool.getDisplayWidth(this) / 5f);
        int image_height = (int) (layout * 3 / 4f);
        ads_bottom_layout.getLayoutParams().height = layout;
        ads_bottom_image.getLayoutParams().height = image_height;
        ads_bottom_image.getLayoutParams().width = (int) ((float) image_height * 3.4);
        ads_bottom_image.setVisibility(View.VISIBLE);
        // 广告动画
        animation = AnimationUtils.loadAnimation(this, R.anim.start_alpha);
    }

    /**
     * Looks up the ad views only now, after the ad decision, and posts refreshUI to the main
     * thread. refreshUI, checkLocal and showAdsImage all use these lookups.
     */
    private void initView() {
        ads_image = (ImageView) view.findViewById(R.id.ads_img);
        ads_left_time_view = (TextView) view.findViewById(R.id.ad_left_time);
        ads_skip_text = (TextView) view.findViewById(R.id.ads_skip_text);
        ads_skip = (LinearLayout) view.findViewById(R.id.ads_skip);

        new Thread() {
            @Override
            public void run() {
                LoggerFacade.info("刷新UI");
                mHandler.post(refreshUI);

            } ;
        }.start();
    }

    /**
     * Picks the source of the ad image: the saved file when is_loacl allows it and the file
     * exists, otherwise a fresh download.
     */
    private void checkLocal() {
        if (is_loacl) {
            try {
                // A saved image is shown at once for the stored countdown. deleteFile then removes
                // older images but keeps this one, because its name matches ads_local_path.
                if (new File(sharedConfig.getString("ads_local_path")).exists()) {
                    LoggerFacade.info("是本地图片" + sharedConfig.getString("ads_local_path"));
                    Bitmap image = BitmapFactory.decodeFile(sharedConfig.getString("ads_local_path"));
                    if (!sharedConfig.getBooleanOrDefault("is_first_load", true)) {
                        if (image != null && image.getByteCount() > 0) {
                            ads_image.setVisibility(View.VISIBLE);
                            ads_image.setImageBitmap(image);
                            ads_image.startAnimation(animation);
                            ads_skip.setVisibility(View.VISIBLE);
                            ads_skip_text.setVisibility(View.VISIBLE);
                            ads_left_time_view.setVisibility(View.VISIBLE);
                        }
                    }
                    new Thread(deleteFile).start();
                    int countDownTime;
                    if (sharedConfig.getIntOrDefault("ads_count_down", 2) * 1000 == 0) {
                        countDownTime = 2000; // 防止出现0s的异常
                    } else {
                        countDownTime = sharedConfig.getIntOrDefault("ads_count_down", 2) * 1000;
                    }
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            LoggerFacade.info("倒计时进入MainActivity");
                            isFirstLoad = sharedConfig.getBooleanOrDefault("is_first_load", true);
                            if (isFirstLoad) {
                                Intent intent = new Intent(WelcomeActivity.this, IntroduceActivity.class);
                                if (open_ads_flag == 0) {
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                                } else if (open_ads_flag == 1) {
                                    StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time",
                                            prop);
                                    finish();
                                }
                            } else if (open_ads_flag == 0) {
                                gotoMainActivity();
                            }
                        }
                    };
                    handler.postDelayed(r, countDownTime - 500);
                    refreshShowTime();
                } else {
                    // With no saved file, the image is downloaded in the background. After 4000 ms
                    // the splash leaves anyway if showAdsImage has not displayed the image and the
                    // activity is not already finishing. A successful display leaves through the
                    // countdown in showAdsImage instead.
                    new Thread(downloadAds).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!showImageSuccess && !isFinishing()) {
                                new Thread(deleteFile).start();
                                boolean is_first_load = sharedConfig.getBooleanOrDefault("is_first_load", true);
                                if (is_first_load) {
                                    Intent intent= new Intent(WelcomeActivity.this,IntroduceActivity.class);
                                    startActivity(intent);
                                    StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time",
                                            prop);
                                    WelcomeActivity.this.finish();
                                    WelcomeActivity.this.overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                                } else {
                                    gotoMainActivity();
                                }
                            }
                        }
                    }, 4000);
                }
            } catch (OutOfMemoryError e) {
                SingletonEventManager.getInstance().trigger(new Event("gotomainactivity"));
                e.printStackTrace();
            } catch (Exception e) {
                SingletonEventManager.getInstance().trigger(new Event("gotomainactivity"));
                e.printStackTrace();
            }
        } else {
            // is_loacl false means the stored image is out of date, so the download path is taken
            // without checking for the file.
            new Thread(downloadAds).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(deleteFile).start();
                    if (!showImageSuccess && !isFinishing()) {
                        boolean is_first_load = sharedConfig.getBooleanOrDefault("is_first_load", true);
                        if (is_first_load) {
                            Intent intent= new Intent(WelcomeActivity.this,IntroduceActivity.class);
                            startActivity(intent);
                            StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time",
                                    prop);
                            WelcomeActivity.this.finish();
                            WelcomeActivity.this.overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                        } else {
                            gotoMainActivity();
                        }
                    }
                }
            }, 4000);
        }
    }

    /**
     * Starts the on-screen countdown and wires the ad image and the skip button.
     */
    private void refreshShowTime() {
        // The timer runs one second longer than the ad: with ads_count_down 3 it runs 4000 ms and
        // ticks every 1000 ms.
        myCountDownTimer = new AdCountDownTimer((sharedConfig.getInt("ads_count_down") + 1) * 1000,
                1000);
        myCountDownTimer.start();
        ads_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomEvent(WelcomeActivity.this, "Click_Ads_Image", "点击广告");
                // A blank ads_link makes an image click do nothing beyond recording the click
                // event.
                if (sharedConfig.getString("ads_link").trim().equals("")) {
                } else {
                    // Setting open_ads_flag to 1 stops the pending delayed exit from starting a
                    // second screen after this one finishes.
                    open_ads_flag = 1;
                    // 如果不为空则跳转到广告连接
                    new Thread(deleteFile).start();
                    Intent intent = new Intent(WelcomeActivity.this, AdsWebviewActivity.class);
                    intent.putExtra("link", sharedConfig.getString("ads_link"));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                }
            }
        });

        // The skip button always goes to MainActivity, on first load too, and sets open_ads_flag
        // so the delayed exit only closes the timing event.
        ads_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomEvent(WelcomeActivity.this, "Skip_Ads_Image", "跳过广告");
                open_ads_flag = 1;

                new Thread(deleteFile).start();
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
                overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Ends the Open_App_Time event for the main-screen path. overridePendingTransition must
     * directly follow startActivity and finish for the slide animation to apply.
     */
    private void gotoMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        StatService.trackCustomEndKVEvent(this, "Open_App_Time", prop);
        this.finish();
        this.overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
    }

    /**
     * Reconciles the fetched ad with the one stored in sharedConfig, sets is_loacl accordingly,
     * and then always calls showAds.
     */
    private void checkData() {
        try {
            if (haveNewAd) {
                // A different server id means a new ad. All six fields are stored together in one
                // chained write before the image is fetched again.
                if (sharedConfig.getIntOrDefault("ads_server_id", 0) != id) {
                    sharedConfig.putInt("ads_server_id", id).putLong("ads_from", from)
                            .putLong("ads_to", to).putString("ads_link", link)
                            .putString("ads_boot_screen_url", boot_screen_url)
                            .putInt("ads_count_down", count_down);
                    // 既然id不一样了就需要重新下载图片
                    is_loacl = false;
                } else {
                    // Same ad id: only the fields that changed are written, and only a changed
                    // image URL forces a new download.
                    if (sharedConfig.getLongOrDefault("ads_from", 0) != from) {
                        sharedConfig.putLong("ads_from", from);
                    }
                    if (sharedConfig.getLongOrDefault("ads_to", 0) != to) {
                        sharedConfig.putLong("ads_to", to);
                    }
                    if (sharedConfig.getIntOrDefault("ads_count_down", 0) != count_down) {
                        sharedConfig.putInt("ads_count_down", count_down);
                    }
                    if (!sharedConfig.getStringOrDefault("ads_link", "").equals(link)) {
                        sharedConfig.putString("ads_link", link);
                    }
                    if (!sharedConfig.getStringOrDefault("ads_boot_screen_url", "").equals(boot_screen_url)) {
                        sharedConfig.putString("ads_boot_screen_url", boot_screen_url);
                        // 防止网络广告图片地址发生变化
                        is_loacl = false;
                    }
                }
            } else {
                // No new ad: the image and time window stored earlier stay in use.
                is_loacl = true;
            }
            showAds();
        } catch (Exception e) {
            // Any failure forces a download rather than relying on the stored file.
            e.printStackTrace();
            is_loacl = false;
            showAds();
        }
    }

    /**
     * The ad shows only while ads_from <= now <= ads_to. With nothing stored, both default to 0,
     * so no ad shows.
     */
    private void showAds() {
        if ((sharedConfig.getLongOrDefault("ads_from", 0) <= System.currentTimeMillis())
                && (System.currentTimeMillis() <= sharedConfig.getLongOrDefault("ads_to", 0))) {
            LoggerFacade.info("广告符合条件");
            is_showAds = true;
        } else {
            is_showAds = false;
        }
        initView();
    }

    /**
     * Handles the gotomainactivity event. Triggers can come from worker threads such as the catch
     * in downloadAds, so the work goes through runOnUiThread. If that throws, the navigation
     * happens directly here instead.
     */
    private void GotoMainactivity() {
        try {
            runOnUiThread(gotomainactivityRunnable);
        } catch (Exception e) {
            isFirstLoad = sharedConfig.getBooleanOrDefault("is_first_load", true);
            if (isFirstLoad) {
                startActivity(new Intent(this, IntroduceActivity.class));
                StatService.trackCustomEndKVEvent(this, "Open_App_Time", prop);
                finish();
                overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                e.printStackTrace();
            } else {
                gotoMainActivity();
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits 1000 ms, then opens the introduction screen on first load or the main screen
     * otherwise. On first load with open_ads_flag 1, it only finishes, because a click has already
     * opened another screen.
     */
    Runnable gotomainactivityRunnable = new Runnable() {
        @Override
        public void run() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstLoad = sharedConfig.getBooleanOrDefault("is_first_load", true);
                    if (isFirstLoad) {
                        Intent intent = new Intent(WelcomeActivity.this, IntroduceActivity.class);
                        if (open_ads_flag == 0) {
                            startActivity(intent);
                            StatService.trackCustomEndKVEvent(WelcomeActivity.this, "Open_App_Time",
                                    prop);
                            finish();
                            overridePendingTransition(R.anim.into_from_right, R.anim.out_to_left);
                        } else if (open_ads_flag == 1) {
                            finish();
                        }
                    } else {
                        gotoMainActivity();
                    }
                }
            }, 1000);
        }
    };

    /**
     * Bridges the event manager to this activity: every gotomainactivity event ends in
     * GotoMainactivity.
     */
    private class GotoMainActivityListener implements ListenerInterface {

        @Override
        public void onEvent(EventInterface event) {
            GotoMainactivity();
        }
    }

    /**
     * Updates the remaining-seconds label each tick; finishing needs no action, because the
     * delayed runnables handle the exit.
     */
    class AdCountDownTimer extends CountDownTimer {

        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label trails the remaining time by one second to match the extra second the
            // timer runs. With 3500 ms left it shows (3500 - 1000) / 1000 = 2s.
            ads_left_time_view.setText((millisUntilFinished - 1000) / 1000 + "s");
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * 订阅数据同步线程
     */
    private class SubscribeListThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Refreshes the cached subscription lists for later launches without touching
            // UserSession or posting to handler. An empty count leaves the cache as it was, and
            // parse errors are only printed.
            ApiClient client = new ApiClient(WelcomeActivity.this);
            String url = "http://api.example/v1/openconnected/get-subscribes"
                    + "?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId();
            String responseBody = client.httpGet(url);

            try {
                JSONObject result_json = new JSONObject(responseBody);

                if (result_json.getInt("subscribe_count") > 0) {
                    JSONArray column_list = result_json.getJSONArray("subscribes");
                    ArrayList<Subscription> subscribed_list = new ArrayList<Subscription>();
                    ArrayList<Subscription> unsubscribe_list = new ArrayList<Subscription>();
                    for (int i = 0; i < column_list.length(); i++) {
                        if (column_list.getJSONObject(i).getInt("subscribed") == 1) {
                            Subscription subscribed_item = new Subscription();
                            subscribed_item.setName(column_list.getJSONObject(i)
                                    .optString("subscribe_name"));
                            subscribed_item.setId(column_list.getJSONObject(i).optInt("id"));
                            subscribed_list.add(subscribed_item);
                        } else {
                            Subscription other_item = new Subscription();
                            other_item.setName(column_list.getJSONObject(i)
                                    .optString("subscribe_name"));
                            other_item.setId(column_list.getJSONObject(i).optInt("id"));
                            unsubscribe_list.add(other_item);
                        }
                    }
                    CacheStore.get(WelcomeActivity.this).put("subscribed_columnlist", subscribed_list,
                            1440 * 60);
                    CacheStore.get(WelcomeActivity.this).put("subscribe_columnlist", unsubscribe_list, 1440 * 60);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取订阅列表
     */
    private class SubscribeFetchThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Fetches the same list as SubscribeListThread but hands the body to handler as what
            // 3, so the main thread fills UserSession and then starts the boot-screen request.
            ApiClient client = new ApiClient(WelcomeActivity.this);
            String url = "http://api.example/v1/openconnected/get-subscribes"
                    + "?uuid=" + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId();
            String responseBody = client.httpGet(url);

            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = responseBody;
            msg.sendToTarget();
        }
    }

    /**
     * 获取开机广告
     */
    private class BootScreenThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Posts the boot-screen reply as what 2 for case 2. Looper.prepare gives this worker
            // thread a Looper before the request is made.
            ApiClient client = new ApiClient(WelcomeActivity.this);
            String url = "http://api.example/v1/openconnected/get-boot-screen";
            Looper.prepare();
            String responseBody = client.httpGet(url);

            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = responseBody;
            msg.sendToTarget();
        }
    }

    /**
     * Sends the uuid, user id and stored token to the login check and posts the body as what 1,
     * after a 300 ms pause. The uuid must already be stored in sharedConfig, either from case 0 or
     * from an earlier launch.
     */
    private class CheckLoginThread extends Thread {

        @Override
        public void run() {
            super.run();
            token = sharedConfig.getStringOrDefault("token", "");
            sharedConfig.setCheckDone(true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ApiClient client = new ApiClient(WelcomeActivity.this);
            String url = "http://api.example/v3/api/initial-check-login" + "?uuid="
                    + sharedConfig.getUuid() + "&user_id=" + sharedConfig.getUserId() + "&token="
                    + token;
            String responseBody = client.httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = responseBody;
            msg.sendToTarget();
        }
    }

    /**
     * 获取uuid的线程
     */
    private class UuidThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Requests a new uuid and posts the body as what 0; case 0 then either stores it or
            // retries.
            ApiClient client = new ApiClient(WelcomeActivity.this);
            String url = "http://api.example/v1/openconnected/get-uuid";
            String responseBody = client.httpGet(url);
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = responseBody;
            msg.sendToTarget();
        }
    }

    /**
     * Shows the network prompt. What it does depends on into_app_times: 1 (no network at launch)
     * lets the cancel button retry infoInit, and 2 (retries used up) makes cancelling close the
     * app.
     */
    private void showNetWorkErrorDialog() {
        try {
            View viewMyDialog = View.inflate(this, R.layout.check_network_dialog, null);
            dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // Also fires from dialog.cancel() in the buttons and in onPause and onStop. It acts
            // only while the network is still down: it finishes at into_app_times 2 and restarts
            // infoInit at 0.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    NetworkStateChecker checkNetwork = new NetworkStateChecker(WelcomeActivity.this);
                    if (!checkNetwork.isNetworkAvailable()) {
                        if (into_app_times == 2) {
                            LoggerFacade.info("第2次点击了返回键");
                            finish();
                        } else if (into_app_times == 0) {
                            infoInit();
                        }
                    } else {
                        LoggerFacade.info("未检测到点击事件");
                    }
                }
            });
            Window window = dialog.getWindow();
            window.setContentView(viewMyDialog);
            window.setGravity(Gravity.CENTER);
            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView cancel_btn = (TextView) viewMyDialog.findViewById(R.id.cancel_btn);
            TextView confirm_btn = (TextView) viewMyDialog.findViewById(R.id.confirm_btn);
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatService.trackCustomEvent(WelcomeActivity.this, "Cancel_Change_NetWork", "取消改变网络");
                    dialog.cancel();
                    if (into_app_times == 1) {
                        infoInit();
                    } else if (into_app_times == 2) {
                        finish();
                    }
                }
            });
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatService.trackCustomEvent(WelcomeActivity.this, "Confirm_Change_NetWork", "确认改变网络");
                    dialog.cancel();
                    // API levels above 13 open the general settings screen; older ones open the
                    // wireless settings.
                    if (Build.VERSION.SDK_INT > 13) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here also runs the OnCancelListener, and dialog is cleared so a later check
        // does not find the dismissed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    protected void onRestart() {
        // Returning to this screen, for example from the settings screen, starts the uuid and
        // login chain again.
        super.onRestart();
        infoInit();
    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops later gotomainactivity triggers from reaching this finished
        // activity.
        super.onDestroy();
        LoggerFacade.info("onDestroy");
        SingletonEventManager.getInstance().detach("gotomainactivity");
    }

}
