/*
 * Shows the chat room's danmaku sorted by time and sends new danmaku. ChatRoomManager's LiveData
 * feeds refreshMessages, which sorts each incoming list and copies it into messages, the same list
 * the adapter holds. Tapping an already selected row passes that danmaku to the PlayerControl's
 * addDanmaku. The send bar stamps each outgoing message with the player position. setRepository
 * may be called at any time. While the repository is null, taps do nothing and messages are sent
 * at time 0.
 */
package live.danmaku.chat;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.DanmakuModel;
import com.elnoren.mobile.player.danmu.view.SendDanmuView;

import app.lifecycle.WeakHandlerFragment;
import app.player.media.PlayerControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DanmakuChatFragment extends WeakHandlerFragment {
    public List<DanmakuModel> messages = new ArrayList<>();
    public RecyclerView recyclerView;
    public DanmakuAdapter adapter;
    public SendDanmuView sendBar;
    public PlayerControl repository;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_video_chat, null);
        initView(root);
        return root;
    }

    /**
     * Sorts the given list in place, so the LiveData's own list is reordered too. Order is
     * ascending by getTime. Equal times compare as 0, and since Collections.sort is stable, such
     * messages keep their arrival order.
     */
    private void sortByTime(List<DanmakuModel> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        Collections.sort(dataList, new Comparator<DanmakuModel>() {
            @Override
            public int compare(DanmakuModel o1, DanmakuModel o2) {
                if (o1.getTime() == o2.getTime()) {
                    return 0;
                } else {
                    return o1.getTime() > o2.getTime() ? 1 : -1;
                }
            }
        });
    }

    private void initView(View root) {
        recyclerView = root.findViewById(R.id.rvChat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the messages list itself, so refreshMessages only has to mutate that
        // list and notify.
        adapter = new DanmakuAdapter(getContext(), messages);
        adapter.setListener(new DanmakuAdapter.OnDanmakuClickListener() {
            @Override
            public void onItemClick(DanmakuModel danmaku) {
                if (repository != null) {
                    repository.addDanmaku(danmaku);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        sendBar = root.findViewById(R.id.sendBar);
        sendBar.setSendDanmuBarListener(new SendDanmuView.SendDanmuListener() {
            @Override
            public void onSend(String content, boolean isTransparent) {
                // Without a repository, the message is sent at time 0.
                long time = 0;
                if (repository != null) {
                    time = repository.getPosition();
                }
                ChatRoomManager.getInstance(getContext()).sendDanmuAtTime(getContext(), time, content);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance can outlive its view, so messages is emptied here, and the next
        // onViewCreated refills it from the LiveData.
        messages.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is bound to the view lifecycle, so it stops calling refresh once the view
        // is destroyed.
        LiveData<List<DanmakuModel>> liveData = ChatRoomManager.getInstance(getContext()).getDanmakus();
        liveData.observe(getViewLifecycleOwner(), new Observer<List<DanmakuModel>>() {
            @Override
            public void onChanged(@Nullable List<DanmakuModel> dataList) {
                refreshMessages(dataList);
            }
        });
        // Fills the list right away from the current value. If the observer later delivers the
        // same value, the result is unchanged because refreshMessages clears the list before
        // adding.
        refreshMessages(liveData.getValue());
    }

    private void refreshMessages(List<DanmakuModel> dataList) {
        // A null list is ignored and the current rows stay. Otherwise clear followed by addAll
        // replaces the contents instead of appending to them.
        if (dataList != null) {
            messages.clear();
            sortByTime(dataList);
            messages.addAll(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    public void setRepository(PlayerControl repository) {
        this.repository = repository;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
