/*
 * Shows a calendar that stops at today. A picked day is turned into the millisecond time of that
 * day's midnight in the device's time zone. That time is sent as "firstMsgTime" to the search chat
 * screen for the conversation named in the arguments. The conversation's type decides whether the
 * chat is opened by group name or by user name.
 */
package app.chat.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.elnoren.mobile.chat.ui.ChattingForSearchActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.Calendar;

import app.base.BaseFragment;

/**
 * Finds a chat's messages by date (argument "conversationId"): a picked day opens the chat at the
 * first message of that day.
 */
public class ChatDateSearchFragment extends BaseFragment {
    public CalendarView calendarView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        calendarView = new CalendarView(getContext());
        calendarView.setMaxDate(System.currentTimeMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                // clear() drops the current time of day, so after set() the instant is local
                // midnight; without it, the hours and minutes of now would stay in the value.
                day.clear();
                day.set(year, month, dayOfMonth);
                openChatAt(day.getTimeInMillis());
            }
        });
        return calendarView;
    }

    private void openChatAt(long dayStart) {
        Bundle args = getArguments();
        String conversationId = args == null ? null : args.getString("conversationId");
        // With no "conversationId" argument, picking a day does nothing.
        if (conversationId == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        // A conversation that can't be found is treated as one-to-one, and any type other than
        // Chat counts as a group.
        boolean group = conversation != null && conversation.getType() != EMConversation.EMConversationType.Chat;
        Intent intent = new Intent(getContext(), ChattingForSearchActivity.class);
        intent.putExtra(group ? "imGroupName" : "imUsername", conversationId);
        intent.putExtra("firstMsgTime", dayStart);
        startActivity(intent);
    }
}
