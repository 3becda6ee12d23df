/*
 * Feeds a pager from fragment and title lists that callers supply. The lists are kept by
 * reference, so clearAll also empties the caller's own lists. Because getItemPosition always
 * reports POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild every page
 * instead of reusing existing ones.
 */
package app.chapter.card;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class CardPagerAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public CardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void clearAll() {
        if (null != fragments) {
            fragments.clear();
        }
        // Title lookup is by the same index as the fragments list, so a non-empty titles list must
        // be at least as long as fragments.
        if (null != titles) {
            titles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        // The wrapper's child card is removed first, so the inner card fragment is torn down
        // before the state adapter destroys the wrapper.
        if (f instanceof CardWrapperFragment) {
            ((CardWrapperFragment) f).removeCardFragment();
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is never asked for a position before
        // setFragments.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && !titles.isEmpty() ? titles.get(position) : "";
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
