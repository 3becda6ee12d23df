/*
 * Shows UploadFileInfo records in rows whose RowListener both draws the row and listens to
 * UploadManager for that record's upid. Each row is registered once with the UploadCallback when
 * its view is created, so the screen can pause and resume all rows; deletions and finished uploads
 * go back to that callback. The pause button reads UploadManager.isUploading to decide between
 * pausing and starting again.
 */
package app.core.api.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

import app.core.store.db.UploadManager;
import app.resources.DownloadListener2;

/**
 * The rows of the pending uploads: title, state and progress, a button that pauses or resumes
 * the upload and one that deletes it. Each row follows its upload through a progress listener
 * that the screen pauses while it is not visible.
 */
public class UploadRecordAdapter extends BaseAdapter {

    private final Context context;
    private List<UploadFileInfo> items = new ArrayList<>();
    private UploadCallbacks.UploadCallback callback;

    public UploadRecordAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(UploadCallbacks.UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is kept by reference, and the view is refreshed at once.
     */
    public void setItems(List<UploadFileInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UploadFileInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowListener row;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_record, parent, false);
            row = new RowListener(convertView);
            convertView.setTag(row);
            // Registered only when the view is first inflated; recycled views reuse the same
            // RowListener, so it is not added twice. If no callback is set at that moment, the row
            // is never paused or resumed.
            if (callback != null) {
                callback.addListener(row);
            }
        } else {
            row = (RowListener) convertView.getTag();
        }
        row.bind(getItem(position));
        return convertView;
    }

    /** One row: shows its record's upload and hears its progress. */
    private class RowListener implements UploadCallbacks.ProgressListener, DownloadListener2 {
        private final TextView titleView;
        private final TextView stateView;
        private final TextView pauseButton;
        private UploadFileInfo record;
        /**
         * Set by the screen's onPause; while true, progress, status and failure updates leave the
         * row alone, but a success still reaches the callback.
         */
        private boolean paused;

        RowListener(View view) {
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            stateView = (TextView) view.findViewById(R.id.tvState);
            pauseButton = (TextView) view.findViewById(R.id.btnPause);
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles: a running upload is paused, and any other is started
                    // again with this row as its listener; the labels are then redrawn from the
                    // new state.
                    if (UploadManager.isUploading(record.getUpid())) {
                        UploadManager.pauseUpload(record.getUpid());
                    } else {
                        UploadManager.getInstance(context).startUpload(record, RowListener.this);
                    }
                    showState();
                }
            });
            view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onUploadDeleted(record);
                    }
                }
            });
        }

        void bind(UploadFileInfo newRecord) {
            // A recycled row first stops listening to the upid it showed before, so it only hears
            // the record it shows now.
            if (record != null) {
                UploadManager.removeListener(record.getUpid(), this);
            }
            record = newRecord;
            UploadManager.addListener(record.getUpid(), this);
            titleView.setText(record.getTitle());
            showState();
        }

        private void showState() {
            boolean uploading = UploadManager.isUploading(record.getUpid());
            stateView.setText(uploading ? R.string.upload_state_uploading : R.string.upload_state_paused);
            pauseButton.setText(uploading ? R.string.upload_action_pause : R.string.upload_action_resume);
        }

        @Override
        public void onPause() {
            paused = true;
        }

        @Override
        public void onResume() {
            // Updates missed while paused are made up by redrawing the state on resume; the
            // percentage comes back with the next progress call.
            paused = false;
            if (record != null) {
                showState();
            }
        }

        @Override
        public void onUploadProgress(String id, long current, long total) {
            // A total of 0 or less is skipped, which also keeps the division below from dividing
            // by zero.
            if (!paused && record != null && id.equals(record.getUpid()) && total > 0) {
                // current * 100 is a long product taken before the division: 512 of 2048 bytes
                // gives 25 percent.
                stateView.setText(context.getString(R.string.upload_state_progress, (int) (current * 100 / total)));
            }
        }

        @Override
        public void onUploadStatusChanged(String id, int status) {
            if (!paused && record != null && id.equals(record.getUpid())) {
                showState();
            }
        }

        @Override
        public void onUploadSuccess(String id, int code, String response) {
            if (record != null && id.equals(record.getUpid()) && callback != null) {
                callback.onUploadFinished(record);
            }
        }

        @Override
        public void onUploadFailed(String id, Throwable error, int code) {
            if (!paused && record != null && id.equals(record.getUpid())) {
                // A failed upload shows as failed with the resume label, so the button starts it
                // again.
                stateView.setText(R.string.upload_state_failed);
                pauseButton.setText(R.string.upload_action_resume);
            }
        }
    }
}
