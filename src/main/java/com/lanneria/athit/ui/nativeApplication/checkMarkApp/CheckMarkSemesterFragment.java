/*
 * Shows one semester's course marks in a list: a queued worker fetches them and the handler turns
 * the reply into a list of maps. The semester code comes from the fragment arguments; the first
 * onCreateView inflates and binds the views, then initView queues a QueryThread. Depending on the
 * session's query mode, the thread either posts form data and forwards an HTML page (message 5) or
 * sends a GET with the credentials and forwards a JSON array (message 4). The handler parses
 * either reply into marksList and sends message 1 to show it, or message 2 or 3 for the empty and
 * failed cases, where a tap on the tip retries.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.util.ApiClient;
import com.lanneria.athit.util.HttpHelper;
import com.lanneria.athit.util.throttle.TaskQueueInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class CheckMarkSemesterFragment extends Fragment {
    /**
     * Cached root view, kept across onCreateView calls so the layout is inflated, bound and
     * queried only once per fragment instance.
     */
    private View view = null;
    String semester_code;
    UserSession account = UserSession.getInstance();
    @InjectView(R.id.listView)   ListView listView;
    @InjectView(R.id.show_mark_tips)  TextView show_mark_tips;
    @InjectView(R.id.show_mark_progress)  ProgressBar show_mark_progress;

    /**
     * Rows shown by the list, each a HashMap from column name to text; messages 4 and 5 replace it
     * with a new list before message 1 hands it to a fresh adapter.
     */
    ArrayList marksList = new ArrayList();
    CourseMarkListAdapter marksListAdapter;

    /**
     * Bound to the looper of the thread that creates the fragment, so QueryThread's messages are
     * handled and the views touched on that thread. Codes: 1 show the list, 2 no marks published
     * yet, 3 load failed, 4 parse a JSON reply, 5 parse an HTML reply.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    listView.setVisibility(View.VISIBLE);
                    show_mark_progress.setVisibility(View.GONE);
                    show_mark_tips.setVisibility(View.GONE);
                    // A new adapter is built each time because messages 4 and 5 replace the list
                    // object rather than refilling the old one.
                    marksListAdapter = new CourseMarkListAdapter(getActivity(), marksList);
                    listView.setAdapter(marksListAdapter);
                    marksListAdapter.notifyDataSetChanged();

                    break;
                case 2:
                    show_mark_progress.setVisibility(View.GONE);
                    show_mark_tips.setText("该学期还没有公布成绩");
                    show_mark_tips.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    show_mark_progress.setVisibility(View.GONE);
                    show_mark_tips.setText("加载失败,请点击重试");
                    show_mark_tips.setVisibility(View.VISIBLE);
                    // The retry hides the tip, shows the progress bar and queues the same query
                    // again; the listener stays on the tip afterwards.
                    show_mark_tips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            show_mark_progress.setVisibility(View.VISIBLE);
                            show_mark_tips.setVisibility(View.GONE);
                            TaskQueueInstance.getInstance().execute(new QueryThread(semester_code));
                        }
                    });
                    break;
                case 4:
                    try {
                        JSONArray res = new JSONArray((String) msg.obj);
                        // The loop below starts at element 1, so fewer than two elements means no
                        // course rows and the no-marks tip is shown.
                        if (res.length() < 2) {
                            Message m = handler.obtainMessage();
                            m.what = 2;
                            m.sendToTarget();
                        } else {
                            // 把课程信息存入到ListView
                            marksList = new ArrayList();
                            for (int i = 1; i < res.length(); i++) {
                                JSONArray jsonArray = res.getJSONArray(i);
                                HashMap hashMap = new HashMap<String, String>();
                                // Each element is itself an array whose columns 4, 11 and 8 give
                                // the course name, total mark and exam-course flag the adapter
                                // reads; a short or non-array element throws and ends in message
                                // 3.
                                hashMap.put("课程名称", jsonArray.getString(4));
                                hashMap.put("总成绩", jsonArray.getString(11));
                                hashMap.put("是否考试课", jsonArray.getString(8));
                                marksList.add(hashMap);
                            }
                            Message m = handler.obtainMessage();
                            m.what = 1;
                            m.sendToTarget();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                    break;
                case 5: { // 否则就是利用正则筛选
                    String body = (String) msg.obj;
                    // Takes the first table with class bot_line, its first row of th cells as the
                    // header, and each row starting with a td cell as a course. If no table
                    // matches, regSearch returns "" and every later search finds nothing, so an
                    // empty list is shown rather than the no-marks tip.
                    String module_main = regSearch("(<table.*?class=\"bot_line\".*?>[\\s\\S]*?</table>)", body);
                    String module_head = regSearch("(<tr.*?>\\s*<th.*?>[\\s\\S]*?</tr>)", module_main);
                    LinkedList item_head_name = regFindAll("<th.*?>(.*?)</th>", module_head);
                    LinkedList item_body_all = regFindAll("(<tr.*?>\\s*<td.*?>[\\s\\S]*?</tr>)", module_main);
                    marksList = new ArrayList();
                    for (int i = 0; i < item_body_all.size(); i++) {
                        HashMap hashMap = new HashMap<String, String>();
                        LinkedList tmp_body = regFindAll("<td.*?>([\\s\\S]*?)</td>", item_body_all.get(i).toString());
                        for (int j = 0; j < tmp_body.size(); j++) {
                            // Only cells 4, 8, 11 and 14 are kept, and only when the header has a
                            // name at that index; each is stored under its header text, so the
                            // adapter's lookups find values only when those header cells read
                            // exactly its keys. Whitespace is stripped first, e.g. " 8 5 " becomes
                            // "85".
                            if ((j == 4 || j == 8 || j == 11 || j == 14) && j < item_head_name.size()) {
                                tmp_body.set(j, tmp_body.get(j).toString().replaceAll("\\s", ""));
                                hashMap.put(item_head_name.get(j), tmp_body.get(j));
                                // When the kept cell is also the row's last, its value is replaced
                                // by the text in its first parentheses after single quotes are
                                // removed: foo('AB12') becomes foo(AB12) and then AB12; a last
                                // cell with no parentheses becomes "".
                                if (j == tmp_body.size() - 1) {
                                    String opration = regSearch("\\((.*?)\\)", tmp_body.get(j).toString().replace("'", ""));
                                    hashMap.put(item_head_name.get(j), opration);
                                }
                            }
                        }
                        marksList.add(hashMap);
                    }
                    Message m = handler.obtainMessage();
                    m.what = 1;
                    m.sendToTarget();
                    break;
                }
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; a missing "code" entry falls back to "".
        Bundle bd = getArguments();
        semester_code = bd.getString("code","");
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates, binds the fields and starts the query; later calls reuse
        // the same view and its data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_check_mark_listview, container, false);
            ButterKnife.inject(this, view);
            initView();
        }
        // Do not inflate the layout again.
        // The returned View of onCreateView will be added into the fragment.
        // However it is not allowed to be added twice even if the parent is same.
        // So we must remove view from parent first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    // 初始化控件
    private void initView(){
        //  点击了查询总成绩后
        if(account.getQueryMode() == 1) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the adapter built by the latest message 1; the operation value becomes
                    // the detail screen's "code" extra.
                    ArrayList itemList = marksListAdapter.getList();
                    HashMap hashMap = (HashMap) itemList.get(position);
                    if (hashMap.get("操作") != null && !((String) hashMap.get("操作")).equals("")) {
                        String scorePostCode = (String)hashMap.get("操作");
                        String courseName = (String)hashMap.get("课程名称");
                        String finalMark = (String)hashMap.get("总成绩");

                        Intent intent = new Intent(getActivity(), ShowMarkDetailActivity.class);
                        intent.putExtra("code",scorePostCode);
                        intent.putExtra("name",courseName);
                        intent.putExtra("mark",finalMark);
                        startActivity(intent);
                    }
                }
            });
        }
        TaskQueueInstance.getInstance().execute(new QueryThread(semester_code));
    }

    // 获取信息的线程
    private class QueryThread extends Thread {
        String semesterCode;

        public QueryThread(String inSemeterCode){
            semesterCode = inSemeterCode;
        }

        @Override public void run() {
            super.run();
            // 点击了查询成绩
            if (account.getQueryMode() == 1) {
                try {
                    // Mode 1 posts the outer semester_code, the same value the constructor
                    // received, and forwards the raw page as message 5; an exception from the
                    // request shows the retry tip.
                    String body = HttpHelper.fetchBodyWithParamsStatic("http://jwts.hit.edu.cn/cjcx/queryQmcj",
                            QueryFinalMarkPostData(semester_code));
                    Message m = handler.obtainMessage();
                    m.what = 5;
                    m.obj = body;
                    m.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            } else {
                // 点击了查询成绩点
                ApiClient api = new ApiClient(getActivity());
                StringBuilder sb = new StringBuilder();
                sb.append("http://202.118.254.5:6060/MobileApp/undergraduateCj?");
                sb.append("username="+urlEncode(account.getUsername()));
                sb.append("&password="+urlEncode(account.getPassword()));
                sb.append("&xnxq="+ urlEncode(this.semesterCode));

                String response = api.httpGet(sb.toString());
                Message m = handler.obtainMessage();
                m.what = 4;
                m.obj = response;
                m.sendToTarget();
            }
        }
    }

    /**
     * Encodes as UTF-8 form text, e.g. "a b&c" becomes "a+b%26c"; a null argument is encoded as
     * the text "null".
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    // 通过正则表达式从文本中查找一个字符串 regex为要查找的正则表达式 str为要处理的文本
    private String regSearch(String regex, String str){
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(str);
        String result = "";
        if (m.find( )) {
            result = m.group(1);
        }
        return result;
    }

    // 通过正则表达式从文本中查找所有需要的字符串 regex为要查找的正则表达式 str为要处理的文本
    private LinkedList regFindAll(String regex, String str){
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(str);
        LinkedList regList = new LinkedList();
        while (m.find()) {
            regList.add(m.group(1));
        }
        return regList;
    }

    // 查询总成绩需要的POST数据
    private HttpHelper.NameValuePair[] QueryFinalMarkPostData(String semesterCode){
        HttpHelper.NameValuePair[] params = new HttpHelper.NameValuePair[]{
                new HttpHelper.NameValuePair("pageXnxq", semesterCode),
                new HttpHelper.NameValuePair("pageBkcxbj", ""),
                new HttpHelper.NameValuePair("pageSfjg", ""),
                new HttpHelper.NameValuePair("pageKcmc", "")
        };
        return params;
    }


    @Override public void onDestroy(){
        super.onDestroy();
    }
}
