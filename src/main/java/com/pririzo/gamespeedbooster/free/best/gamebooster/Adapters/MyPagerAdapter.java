/*
 * Supplies the two tabs of a fragment pager: page 0 is a FirstFragment built with the
 * PackageManager, page 1 a SecondFragment. getItem keeps each fragment it creates in a public
 * field for outside access.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.SecondFragment;

public class MyPagerAdapter extends FragmentPagerAdapter {
    // Last fragments created for each page
    public FirstFragment firstFragment;
    public SecondFragment secondFragment;
    PackageManager packageManager;

    public MyPagerAdapter(FragmentManager fm, PackageManager packageManager) {
        super(fm);
        this.packageManager = packageManager;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position. The
        // public fields therefore hold only fragments made here, not ones the FragmentManager
        // restored.
        switch (position) {
            case 0: {
                this.firstFragment = FirstFragment.newInstance(packageManager);
                return this.firstFragment;


            }
            case 1: {
                this.secondFragment = SecondFragment.newInstance();
                return this.secondFragment;
            }
            // Any position other than 1 gets a FirstFragment; with a count of 2 this is reached
            // only for out-of-range positions.
            default: {
                this.firstFragment = FirstFragment.newInstance(packageManager);
                return this.firstFragment;
            }


        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
