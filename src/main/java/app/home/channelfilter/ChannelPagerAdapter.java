package app.home.channelfilter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps fragments and channels as parallel lists; index i of one matches index i of the other.
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments;
    public final List<ChannelItem> channels;

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.channels = new ArrayList<>();
    }

    /**
     * Replaces both lists together and notifies the pager; the passed lists are copied into the
     * adapter's own. The old pages are taken down first and the base adapter's per-position
     * fragments and saved states dropped, so no page is shown with another page's place or state.
     */
    public void setPages(List<Fragment> pages, List<ChannelItem> channels) {
        this.fragments.clear();
        this.channels.clear();
        notifyDataSetChanged();
        restoreState(new Bundle(), null);
        this.fragments.addAll(pages);
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify after adding pages.
     */
    public void addPage(Fragment fragment, ChannelItem channel) {
        this.fragments.add(fragment);
        this.channels.add(channel);
    }

    public List<ChannelItem> getChannels() {
        return this.channels;
    }

    public ChannelItem getChannelAt(int i) {
        if (this.channels == null) {
            return null;
        }
        return this.channels.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        if (this.fragments.isEmpty()) {
            return null;
        }
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * Returns a fragment's current index by identity so pages added with addPage keep the ones
     * shown; fragments no longer listed get POSITION_NONE and are removed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        for (int i = 0; i < this.fragments.size(); i++) {
            if (this.fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when no channels are set; otherwise position must be within
        // channels.
        if (this.channels == null || this.channels.isEmpty()) {
            return "";
        }
        return this.channels.get(position).getChannel();
    }
}
