/*
 * Builds a ListView in code and reloads it from MessageDao on every onResume, using the category's
 * id and the current account's uid, so returning to the page shows rows stored meanwhile. messages
 * is the single list that both the adapter and the click handler read.
 */
package app.core.mobile.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import message.push.PushMessageHandler;
import message.store.MessageDao;

/**
 * One page of the message center: the messages of a category (argument "category") that the user
 * received, newest first, as kept on this device; tapping one opens it as its notification would.
 */
public class MessageCategoryFragment extends Fragment {
    private final List<MessageProfile> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages directly. This holds because the list view gets no
                // header rows and the adapter's items are exactly that list.
                Intent intent = PushMessageHandler.buildMessageIntent(getActivity(), messages.get(position));
                // When buildMessageIntent returns null, the tap does nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without arguments, or without a category under that key, the list is cleared and stays
        // empty.
        MessageCategory category = getArguments() != null ? (MessageCategory) getArguments().getSerializable("category") : null;
        messages.clear();
        if (category != null) {
            // The uid limits the loaded rows to messages stored for the current account.
            String uid = AccountManager.getInstance().getAccount().getUid();
            messages.addAll(new MessageDao(getActivity()).listProfiles(category.getId(), uid));
        }
        // Runs even when nothing was loaded, so that a cleared list is redrawn empty.
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public MessageProfile getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they do not stay with a message across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a two-line platform row is inflated only when no old view is
            // passed in. Both texts are overwritten on every call, so no stale text remains.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            MessageProfile profile = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(profile.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(profile.getDescription());
            return view;
        }
    }
}
