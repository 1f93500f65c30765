/*
 * Shows a swipeable gallery of web images handed over by the launching intent, opened at a chosen
 * index, with the article title and back and download buttons. onCreate reads the image list,
 * descriptions, start position, article id and title from the intent, then calls initViews.
 * initViews builds the pager adapter over that image list and attaches the page-change and button
 * listeners, so the intent must be read first. The listeners and loadRunnable each get this
 * activity, so they share its fields (descriptions, imageUrls, position and the text views).
 */
package com.lanneria.athit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.lanneria.athit.R;
import com.lanneria.athit.ui.adapter.ImagePagerAdapter;
import com.lanneria.athit.ui.widget.GalleryViewPager;
import com.lanneria.athit.ui.widget.IconFontTextView;
import com.lanneria.athit.ui.widget.ToastHelper;

import java.util.ArrayList;

/**
 * Activity for showing web image
 */
public class ShowWebImageActivity extends BaseActivity {
    // Directory for images on external storage
    static final String imageDirectory = Environment.getExternalStorageDirectory() + "/athit/images/";

    String description;
    String imagePath;
    Drawable drawable;
    Bitmap bitmap;
    private String title;    // article caption

    private String articleId;
    /**
     * Raw list taken from the "imgUrlsList" extra; the pager adapter is built over this same list.
     */
    ArrayList imageUrls;
    ArrayList descriptions;

    /**
     * Start index read from the "position" extra, 0 when the extra is absent; initViews uses it
     * for the first page shown.
     */
    int position;    // image position

    TextView descriptionView = null;
    TextView numView = null;
    private TextView titleView;    // TextView for article title
    private IconFontTextView backButton;    // Icontext for back
    private IconFontTextView downloadButton;    // Icontext for download
    private GalleryViewPager viewPager;    // ViewPager for image show
    ToastHelper toast;

    /**
     * Built when the activity is created, so the task holds this activity from the start rather
     * than from onCreate.
     */
    final Runnable loadRunnable = new SaveImageTask(this);

    // Initialise views
    private void initViews() {
        backButton = (IconFontTextView) findViewById(R.id.webview_image_back);
        downloadButton = (IconFontTextView) findViewById(R.id.webview_image_download);
        descriptionView = (TextView) findViewById(R.id.webview_image_description);
        numView = (TextView) findViewById(R.id.webview_image_num);
        titleView = (TextView) findViewById(R.id.webview_image_title);

        // Built over imageUrls as read in onCreate, so this must run after the intent extras are
        // read.
        ImagePagerAdapter adapter = new ImagePagerAdapter(ShowWebImageActivity.this, imageUrls);
        ImagePageChangeListener pageChangeListener = new ImagePageChangeListener(this);
        adapter.setPageChangeListener(pageChangeListener);

        viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to select; for example position 2 opens
        // on the third image.
        viewPager.setCurrentItem(position);
        // Keeps up to three pages on each side of the current one alive, so a short swipe back
        // does not reload an image.
        viewPager.setOffscreenPageLimit(3);

        titleView.setText(title);

        backButton.setOnClickListener(new ShowImageBackClickListener(ShowWebImageActivity.this));
        downloadButton.setOnClickListener(new ShowImageDownloadClickListener(ShowWebImageActivity.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webimage);

        toast = new ToastHelper(this);

        Intent intent = getIntent();
        articleId = intent.getStringExtra("article_id");
        descriptions = intent.getStringArrayListExtra("descriptionList");
        imageUrls = intent.getStringArrayListExtra("imgUrlsList");
        // Falls back to 0, the first image, when the caller passes no index.
        position = intent.getIntExtra("position", 0);
        title = intent.getStringExtra("article_title");
        // Runs last because initViews reads imageUrls, position and title set just above.
        initViews();
    }
}
