/*
 * Shows a circle web page and, once a circle is picked, returns its id and name to the caller as
 * an OK result, then closes.
 */
package com.lanneria.athit.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;

public class CircleSubscribeWebViewActivity extends BaseCircleWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The Intent names PublishActivity as its component, but it is only used as the result data.
	 */
	public void responseAfterChoose(int circleId, String circleName) {
	    Intent data = new Intent(this, PublishActivity.class);
	    data.putExtra("circleId", circleId);
	    data.putExtra("circleName", circleName);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
}
