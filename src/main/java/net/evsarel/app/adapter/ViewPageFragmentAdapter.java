/*
 * Keeps three parallel lists, titles, fragment classes and argument bundles, filled in the same
 * order by addTab, so one index describes one tab. getItem creates a fresh fragment by reflection
 * when the pager asks for that position, and getPageTitle reads the title list.
 */
package net.evsarel.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a BaseViewPagerFragment: a title, a fragment class and its arguments each.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

    /**
     * addTab is the only writer of the three private lists, so their sizes always match.
     */
    private final List<String> mTitles = new ArrayList<String>();
    private final List<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final List<Bundle> mArgs = new ArrayList<Bundle>();

    public ViewPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The tag only names the tab; the pager tags its fragments itself.
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mTitles.add(title);
        mClasses.add(clss);
        mArgs.add(args);
        // Tells the pager that the number of tabs grew.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Needs a public no-argument constructor; any reflection failure, or a class that is
            // not a Fragment, surfaces as IllegalStateException.
            Fragment fragment = (Fragment) mClasses.get(position).newInstance();
            // The bundle is passed as given; null args leaves the fragment without arguments.
            fragment.setArguments(mArgs.get(position));
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
