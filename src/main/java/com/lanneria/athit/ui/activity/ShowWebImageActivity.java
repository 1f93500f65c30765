/*
 * Shows an article's images full screen in a swipeable GalleryViewPager and saves the current one
 * to external storage. Image urls, descriptions, start position and title come from the launching
 * intent. The pager adapter's item-change callback keeps position, the counter text and
 * currentImageUrl in step with the page shown. The download button runs saveImage on a new thread,
 * which downloads the image at position again, decodes it and writes it as a PNG under IMAGE_PATH.
 */
package com.lanneria.athit.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.BasePagerAdapter;
import com.lanneria.athit.ui.adapter.WebviewImageAdapter;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.ui.widget.GalleryViewPager;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.util.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ShowWebImageActivity extends SwipeBackActionbarActivity { 
	private String article_id;
    private ArrayList<String> imgUrls;
	private ArrayList<String> descriptions;
	private IconFontTextView webview_image_back;
	private IconFontTextView webview_image_download;
	private TextView imageDescription = null;
	private TextView imageNum = null;
	private GalleryViewPager mViewPager;
	/**
	 * Index into imgUrls of the page shown; it starts from the intent (default 0), is updated by
	 * the item-change listener and is read by saveImage.
	 */
	private int position;
	private String currentImageUrl;
	private Drawable drawable;
	private Bitmap bitmap;
	private String fileName;
	private ColorToast toast;
	private String article_title;
	/**
	 * Folder for saved images on external storage, computed once when the class loads.
	 */
	private static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()+"/athit/"+"images";
	private TextView image_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.show_webimage);
		toast = new ColorToast(ShowWebImageActivity.this);
	    article_id = getIntent().getStringExtra("article_id");
	    descriptions = getIntent().getStringArrayListExtra("descriptionList");
	    imgUrls = getIntent().getStringArrayListExtra("imgUrlsList");
	    position = getIntent().getIntExtra("position",0);
	    article_title = getIntent().getStringExtra("article_title");
	    initView();
	}
	
	private void initView(){
		webview_image_back = (IconFontTextView) findViewById(R.id.webview_image_back);
		webview_image_download = (IconFontTextView) findViewById(R.id.webview_image_download);
		imageDescription = (TextView)findViewById(R.id.webview_image_description);
		imageNum = (TextView)findViewById(R.id.webview_image_num);
		image_title = (TextView)findViewById(R.id.webview_image_title);

	    // Set up the ViewPager with the sections adapter.
		WebviewImageAdapter adapter = new WebviewImageAdapter(this, imgUrls);
		adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
            	// Example: on the third of seven images currentPosition is 2 and the counter reads
            	// 3/7.
            	imageNum.setText(currentPosition+1 + "/" + imgUrls.size());
            	
            	currentImageUrl = imgUrls.get(currentPosition);
            	
            	position = currentPosition;
            }
        });
	    mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
	    mViewPager.setAdapter(adapter);
	    //设置当前显示第n页
	    mViewPager.setCurrentItem(position);
	    // Keeps three pages on each side of the current one alive, so nearby swipes do not rebuild
	    // them.
	    mViewPager.setOffscreenPageLimit(3);
	    image_title.setText(article_title);
		
		webview_image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		webview_image_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				new Thread(saveImage).start();
			}
		});
	}
	
	private final Runnable saveImage = new Runnable() {
        @Override
        public void run() {
            boolean error = false;
            try {
            	
                // The image is downloaded again instead of taken from the pager; the stream is
                // closed in finally even if decoding fails.
                InputStream is = (InputStream) new URL(imgUrls.get(position)).getContent();
                try {
                    drawable =Drawable.createFromStream(is,"src") ;
                } finally {
                    is.close();
                }
                bitmap = ((BitmapDrawable) drawable).getBitmap();

                // The name is the md5 of the current time in milliseconds, so each save makes a
                // new file; CommonUtils.md5 declares NoSuchAlgorithmException, which is caught
                // below.
                fileName = CommonUtils.md5(System.currentTimeMillis()+"")+".png";

                File path = new File(IMAGE_PATH);
                // Creates the folder chain when it is absent; if that fails, opening the file
                // below throws FileNotFoundException, an IOException, and the save is reported as
                // failed.
                if (!path.isDirectory()){
					path.mkdirs();
				}
				File pathWithFilename = new File(IMAGE_PATH+"/"+fileName);
					//bos对象 用来进行压缩
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pathWithFilename));
				try {
					// PNG is lossless, so compress ignores the quality value; flush before close
					// pushes the buffered bytes to the file.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				
            } catch (IOException e) {
                e.printStackTrace();
            	toast.showDangerToast(ShowWebImageActivity.this, toast, "图片保存失败(文件写入失败)", Toast.LENGTH_SHORT);
                error = true;
            } catch (NoSuchAlgorithmException e) {
            	e.printStackTrace();
            	toast.showDangerToast(ShowWebImageActivity.this, toast, "图片保存失败", Toast.LENGTH_SHORT);
                error = true;
			}
            // error is set by each catch, so the success toast shows only when no exception was
            // caught.
            if (!error)
            	toast.showSuccessToast(ShowWebImageActivity.this, toast, "图片已保存在/athit/images目录下", Toast.LENGTH_SHORT);
           
        }
    };

}
