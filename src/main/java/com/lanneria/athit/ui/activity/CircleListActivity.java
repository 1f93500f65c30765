/*
 * Adds circle-specific controls to the circle web view screen. The circle id, name and a post
 * permission come from the JSON arguments held by the base class. Tapping the title or the sort
 * view calls the page's topMove function. The write control opens PublishActivity with the circle
 * for logged-in users, and LoginActivity otherwise. refreshOperate pushes the base class's title
 * into the header on the UI thread.
 */
package com.lanneria.athit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.activity.base.BaseCircleWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleListActivity extends BaseCircleWebViewActivity implements View.OnClickListener{
    @InjectView(R.id.circle_write_article)
    TextView mEditArticleIcon;
    @InjectView(R.id.sort_order)
    View mSortOrder;
    @InjectView(R.id.webview_title)
    TextView mWebViewTitle;

    private int mCircleId, mCanPostArticle;
    private String mCircleName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the visibility check. Absent keys give id 0, an empty name and
        // permission 1, so the write control stays visible. If the JSON fails to parse, every
        // field keeps its Java default, and permission 0 hides the control.
        getCircleIdAndName();
        if(mCanPostArticle == 0){
            mEditArticleIcon.setVisibility(View.GONE);
        }

        mSortOrder.setOnClickListener(this);
        mWebViewTitle.setOnClickListener(this);
        mEditArticleIcon.setOnClickListener(this);
    }

    private void getCircleIdAndName(){
        try {
            JSONObject object = new JSONObject(this.mJsonArgs);
            mCircleId = object.optInt("circle_id", 0);
            mCircleName = object.optString("circle_name", "");
            mCanPostArticle = object.optInt("can_post_article",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_circle_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_title:
            case R.id.sort_order: {
                appView.loadUrl("javascript:topMove()");
            }break;
            case R.id.circle_write_article: {
                // Login state is read from the base class's stored preferences under is_login.
                boolean isLogin = mShareConfig.getBoolean("is_login");
                if(isLogin) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("circle_id", mCircleId);
                    bundle.putString("circle_name", mCircleName);
                    Intent intent = new Intent(this, PublishActivity.class);
                    // The circle id and name travel together as a nested bundle under the
                    // from_circle extra.
                    intent.putExtra("from_circle", bundle);
                    startActivity(intent);
                }else{{
                    mColorToast.showPrimaryToast(CircleListActivity.this,mColorToast,"请先登录",Toast.LENGTH_SHORT);
                        startActivity(new Intent(CircleListActivity.this,LoginActivity.class));
                    }
                }
            }break;
        }
    }

    public void changeWebViewTitle(final String title){
        // Posting to the UI thread lets this be called from any thread; the text is set later, on
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewTitle.setText(title);
            }
        });
    }

    @Override
    protected void refreshOperate() {
        changeWebViewTitle(mTitle);
    }
}
