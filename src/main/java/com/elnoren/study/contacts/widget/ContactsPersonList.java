/*
 * Shows contacts as a grouped expandable list, optionally indexed by a side LetterBar. Callers
 * attach a BasePersonAdapter with setAdapter and a LetterBar with setLetterBar, then pass people
 * to setListPerson. That method groups them with ContactGrouper2, refills the groups list handed
 * to the adapter, refreshes and expands the view, and feeds the group heads to the letter bar.
 * Tapping a letter scrolls to the first matching or later group, and adapter data changes are
 * forwarded to a SelectedItemUpdateListener.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.widget.SwipeExpandableListView;

import app.contacts.ContactGrouper2;
import app.contacts.select.BasePersonAdapter;
import app.util2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ContactsPersonList extends SwipeExpandableListView {

    public Handler handler = new Handler();

    /**
     * Cleared and refilled in place, never reassigned; this instance is the one handed to the
     * adapter in setAdapter.
     */
    public ArrayList<ContactPersonGroup> groups = new ArrayList<>();

    public BasePersonAdapter adapter;

    public LetterBar letterBar;

    /**
     * Passed to ContactGrouper2 on the next setListPerson call; it also decides whether the letter
     * bar is shown.
     */
    public boolean groupByLetter = true;

    public SelectedItemUpdateListener selectedItemUpdateListener;

    public ContactsPersonList(Context context) {
        super(context);
        init();
    }

    public ArrayList<ContactPersonGroup> getListGroup() {
        return groups;
    }

    /**
     * Flattens all groups into a new list on each call, keeping group order.
     */
    public List<ContactPersonInfo> getList_person() {
        List<ContactPersonInfo> personInfos = new ArrayList<>();
        for (ContactPersonGroup contactPersonGroup : groups) {
            personInfos.addAll(contactPersonGroup.getPersonList());
        }
        return personInfos;
    }

    @Override
    public BasePersonAdapter getExpandableListAdapter() {
        return adapter;
    }

    /**
     * Shared by both constructors. Setting PersonItemView.inPersonList through the class affects
     * every PersonItemView, not only those in this list.
     */
    public void init() {
        PersonItemView.inPersonList = true;

        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the tap, so tapping a group header never collapses or
                // expands it.
                return true;
            }
        });

        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        hideFooter();
    }

    /**
     * Replaces the groups and updates the letter bar, but does not notify the adapter or expand
     * groups, so refreshGroups must be called afterwards to show the change. A null list is
     * ignored.
     */
    public void setList_group(List<ContactPersonGroup> list) {
        if (list != null) {
            groups.clear();
            groups.addAll(list);
            ArrayList<String> strings = new ArrayList<>();
            for (ContactPersonGroup contactPersonGroup : list)
                strings.add(contactPersonGroup.getHeadPinyin());
            if (letterBar != null){
                letterBar.setListLetter(strings);
            }
        }
    }

    private void updateLetterBarVisibility() {
        if (letterBar != null) {
            if (!groupByLetter) {
                letterBar.setVisibility(GONE);
            } else {
                letterBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Needs the adapter to be set. Compares first-character codes, lifting codes below 'A' (65) by
     * 100 so that symbols sort after letters: '#' (35) becomes 135, past 'Z' (90). With groups A,
     * B, D and the letter "C" there is no exact match, and D (68 ≥ 67) gives index 2. Groups with
     * an empty head are skipped, and -1 means nothing matched.
     */
    private int findLetterPosition(String letter) {
        if (adapter.isEmpty() || TextUtils.isEmpty(letter)) {
            return -1;
        }
        int target = letter.charAt(0);
        target = target < 65 ? target + 100 : target;
        for (int i = 0; i < groups.size(); i++) {
            ContactPersonGroup group = groups.get(i);
            String headPinyin = group.getHeadPinyin();
            if (letter.equals(headPinyin)) {
                return i;
            }
            if (!TextUtils.isEmpty(headPinyin)) {
                int head = headPinyin.charAt(0);
                head = (head < 65 ? head + 100 : head);
                if (head >= target) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void scrollToLetter(String letter) {
        int groupIndex = findLetterPosition(letter);
        if (groupIndex < 0) {
            groupIndex = 0;
        }
        // With no match the list jumps to the first group. The adapter's header count is added to
        // turn a group index into the position passed to setSelectedGroup.
        setSelectedGroup(groupIndex + adapter.getHeaderCount());
    }


    /**
     * Expands every group after notifying the adapter. The footer is shown 50 ms later through the
     * handler, and the posted task skips it if the activity is already finishing.
     */
    public void refreshGroups() {
        completeLoading();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandGroup(i);
            }
            if (adapter.getGroupCount() == 0) {
                hideFooter();
            } else {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityFinishing(getContext())) {
                            return;
                        }
                        showFooter(true, null);
                    }
                }, 50);

            }
        }
    }

    /** Expands (or collapses) the given groups, all groups when groupPositions is null. */
    public void setGroupExpanded(boolean expanded, List<Integer> groupPositions) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPositions == null || groupPositions.contains(i)) {
                if (expanded) {
                    expandGroup(i);
                } else {
                    collapseGroup(i);
                }
            }
        }
    }

    /**
     * A null list only re-notifies the adapter and keeps the current groups. Otherwise the groups
     * are rebuilt before refreshGroups so the adapter sees the new data, and the letter bar gets
     * one head per group, in group order.
     */
    public void setListPerson(List<ContactPersonInfo> list) {
        if (list == null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        ArrayList<ContactPersonGroup> data = ContactGrouper2.getInstance().groupPersons(list, groupByLetter);
        groups.clear();
        groups.addAll(data);
        refreshGroups();
        ArrayList<String> strings = new ArrayList<>();
        for (ContactPersonGroup group : groups) {
            strings.add(group.getHeadPinyin());
        }
        if (letterBar != null) {
            letterBar.setListLetter(strings);
        }
    }


    public void setAdapter(BasePersonAdapter adapter) {
        this.adapter = adapter;
        // The groups are handed over before super.setAdapter, so the adapter already has them when
        // the list first queries it.
        this.adapter.setGroups(groups);
        super.setAdapter(adapter);
        this.adapter.setDataChangeListener(new BasePersonAdapter.DataChangeListener() {

            @Override
            public void onDataChanged(List<ContactPersonInfo> pList) {
                // The listener is checked on every callback, so it may be set before or after the
                // adapter.
                if (selectedItemUpdateListener != null) {
                    selectedItemUpdateListener.onUpdate(pList);
                }
            }
        });
    }


    /**
     * 设置是否需要按照拼音的首字母进行分组
     *
     * @param groupByLetter 是否进行拼音分组
     */
    public void setGroupByLetter(boolean groupByLetter) {
        this.groupByLetter = groupByLetter;
        updateLetterBarVisibility();
    }

    public void setLetterBar(LetterBar letterBar) {
        this.letterBar = letterBar;
        // letterBar must be non-null, and each clicked letter view is cast to LetterRadio.
        this.letterBar.setClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String letter = ((LetterRadio) v).getLetter();
                scrollToLetter(letter);
            }
        });
        updateLetterBarVisibility();
    }

    public void setOnSelectedItemUpdateListener(
            SelectedItemUpdateListener selectedItemUpdateListener) {
        this.selectedItemUpdateListener = selectedItemUpdateListener;
    }

    public ContactsPersonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public interface SelectedItemUpdateListener {
        void onUpdate(List<ContactPersonInfo> personInfos);
    }

}
