/*
 * Holds the options of one question and the set of checked positions, and turns taps into check
 * changes. setOptions replaces the options, clears every check and fixes single or multiple choice
 * from the question type. toggle then applies that rule, tells the listener and rebinds all rows
 * so each box matches the set.
 */
package app.common.ui.video.option;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elnoren.mobile.player.course.model.TestOptionItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The options of an in-video test question as check boxes. A multiple-choice question ("多选题") lets several be
 * checked; any other type keeps one. The listener hears each check and uncheck with whether several may be chosen.
 */
public class VideoTestOptionAdapter extends RecyclerView.Adapter<VideoTestOptionAdapter.OptionHolder> {
    /**
     * setOptions compares the question type to this text exactly. Any other value, null included,
     * gives single choice.
     */
    public static final String TYPE_MULTIPLE = "\u591a\u9009\u9898";

    public interface OnOptionCheckListener {
        void onOptionChecked(int position, boolean isSelected, TestOptionItem item);

        void onOptionUnchecked(int position, boolean isSelected, TestOptionItem item);
    }

    private final Context context;
    private final List<TestOptionItem> options = new ArrayList<>();
    /**
     * Checked option positions. In single choice the set holds at most one.
     */
    private final Set<Integer> checked = new HashSet<>();
    private boolean multiple;
    private OnOptionCheckListener listener;

    public VideoTestOptionAdapter(Context context) {
        this.context = context;
    }

    public void setOnOptionCheckListener(OnOptionCheckListener listener) {
        this.listener = listener;
    }

    public void setOptions(List<TestOptionItem> items, String questionType) {
        options.clear();
        if (items != null) {
            options.addAll(items);
        }
        checked.clear();
        multiple = TYPE_MULTIPLE.equals(questionType);
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checked.contains(position);
    }

    /** Checks or unchecks an option as a tap does. */
    public void toggle(int position) {
        if (position < 0 || position >= options.size()) {
            return;
        }
        TestOptionItem item = options.get(position);
        if (checked.contains(position)) {
            checked.remove(position);
            if (listener != null) {
                listener.onOptionUnchecked(position, multiple, item);
            }
        } else {
            // Single choice replaces the earlier check without calling onOptionUnchecked for it.
            // Checking 0 and then 2 leaves {2} and makes two onOptionChecked calls.
            if (!multiple) {
                checked.clear();
            }
            checked.add(position);
            if (listener != null) {
                listener.onOptionChecked(position, multiple, item);
            }
        }
        // Every row is rebound, because in single choice another box may have just lost its check.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(context);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OptionHolder(box);
    }

    @Override
    public void onBindViewHolder(@NonNull final OptionHolder holder, int position) {
        TestOptionItem item = options.get(position);
        holder.box.setText(item.getName());
        // A tap toggles the box by itself, but the rebind after toggle resets it from the set, so
        // the set decides what shows.
        holder.box.setChecked(checked.contains(position));
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the bound one may be stale. A row no
                // longer in the adapter gives -1, which toggle's range check ignores.
                toggle(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final CheckBox box;

        OptionHolder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
