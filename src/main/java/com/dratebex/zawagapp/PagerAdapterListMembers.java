/*
 * Supplies the ListMembers view pager with a new fragment for each page index. The pager reads
 * getItemCount for the number of pages and calls createFragment for each index it shows, so the
 * switch and the count must agree.
 */
package com.dratebex.zawagapp;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The five pages of ListMembers, in the order of its tab titles. The FavList job picks the list
 * (see MyMenuModel.GetList): "3" passed by, "1" my favourites, "2" who favourited me.
 */
public class PagerAdapterListMembers extends FragmentStateAdapter {

    public PagerAdapterListMembers(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return FavList.newInstance("3"); // passed by
            case 1:
                return FavList.newInstance("1"); // my favourites
            case 2:
                return FavList.newInstance("2"); // who favourited me
            case 3:
                return ViewMyPage.newInstance(""); // who visited my page
            // Every position from 4 upward lands here, so a count above five would repeat the
            // blocked list instead of failing.
            default:
                return BannedUsers.newInstance(""); // whom I blocked
        }
    }

    @Override
    public int getItemCount() {
        // Must match the five titles of ListMembers.Titles
        return 5;
    }
}
