/*
 * Full-screen popup for leaving the editor, with save-as-draft, stop-editing and close buttons
 * over a translucent backdrop. The two action buttons call the matching PublishCallback method and
 * then dismiss; close only dismisses, and an ACTION_UP touch above the content panel also
 * dismisses.
 */
package com.lanneria.athit.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanneria.athit.R;

/**
 * 保存草稿、暂剁编辑弹窗
 */
public class PublishPopupWindow extends PopupWindow implements View.OnClickListener {

    private View popupView;

    private TextView save;
    private TextView cancel_edit;
    private TextView close;

    //存草稿、暂剁回调接口集合,供具体使用代码调用
    PublishCallback callback;

    /**
     * The callback must not be null, since onClick calls it without a check when save or
     * stop-editing is tapped.
     */
    public PublishPopupWindow(Context context,PublishCallback callback) {

        super(context);

        this.callback = callback;
        //导入布局
        popupView = LayoutInflater.from(context).inflate(R.layout.publish_exit_popview, null);

        save = (TextView) popupView.findViewById(R.id.article_save);

        cancel_edit = (TextView) popupView.findViewById(R.id.article_stop_edit);

        close = (TextView) popupView.findViewById(R.id.close_btn);

        //设置按钮监听
        save.setOnClickListener(this);
        cancel_edit.setOnClickListener(this);
        close.setOnClickListener(this);
        //导入布局
        this.setContentView(popupView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置可以获取点击事件
        this.setFocusable(true);
        //设置弹出窗体的背景
        this.setAnimationStyle(R.style.AnimBottom);
        // Translucent black behind the panel; since the window is MATCH_PARENT in both directions,
        // this dims the whole screen.
        this.setBackgroundDrawable(new ColorDrawable(0x33000000));
        this.setOutsideTouchable(true);
        //popupView的OnTouchListener
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured within popup_layout's parent while event.getY is measured
                // within popupView, so the two line up when popupView is that parent. For example,
                // with a panel top of 1200px, a release at y 400 dismisses the window.
                int height = popupView.findViewById(R.id.popup_layout).getTop();

                int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches popupView itself, so it is not
                // passed on.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.article_save:
                callback.articleSave();
                dismiss();
                break;
            case R.id.article_stop_edit:
                callback.articleStopEdit();
                dismiss();
                break;
            case R.id.close_btn:
                dismiss();
                dismiss();
                break;
        }
    }

    /**
     * 暂剁、保存具体操作回调接口方法
     */
    public interface PublishCallback
    {
        void articleSave();
        void articleStopEdit();
    }
}
