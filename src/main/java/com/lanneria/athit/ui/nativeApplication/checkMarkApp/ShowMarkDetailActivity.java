/*
 * Shows the detail for one course. The name and total mark come from the launching intent; a
 * background task fetches a detail page whose first HTML table is split into rows, and each row
 * becomes a label-to-value map shown in a list through MarkDetailAdapter. DetailResultHandler
 * holds the activity weakly and runs on the main thread. Message what 0 carries the page body, and
 * what 1 swaps the list for a tips view when the fetch fails or the table has no detail rows. The
 * intent extra "code" holds comma-separated ids that build the query string.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.HttpHelper;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.lanneria.athit.util.throttle.TaskQueueInstance;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowMarkDetailActivity extends SwipeBackActionbarActivity {

    @InjectView(R.id.back)
    IconFontTextView back;
    @InjectView(R.id.course_name)
    TextView course_name;
    @InjectView(R.id.total_score)
    TextView total_score;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.show_mark_detail_tips)
    TextView show_mark_detail_tips;
    MarkDetailAdapter adapter ;
    String courseCode;
    String courseName;
    String courseMark;
    /**
     * Raw list holding one LinkedHashMap per detail row; the handler fills it and the adapter
     * reads it.
     */
    LinkedList linkedList = new LinkedList<>();
    /**
     * Used only in onDestroy, to clear the shared manager's callback.
     */
    CheckMarkUtil.CheckMarkManager checkMark = CheckMarkUtil.CheckMarkManager.getInstance();
    DetailResultHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mark_detail);
        ButterKnife.inject(this);
        // Must exist before initData queues the thread that posts to it.
        handler = new DetailResultHandler(this);
        // Must be non-null, because initData splits it.
        courseCode = getIntent().getStringExtra("code");
        courseName = getIntent().getStringExtra("name");
        courseMark = getIntent().getStringExtra("mark");
        LoggerFacade.info("课程编号"+courseCode);
        initData();
        initView();

    }

    @Override
    protected boolean applyImmerseBar() {
        return true;
    }

    @Override
    protected int applyImmerseColor() {
        return Color.WHITE;
    }

    /**
     * Pads the split code to three parts, so the thread always gets an id, a task number and a
     * plan number. For example, "A1,B2" becomes [A1, B2, ""] and "A1" becomes [A1, "", ""]. With
     * three or more parts the array is left as is, and only the first three parts are used.
     */
    private void initData(){
        String[] ids = courseCode.split(",");
        if ( ids.length == 2){
            ids = new String[]{ids[0] ,ids[1], ""};
        }
        else if( ids.length == 1){
            ids = new String[]{ids[0] ,"", ""};
        }
        TaskQueueInstance.getInstance().execute(new LoadDetailThread(ids[0],ids[1],ids[2]));
    }

    private void initView(){
        course_name.setText(courseName);
        // Shows the label followed by three spaces and the mark passed in the intent.
        total_score.setText("总成绩" + "   " + courseMark);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback on the shared manager instance.
        checkMark.setCallback(null);
    }
    private class LoadDetailThread extends Thread{
        String courseId;
        String taskNo;
        String planNo;
        public LoadDetailThread(String courseId , String taskNo, String planNo) {
            this.courseId = courseId;
            this.taskNo = taskNo;
            this.planNo = planNo;
        }

        @Override
        public void run() {
            super.run();
            try {
                // With ids A1, B2 and "", the query ends ?id=A1&rwh=B2&jhh=.
                String url = "http://jwts.hit.edu.cn/cjcx/queryCjxxView" + "?id=" + this.courseId +
                        "&rwh=" + this.taskNo +
                         "&jhh=" + this.planNo;
                String response = HttpHelper.fetchBody(url);
                Message message = handler.obtainMessage();
                message.obj = response;
                message.what = 0;
                message.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                // A what 1 message has no obj, and the handler shows the tips view for it.
                handler.sendEmptyMessage(1);
            }
        }
    }

    static class DetailResultHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public DetailResultHandler(ShowMarkDetailActivity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ShowMarkDetailActivity activity = (ShowMarkDetailActivity) activityRef.get();
            // Activity 已被回收时不再更新界面
            if (activity == null) {
                return;
            }
            // null for what 1; only case 0 reads it.
            String rawData = (String) message.obj;

            switch (message.what) {
                case 0:
                    // Only the first table is parsed, and each <tr> body becomes one list entry.
                    String tableContent = extractFirst("<table.*?>([\\s\\S]*?)</table>",rawData);
                    LinkedList trs = extractAll("<tr.*?>([\\s\\S]*?)</tr>",tableContent);

                    // 判断有没有课程详细信息
                    if(trs.size() <= 4){
                        // Four or fewer rows means no detail rows, so a what 1 message is queued;
                        // the code after this branch still sets the adapter on the current list.
                        Message message1 = activity.handler.obtainMessage();
                        message1.what = 1;
                        message1.sendToTarget();
                    }
                    else {
                        // 有详细信息时继续下面的方案
                        for(int i = 0 ; i < trs.size() ; i ++ ){
                            // Strips every span element from the row before labels are paired with
                            // values.
                            String temp = trs.get(i).toString().replaceAll("<span.*?>.*?</span>","");
                            trs.set(i,temp);
                        }
                        // Pairs each <th> label ending in a full-width colon with the <td> after
                        // it. For example, <th>X：</th><td>90</td> maps X to 90.
                        Pattern pattern = Pattern.compile("<th>(.*?)：</th>\\s*?<td>(.*?)</td>");
                        // Starts at index 4, skipping the first four rows.
                        for(int i = 4 ; i < trs.size() ; i ++ ){
                            Matcher matcher = pattern.matcher(trs.get(i).toString());
                            // LinkedHashMap keeps the row's column order. A repeated label keeps
                            // its first position but takes the last value.
                            Map<String,String> temp = new LinkedHashMap<>();
                            while (matcher.find()){
                                temp.put(matcher.group(1),matcher.group(2));
                            }
                            activity.linkedList.add(temp);
                        }
                    }
                    // A new adapter is built over the shared list on every what 0 message.
                    activity.adapter = new MarkDetailAdapter(activity,activity.linkedList);
                    activity.listView.setAdapter(activity.adapter);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 1:
                    activity.listView.setVisibility(View.GONE);
                    activity.show_mark_detail_tips.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Returns "" when nothing matches. Later patterns then run on empty text, find nothing,
         * and leave the list empty.
         */
        private String extractFirst(String reg,String str){
            String finalResult = "";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            while(matcher.find()){
                finalResult = matcher.group(1);
                if(finalResult != null){
                    break;
                }
            }
            return finalResult;
        }

        /**
         * Collects group 1 of every match, in order; the list is empty when nothing matches.
         */
        private LinkedList extractAll(String reg,String str){
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            LinkedList<String> linkedList = new LinkedList<>();
            while (matcher.find()){
                linkedList.add(matcher.group(1));
            }
            return linkedList;
        }
    }
}
