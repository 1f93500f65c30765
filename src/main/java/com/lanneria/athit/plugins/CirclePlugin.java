/*
 * Bridges page calls to native screens for posts, topic lists, external articles and image
 * galleries, and to methods on whichever activity hosts the web view. execute routes each action
 * name to a private handler. The open handlers read a fixed six-slot argument array and forward it
 * as intent extras. The comment, title and choose-circle handlers ask cordova for the current
 * activity, cast it and call into it. New screens are started from the activity captured in
 * initialize.
 */
package com.lanneria.athit.plugins;

import android.app.Activity;
import android.content.Intent;

import com.lanneria.athit.ui.activity.CircleListActivity;
import com.lanneria.athit.ui.activity.CirclePostActivity;
import com.lanneria.athit.ui.activity.CircleSubscribeWebViewActivity;
import com.lanneria.athit.ui.activity.ExternalWebViewActivity;
import com.lanneria.athit.ui.activity.ShowWebImageActivity;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 帖子 & 话题广场  插件
 */
public class CirclePlugin extends BasePlugin {

    /**
     * Captured once in initialize and null until then. The open and image handlers start screens
     * from it.
     */
    private Activity activity = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        activity = cordova.getActivity();
    }

    /**
     * 调用帖子详情
     * 话题广场详情
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext cbc) throws JSONException {
        // Unknown action names fall through to default and do nothing.
        switch (action) {
            case "callToPostDetail":
                openCirclePost(args);
                break;
            case "callToCircleDetail":
                openCircleList(args);
                break;
            case "callToImageViewer":
                showImageViewer(args);
                break;
            case "callCommentBox":
                openCommentBox(args);
                break;
            case "changeWebViewTitle":
                changeTitle(args);
                break;
            case "chooseCircle":
                responseChooseCircle(args);
                break;
            case "callToExternalArticleDetail":
                openExternalArticle(args);
                break;
            default:
                break;
        }


        // Cordova is told every action was handled, including unrecognised ones; no handler in
        // this class completes the callback context.
        return true;
    }


    /**
     * 打开话题广场
     */
    private void openCircleList(JSONArray args) throws JSONException {

        // Slots: 0 url, 1 title-bar flag (true when absent), 2 title, 3 title-bar color, 4 raw
        // json string, 5 refresh flag. getString and getBoolean throw JSONException for missing
        // slots, and that exception leaves execute.
        String load_url = args.getString(0);
        boolean show_titlebar = args.optBoolean(1, true);
        String title = args.getString(2);
        String titlebar_color = args.getString(3);
        String json = args.getString(4);
        boolean canRefresh = args.getBoolean(5);

        Intent intent = new Intent(this.activity, CircleListActivity.class);
        // Uses the same flag and extra keys as openCirclePost and openExternalArticle, so all
        // three target screens read one layout.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("load_url", load_url)
                .putExtra("show_titlebar", show_titlebar)
                .putExtra("titlebar_color", titlebar_color)
                .putExtra("title", title)
                .putExtra("json", json)
                .putExtra("canRefresh", canRefresh);
        // Writes the whole json payload to the log before the list screen opens.
        LoggerFacade.info(json);
        //跳转至话题广场
        this.activity.startActivity(intent);
    }

    /**
     * 打开帖子详情
     */
    private void openCirclePost(JSONArray args) throws JSONException {

        // Same six-slot layout as openCircleList; only the target activity differs.
        String load_url = args.getString(0);
        boolean show_titlebar = args.optBoolean(1, true);
        String title = args.getString(2);
        String titlebar_color = args.getString(3);
        String json = args.getString(4);
        boolean canRefresh = args.getBoolean(5);

        Intent intent = new Intent(this.activity, CirclePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("load_url", load_url)
                .putExtra("show_titlebar", show_titlebar)
                .putExtra("titlebar_color", titlebar_color)
                .putExtra("title", title)
                .putExtra("json", json)
                .putExtra("canRefresh", canRefresh);

        //跳转至帖子详情
        this.activity.startActivity(intent);
    }
    /**
     * 打开外部链接
     */
    private void openExternalArticle(JSONArray args) throws JSONException {

        // Same six-slot layout again, targeting the external web-view screen.
        String load_url = args.getString(0);
        boolean show_titlebar = args.optBoolean(1, true);
        String title = args.getString(2);
        String titlebar_color = args.getString(3);
        String json = args.getString(4);
        boolean canRefresh = args.getBoolean(5);

        Intent intent = new Intent(this.activity, ExternalWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("load_url", load_url)
                .putExtra("show_titlebar", show_titlebar)
                .putExtra("titlebar_color", titlebar_color)
                .putExtra("title", title)
                .putExtra("json", json)
                .putExtra("canRefresh", canRefresh);

        //跳转至外部链接页面
        this.activity.startActivity(intent);
    }


    /**
     * 显示图片
     */
    private void showImageViewer(JSONArray args) throws JSONException {
        //文章id
        int articleId = args.getInt(0);
        //图片描述文本
        String descriptions = args.getString(1);
        //文章所有图片URL
        String url = args.getString(2);
        //显示的图片的位置
        int position = args.getInt(3);
        //文章标题
        String articleTitle = args.getString(4);

        // Slot 1 may arrive as a JSON array or as a string. An array is copied element by element;
        // otherwise the string has its brackets removed and is split on commas.
        String[] split;
        JSONArray descArray = args.optJSONArray(1);
        if (descArray != null) {
            split = new String[descArray.length()];
            for (int i = 0; i < descArray.length(); i++) {
                split[i] = descArray.optString(i);
            }
        } else {
            // Example: "[a,b]" becomes {"a","b"}; a description that itself contains a comma
            // becomes two entries.
            split = descriptions.replace("[", "").replace("]", "").split(",");
        }
        // Removes brackets, double quotes and backslashes before splitting, so
        // ["https:\/\/x\/1.png","https:\/\/x\/2.png"] yields two plain URLs. A URL that contains a
        // comma would be split apart.
        String[] split1 = url.replace("[", "").replace("]", "").replace("\"", "").replace("\\", "").split(",");

        Intent intent = new Intent(this.activity, ShowWebImageActivity.class);

        // position indexes into imgUrlsList and is passed on without a range check.
        intent.putExtra("position", position);
        // The article id is sent as a string extra, not an int.
        intent.putExtra("article_id", String.valueOf(articleId));
        intent.putExtra("article_title", articleTitle);

        ArrayList<String> imgUrlsList = new ArrayList<>();
        Collections.addAll(imgUrlsList, split1);
        ArrayList<String> descriptionList = new ArrayList<>();
        Collections.addAll(descriptionList, split);

        intent.putStringArrayListExtra("imgUrlsList", imgUrlsList);
        intent.putStringArrayListExtra("descriptionList", descriptionList); //描述文本的List

        //打开Activity
        this.activity.startActivity(intent);

    }

    /**
     * 点击评论
     */
    private void openCommentBox(JSONArray args) throws JSONException {

        int postId = args.getInt(0);
        int comment = args.getInt(1);

        // Works only when the hosting activity is a CirclePostActivity; any other host makes the
        // cast throw ClassCastException.
        CirclePostActivity currentActivity = (CirclePostActivity) this.cordova.getActivity();
        currentActivity.callCommentBox(postId, comment);
    }

    /**
     * 动态修改标题
     *
     * @param args 需要修改的标题
     * @throws JSONException 抛出异常
     */
    private void changeTitle(JSONArray args) throws JSONException {

        String title = args.getString(0);

        // An empty title leaves the current title unchanged.
        if (title != null && title.length() > 0) {
            Activity current = this.cordova.getActivity();
            // Only list and post screens are retitled; any other host ignores the call.
            if (current instanceof CircleListActivity) {
                ((CircleListActivity) current).changeWebViewTitle(title);
            } else if (current instanceof CirclePostActivity) {
                ((CirclePostActivity) current).changeWebViewTitle(title);
            }
        }
    }

    /**
     * 话题订阅页面进行主题选择后返回
     */
    private void responseChooseCircle(JSONArray args) throws JSONException {

        // Both slots are optional: type defaults to 0 and title to an empty string.
        int type = args.optInt(0, 0);
        String title = args.optString(1, "");

        // Reads the activity from cordova, not the field. The host must be a
        // CircleSubscribeWebViewActivity or the cast throws.
        CircleSubscribeWebViewActivity activity =
                (CircleSubscribeWebViewActivity) this.cordova.getActivity();

        activity.responseAfterChoose(type, title);
    }
}
