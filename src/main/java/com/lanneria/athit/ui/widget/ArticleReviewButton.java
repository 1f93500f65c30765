/*
 * Shows an article's review status and lets the author reopen a rejected article for editing.
 * setStatus stores the status code and picks the label for the given state. Tapping the label when
 * the status is "w" opens a dialog showing not_past_reason. Its edit action starts
 * ArticleUpdateTask on a background thread once UserSession reports that uploads are finished. The
 * handler then turns the JSON reply into a Bundle plus pictures in the static netMap and starts
 * PublishActivity. The label and the dialog buttons share one onClick, which dispatches by view
 * id.
 */
package com.lanneria.athit.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.activity.PublishActivity;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.logger.LoggerFacade;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleReviewButton extends LinearLayout implements View.OnClickListener{


    private View view;
    TextView article_review_button;
    private Context context;
    private AlertDialog dialog;

    /**
     * Compared against "p" and "w". It must be set through setStatus before the label is clicked,
     * since onClick calls equals on it.
     */
    String status;
    String not_past_reason;
    /**
     * The two state values setStatus accepts; any other state leaves the label as it was.
     */
    int AUDITING = 0;
    int AUDITED = 1;
    int article_id;
    private AppPreferences sharedConfig;
    private ColorToast toast;

    /**
     * Static, so pictures added by any instance are shared by all of them and stay until other
     * code clears them. LinkedHashMap keeps them in insertion order.
     */
    static LinkedHashMap<String, PublishPicAreaEntity> netMap = new LinkedHashMap<String, PublishPicAreaEntity>();

    public ArticleReviewButton(Context context) {
        super(context);
        initView(context);
        this.context = context;
    }

    public ArticleReviewButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        this.context = context;
    }
    public ArticleReviewButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
        this.context = context;
    }

    private void initView(Context context){
        toast = new ColorToast(context);
        sharedConfig = new AppPreferences(context);
        view = LayoutInflater.from(context).inflate(R.layout.article_review_button, this);
        article_review_button = (TextView)view.findViewById(R.id.article_review_text);
        article_review_button.setOnClickListener(this);
    }

    /**
     * Status "p" always hides the label. In the AUDITED state, a status other than "p" or "w"
     * leaves visibility and text untouched.
     */
    private void setAuditButtonText(int state)
    {
        if(state == AUDITING)
        {
            if(status.equals("p"))
            {
                article_review_button.setVisibility(GONE);
            }
            else
            {
                article_review_button.setVisibility(VISIBLE);
                article_review_button.setText("审核中");
                article_review_button.setTextColor(context.getResources().getColor(R.color.article_review_text_color));
            }
        }
        else if(state == AUDITED)
        {
            if(status.equals("p"))
            {
                article_review_button.setVisibility(GONE);
            }
            else if(status.equals("w"))
            {
                article_review_button.setVisibility(VISIBLE);
                article_review_button.setText("审核未通过 >");
                article_review_button.setTextColor(context.getResources().getColor(R.color.article_review_text_color_red));
            }
        }

    }


    public void setStatus(String status, int state){
        this.status = status;
        setAuditButtonText(state);
    }

    public void setArticle_id(int article_id)
    {
        this.article_id = article_id;
    }

    public void setNot_past_reason(String not_past_reason)
    {
        this.not_past_reason = not_past_reason;
    }

    public static LinkedHashMap<String, PublishPicAreaEntity> getNetMap()
    {
        return netMap;
    }


    private void showAriticleReviewDialog()
    {
        dialog = (new AlertDialog.Builder(context)).create();
        // The custom layout is set on the window after show(), once the dialog has built its own
        // content, so the layout replaces it.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.article_not_past_popview);
        window.setGravity(Gravity.CENTER);
        TextView reason_title = (TextView)window.findViewById(R.id.article_not_past_reason);
        TextView edit_article = (TextView)window.findViewById(R.id.edit_article);
        TextView close_dialog = (TextView)window.findViewById(R.id.close_dialog);

        // A null reason keeps the layout's default text.
        if(not_past_reason != null)
        {
            reason_title.setText(not_past_reason);
        }

        // Both dialog buttons route to this class's onClick, which handles them in the
        // edit_article and close_dialog cases.
        edit_article.setOnClickListener(this);

        close_dialog.setOnClickListener(this);
    }

    /**
     * Bound to the looper of the thread that creates this view, so the reply is handled on that
     * thread and can start an activity.
     */
    Handler handler = new Handler() {

        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    try {
                        JSONObject mResult = new JSONObject(msg.obj.toString());


                        // optInt gives 0 when success is missing or not a number, so any reply
                        // other than 1 does nothing and shows no message.
                        if (mResult.optInt("success") == 1) {
                            Intent intent = new Intent(getContext(),  PublishActivity.class);

                            Bundle bundle = new Bundle();

                            // getJSONArray throws JSONException when "subscribe" is absent, which
                            // ends in the load-failure toast.
                            JSONArray jsonArray = mResult.getJSONArray("subscribe");
                            if (jsonArray.length() > 0)
                            {
                                // After the loop, subscribe_id holds the first entry's id.
                                // subscribe_name holds the label prefix followed by each name plus
                                // ";"; for example, names A and B give the prefix then "A;B;".
                                int sub_ids[] = new int[jsonArray.length()];
                                StringBuilder builder = new StringBuilder();
                                builder.append("已选择：");
                                for (int i=0;i<sub_ids.length;i++)
                                {
                                    sub_ids[i] = jsonArray.getJSONObject(i).getInt("subscribe_id");
                                    builder.append(jsonArray.getJSONObject(i).getString("subscribe_name")+";");
                                    bundle.putInt("subscribe_id",sub_ids[0]);
                                    bundle.putString("subscribe_name",String.valueOf(builder));
                                }
                            }
                            // Each image becomes an entity tagged with this article_id and marked
                            // as already uploaded before it is put in netMap.
                            JSONArray picArr = mResult.getJSONArray("images");
                            for (int j=0;j<picArr.length();j++)
                            {
                                PublishPicAreaEntity picAreaEntity = new PublishPicAreaEntity();
                                picAreaEntity.setPic_url(picArr.getJSONObject(j).getString("url"));
                                LoggerFacade.info("pic url---- >"+picArr.getJSONObject(j).getString("url"));
                                picAreaEntity.setPic_remark(picArr.getJSONObject(j).getString("description"));
                                picAreaEntity.setPic_name(picArr.getJSONObject(j).getString("file_name"));
                                picAreaEntity.setPic_ext(picArr.getJSONObject(j).getString("ext"));
                                picAreaEntity.setPic_id(article_id);

                                picAreaEntity.setUpload_flag(1); //将上传flag设为1
                                // The key is a random double in [0,20) concatenated with the url,
                                // so adding the same url twice normally yields two entries.
                                netMap.put(Math.random()*20+picAreaEntity.getPic_url(), picAreaEntity);
                            }

                            // optString gives an empty string when content or title is missing.
                            bundle.putString("content", mResult.optString("content"));
                            bundle.putString("title",mResult.optString("title"));
                            bundle.putString("article_id",String.valueOf(article_id));
                            intent.putExtra("update_article", bundle);
                            getContext().startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Both exception paths show the same load-failure toast, and no activity
                        // is started.
                        toast.showInfoToast(context,toast,"加载失败，请稍后重试",Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast.showInfoToast(context,toast,"加载失败，请稍后重试",Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

    };

    private class ArticleUpdateTask extends Thread {
        @Override
        public void run() {
            super.run();
            ApiClient apiClient = new ApiClient(getContext());
            // The user id comes from AppPreferences and the article id from setArticle_id.
            String articleUpdateUrl = "http://api.example/v3/api/circle-update-article?user_id="
                    + sharedConfig.getUserId() + "&article_id=" + article_id;
            String result = apiClient.httpGet(articleUpdateUrl);
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = result;
            message.sendToTarget();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.edit_article:
                // Editing is refused while a background upload is still running: the dialog is
                // cancelled and a wait message is shown.
                if(!UserSession.getInstance().isUploadFinished())
                {
                    dialog.cancel();
                    toast.showInfoToast(context,toast,"后台正在上传，请稍后",Toast.LENGTH_SHORT);
                }
                else
                {
                    new Thread(new ArticleUpdateTask()).start();
                    // The dialog closes right away; PublishActivity opens later, when the handler
                    // receives the reply.
                    dialog.dismiss();
                }
                break;

            case R.id.close_dialog:
                dialog.dismiss();
                break;

            case R.id.article_review_text:

                // Only a rejected article opens the dialog; a tap in any other status does
                // nothing.
                if(status.equals("w"))
                {
                    showAriticleReviewDialog();
                }
                break;
        }
    }
}
