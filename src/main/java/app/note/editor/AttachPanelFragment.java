package app.note.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Footer of the web-page editor: a toggle row and a grid of attachment tools ("list_tools" argument, the tool
 * labels). A tapped tool is reported to the AttachCallback as its label's string id (onEmojiPageChanged).
 * panelState: 0 hidden, 1 shown. The toggle asks the PanelStateListener to open (0) or to close (2); a locked
 * panel (recording) is not hidden.
 */
public class AttachPanelFragment extends Fragment {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    public static final int STATE_CLOSE_REQUEST = 2;

    /** Label string ids a tool label can stand for. */
    static final int[] TOOL_LABELS = {
            R.string.attach_test, com.fanzhou.R.string.attach_yun_pan, R.string.attach_file, R.string.attach_note,
            R.string.attach_aubum, R.string.attach_take_pic, R.string.attach_select_chapter, R.string.attach_qa,
            R.string.attach_voice, R.string.attach_topic, R.string.attach_video, R.string.attach_resoure_ku,
            R.string.attach_microcourse, R.string.attach_linker, R.string.attach_my
    };

    public interface AttachCallback {
        /** A tool was tapped; toolLabelRes is the string id of its label. */
        void onEmojiPageChanged(int toolLabelRes);

        /** The panel was hidden; the editor should lay itself out again. */
        void scheduleEditorRefresh();

        /** A recording tool was opened: the panel must stay open until it ends. */
        void lockFooterPanel();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String filePath);
    }

    public interface OnPanelStateListener {
        void onPanelStateChanged(int state);
    }

    /** True while a recording runs in the panel (closing then asks for confirmation). */
    public boolean eventsEnabled;
    public boolean panelLocked;
    public int panelState = STATE_HIDDEN;

    private AttachCallback attachCallback;
    private OnItemSelectedListener itemSelectedListener;
    private OnPanelStateListener panelStateListener;
    private final List<String> tools = new ArrayList<>();
    private GridView toolGrid;
    private ArrayAdapter<String> toolAdapter;

    public void setAttachCallback(AttachCallback attachCallback) {
        this.attachCallback = attachCallback;
    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public void setPanelStateListener(OnPanelStateListener panelStateListener) {
        this.panelStateListener = panelStateListener;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        if (isStateSaved()) {
            // arguments cannot be replaced once the state is saved; only the tool list is taken over
            readTools(args);
            return;
        }
        super.setArguments(args);
        readTools(args);
    }

    private void readTools(Bundle args) {
        tools.clear();
        if (args != null && args.getStringArrayList("list_tools") != null) {
            tools.addAll(args.getStringArrayList("list_tools"));
        }
        if (toolAdapter != null) {
            toolAdapter.notifyDataSetChanged();
        }
    }

    public List<String> getTools() {
        return tools;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView toggle = new TextView(getContext());
        toggle.setText("+");
        toggle.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        toggle.setPadding(pad, pad, pad, pad);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggle();
            }
        });
        root.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolGrid = new GridView(getContext());
        toolGrid.setNumColumns(4);
        toolAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, tools);
        toolGrid.setAdapter(toolAdapter);
        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onToolClicked(tools.get(position));
            }
        });
        toolGrid.setVisibility(panelState == STATE_SHOWN ? View.VISIBLE : View.GONE);
        root.addView(toolGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    void onToggle() {
        int request = panelState == STATE_HIDDEN ? STATE_HIDDEN : STATE_CLOSE_REQUEST;
        if (panelStateListener != null) {
            panelStateListener.onPanelStateChanged(request);
        } else if (request == STATE_HIDDEN) {
            showPanel();
        } else {
            hidePanel();
        }
    }

    /** Finds the string id of a tool label; 0 when unknown. */
    public int labelRes(String label) {
        if (label == null || getContext() == null) {
            return 0;
        }
        for (int res : TOOL_LABELS) {
            if (label.equals(getContext().getString(res))) {
                return res;
            }
        }
        return 0;
    }

    void onToolClicked(String label) {
        int res = labelRes(label);
        if (res == 0 || attachCallback == null) {
            return;
        }
        if (res == R.string.attach_voice) {
            attachCallback.lockFooterPanel();
        }
        attachCallback.onEmojiPageChanged(res);
    }

    /** Reports a picked file (e.g. a photo) to the editor. */
    public void selectItem(String filePath) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(filePath);
        }
    }

    public void showPanel() {
        panelState = STATE_SHOWN;
        if (toolGrid != null) {
            toolGrid.setVisibility(View.VISIBLE);
        }
    }

    public void hidePanel() {
        if (panelLocked) {
            return;
        }
        panelState = STATE_HIDDEN;
        if (toolGrid != null) {
            toolGrid.setVisibility(View.GONE);
        }
        if (attachCallback != null) {
            attachCallback.scheduleEditorRefresh();
        }
    }
}
