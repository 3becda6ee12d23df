/*
 * Pages a fragment list held by reference, so adding to or clearing the caller's list changes what
 * getCount and getItem return once the caller notifies.
 */
package app.punch.daily;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.media.ListUtils;

import java.util.List;

public class DailyStatisticsPagerAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments;

    public DailyStatisticsPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(fragments) ? 0 : this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for an empty list; refreshFragments null-checks the result.
        if (ListUtils.isEmpty(fragments))
            return null;
        return this.fragments.get(position);
    }
}
