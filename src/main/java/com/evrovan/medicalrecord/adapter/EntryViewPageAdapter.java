/*
 * Pages through a fixed list of prebuilt ViewGroups in a ViewPager. Each page's key object is the
 * view itself, so isViewFromObject is an identity check, and instantiateItem and destroyItem just
 * add and remove those views.
 */
package com.evrovan.medicalrecord.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EntryViewPageAdapter extends PagerAdapter {

    private ArrayList<? extends ViewGroup> entryViews;

    public EntryViewPageAdapter(ArrayList<? extends ViewGroup> entryViews) {
        this.entryViews = entryViews;
    }

    @Override
    public int getCount() {
        return entryViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions inside the list remove that page's own view; any other position falls back to
        // the PagerAdapter default.
        if (position < entryViews.size()) {
            container.removeView(entryViews.get(position));
            return;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < entryViews.size()) {
            View view = entryViews.get(position);
            // The page is inserted at child index 0 and returned as its own key, matching the
            // identity test in isViewFromObject.
            container.addView(view, 0);
            return view;
        }

        return super.instantiateItem(container, position);
    }
}
