package topic.body;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elnoren.mobile.R;

import app.chat.adapter.ExpressionInputCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The attach-tool panel under the reply box: picture, camera, voice (when enabled or in reply
 * mode), video, and the exam tool for managers of course groups when exams are shown. A tap hands
 * the tool's label resource to the listener (onEmojiPageChanged), which runs the action.
 */
public class RecordPanel extends Fragment {

    private boolean replyMode;
    private boolean enableVoice;
    private boolean manager;
    private boolean showExam;
    private boolean courseGroup;
    private ExpressionInputCallback listener;

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    public void setEnableVoice(boolean enableVoice) {
        this.enableVoice = enableVoice;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setShowExam(boolean showExam) {
        this.showExam = showExam;
    }

    public void setCourseGroup(boolean courseGroup) {
        this.courseGroup = courseGroup;
    }

    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    private List<Integer> buildTools() {
        List<Integer> tools = new ArrayList<>();
        tools.add(R.string.attach_picture);
        tools.add(R.string.attach_take_pic);
        if (replyMode || enableVoice) {
            tools.add(R.string.attach_voice);
        }
        tools.add(R.string.attach_video);
        if (showExam && manager && courseGroup) {
            tools.add(R.string.attach_test);
        }
        return tools;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final List<Integer> tools = buildTools();
        List<String> labels = new ArrayList<>();
        for (int res : tools) {
            labels.add(getString(res));
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiPageChanged(tools.get(position));
                }
            }
        });
        return grid;
    }
}
