/*
 * Pages a fixed array of ready-made container views; each page's key object is the view itself, so
 * isViewFromObject compares by identity.
 */
package com.evrovan.medicalrecord.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 本地音频-多个容器显示
 */
public class AudioLocalStoragePagerAdapter extends PagerAdapter {
	private View[] mContainers;
	
	public AudioLocalStoragePagerAdapter(View[] mContainers) {
		this.mContainers = mContainers;
	}

	@Override
	public int getCount() {
		return mContainers == null ? 0 : mContainers.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mContainers != null && position < mContainers.length) {
			// The same view object is added again each time its page returns, so it must not still
			// be attached to another parent.
			container.addView(mContainers[position], 0);
			return mContainers[position];
		} else {
			// Positions outside the array are handed to the base PagerAdapter.
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mContainers != null && position < mContainers.length) {
			container.removeView(mContainers[position]);
		} else {
			super.destroyItem(container, position, object);
		}
	}

}
