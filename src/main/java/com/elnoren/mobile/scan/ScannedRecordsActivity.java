/*
 * Shows the current account's scan history as a list and lets the user open or delete entries.
 * Records are read from BookShelfManager on a RecordLoader thread, and deletes run on their own
 * threads. Both hand their results to RecordHandler, which runs on the main thread and is the only
 * code that changes the shared records list the RecordAdapter displays. A long press puts the
 * adapter into edit mode, where taps toggle selection; the left button or Back leave that mode.
 * Outside edit mode, tapping a row opens CaptureISBNLoading with that row's ISBN.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.document.SearchResultInfo;
import com.fanzhou.image.loader.LoadingException;

import app.lifecycle.BaseActivity;
import app.common.module.scan.RecordAdapter;
import app.common.module.scan.BookShelfManager;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.log.Logger;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScannedRecordsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = ScannedRecordsActivity.class.getSimpleName();

    public Button leftButton;
    public Button rightButton;
    public ImageView doneView;
    public TextView countView;
    public RelativeLayout countLayout;

    public TextView titleView;
    public ListView listView;
    public View progressView;
    public GestureDetector gestureDetector;

    /**
     * Backing list of the adapter; each row is a map whose "resultInfo" entry holds a
     * SearchResultInfo. It is added to, cleared and removed from only inside RecordHandler, so
     * changes happen on the main thread.
     */
    public ArrayList<Map<String, Object>> records;
    public RecordAdapter adapter;
    public BookShelfManager recordManager;
    public RecordLoader loader;
    
    /**
     * Created in onCreate with no looper argument, so it is bound to the main thread; worker
     * threads post to it instead of touching views.
     */
    public RecordHandler handler;

    /**
     * Paging state read by MSG_LOAD_MORE and MSG_APPENDED. A further page is requested only while
     * pageIndex is below pageCount.
     */
    public int pageIndex = 1;
    public int pageCount;

    public View footerView;
    public RelativeLayout loadMoreLayout;

    /**
     * The adapter reports a row index here, and the delete then runs through deleteRecordAsync.
     */
    public RecordAdapter.OnDeleteListener deleteListener = new RecordAdapter.OnDeleteListener() {

        @Override
        public void onDelete(int index) {
            deleteRecordAsync(index);
        }
    };

    private void deleteRecordAsync(final int index) {
        // The map is captured on the calling thread before the worker starts, so a later shift in
        // the list cannot change which record is deleted.
        final Map<String, Object> record = records.get(index);
        new Thread() {

            public void run() {
                // The row is taken on the main thread at the time delete was pressed. The store entry is
                // removed here, off the main thread, and the row itself is removed only later when
                // MSG_DELETED is handled.
                SearchResultInfo info = (SearchResultInfo) record.get("resultInfo");
                recordManager.deleteScanRecord(info.getSsnum());
                // The record object goes along as obj because MSG_DELETED removes it by object,
                // not by the index, which by then may point at a different row.
                handler.obtainMessage(RecordHandler.MSG_DELETED, index, 0, record).sendToTarget();
            }
        }.start();
    }

    private void deleteSelected() {
        // Removing the selected rows is left entirely to the adapter.
        adapter.deleteSelected();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("\u626b\u63cf\u5386\u53f2");

        doneView = (ImageView) findViewById(R.id.btnDone);
        doneView.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setText("\u5b8c\u6210");

        rightButton = (Button) findViewById(R.id.btnRight2);
        rightButton.setText("\u5220\u9664");

        listView = (ListView) findViewById(R.id.lvContent);

        progressView = findViewById(R.id.pbWait);

        countView = (TextView) findViewById(R.id.tvCount);
        countLayout = (RelativeLayout) findViewById(R.id.rlCount);
        countLayout.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        // Fills the shared no-content placeholder with the scan image and texts, then makes it
        // visible; the list itself is not hidden here.
        View emptyView = ScannedRecordsActivity.this.findViewById(R.id.view_no_content);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_item);
        iv.setImageResource(R.drawable.iv_no_scan);
        TextView tv = (TextView) emptyView.findViewById(R.id.tvText);
        tv.setText(R.string.no_scan_history);
        TextView tips = (TextView) emptyView.findViewById(R.id.tvTips);
        tips.setText(R.string.no_scan_tips);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a detector is set and it consumes the event, the event is not passed on to the
        // views; with no detector every event goes to the normal dispatch.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode; a second Back closes the activity.
        if (adapter.isEditMode()) {
            updateEditButtons(false);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        Logger.d(TAG, "v.getId():" + v.getId());
        int id = v.getId();
        if (id == R.id.btnLeft) {
            updateEditButtons(false);
        } else if (id == R.id.btnDone) {
            // Calls the superclass directly, so the done button closes the screen without the
            // edit-mode check.
            super.onBackPressed();
        } else if (id == R.id.btnRight2) {
            deleteSelected();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanned_records);

        initViews();

        records = new ArrayList<Map<String, Object>>();
        handler = new RecordHandler();
        adapter = new RecordAdapter(this, records, R.layout.scanned_records_list_item);
        adapter.setOnDeleteListener(deleteListener);
        listView.setAdapter(adapter);
        // The store is scoped to the signed-in account id, so each account sees only its own scan
        // history.
        recordManager = BookShelfManager.getInstance(this.getApplicationContext(), AccountManager.getInstance().getAccountId());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        doneView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A non-append load makes the loader post MSG_CLEAR first, which shows the progress view
        // until MSG_LOADED or MSG_EMPTY hides it.
        loadRecords(false);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of records, such as a footer row, are ignored.
        if (position >= records.size()) {
            return;
        }

        if (adapter.isEditMode()) {
            adapter.toggleItem(position);
        } else {
            SearchResultInfo info = (SearchResultInfo) records.get(position).get("resultInfo");
            Intent i = new Intent(ScannedRecordsActivity.this, CaptureISBNLoading.class);
            // Middle dots and hyphens are stripped from the ISBN before it is passed on, for
            // example "978-7-111" becomes "9787111".
            i.putExtra("CaptureIsbn", info.getIsbn().replaceAll("\u00b7", "").replaceAll("-", ""));
            startActivity(i);
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press enters edit mode and selects the pressed row. Returning true keeps a normal
        // item click from also firing.
        updateEditButtons(true);
        adapter.toggleItem(position);
        return true;
    }

    /**
     * Runs on the loader thread and only starts the cover loads. Each finished cover posts
     * MSG_REFRESH so the adapter redraws with the image; cancelled and failed loads are ignored.
     */
    private void loadCovers(List<Map<String, Object>> records) {
        if (records == null) {
            return;
        }

        for (Map<String, Object> record : records) {
            SearchResultInfo info = (SearchResultInfo) record.get("resultInfo");
            String coverUrl = info.getCoverUrl();
            ImageLoader2.getInstance().loadImage(coverUrl, new ImageLoadListener() {

                @Override
                public void onCancelled(String url, View bindingView) {}

                @Override
                public void onComplete(String url, View bindingView, Bitmap bm) {
                    handler.obtainMessage(RecordHandler.MSG_REFRESH).sendToTarget();
                }

                @Override
                public void onFailed(String url, View bindingView, LoadingException e) {}

                @Override
                public void onStarted(String url, View bindingView) {

                }
            });
        }
    }

    /**
     * true shows the cancel and delete buttons and hides done; false does the reverse. Both cases
     * redraw the list, since rows look different in edit mode.
     */
    private void updateEditButtons(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        doneView.setVisibility(visible ? View.GONE : View.VISIBLE);
        adapter.setEditMode(visible);
        adapter.notifyDataSetChanged();
    }

    public void loadRecords(boolean append) {
        // Cancelling only sets a flag. The old thread checks it once, after reading the store, so
        // it may still post MSG_CLEAR or MSG_EMPTY, but it posts no list.
        if (loader != null) {
            loader.setCancelled(true);
        }
        loader = new RecordLoader(append);
        loader.start();
    }

    /**
     * One load pass. A fresh instance is started for each load, and the cancelled flag is the only
     * way to stop an older one from delivering its list.
     */
    public class RecordLoader extends Thread {

        public boolean append = false;
        public boolean cancelled = false;

        public RecordLoader(boolean append) {
            this.append = append;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public void run() {

            // A fresh load empties the list first, so the results replace the rows instead of
            // adding to them.
            if (!append) {
                handler.obtainMessage(RecordHandler.MSG_CLEAR).sendToTarget();
            }

            int count = recordManager.getScanRecordCount();

            // With zero records, no list is fetched and MSG_EMPTY shows the placeholder instead.
            if (count == 0) {
                handler.obtainMessage(RecordHandler.MSG_EMPTY).sendToTarget();
                return;
            }

            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            // The store returns all scan records at once; the list made on the line above is
            // replaced, not filled.
            records = recordManager.getScanRecords();

            loadCovers(records);

            // The check comes after the cover loads have started, so a cancelled pass can still
            // trigger MSG_REFRESH redraws.
            if (isCancelled()) {
                return;
            }

            if (append) {
                // The count goes in both arguments; the handler reads only arg1, and the list
                // travels as obj.
                handler.obtainMessage(RecordHandler.MSG_APPENDED, count, count, records).sendToTarget();
            } else {
                handler.obtainMessage(RecordHandler.MSG_LOADED, count, count, records).sendToTarget();
            }
        }
    }

    public class RecordHandler extends Handler {

        public static final int MSG_LOADED = 0;

        public static final int MSG_REFRESH = 1;

        public static final int MSG_CLEAR = 2;

        public static final int MSG_LOAD_MORE = 3;

        public static final int MSG_APPENDED = 4;

        public static final int MSG_DELETED = 5;

        public static final int MSG_EMPTY = 6;

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Cases run on the main thread in the order they were posted, so MSG_CLEAR from a load
            // is handled before that load's MSG_LOADED.
            switch (msg.what) {
                case MSG_LOADED:
                    // 显示扫描历史记录的个数
                    progressView.setVisibility(View.GONE);
                    // The label shows the store's count from arg1, not the list size. After
                    // deletes it is reset from records.size().
                    setCountText(msg.arg1);
                    countLayout.setVisibility(View.VISIBLE);
                    appendRecords((ArrayList<Map<String, Object>>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_REFRESH:
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_CLEAR:
                    progressView.setVisibility(View.VISIBLE);
                    records.clear();
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_MORE:
                    if (pageIndex < pageCount) {
                        pageIndex++;
                        loadRecords(true);
                    }
                    break;
                case MSG_APPENDED:
                    loadMoreLayout.setVisibility(View.GONE);
                    appendRecords((ArrayList<Map<String, Object>>) msg.obj);
                    if (pageIndex == pageCount) {
                        listView.removeFooterView(footerView);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_DELETED:
                    // Removal matches the map passed by the delete thread, so rows shifted by
                    // earlier deletes are still found.
                    records.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    setCountText(records.size());
                    // When the last row is deleted, the screen leaves edit mode and swaps to the
                    // empty placeholder with the count label hidden.
                    if (records.size() == 0) {
                        updateEditButtons(false);
                        showEmptyView();
                        countLayout.setVisibility(View.GONE);
                        listView.setFooterDividersEnabled(false);
                    }
                    break;
                case MSG_EMPTY:
                    progressView.setVisibility(View.GONE);
                    showEmptyView();
                    ToastUtils2.show(ScannedRecordsActivity.this, "暂无扫描记录");
                    break;
                default:
                    break;
            }
        }

        /**
         * Copies the worker's list into records and then clears it, so the rows live only in the
         * adapter's list; a null list changes nothing.
         */
        private void appendRecords(ArrayList<Map<String, Object>> list) {
            if (list != null) {
                records.addAll(list);
                list.clear();
                listView.setFooterDividersEnabled(true);
            }
        }

        private void setCountText(int count) {
            // The count fills the %d slot of the label's format string, for example 3 gives the
            // label with the number 3 in it.
            countView.setText(String.format("共%d条扫描记录", count));
        }
    }
}
