/*
 * Shows the pictures of one folder in a three-column grid and passes the user's picks on to the
 * publish screen. onCreate reads the paths from the "pic_list" extra, sizes the columns like the
 * all-pictures screen and binds a PublishPicItemAdapter. The close button only finishes, returning
 * to the caller, while confirm hands the adapter's selection to PublishActivity, starts it and
 * finishes.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.adapter.PublishPicItemAdapter;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.LinkedHashMap;
import java.util.List;

public class PublishShowItemPicActivity extends SwipeBackActionbarActivity{

    private GridView mGridView;

    CommonUtils baseTool=new CommonUtils();

    private List<String> list;

    /**
     * Column width in pixels: a third of the screen width after 10 dp of spacing is removed.
     */
    private int gridViewItemWidth;

    @InjectView(R.id.close_btn)
    IconFontTextView close;

    @InjectView(R.id.confirm_btn)
    IconFontTextView confirm;

    private PublishPicItemAdapter mItemAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_picitem);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper mStatusHelper = new StatusBarHelper(this);
        mStatusHelper.setStatusBarTintEnabled(true);
        mStatusHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        // Must follow setContentView, since the injector looks up close_btn and confirm_btn in the
        // inflated layout; close and confirm are null before this.
        ButterKnife.inject(this);
        mGridView=(GridView)findViewById(R.id.publish_item_gridview);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int gridViewSpacing=(int)(10 * dm.density);
        gridViewItemWidth= (baseTool.getScreenWidth(PublishShowItemPicActivity.this) - gridViewSpacing) / 3;
        mGridView.setColumnWidth(gridViewItemWidth);
        list=getIntent().getStringArrayListExtra("pic_list");
        // Created once here, so the adapter's selection lives as long as this screen.
        mItemAdapter=new PublishPicItemAdapter(PublishShowItemPicActivity.this,list,mGridView);
        mGridView.setAdapter(mItemAdapter);
        close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                PublishShowItemPicActivity.this.finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // The selection is keyed by path in insertion order and is added before
                // PublishActivity is started.
                LinkedHashMap<String,PublishPicAreaEntity> mSelectItems=mItemAdapter.getSelectMap();
                PublishActivity.addToContainer(mSelectItems);
                Intent mIntent=new Intent();
                mIntent.setClass(PublishShowItemPicActivity.this,PublishActivity.class);
                startActivity(mIntent);
                // Finishing after the launch removes this screen from the stack.
                PublishShowItemPicActivity.this.finish();
            }
        });
    }

    /**
     * Only delegates, so back finishes this screen and returns to the previous one, like the close
     * button.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
