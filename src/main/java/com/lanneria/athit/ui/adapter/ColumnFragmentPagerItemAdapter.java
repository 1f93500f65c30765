/*
 * Serves ViewPager fragments from a FragmentPagerItems list, creating each page with instantiate
 * on the list's context and using each item's title as the tab title. saveState returns null, so
 * the base adapter keeps no fragment states across a state save.
 */
package com.lanneria.athit.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.lang.ref.WeakReference;

public class ColumnFragmentPagerItemAdapter extends FragmentStatePagerAdapter {

    private final FragmentPagerItems mPages;
    FragmentManager fragmentManager;
    private SparseArrayCompat<WeakReference<Fragment>> mHolder;

    ViewGroup viewGroup;
    boolean mSwitch = true;

    public void setmSwitchOn() {
        mSwitch = true;
    }

    public void setmSwitchOff() {
        mSwitch = false;
    }

    public ColumnFragmentPagerItemAdapter(FragmentManager supportFm,
                                          FragmentPagerItems pages) {
        super(supportFm);
        this.mPages = pages;

    }

    public void removeFragment(int position) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is written to the pager's saved state, so no fragment states are restored from
        // it later.
        return null;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Defers to the base adapter, which gives each page the full width of 1.0.
        return (super.getPageWidth(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds the fragment for this position whenever the base adapter needs one, passing the
        // position to instantiate.
        return getPagerItem(position).instantiate(mPages.getContext(), position);
    }

    /**
     * Calls the base destroyItem directly under another name.
     */
    public void destroyItem1(ViewGroup arg0, int arg1, Object arg2) {
        super.destroyItem(arg0, arg1, arg2);
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return mPages.get(position);
    }

    //Match all fragments serial number
    public void sortAll() {
        for (int i = 0; i < mPages.size(); i++) {
            // instantiate is called for each index in order; the fragments it returns are not kept
            // here.
            mPages.get(i).instantiate(mPages.getContext(), i);
        }
    }
}
