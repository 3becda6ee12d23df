package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;

import app.iclass.sync.TempDataCache;
import notice.folder.edit.NoticeDetailFragment;

/**
 * A notice opened from a list, a push, a chat attachment or a web page: extras "noticeId" (and "sendTag",
 * "folderId", "sourceType", "noticetitle", "clazzId", "from"). The notice detail (NoticeDetailFragment) fetches the
 * notice, shows it with its comments and marks it read. On leaving, the loaded notice goes back through
 * TempDataCache "notice" with RESULT_OK, so the list that opened it refreshes its row.
 */
public class NoticeBodyActivity extends FragmentActivity {

    public NoticeDetailFragment detailFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            detailFragment = NoticeDetailFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, detailFragment).commitNow();
        } else {
            detailFragment = (NoticeDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void finish() {
        NoticeInfo notice = detailFragment != null ? detailFragment.notice : null;
        if (notice != null) {
            TempDataCache.getInstance().put("notice", notice);
            setResult(Activity.RESULT_OK, new Intent().putExtra("noticeId", notice.getId()));
        }
        super.finish();
    }
}
