/*
 * Shows an external article with its own layout on top of CirclePostActivity. After the parent's
 * onCreate, the publish time and title are read from the inherited mJson; both stay "" when a key
 * is missing or the JSON fails to parse. The inherited title view is then hidden, and the
 * comment-count action opens CommentListActivity with the article id, title and date.
 */
package com.lanneria.athit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanneria.athit.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalWebViewActivity extends CirclePostActivity {

    protected String mArticleDate = "";
    protected String mTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject jsonObject = new JSONObject(mJson);
            mArticleDate = jsonObject.optString("publishTime", "");
            mTitle = jsonObject.optString("title", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebViewTitle.setVisibility(View.GONE);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_external_webview;
    }

    @Override
    protected void responseCommentCountEvent() {
        Intent comments = new Intent(ExternalWebViewActivity.this, CommentListActivity.class);
        Bundle bundle = new Bundle();
        // Concatenating with "" stores mArticleId as a String whatever its type.
        bundle.putString("article_id", "" + mArticleId);
        bundle.putString("article_title", mTitle);
        bundle.putString("article_source", "");
        bundle.putString("article_date", mArticleDate);
        comments.putExtras(bundle);
        startActivity(comments);
    }
}
