/*
 * Groups a list of picture paths by folder and shows one tile per folder. onCreate reads the paths
 * from the "all_pic_list" extra and passes them to Distribute2Folder, which fills mGroupMap on a
 * worker thread and then posts DISTRIBUTE_DONE. mHandler on the main thread closes the loading
 * dialog, turns the map into Tag entries with DispatchFirstPic and binds them to the staggered
 * grid. Tapping a tile opens PublishShowItemPicActivity with that folder's paths, leaving this
 * screen on the stack.
 */
package com.lanneria.athit.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.entity.Tag;
import com.lanneria.athit.ui.adapter.PublishPicFolderAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.LoadingDialog;
import com.lanneria.athit.util.StatusBarHelper;
import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishShowAllPicFolderActivity extends SwipeBackActionbarActivity{

    /**
     * Posted by the grouping thread once every path is in mGroupMap.
     */
    private static final int DISTRIBUTE_DONE=1;

    private StaggeredGridView mGroupGridView;

    private ColorToast toast;

    private LoadingDialog dialog;

    /**
     * One Tag per folder, in the order DispatchFirstPic produced; grid positions index into this
     * list.
     */
    private List<Tag> mPicList=new ArrayList<Tag>();

    private PublishPicFolderAdapter mGroupPicAdapter;

    /**
     * Folder name to the paths of the pictures in it, filled only by the grouping thread.
     */
    private HashMap<String,List<String>> mGroupMap=new HashMap<String,List<String>>();

    @Override
    public void onCreate(Bundle savdeInstanceState){
        super.onCreate(savdeInstanceState);
        setContentView(R.layout.publish_picfolderlist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper mStatusHelper = new StatusBarHelper(this);
        mStatusHelper.setStatusBarTintEnabled(true);
        mStatusHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        toast=new ColorToast(this);
        mGroupGridView=(StaggeredGridView)findViewById(R.id.publish_folder_gridview);
        Intent mIntent=getIntent();
        // May be null if the extra is absent; Distribute2Folder treats null like an empty list.
        List<String> allPicList=mIntent.getStringArrayListExtra("all_pic_list");
        Distribute2Folder(allPicList);
        mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                // The folder name is the key into mGroupMap set in DispatchFirstPic.
                List<String> mOriPicList=mGroupMap.get(mPicList.get(position).getFolderName());
                Intent mIntent=new Intent(PublishShowAllPicFolderActivity.this,PublishShowItemPicActivity.class);
                // The cast relies on the map's lists being ArrayLists, as Distribute2Folder
                // creates them.
                mIntent.putStringArrayListExtra("pic_list",(ArrayList<String>)mOriPicList);
                // This screen is not finished, so closing the picture screen comes back to the
                // folder grid.
                startActivity(mIntent);
            }
        });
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

    private void Distribute2Folder(final List<String> cameraList){
        // For a null or empty list a toast is shown and no dialog, thread or adapter is created.
        if(cameraList==null||cameraList.size()==0){
            toast.showDangerToast(PublishShowAllPicFolderActivity.this,toast,"暂无图片",Toast.LENGTH_SHORT);
            return;
        }
        dialog=new LoadingDialog(PublishShowAllPicFolderActivity.this);
        dialog.showDialog();
        new Thread(new Runnable(){
            @Override
            public void run(){
                // group pictures by the name of their parent folder
                for (int i = cameraList.size() - 1; i >-1; i--){
                    // Walking from the end means each folder's list starts with that folder's last
                    // path in the input; with the scan's ascending DATE_MODIFIED order that is its
                    // most recently modified picture.
                    String picUrl=cameraList.get(i);
                    File mFile=new File(picUrl);
                    File mGroupFile=mFile.getParentFile();
                    // Only the folder's own name is the key, so for example .../a/Screenshots and
                    // .../b/Screenshots end up in one group.
                    String mGroupMapKey=mGroupFile.getName();
                    if(!mGroupMap.containsKey(mGroupMapKey)){
                        List<String> mList=new ArrayList<String>();
                        mList.add(picUrl);
                        mGroupMap.put(mGroupMapKey,mList);
                    }
                    else {
                        mGroupMap.get(mGroupMapKey).add(picUrl);
                    }
                }
                // Sent after the loop, so the handler always sees the finished map.
                mHandler.sendEmptyMessage(DISTRIBUTE_DONE);
            }
        }).start();
    }

    // one entry per folder: folder name, picture count and first picture
    public List<Tag> DispatchFirstPic(HashMap<String,List<String>> mGroupMap){
        List<Tag> mList;
        // An empty map gives null instead of an empty list.
        if(mGroupMap.size()==0){
            mList=null;
        }else{
            mList=new ArrayList<Tag>();
            // Tag order follows HashMap iteration, which is not sorted by name or count; clicks
            // map positions back through this same list.
            Iterator iter=this.mGroupMap.entrySet().iterator();
            while (iter.hasNext()){
                Tag mTag=new Tag();
                Map.Entry entry=(Map.Entry)iter.next();
                String key=(String)entry.getKey();
                List<String> val=(List<String>)entry.getValue();
                mTag.setFolderName(key);
                mTag.setPictureCount(val.size());
                // Every list in the map is created holding one path, so element 0 always exists.
                mTag.setFirstPicturePath(val.get(0));
                mList.add(mTag);
            }
        }
        return mList;
    }

    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case DISTRIBUTE_DONE:
                    // dialog is created only on the non-empty path, which is also the only path
                    // that starts the thread posting this message.
                    dialog.cancelDialog();
                    mPicList=DispatchFirstPic(mGroupMap);
                    mGroupPicAdapter=new PublishPicFolderAdapter(PublishShowAllPicFolderActivity.this,mPicList,mGroupGridView);
                    mGroupGridView.setAdapter(mGroupPicAdapter);
                    break;
                default:
                    break;
            }
        }
    };

}
