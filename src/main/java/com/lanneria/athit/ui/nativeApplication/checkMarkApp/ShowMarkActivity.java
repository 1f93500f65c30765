/*
 * Shows a student's name, average credit score and major rank from the UserSession, with one tab
 * per semester; each tab is a CheckMarkSemesterFragment given that semester's code. When the
 * session counts any semesters, a queued background task fetches a web page and parses its HTML
 * for fresh score and rank values. Results reach the UI through MarkResultHandler, which holds the
 * activity only weakly. A listener on the trigger_credit_score event posts to the same handler.
 * onCreate injects the views and creates the handler before the other init steps, because those
 * steps use both.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.activity.SwipeBackActionbarActivity;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.HttpHelper;
import com.lanneria.athit.util.throttle.TaskQueueInstance;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowMarkActivity extends SwipeBackActionbarActivity {

    @InjectView(R.id.viewpagertab)
    SmartTabLayout tabLayout;
    @InjectView(R.id.fragment_content)
    ViewPager viewPager;

    FragmentPagerItems pages;
    FragmentPagerItemAdapter adapter;
    /**
     * Shared session object; it supplies the name, the cached score and rank, and the semester
     * list.
     */
    UserSession studentModel = UserSession.getInstance();

    @InjectView(R.id.student_name)
    TextView student_name;
    @InjectView(R.id.student_avatar)
    ImageView student_avatar;
    @InjectView(R.id.student_credit_score)
    TextView credit_score;
    @InjectView(R.id.student_rank)
    TextView student_rank;
    @InjectView(R.id.back)
    IconFontTextView back;


    /**
     * Set in onCreate; both the event listener and the loader thread post to it, so the work runs
     * on the main thread.
     */
    MarkResultHandler handler ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mark);
        // Must run before initPersonalData, which writes to the injected text views.
        ButterKnife.inject(this);
        // Created before initPersonalData queues LoadMarksThread, which posts its result to this
        // handler.
        handler = new MarkResultHandler(this);
        pages = new FragmentPagerItems(this);
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),pages);
        initPersonalData();
        initPagerItem();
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
     * Registers the listener first. With zero semesters it hides score and rank; otherwise it
     * shows the session's cached values and queues a fetch whose result replaces them when it
     * arrives.
     */
    private void initPersonalData(){
        SingletonEventManager.getInstance().attach("trigger_credit_score",new CreditScoreListener());
        student_name.setText( studentModel.getName() );
        if(studentModel.getSemesterCount() == 0){
            credit_score.setVisibility(View.GONE);
            student_rank.setVisibility(View.GONE);
        }
        else{
            credit_score.setText( "平均学分绩：" + studentModel.getAverageScore() );
            student_rank.setText( "专业排名：" + studentModel.getRank() );
            // The thread object is handed to the task queue instead of being started here.
            TaskQueueInstance.getInstance().execute(new LoadMarksThread());
        }

    }



    private void initPagerItem() {
        sortPagerData();
        // setAdapter comes before setViewPager because the tab strip builds its tabs from the
        // pager's adapter.
        if (viewPager != null && tabLayout != null) {
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * Rebuilds pages from the session's semesters, walking from last to first so the last stored
     * semester becomes the first tab. For example, semesters [A, B, C] give tabs C, B, A. Each
     * tab's title is the entry's value, and its Bundle carries the entry's key under "code".
     */
    private void sortPagerData() {
        if (pages == null) {
        } else {
            pages.clear();
            if (studentModel.getSemesters() == null) {
            }
            else {
                for (int index = studentModel.getSemesters().size() - 1; index >= 0; index--) {
                    String semester_title = studentModel.getSemesters().get(index).getValue();
                    String code = studentModel.getSemesters().get(index).getKey();
                    pages.add(FragmentPagerItem.of(semester_title, CheckMarkSemesterFragment.class, new Bundler()
                            .putString("code", code)
                            .get()));

                }
            }
        }
    }


    private void initView() {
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
        // Detaches by event name so the listener, which reaches handler, is not called after the
        // activity is destroyed.
        SingletonEventManager.getInstance().detach("trigger_credit_score");
    }


    private class CreditScoreListener implements ListenerInterface {
        @Override
        public void onEvent(EventInterface ei) {
            // 向handler发送空消息,用来触发UI更新
            handler.obtainMessage().sendToTarget();
        }
    }

    private class LoadMarksThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                // On IOException only the stack trace is printed and no message is sent, so the
                // screen keeps the session's values.
                String response = HttpHelper.fetchBody("http://jwts.hit.edu.cn/xfj/queryListXfj");
                Message message = handler.obtainMessage();
                message.obj = response;
                message.sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity alive.
     */
    static class MarkResultHandler extends Handler {
        private final WeakReference< Activity> activityRef;

        public MarkResultHandler( ShowMarkActivity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ShowMarkActivity activity = (ShowMarkActivity) activityRef.get();
            // Activity 已被回收时不再更新界面
            if (activity == null) {
                return;
            }
            // For messages from LoadMarksThread, obj is the page body as a String.
            String rawData = (String) message.obj;
            Map<String,String> detailPair = new HashMap<>();
            Map<String,String> semesterPair = new HashMap<>();

            // 首先使用（<td>[\s\S]*?blue bold[\s\S]*?</td>）提取出上方"平均学分绩,专业排名"所在部分
            String semesterMarkString = extractFirst("(<td>[\\s\\S]*?blue bold[\\s\\S]*?</td>)",rawData);
            // 使用（<span.*?pjxfj.*?>(.*?)</span>）提取学分绩
            String score = extractFirst("<span.*?pjxfj.*?>(.*?)</span>",semesterMarkString);
            // 使用（<span.*?zrs.*?>(.*?)</span>）提取专业排名
            String rank = extractFirst("<span.*?zrs.*?>(.*?)</span>",semesterMarkString);
            // For example, a row containing <span id="pjxfj">85.2</span> shows 85.2. With no
            // match, extractFirst returns "", so the label is shown with nothing after it.
            activity.credit_score.setText("平均学分绩：" + score);
            activity.student_rank.setText("专业排名：" + rank);

        }
        /**
         * Returns group 1 of the first match in which that group took part, or "" if there is
         * none. The pattern must define a group 1, because group(1) throws otherwise. The pattern
         * is compiled again on every call.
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
    }

}
