/*
 * Shows a dialog with a grid of CommonLog entries and reports the one the user taps. The entry
 * whose mark equals the dialog's mark is drawn in blue, and the rest in dark grey. setLogs and
 * setMark feed the adapter created in onCreate, which reads them when rows are built. Nothing here
 * notifies the adapter that they changed.
 */
package app.note.forward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;

import app.core.mobile.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupDialog extends Dialog {
    /**
     * Owned copy. setLogs replaces its contents in place, so the adapter keeps reading the same
     * list.
     */
    private List<CommonLog> logs = new ArrayList<>();
    private GridView gridView;
    private Context context;
    private Handler handler;
    private LogSelectListener listener;
    private String mark;

    public interface LogSelectListener {
        void onLogSelected(CommonLog log);
    }

    public NoteGroupDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NoteGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public NoteGroupDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_group);

        // Taps on the outer container close the dialog; taps on grid items are handled by each
        // row.
        findViewById(com.fanzhou.R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        // gridView is null until this point, so applyBackground works only after onCreate.
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new LogAdapter());
        applyBackground();
    }

    public void setLogs(List<CommonLog> logs) {
        // Copies the entries. Passing null makes addAll throw, and an empty list gives an empty
        // grid.
        this.logs.clear();
        this.logs.addAll(logs);
    }

    public void setListener(LogSelectListener listener) {
        this.listener = listener;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }


    public class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic, null);
            }
            TextView textView = (TextView) convertView.findViewById(com.fanzhou.R.id.tv_item);
            View containerView = convertView.findViewById(R.id.ll_container);
            textView.setTextColor(ThemeManager.getColor(context, R.color.CommentTextColor));

            final CommonLog log = logs.get(position);
            textView.setText(log.getName());
            containerView.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
            // The row reports its entry and dismisses the dialog only when a listener is set;
            // without one, taps do nothing.
            containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLogSelected(log);
                        dismiss();
                    }
                }
            });
            // TextUtils.equals treats two nulls as equal, so when no mark is set, entries without
            // a mark are highlighted. This colour replaces the theme colour set above.
            if (TextUtils.equals(log.getMark(), mark)) {
                textView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.blue_0099ff));
            } else {
                textView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
            }
            return convertView;
        }
    }

    public void applyBackground() {
        // Reads ThemeManager on each call, so calling it again picks up the current theme.
        gridView.setBackgroundResource(ThemeManager.getBackgroundColor(context, R.color.background));
    }
}
