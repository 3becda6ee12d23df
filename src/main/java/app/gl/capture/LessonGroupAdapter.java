/*
 * Shows lesson groups in a RecyclerView and keeps them in step with the group data that
 * LessonOnlineManager publishes as LiveData. The constructor subscribes with the context as
 * lifecycle owner, so the context must be a LifecycleOwner. Each non-null update replaces the
 * whole list and redraws it. Rows pass taps on groups with a nonzero id, and the list's emptiness,
 * to an OnGroupActionListener set through setListener.
 */
package app.gl.capture;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;

import app.speech.ScreenUtils;

import java.util.ArrayList;

public class LessonGroupAdapter extends RecyclerView.Adapter<LessonGroupAdapter.GroupViewHolder> {

    private ArrayList<LessonGroup> groups = new ArrayList<>();
    private Context context;
    private OnGroupActionListener listener;

    public LessonGroupAdapter(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the context is a LifecycleOwner, and the
        // subscription ends with that owner's lifecycle.
        LessonOnlineManager.getInstance(context).getLessonGroupData().observe((LifecycleOwner) context, new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                // A null value leaves the current list in place, but the listener below is still
                // told the visibility for the list already held.
                if (lessonGroupData != null) {
                    groups.clear();
                    groups.addAll(lessonGroupData.getGroups());
                    notifyDataSetChanged();
                }
                // Passes GONE when the list is empty and VISIBLE otherwise; a change delivered
                // before setListener is called reports nothing.
                if (listener != null) {
                    listener.setEmptyVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
                }

            }
        });

    }

    public LessonGroup getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent keeps the item root's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group_item, parent, false);
        return new GroupViewHolder(view);
    }

    /**
     * The observer and the row click handlers both read this field at call time, so a listener set
     * after construction is still used.
     */
    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, because field initializers run after super(itemView) has
         * assigned itemView.
         */
        private TextView nameView = itemView.findViewById(R.id.tv_GroupName);
        private TextView numView = itemView.findViewById(R.id.tv_num);
        private LessonGroup group;

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Both branches set the margin, drawable and click handler because holders are reused, so
         * a row rebound between a zero and a nonzero group id picks up the right state.
         */
        public void bind(LessonGroup group) {
            this.group = group;
            nameView.setText(group.getGroupName());
            numView.setText(group.getStuNum() + "");
            // A group with id 0 gets no click action and no arrow, and its count gets a 20 dp
            // right margin.
            if (group.getGroupId() == 0) {
                itemView.setOnClickListener(null);
                // Mutates the existing params in place; the cast requires the count view's parent
                // to be a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                lp.rightMargin = ScreenUtils.dpToPx(context, 20);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                lp.rightMargin = ScreenUtils.dpToPx(context, 0);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_rigth_arrow, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onGroupClick(group);
                        }
                    }
                });
            }
        }
    }

    /**
     * onGroupClick receives the group of a tapped row; setEmptyVisibility receives GONE or VISIBLE
     * after each data change.
     */
    public interface OnGroupActionListener {

        void onGroupClick(LessonGroup lessonGroup);

        void setEmptyVisibility(int visibility);
    }
}
