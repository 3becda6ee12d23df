package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Header of a student's "more" page of a course: one row per entry (resources, questions, chat,
 * members, notes, study record, certificate, mistakes, discussion, self test). Each entry can be
 * shown or hidden; a click is passed to the {@link OnHeaderClickListener}.
 */
public class StudentMoreHeader extends LinearLayout {

    public interface OnHeaderClickListener {
        void onResourceClick();

        void onQaClick();

        void onChatClick();

        void onClassMemberClick();

        void onNoteClick();

        void onStudyRecordClick();

        void onCertificateClick();

        void onMistakesClick();

        void onDiscussClick();

        void onSelfTestClick(String url);
    }

    private OnHeaderClickListener listener;
    private String selfTestUrl;

    private final TextView resourceRow;
    private final TextView qaRow;
    private final TextView chatRow;
    private final TextView classMemberRow;
    private final TextView noteRow;
    private final TextView studyRecordRow;
    private final TextView certificateRow;
    private final TextView mistakesRow;
    private final TextView discussRow;
    private final TextView selfTestRow;
    private final View divider;

    public StudentMoreHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resourceRow = addRow(R.string.more_entry_resource);
        qaRow = addRow(R.string.more_entry_qa);
        chatRow = addRow(R.string.more_entry_chat);
        classMemberRow = addRow(R.string.more_entry_class_member);
        noteRow = addRow(R.string.more_entry_note);
        studyRecordRow = addRow(R.string.more_entry_study_record);
        certificateRow = addRow(R.string.more_entry_certificate);
        mistakesRow = addRow(R.string.more_entry_mistakes);
        discussRow = addRow(R.string.more_entry_discuss);
        selfTestRow = addRow(R.string.more_entry_self_test);
        // The certificate and self test entries appear only when the server enables them.
        certificateRow.setVisibility(GONE);
        selfTestRow.setVisibility(GONE);
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dp(8)));
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private TextView addRow(int textRes) {
        TextView row = new TextView(getContext());
        row.setText(textRes);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setOnClickListener(rowClick);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        return row;
    }

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            if (v == resourceRow) {
                listener.onResourceClick();
            } else if (v == qaRow) {
                listener.onQaClick();
            } else if (v == chatRow) {
                listener.onChatClick();
            } else if (v == classMemberRow) {
                listener.onClassMemberClick();
            } else if (v == noteRow) {
                listener.onNoteClick();
            } else if (v == studyRecordRow) {
                listener.onStudyRecordClick();
            } else if (v == certificateRow) {
                listener.onCertificateClick();
            } else if (v == mistakesRow) {
                listener.onMistakesClick();
            } else if (v == discussRow) {
                listener.onDiscussClick();
            } else if (v == selfTestRow) {
                listener.onSelfTestClick(selfTestUrl);
            }
        }
    };

    public void setOnClickListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    public OnHeaderClickListener getOnHeaderClickListener() {
        return listener;
    }

    public void showResourceLayout() {
        resourceRow.setVisibility(VISIBLE);
    }

    public void hideResourceLayout() {
        resourceRow.setVisibility(GONE);
    }

    public void showQaLayout() {
        qaRow.setVisibility(VISIBLE);
    }

    public void hideQaLayout() {
        qaRow.setVisibility(GONE);
    }

    public void showChat() {
        chatRow.setVisibility(VISIBLE);
    }

    public void hideChat() {
        chatRow.setVisibility(GONE);
    }

    public void showClassMember() {
        classMemberRow.setVisibility(VISIBLE);
    }

    public void hideClassMember() {
        classMemberRow.setVisibility(GONE);
    }

    public void setNoteVisible(boolean visible) {
        noteRow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showStudyRecord() {
        studyRecordRow.setVisibility(VISIBLE);
    }

    public void hideStudyRecord() {
        studyRecordRow.setVisibility(GONE);
    }

    public void showCertificate() {
        certificateRow.setVisibility(VISIBLE);
    }

    public void hideCertificate() {
        certificateRow.setVisibility(GONE);
    }

    public void showMistakes() {
        mistakesRow.setVisibility(VISIBLE);
    }

    public void setMistakesVisible(boolean visible) {
        mistakesRow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideDiscuss() {
        discussRow.setVisibility(GONE);
    }

    public void showDiscuss() {
        discussRow.setVisibility(VISIBLE);
    }

    /** Shows the self test entry; a click passes this url to the listener. */
    public void setSelfTestUrl(String url) {
        this.selfTestUrl = url;
        selfTestRow.setVisibility(VISIBLE);
    }

    public void hideSelfTest() {
        selfTestRow.setVisibility(GONE);
    }

    public String getSelfTestUrl() {
        return selfTestUrl;
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    public void showDivider() {
        divider.setVisibility(VISIBLE);
    }

    public boolean isEntryVisible(int textRes) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && getResources().getString(textRes).contentEquals(((TextView) child).getText())) {
                return child.getVisibility() == VISIBLE;
            }
        }
        return false;
    }
}
