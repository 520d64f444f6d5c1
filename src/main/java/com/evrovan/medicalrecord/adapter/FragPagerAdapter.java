/*
 * Adapts a caller-owned list of fragments to a support ViewPager; the list is kept by reference,
 * so changing it after construction changes what getItem and getCount return.
 */
package com.evrovan.medicalrecord.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the fragments of the list, in list order.
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public FragPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
