/*
 * Lets the user pick pictures from the device's image store for a new post. onCreate sizes a
 * three-column grid and starts ScanImages, which shows a loading dialog and reads every image path
 * from MediaStore on a worker thread, filling a full list and a camera subset. The worker then
 * posts SCAN_DONE to mHandler, which on the main thread closes the dialog and binds the camera
 * subset to the grid through PublishAllPicAdapter. The close button opens the folder screen with
 * the full list, and the confirm button hands the adapter's selection to PublishActivity; both
 * finish this screen.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;
import com.lanneria.athit.ui.adapter.PublishAllPicAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.CommonUtils;
import com.lanneria.athit.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PublishShowAllPicActivity extends SwipeBackActionbarActivity implements View.OnClickListener {

    /**
     * Message code the scan thread posts to mHandler once both lists are filled.
     */
    private static final int SCAN_DONE=1;

    private GridView mGridView;

    private CommonUtils baseTool=new CommonUtils();

    /**
     * Every image path found by the scan, in query order; the whole list is sent to the folder
     * screen.
     */
    private List<String> mPicUrlList=new ArrayList<String>();

    /**
     * Subset of mPicUrlList whose path contains "Camera", "camera" or "DCIM"; only this subset is
     * shown in the grid.
     */
    private List<String> mCameraList=new ArrayList<String>();

    private LoadingDialog dialog;

    private IconFontTextView cancelBtn;

    private IconFontTextView confirmBtn;

    private ColorToast toast;

    /**
     * Stays null until SCAN_DONE is handled, and for good when storage is not mounted, so the
     * confirm handler checks it.
     */
    private PublishAllPicAdapter mPicItemAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_show_all_pic);
        toast=new ColorToast(this);
        // The translucent status flag exists only from KitKat on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper mStatusHelper = new StatusBarHelper(this);
        mStatusHelper.setStatusBarTintEnabled(true);
        mStatusHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        mGridView=(GridView)findViewById(R.id.publish_all_gridview);
        cancelBtn=(IconFontTextView)findViewById(R.id.publish_all_close_btn);
        confirmBtn=(IconFontTextView)findViewById(R.id.publish_all_confirm_btn);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Ten density-independent pixels of spacing are taken off the screen width before
        // splitting it into three columns; on a 1080 px screen at density 3.0 that gives (1080 -
        // 30) / 3 = 350 px per column.
        int gridViewSpacing=(int)(10 * dm.density);
        int gridViewItemWidth= (baseTool.getScreenWidth(this) - gridViewSpacing) / 3;
        mGridView.setColumnWidth(gridViewItemWidth);
        ScanImages();
    }

    private void ScanImages(){
        // Without mounted external storage no dialog is shown and no adapter is set, so the grid
        // stays empty.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            toast.showDangerToast(this,toast,"暂无外部存储",Toast.LENGTH_SHORT);
            return;
        }
        dialog=new LoadingDialog(this);
        dialog.showDialog();
        new Thread(new Runnable(){
            @Override
            public void run(){
                Uri mImageUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver=getContentResolver();
                // No projection and no selection, so every column of every external image comes
                // back, sorted by DATE_MODIFIED ascending.
                Cursor mCursor=mContentResolver.query(mImageUri,null,null,null,MediaStore.Images.Media.DATE_MODIFIED);
                try{
                    while(mCursor != null && mCursor.moveToNext())
                    {
                        String path=mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        mPicUrlList.add(path);
                        // A path such as /storage/emulated/0/DCIM/Camera/a.jpg matches and lands
                        // in both lists; a path only under a Download folder lands in mPicUrlList
                        // alone.
                        if(path.contains("Camera")||path.contains("camera")||path.contains("DCIM")){
                            mCameraList.add(path);
                        }
                    }
                }
                finally{
                    // The cursor is closed even when reading a row throws; a null cursor from the
                    // query simply skips the loop.
                    if(mCursor!=null){
                        mCursor.close();
                    }
                }
                // Views are not touched on this thread; binding is left to mHandler on the main
                // thread.
                mHandler.sendEmptyMessage(SCAN_DONE);
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTranslucentStatus(boolean on) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // Only the translucent-status bit is set or cleared, other window flags keep their
                // values, and any exception is printed and ignored.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.publish_all_close_btn:
                Intent mFolderIntent=new Intent();
                // The cast holds because the field is created as an ArrayList.
                mFolderIntent.putStringArrayListExtra("all_pic_list",(ArrayList<String>)mPicUrlList);
                mFolderIntent.setClass(PublishShowAllPicActivity.this,PublishShowAllPicFolderActivity.class);
                startActivity(mFolderIntent);
                // Finishing removes this screen, so going back from the folder screen does not
                // return here.
                PublishShowAllPicActivity.this.finish();
                break;
            case R.id.publish_all_confirm_btn:
                // The adapter's selection, keyed by local path, is handed to PublishActivity before
                // that screen is started.
                if(mPicItemAdapter!=null){
                    LinkedHashMap<String,PublishPicAreaEntity> mSelectItems=mPicItemAdapter.getSelectMap();
                    PublishActivity.addToContainer(mSelectItems);
                }
                // PublishActivity is started even when nothing was selected or the adapter does
                // not exist yet.
                Intent mIntent=new Intent();
                mIntent.setClass(PublishShowAllPicActivity.this,PublishActivity.class);
                startActivity(mIntent);
                PublishShowAllPicActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case SCAN_DONE:
                    // dialog was assigned before the scan thread started, so it exists whenever
                    // SCAN_DONE arrives.
                    dialog.cancelDialog();
                    mPicItemAdapter=new PublishAllPicAdapter(PublishShowAllPicActivity.this,mCameraList,mGridView);
                    mGridView.setAdapter(mPicItemAdapter);
                    break;
                default:
                    break;
            }
        }
    };
}
