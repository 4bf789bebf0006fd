/*
 * Pager adapter for the login tour that shows one TourFragment per layout id and appends a license
 * page as the final page. With three layouts getCount returns 4: positions 0 to 2 build tour
 * fragments carrying their layout under argument_tour_layout, and position 3 asks LoginActivity
 * for the license fragment.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.evvotec.sync.ui.fragments.TourFragment;

class TourPagerAdapter extends FragmentStatePagerAdapter {
    final LoginActivity activity;
    private final int[] tourLayouts;

    TourPagerAdapter(LoginActivity loginActivity, FragmentManager fm, int[] layouts) {
        super(fm);
        this.activity = loginActivity;
        this.tourLayouts = layouts;
    }

    @Override
    public int getCount() {
        return this.tourLayouts.length + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == getCount() - 1) {
            return this.activity.createLicenseFragment();
        }
        int layout = this.tourLayouts[position];
        Bundle bundle = new Bundle();
        bundle.putInt("argument_tour_layout", layout);
        Fragment fragment = new TourFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
