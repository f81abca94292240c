/*
 * Gives the home pager three pages, building a new fragment whenever the pager asks for one.
 */
package com.calroza.booksapp.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The home pager's pages: 0 Find, 1 My books, 2 Me.
 */
public class HomeAdapter extends FragmentPagerAdapter {

    public HomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FindFragment();
            case 1:
                return new StoreFragment();
            // Every position other than 0 and 1 gets UserFragment; getCount keeps the pager at
            // positions 0 to 2.
            default:
                return new UserFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
