/*
 * Pages through a list of image URLs, building one UrlTouchImageView per page and telling the
 * GalleryViewPager which page's image view is current.
 */
package com.lanneria.athit.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.lanneria.athit.ui.widget.GalleryViewPager;
import com.lanneria.athit.ui.widget.UrlTouchImageView;

import java.util.List;

public class WebviewImageAdapter extends BasePagerAdapter {
	
	public WebviewImageAdapter(Context context,List<String> resource) {
		super(context, resource);
	}
	
	@Override  
    public void setPrimaryItem(ViewGroup container,int position,Object object) {
		super.setPrimaryItem(container, position, object);
		GalleryViewPager pager = (GalleryViewPager) container;
		UrlTouchImageView val = (UrlTouchImageView) object;
		pager.mCurrentView = val.getImageView();
	}
	
	@Override  
    public Object instantiateItem(ViewGroup container, int position) {  
		// The returned view also serves as the page's key object, which setPrimaryItem casts back;
		// it is inserted at index 0 and fills the pager.
		UrlTouchImageView resultView = new UrlTouchImageView(mContext);
		resultView.setUrl(mResources.get(position));
		resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(resultView, 0);
        return resultView;
    }

}
