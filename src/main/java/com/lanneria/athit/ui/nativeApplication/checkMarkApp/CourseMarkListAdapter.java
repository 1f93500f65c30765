/*
 * Renders each course-mark map as one list row with the course name, the mark, an exam-course icon
 * and a tip icon, coloured by the mark. It keeps the very list object it is given, so getList and
 * the fragment's click handler see the same rows. Row views are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.lanneria.athit.ui.nativeApplication.checkMarkApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.ui.widget.IconFontTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseMarkListAdapter extends BaseAdapter {
    Context context;
    /**
     * HashMaps keyed by the column names the fragment parses; the adapter reads four of those keys
     * and never changes the list.
     */
    ArrayList list;
    UserSession account = UserSession.getInstance();

    public CourseMarkListAdapter(Context context, ArrayList marksList){
       this.context = context;
       this.list = marksList;
    }

    public ArrayList getList(){
        return this.list;
    }

    @Override public int getCount() {
        return list.size();
    }

    @Override public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override public long getItemId(int position) {  return 0;    }

    /**
     * Holder of the row currently being bound; it is set afresh at the start of each getView call.
     */
    ViewHolder viewHolder;

    private class ViewHolder {
        IconFontTextView tipsIcon;
        IconFontTextView creditIcon;
        TextView courseName;
        TextView scoreText;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated and its four child views looked up once; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.check_mark_listitem, parent, false);

            viewHolder = new ViewHolder();
            viewHolder .courseName = (TextView) convertView.findViewById(R.id.course_name);
            viewHolder .creditIcon = (IconFontTextView) convertView.findViewById(R.id.credit_course);
            viewHolder .scoreText = (TextView) convertView.findViewById(R.id.course_score);
            viewHolder.tipsIcon = (IconFontTextView) convertView.findViewById(R.id.tips_more);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HashMap hashMap = (HashMap) getItem(position);
        String courseMark = (String)hashMap.get("总成绩");

        viewHolder.courseName.setText((CharSequence) hashMap.get("课程名称"));
        viewHolder.scoreText.setText(courseMark);

        // Both branches set visibility because a recycled row keeps the state of the row it showed
        // last. The exam icon needs the flag to equal "是" exactly; INVISIBLE keeps its space in
        // the layout.
        if (hashMap.get("是否考试课") != null && ((String) hashMap.get("是否考试课")).equals("是")) {
            viewHolder.creditIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.creditIcon.setVisibility(View.INVISIBLE);
        }

        // Same test the fragment applies before opening the detail screen, so the tip icon appears
        // only on rows that respond to a tap.
        if (hashMap.get("操作") != null && !((String)hashMap.get("操作")).equals("") && account.getQueryMode() == 1) {
            viewHolder.tipsIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tipsIcon.setVisibility(View.INVISIBLE);
        }

        try {
            // A numeric mark below 60 turns all four views red and any other number uses the
            // normal text colour, e.g. "59.5" is red and "60" is not; a missing or non-numeric
            // mark uses the warning colour. Colours are set on every bind since recycled rows keep
            // the old ones.
            if (canFormatToDouble(courseMark)) {
                double tmpScore = Double.parseDouble(courseMark);
                // 变红
                if (tmpScore < 60) {
                    viewHolder.courseName.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
                    viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
                    viewHolder.creditIcon.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
                    viewHolder.tipsIcon.setTextColor(context.getResources().getColor(R.color.holo_red_dark));
                } else { //变黑
                    viewHolder.courseName.setTextColor(context.getResources().getColor(R.color.check_mark_text_color));
                    viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.check_mark_text_color));
                    viewHolder.creditIcon.setTextColor(context.getResources().getColor(R.color.check_mark_text_color));
                    viewHolder.tipsIcon.setTextColor(context.getResources().getColor(R.color.check_mark_text_color));
                }
            } else {
                //变黄 表示该课程的成绩中包含信息
                viewHolder.courseName.setTextColor(context.getResources().getColor(R.color.brand_warning));
                viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.brand_warning));
                viewHolder.creditIcon.setTextColor(context.getResources().getColor(R.color.brand_warning));
                viewHolder.tipsIcon.setTextColor(context.getResources().getColor(R.color.brand_warning));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * True only when Double.parseDouble accepts the text; a null mark throws NullPointerException,
     * which the second catch turns into false.
     */
    private boolean canFormatToDouble(String num){
        boolean flag = false;
        try {
            Double.parseDouble(num);
            flag = true;
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        return flag;
    }
}
