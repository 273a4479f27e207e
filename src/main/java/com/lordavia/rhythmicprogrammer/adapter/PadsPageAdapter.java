/*
 * Pages a fixed list of prebuilt views inside a ViewPager. Each page's key object is the view
 * itself: it is added to the container on instantiate and removed on destroy, so isViewFromObject
 * is a plain identity check.
 */
package com.lordavia.rhythmicprogrammer.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PadsPageAdapter extends PagerAdapter {

    private List<View> views;

    public PadsPageAdapter(List<View> views) {
        this.views = views;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
