/*
 * Toast whose content is a custom inflated layout, with its single text view recoloured on each
 * call. The show*Toast helpers each set a brand background colour, white text, the given duration
 * and a full-width top gravity. They then go through showToast, which skips a repeat of the same
 * text within one second. That throttle state lives on the ColorToast instance, so it only takes
 * effect when callers keep passing the same toast back in.
 */
package com.lanneria.athit.ui.widget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.app.CrashApplication;

import java.util.List;

public class ColorToast extends Toast {
    private TextView textView;
    private View view;
    private static final Object synObj = new Object();
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time and text of the latest showToast call on this instance, whether or not that call
     * actually showed the toast.
     */
    private long thisTimeClick = 0;
    private String thisTimeText = "";

    public ColorToast(Context context) {
        super(context);
        initToast();
    }

    /**
     *自定义Toast的view和textview
     */
    public void initToast() {
        try {
            // Inflated from the application context rather than the constructor's context; if
            // inflation throws, the exception is only printed and textView and view stay null.
            View toasetView = View.inflate(CrashApplication.getContext(), R.layout.showtoast, null);
            textView = (TextView) toasetView.findViewById(R.id.toast_text);
            view = toasetView;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *显示toast；相同文本在1秒内不重复显示
     */
    public void showToast(ColorToast toast, String showText){
        // Worked case: "Saved" at 5000 ms shows. "Saved" again at 5600 ms is skipped (600 < 1000)
        // but still moves thisTimeClick to 5600. A third "Saved" at 6400 ms is therefore skipped
        // too, while any different text shows at once.
        long lastTimeClick = this.thisTimeClick;
        String lastTimeText = this.thisTimeText;
        this.thisTimeClick = System.currentTimeMillis();
        this.thisTimeText = showText;

        try {
            if (lastTimeText.equals(this.thisTimeText)) {
                if (this.thisTimeClick - lastTimeClick >= 1000) {
                    // The check reads this instance's fields but shows the toast argument; the
                    // show*Toast helpers call it as toast.showToast(toast, ...), so both are the
                    // same object.
                    toast.show();
                }
            } else {
                toast.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 自定义Toast显示的内容
     */
    public void setShowText(String text) {
        textView.setText(text);
    }

    /**
     * 自定义Toast文本颜色
     */
    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    /**
     *自定义Toast背景颜色
     */
    public void setToastBackground(int color, ColorToast toast){
        view.setBackgroundColor(color);
        // Toast.show throws if no view has been set, so this has to run before showToast; each
        // show*Toast helper calls it first.
        toast.setView(view);
    }

    /**
     *自定义Toast的显示时间
     */
    public void setToastDuration(ColorToast toast, int time){
        toast.setDuration(time);
    }

    /**
     *自定义Toast的所在位置
     */
    public void setToastGravity(ColorToast toast, int gravity, int xoffset, int yoffset){
        toast.setGravity(gravity, xoffset, yoffset);
    }

    public void setToastMargin(ColorToast toast, float horizontalMargin, float verticalMargin){
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    /**
     *取消正在显示的Toast
     */
    public void setToastCancel(ColorToast toast){
        toast.cancel();
    }

    /**
     * Synchronized on the instance it is called on, not on the toast argument. A null toast is
     * replaced by a fresh ColorToast, but the caller's reference is not updated, so that new
     * instance starts with empty throttle state and repeat suppression does not carry over between
     * such calls.
     */
    public synchronized void showPrimaryToast(Context mContext, ColorToast toast, String text, int time) {
        if (toast == null) {
            toast = new ColorToast(mContext);
        }
        if (toast != null) {
            toast.setToastBackground(mContext.getResources().getColor(R.color.brand_primary), toast);
            toast.setShowText(text);
            toast.setTextColor(mContext.getResources().getColor(R.color.white));
            toast.setToastDuration(toast, time);
            // TOP combined with FILL_HORIZONTAL and zero offsets stretches the toast across the
            // top edge of the screen.
            toast.setToastGravity(toast, Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
            toast.showToast(toast, text);
        }
    }

    public synchronized void showSuccessToast(Context mContext, ColorToast toast, String text, int time) {
        if (toast == null) {
            toast = new ColorToast(mContext);
        }
        toast.setToastBackground(mContext.getResources().getColor(R.color.brand_success), toast);
        toast.setShowText(text);
        toast.setTextColor(mContext.getResources().getColor(R.color.white));
        toast.setToastDuration(toast, time);
        toast.setToastGravity(toast, Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.showToast(toast, text);
    }

    public synchronized void showInfoToast(Context mContext, ColorToast toast, String text, int time) {
        if (toast == null) {
            toast = new ColorToast(mContext);
        }
        if (toast != null) {
            toast.setToastBackground(mContext.getResources().getColor(R.color.brand_info), toast);
            toast.setShowText(text);
            toast.setTextColor(mContext.getResources().getColor(R.color.white));
            toast.setToastDuration(toast, time);
            toast.setToastGravity(toast, Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
            toast.showToast(toast, text);
        }
    }

    public synchronized void showWarningToast(Context mContext, ColorToast toast, String text, int time) {
        if (toast == null) {
            toast = new ColorToast(mContext);
        }
        if (toast != null) {
            toast.setToastBackground(mContext.getResources().getColor(R.color.brand_warning), toast);
            toast.setShowText(text);
            toast.setTextColor(mContext.getResources().getColor(R.color.white));
            toast.setToastDuration(toast, time);
            toast.setToastGravity(toast, Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
            toast.showToast(toast, text);
        }
    }

    public synchronized void showDangerToast(Context mContext, ColorToast toast, String text, int time) {
        if (toast == null) {
            toast = new ColorToast(mContext);
        }
        if (toast != null) {
            toast.setToastBackground(mContext.getResources().getColor(R.color.brand_danger), toast);
            toast.setShowText(text);
            toast.setTextColor(mContext.getResources().getColor(R.color.white));
            toast.setToastDuration(toast, time);
            toast.setToastGravity(toast, Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
            toast.showToast(toast, text);
        }
    }

    /**
     * Asks ActivityManager for the single most recent task and returns true when its top activity
     * belongs to another package; an empty task list gives false.
     */
    private static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
