package app.chat.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.live.LiveCXIMFragment;
import com.elnoren.mobile.live.LiveParams;

/**
 * The chat room a web page opens beside itself (CLIENT_OPEN_CHATROOM): the live chat room fragment joined to the
 * page's room id.
 */
public class ChatRoomFragment extends LiveCXIMFragment {

    public static ChatRoomFragment newInstance(String chatroomId, Clazz clazz) {
        Bundle args = new Bundle();
        args.putParcelable("liveParams", new LiveParams());
        args.putString("chatroomId", chatroomId);
        args.putParcelable("clazz", clazz);
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getString("chatroomId");
    }
}
