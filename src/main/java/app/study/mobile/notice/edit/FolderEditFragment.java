package app.study.mobile.notice.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;

import app.base2.Codes;
import app.chat.adapter.AttachGridAdapter;
import app.chat.adapter.ExpressionInputCallback;
import app.search.ui.BaseFragment;
import chat.message.AttachItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice editor's attachment panel (shown in its footer): a grid of the tools the editor
 * handles; a tap hands the tool's label id to the listener's onEmojiPageChanged. "mFrom" 1 (a
 * course notice) adds the chapter picker; "UI_FLAG" CODE_36 (a topic discussion) offers pictures,
 * camera and voice only.
 */
public class FolderEditFragment extends BaseFragment {

    private ExpressionInputCallback listener;

    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int uiFlag = args != null ? args.getInt("UI_FLAG") : 0;
        int from = args != null ? args.getInt("mFrom") : 0;
        List<AttachItem> items = new ArrayList<>();
        items.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
        items.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        items.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
        if (uiFlag != Codes.CODE_36) {
            items.add(new AttachItem(R.string.attach_video, R.drawable.ic_category_video));
            items.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            items.add(new AttachItem(R.string.attach_local_file, R.drawable.item_att_file));
            items.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
            items.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
            items.add(new AttachItem(R.string.attach_remind, R.drawable.icon_remind));
            if (from == 1) {
                items.add(new AttachItem(R.string.attach_select_chapter, R.drawable.item_chat_knowledge));
            }
        }
        final AttachGridAdapter adapter = new AttachGridAdapter(getActivity(), 1, items);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(4);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiPageChanged(adapter.getItem(position).getId());
                }
            }
        });
        return grid;
    }
}
