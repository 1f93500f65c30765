/*
 * Groups picture paths, received as all_pic_list, into folders and shows one entry per folder in a
 * staggered grid. loadFolderImages shows a toast when the list is missing or empty. Otherwise it
 * starts FolderBuildTask on a background thread behind a loading indicator, and FolderHandler and
 * FolderItemClickListener also receive this activity. buildFolderList turns folderMap into
 * FolderInfo records.
 */
package com.lanneria.athit.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.lanneria.athit.R;
import com.lanneria.athit.data.model.FolderInfo;
import com.lanneria.athit.ui.adapter.FolderListAdapter;
import com.lanneria.athit.ui.widget.LoadingHelper;
import com.lanneria.athit.ui.widget.ToastHelper;
import com.lanneria.athit.util.StatusBarHelper;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishShowAllPicFolderActivity extends BaseActivity {
    StaggeredGridView gridView;
    List paths = new ArrayList();
    /**
     * Maps a folder name to its list of picture paths. Every list needs at least one path, because
     * the first path becomes the folder's cover.
     */
    HashMap folderMap = new HashMap();
    FolderListAdapter folderAdapter;
    private ToastHelper messageHelper;
    LoadingHelper loadingHelper;
    Handler handler = new FolderHandler(this);


    private void loadFolderImages(List paths) {
        if (paths == null || paths.size() == 0) {
            messageHelper.showToast(this, messageHelper, "暂无图片", 0);
        } else {
            loadingHelper = new LoadingHelper(this);
            loadingHelper.show();
            Thread thread = new Thread(new FolderBuildTask(this, paths));
            thread.start();
        }
    }

    // Checks the given map for emptiness but always reads the entries of the activity's folder map
    public List buildFolderList(HashMap folderMap) {
        List folderList = null;
        // An empty argument map yields null, not an empty list. Each entry gives its name, its
        // path count and its first path as the cover, e.g. "Camera" with [a.jpg, b.jpg] gives
        // count 2 and cover a.jpg. HashMap iteration leaves the folder order unspecified.
        if (folderMap.size() == 0) {
            folderList = null;
        } else {
            folderList = new ArrayList();
            Iterator it = this.folderMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                FolderInfo folderInfo = new FolderInfo();
                String key = (String) entry.getKey();
                List value = (List) entry.getValue();
                folderInfo.setFolderName(key);
                folderInfo.setCount(value.size());
                folderInfo.setCoverPath((String) value.get(0));
                folderList.add(folderInfo);
            }
        }
        return folderList;
    }

    /**
     * Sets or clears the translucent status bar flag. onCreate calls this only on KitKat and
     * later, and any exception is printed and ignored.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_picfolderlist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.status_background));
        messageHelper = new ToastHelper(this);
        gridView = (StaggeredGridView) findViewById(R.id.publish_folder_gridview);
        // getStringArrayListExtra returns null when the extra is absent, and loadFolderImages
        // treats null the same as an empty list.
        loadFolderImages(getIntent().getStringArrayListExtra("all_pic_list"));
        gridView.setOnItemClickListener(new FolderItemClickListener(this));
    }
}
