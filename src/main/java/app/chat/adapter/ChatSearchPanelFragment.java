/*
 * Offers four ways to search a chat's history, by date, picture, video or file, and each one opens
 * its search screen through FragmentLauncher. onCreateView inflates the panel and binds the four
 * tabs. onActivityCreated, which runs after it, makes this fragment their click listener, and
 * onClick compares the clicked view by identity to pick the screen. Every screen receives the host
 * activity's intent extras, so whatever the host was opened with reaches each search.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.FragmentLauncher;
import app.base.BaseFragment;

public class ChatSearchPanelFragment extends BaseFragment implements View.OnClickListener{

    public TextView dateTab;
    public TextView videoTab;
    public TextView picTab;
    public TextView fileTab;

    private void openFileSearch() {
        // The file search gets the same extras, with the conversationId value also stored under
        // the chatId key.
        Bundle args = getActivity().getIntent().getExtras();
        args.putString("chatId", args.getString("conversationId"));
        FragmentLauncher.startFragment(getContext(),
                ChatHistoryFileFragment.class, args);
    }

    private void openDateSearch() {
        FragmentLauncher.startFragment(getContext(),
                ChatDateSearchFragment.class, getActivity().getIntent().getExtras());
    }

    private void openPicSearch() {
        FragmentLauncher.startFragment(getContext(),
                ChatPicSearchFragment.class, getActivity().getIntent().getExtras());
    }

    private void openVideoSearch() {
        FragmentLauncher.startFragment(getContext(),
                ChatVideoSearchFragment.class, getActivity().getIntent().getExtras());
    }

    private void bindViews(View hostView) {
        dateTab = hostView.findViewById(R.id.tvDate);
        picTab = hostView.findViewById(R.id.tvPic);
        videoTab = hostView.findViewById(com.fanzhou.R.id.tvVideo);
        fileTab = hostView.findViewById(R.id.tvFile);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fields are already bound here, because onCreateView runs before this method.
        dateTab.setOnClickListener(this);
        picTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters declared on the root in XML are not
        // resolved against a container.
        View rootView = inflater.inflate(R.layout.fragment_chat_record_search_panel, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == dateTab) {
            openDateSearch();
        } else if (v == picTab) {
            openPicSearch();
        } else if (v == videoTab) {
            openVideoSearch();
        } else if (v == fileTab) {
            openFileSearch();
        }
    }
}
