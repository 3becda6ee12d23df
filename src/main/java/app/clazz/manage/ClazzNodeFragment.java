/*
 * Hosts a chapter list inside a hub screen: when its view is built it creates a fresh
 * CourseListFragment, hands it this fragment's own arguments and passes it to addFragment, then
 * forwards search keywords to it.
 */
package app.clazz.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.search.ui.HubFragment;

public class ClazzNodeFragment extends HubFragment {

    private CourseListFragment chapterFragment;

    public static ClazzNodeFragment createWithArgs(Bundle args) {
        ClazzNodeFragment fragment = new ClazzNodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CourseListFragment getChapterFragment() {
        return chapterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        chapterFragment = CourseListFragment.newInstance();
        chapterFragment.setArguments(getArguments());
        addFragment(chapterFragment, false);
        return view;
    }

    /**
     * Only usable after onCreateView has run, because chapterFragment is null until then.
     */
    public void searchChapters(String s) {
        chapterFragment.onSearchKeywordChanged(s);
    }
}
