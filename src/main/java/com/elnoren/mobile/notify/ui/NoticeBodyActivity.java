package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsg;

import app.iclass.sync.TempDataCache;
import app.network.Resource2;
import notice.repository.NoticeRepository;

/**
 * A notice opened from a list, a push, a chat attachment or a web page: extras "noticeId" (and "sendTag",
 * "folderId", "sourceType", "noticetitle", "clazzId"). The notice is fetched from the notice server, shown, and
 * marked read. On leaving, the loaded notice goes back through TempDataCache "notice" with RESULT_OK, so the list
 * that opened it refreshes its row.
 */
public class NoticeBodyActivity extends FragmentActivity {

    public int noticeId;
    public int sendTag;
    public int folderId;
    public int sourceType;
    public NoticeInfo notice;

    public TextView titleView;
    public TextView senderView;
    public TextView contentView;
    public TextView stateView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        noticeId = intent.getIntExtra("noticeId", 0);
        sendTag = intent.getIntExtra("sendTag", 0);
        folderId = intent.getIntExtra("folderId", 0);
        sourceType = intent.getIntExtra("sourceType", 0);
        setContentView(buildContent(intent.getStringExtra("noticetitle")));
        loadNotice();
    }

    private View buildContent(String title) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        titleView = text(body, 18, 0xFF333333);
        titleView.setText(title);
        senderView = text(body, 13, 0xFF999999);
        contentView = text(body, 15, 0xFF333333);
        stateView = text(body, 14, 0xFF999999);
        stateView.setText("正在加载…");
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        return root;
    }

    private TextView text(LinearLayout parent, int sp, int color) {
        TextView view = new TextView(this);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setPadding(0, 0, 0, (int) (8 * getResources().getDisplayMetrics().density));
        parent.addView(view);
        return view;
    }

    /** Fetches the notice by id; an unknown id or a failed request leaves the screen with the server's message. */
    public void loadNotice() {
        String maxWidth = String.valueOf(getResources().getDisplayMetrics().widthPixels);
        NoticeRepository.getInstance().getNotice(String.valueOf(noticeId), "", "", maxWidth, 0)
                .observe(this, new Observer<Resource2<TMsg<NoticeInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TMsg<NoticeInfo>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        TMsg<NoticeInfo> msg = resource.data;
                        if (resource.isSuccessful() && msg != null && msg.getResult() == 1 && msg.getMsg() != null) {
                            showNotice(msg.getMsg());
                        } else {
                            stateView.setText(msg != null && !TextUtils.isEmpty(msg.getErrorMsg()) ? msg.getErrorMsg()
                                    : "通知加载失败");
                        }
                    }
                });
    }

    public void showNotice(final NoticeInfo loaded) {
        notice = loaded;
        titleView.setText(loaded.getTitle());
        String time = loaded.getInsertTime() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", loaded.getInsertTime()).toString() : "";
        senderView.setText(TextUtils.isEmpty(loaded.getCreaterName()) ? time : loaded.getCreaterName() + "  " + time);
        contentView.setText(loaded.getContent());
        stateView.setText("已读 " + loaded.getCount_read() + "/" + loaded.getCount_all());
        if (loaded.getIsread() == 0) {
            NoticeRepository.getInstance().markNoticeRead(String.valueOf(loaded.getId()), loaded.getIdCode())
                    .observe(this, new Observer<Resource2<TData<NoticeReadResult>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeReadResult>> result) {
                            if (result != null && result.isSuccessful() && result.data != null && result.data.getResult() == 1) {
                                loaded.setIsread(1);
                            }
                        }
                    });
        }
    }

    @Override
    public void finish() {
        if (notice != null) {
            TempDataCache.getInstance().put("notice", notice);
            setResult(Activity.RESULT_OK, new Intent().putExtra("noticeId", notice.getId()));
        }
        super.finish();
    }
}
