/*
 * Base activity with swipe-back navigation whose setters pass status bar coloring to
 * StatusBarUtil, choosing a plain, an alpha-blended or a full-color variant.
 */
package com.lanneria.athit.ui.activity.base;

import android.os.Bundle;

import com.lanneria.athit.lib.SwipeLayoutLib.app.SwipeBackActivity;
import com.lanneria.athit.util.StatusBarUtil;

/**
 * 滑动
 * 
 */
public class BaseSwipeActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public void setStatusBarColor(int color) {
		StatusBarUtil.setStatusBarColor2(this, color);
	}

	/**
	 * statusBarAlpha is passed to StatusBarUtil unchanged.
	 */
	public void setStatusBarColor(int color, int statusBarAlpha) {
		StatusBarUtil.setStatusBarColorWithAlpha(this, color, statusBarAlpha);
	}

	public void setColorNoTranslucent(int color) {
		StatusBarUtil.setStatusBarFullColor(this, color);
	}
}
