/*
 * Feeds a ViewPager from a fixed list of ImageViews. Each page object is the list's view itself,
 * added to the container when the page is created and removed when it is destroyed, so
 * isViewFromObject compares by identity.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片轮播适配器：每页是一个已加载图片的 ImageView
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    private List<ImageView> mImageViews;

    public ImageViewPagerAdapter(Context context, List<ImageView> imageViews) {
        this.mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mImageViews.get(position);
        // A view can have only one parent, so a position must be destroyed before its view is
        // added again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
