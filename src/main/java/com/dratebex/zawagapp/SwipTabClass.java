/*
 * Pager adapter for five tabs that returns a newly created fragment each time getItem is called.
 * Positions 0 to 3 give MyMenu, ListMembers, MessagesAll and OnlineUsers, and any other position
 * gives MainPage.
 */
package com.dratebex.zawagapp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SwipTabClass extends FragmentPagerAdapter {
    private Context mContext;

    public SwipTabClass(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    // This determines the fragment for each tab
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MyMenu();
        } else if (position == 1) {
            return new ListMembers();
        } else if (position == 2) {
            return new MessagesAll();
        } else if (position == 3) {
            return new OnlineUsers();
        } else {
            return new MainPage();
        }
    }

    // This determines the number of tabs
    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Returning null gives no tab a title.
        return null;
    }

}
