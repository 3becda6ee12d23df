package app.chat.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import app.base.BaseFragment;
import app.study.mobile.chat.event.ConversationUpdateEvent;
import app.video.upload.ConversationTopManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Orders the pinned conversations (argument "listSortConversation"): rows are dragged into
 * place, and Done keeps the new order, the first one on top.
 */
public class SortFragmentHolder extends BaseFragment implements DragSortListView.DropListener {
    private ArrayList<ConversationInfo> tops;
    private BaseAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_conversation_top_sort, container, false);
        tops = getArguments() != null ? getArguments().<ConversationInfo>getParcelableArrayList("listSortConversation") : null;
        if (tops == null) {
            tops = new ArrayList<>();
        }
        DragSortListView listView = root.findViewById(R.id.listView);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.tvName);
        controller.setDragInitMode(DragSortController.ON_DOWN);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tops.size();
            }

            @Override
            public ConversationInfo getItem(int position) {
                return tops.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_top_sort, parent, false);
                }
                ((TextView) convertView).setText(getItem(position).getTitle());
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setDropListener(this);
        root.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        root.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationTopManager.getInstance(getContext()).saveTopConversations(tops);
                EventBus.getDefault().post(new ConversationUpdateEvent());
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        ConversationInfo moved = tops.remove(from);
        tops.add(to, moved);
        adapter.notifyDataSetChanged();
    }
}
