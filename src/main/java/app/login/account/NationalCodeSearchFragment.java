/*
 * Filters a list of calling codes passed in as the "nationalCodes" argument by a keyword and shows
 * the matches through NationalCodeAdapter. search() refills the results list that the adapter
 * holds and tells the adapter to refresh. Picking a row sets it as the activity's result and
 * finishes the activity.
 */
package app.login.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.study.account.NationalCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.main.login.account.LocaleUtils;

/**
 * The results of the calling-code search: the codes (argument "nationalCodes") whose number,
 * names or pinyin contain the keyword. Picking one ends the search screen with it as
 * "nationalCode".
 */
public class NationalCodeSearchFragment extends Fragment {

    /**
     * The adapter is built on this same list, so search() only has to refill it and notify.
     */
    private final List<NationalCode> results = new ArrayList<>();
    private NationalCodeAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Whether names show in Chinese is decided once, when the view is created.
        adapter = new NationalCodeAdapter(results, LocaleUtils.isChinese(inflater.getContext()));
        adapter.setListener(new NationalCodeAdapter.NationalCodeSelectListener() {
            @Override
            public void onSelected(NationalCode nationalCode) {
                Activity activity = getActivity();
                // Once the fragment is detached there is no activity to return a result to, so the
                // pick is dropped.
                if (activity == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("nationalCode", nationalCode);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    /**
     * search() may run before onCreateView, in which case the results are stored and appear when
     * the list is built.
     */
    public void search(String keyword) {
        results.clear();
        List<NationalCode> codes = getArguments() == null ? null
                : getArguments().<NationalCode>getParcelableArrayList("nationalCodes");
        // For example, " CH " becomes "ch"; a null or all-blank keyword clears the results and
        // matches nothing.
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (codes != null && !key.isEmpty()) {
            for (NationalCode code : codes) {
                // A code matches when any of its number, English name, Chinese name, pinyin or
                // initials contains the key, so "86" also matches "886".
                if (contains(code.getCode(), key) || contains(code.getEn(), key) || contains(code.getZh(), key)
                        || contains(code.getPinyin(), key) || contains(code.getInitials(), key)) {
                    results.add(code);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static boolean contains(String value, String key) {
        // Null fields never match, and Locale.ROOT keeps lower-casing the same whatever the
        // device's locale.
        return value != null && value.toLowerCase(Locale.ROOT).contains(key);
    }
}
