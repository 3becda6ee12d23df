package app.core.main.content.newspaper.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The newspaper tabs (all, by region, hot) in an endless pager: PAGE_COUNT pages go round the tabs,
 * so the pager starts in the middle and can be swiped either way.
 */
public class NPTabAdapter extends FragmentStatePagerAdapter {
    public static final int PAGE_COUNT = 300;

    private final FragmentActivity activity;
    private final List<Class<? extends Fragment>> classes = new ArrayList<>();
    private final List<Bundle> args = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public NPTabAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    public void addTab(Class<? extends Fragment> fragmentClass, Bundle bundle, String title) {
        classes.add(fragmentClass);
        args.add(bundle);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        int tab = position % classes.size();
        return Fragment.instantiate(activity, classes.get(tab).getName(), new Bundle(args.get(tab)));
    }

    @Override
    public int getCount() {
        return classes.isEmpty() ? 0 : PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position % titles.size());
    }
}
