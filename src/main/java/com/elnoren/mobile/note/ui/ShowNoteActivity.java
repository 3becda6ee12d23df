/*
 * Shows one note through a NoteDetailFragment built from the intent extras, and logs an "openNote"
 * analytics event when created. The back key goes through finishWithResult, which lets the
 * fragment decide whether to leave and which result to return before the activity finishes.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.umeng.analytics.MobclickAgent;

import app.lifecycle.BaseActivity;
import app.main.base.ui.statusbar.StatusBarInfo;
import app.note.detail2.NoteDetailFragment;

public class ShowNoteActivity extends BaseActivity {
    public NoteDetailFragment noteFragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getExtras();
        noteFragment = NoteDetailFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, noteFragment).commit();
        MobclickAgent.onEvent(this, "openNote");
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void finishWithResult() {
        if (noteFragment != null) {
            // If the fragment returns false, the method stops here and the activity stays open;
            // only a true return goes on to set a result and finish.
            if (!noteFragment.onBackPressed()) return;
            noteFragment.resetReplyInput();
            // A pending refresh returns the fragment's own result intent. Otherwise a non-summary
            // note returns a Bundle under "args" whose "isDeleted", "isUpdate" and "isStrik" take
            // the fragment's select-mode, modified and locked flags. A summary note with no
            // pending refresh sets no result here.
            if (noteFragment.isPendingRefresh()) {
                this.setResult(RESULT_OK, noteFragment.getResultIntent());
            } else {
            if(!noteFragment.isSummary()){
                //返回结果
                Bundle noteCardArgs = new Bundle();
                noteCardArgs.putBoolean("isDeleted", noteFragment.isSelectMode());
                noteCardArgs.putBoolean("isUpdate", noteFragment.isNoteModified());
                noteCardArgs.putBoolean("isStrik", noteFragment.isNoteLocked());
                Intent intent = new Intent();
                intent.putExtra("args",noteCardArgs);
                this.setResult(RESULT_OK, intent);
            }
            }
        } else {
            super.onBackPressed();
        }
        // Runs on every path through this method that reaches the end, after any result is set and
        // before finish.
        AudioPlayerController.getInstance().showFloatWindows();
        finish();
    }

    @Override
    public void onEdgeTouch() {
        // Status bar info is taken afresh on each edge touch and passed on only if the fragment
        // exists.
        StatusBarInfo statusBarInfo = StatusBarInfo.of(this);
        if (noteFragment != null) {
            noteFragment.setStatusBarInfo(statusBarInfo);
        }
    }
}
