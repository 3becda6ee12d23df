/*
 * A full-screen transparent popup offers leave, end, end-group and cancel rows for an online
 * session. Each row dismisses the popup before calling one listener. Every time the popup is shown
 * through showAtLocation, its rows are relabeled and shown or hidden according to whether the
 * shared LessonOnlineManager currently has a group session and a main session. The tip row has no
 * click handler, and a tap on the background root dismisses without a callback.
 */
package app.note.detail2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;

public class MeetEndMenu extends PopupWindow implements View.OnClickListener {
	public View menuView;
	public MeetEndMenuListener listener;
	public TextView leaveView;
	public TextView endView;
	public TextView cancelView;
	public TextView endGroupView;
	public TextView tipView;
	public View divider;

	public LessonOnlineManager onlineManager;

	public MeetEndMenu(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Kept so that showAtLocation can read the current sessions each time the popup opens.
		onlineManager = LessonOnlineManager.getInstance(context);
		menuView = inflater.inflate(R.layout.meet_end_menu, null);
		tipView = (TextView)menuView.findViewById(R.id.tip);
		
		leaveView = (TextView) menuView.findViewById(R.id.tv_leave);
		endGroupView = (TextView) menuView.findViewById(R.id.tv_end_group);
		divider = menuView.findViewById(R.id.viewline);
		endView = (TextView) menuView.findViewById(R.id.tv_end);
		cancelView = (TextView) menuView.findViewById(R.id.tv_Cancel);
		
		leaveView.setOnClickListener(this);
		endView.setOnClickListener(this);
		endGroupView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		menuView.setOnClickListener(this);

		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(
				context.getResources().getColor(android.R.color.transparent));
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	public void setListener(MeetEndMenuListener listener) {
		this.listener = listener;
	}

	public interface MeetEndMenuListener {
		void onCancel();

		void onLeave();

		void onEnd();

		void onEndGroup();
	}

	@Override
	public void onClick(View v) {

		// A row fires the same callback whatever label showAtLocation last gave it; for example,
		// endView reports onEnd whether it reads as ending the session or finishing the group.
		if (v.equals(leaveView)) {
			dismiss();
			if (listener != null) {
				listener.onLeave();
			}
		} else if (v.equals(endView)) {
			dismiss();
			if (listener != null) {
				listener.onEnd();
			}
		} else if (v.equals(endGroupView)) {
			dismiss();
			if (listener != null) {
				listener.onEndGroup();
			}
		} else if (v.equals(cancelView)) {
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		} else if (v.equals(menuView)) {
			dismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// With no group session, the tip and leave rows are shown and the end-group row and its
		// divider are hidden; the end-group text is still set so a later show can reveal it ready.
		if (onlineManager.groupSession == null) {
			tipView.setVisibility(View.VISIBLE);
			leaveView.setVisibility(View.VISIBLE);
			leaveView.setText(R.string.course_online_leave);
			endGroupView.setText(R.string.course_online_end_group);
			endView.setText(R.string.ys_end);
			endGroupView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			tipView.setVisibility(View.GONE);
			// Inside a group, the leave row appears only when a main session also exists, and it
			// is relabeled as exiting the group.
			if (onlineManager.mainSession == null) {
				leaveView.setVisibility(View.GONE);
			} else {
				leaveView.setVisibility(View.VISIBLE);
			}
			leaveView.setText(R.string.course_online_exit_group);
			endGroupView.setText(R.string.course_online_end_group);
			endView.setText(R.string.course_online_finish_group);
			endGroupView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		super.showAtLocation(parent, gravity, x, y);
	}
}
