/*
 * Shows a once-per-second countdown on a TextView through a Handler. Each run disables the view,
 * shows the remaining count with tickFormat, tells the listener and reposts itself. When the count
 * is used up, finish re-enables the view, shows finishText, removes pending runs and calls
 * onFinish.
 */
package com.github.fenlaza.util;

import android.os.Handler;
import android.widget.TextView;

/**
 * 通过TextView显示倒计时
 * 
 */
public class Countdown implements Runnable{
	
	private Handler handler;
	
	private TextView textView;
	private TextViewGetListener textViewGetter;
	private boolean running;
	private int remaining;
	private String tickFormat;
	private String finishText;
	private CountdownListener listener;
	
	private TextView getTextView() {
        // A directly set view takes precedence over the getter; with neither present this returns
        // null.
        return textView != null ? textView : (textViewGetter != null ? textViewGetter.OnGetShowTextView() : null);
    }
 
    @Override
    public void run() {
        if ((remaining)>0){
        	getTextView().setEnabled(false);
            getTextView().setText(String.format(tickFormat, remaining));
            if (listener != null) {
                listener.onUpdate(remaining);
            }
            // Starting at 3, the runs show 3, 2 and 1, and the fourth run finishes.
            remaining--;
            handler.postDelayed(this, 1000);
        } else {
            finish();
        }
    }
    
    public void finish() {
    	getTextView().setEnabled(true);
    	getTextView().setText(finishText);
        handler.removeCallbacks(this);
        if (listener != null) {
            listener.onFinish();
        }
        running = false;
    }
    
    public static interface CountdownListener {
        void onStart();

        void onFinish();

        void onUpdate(int remaining);
    }
    
    public interface TextViewGetListener{
        TextView OnGetShowTextView();
    }
}
