/*
 * Editor screen for putting timestamped notes on a video as it plays. Tapping the tick button
 * reads the player position, stores it in the sorted ticks list and calls
 * editorFragment.uploadFile with cid, the tick and its index. reload rebuilds that list from a
 * JSON array that dispatchAttachment returns for the same cid. The attachment and player control
 * come from outside through setAttachment and setRecorder. saveNote, onClickOk and the save dialog
 * then put the attachment, stamped with cid, into the note before handing over to the base editor,
 * and onTickMatched maps a reported tick back to its list index for evaluateScript.
 */
package app.note.detail2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.fanzhou.common.AlbumItem;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.log.Logger;
import app.cache.RequestTask;
import app.player.media.PlayerControl;
import app.playback.PlayerHelper;
import app.note.store.NoteDraftDao;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.common.storage.PathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CreateVideoNoteFragment extends NoteEditorFragment2 {
    /**
     * Ascending tick positions; ticks added through the tick button are never repeated, and an
     * entry's index is what uploadFile and evaluateScript receive.
     */
    public List<Long> ticks = new ArrayList<>();
    public Attachment attachment;
    public PlayerControl recorder;
    public TextView tickView;
    public TextView captureView;
    public View saveLayout;
    public TextView saveText;
    /**
     * Key shared by the attachment, dispatchAttachment and uploadFile; setAttachment copies it
     * from the attachment, and the first tick creates a random UUID if it is still blank.
     */
    public String cid = null;
    public CreateNoteMenu confirmDialog;
    public View headerView;

    @Override
    public void reload() {
        // Reloads only when an attachment and a non-blank cid both exist; otherwise ticks is left
        // as it is.
        if (attachment != null && !StringUtils3.isBlank(cid)) {
            editorFragment.dispatchAttachment(cid, new RequestTask() {
                @Override
                public void run(String data) {
                    // Blank data returns before the clear, so existing ticks survive an empty
                    // reply.
                    if (StringUtils3.isBlank(data)) {
                        return;
                    }
                    try {
                        // Data must be a JSON array of numbers; if parsing throws, the empty catch
                        // swallows it and ticks keeps its old contents, because the clear only
                        // runs after a successful parse.
                        long[] array = JsonParser.getInstance().fromJson(data, long[].class);
                        Logger.info("CreateVideoNoteFragment", "--------onAfterSetData--------");
                        // Replaces rather than merges: the stored array becomes the whole list, in
                        // the order it arrives.
                        ticks.clear();
                        if (array != null && array.length > 0) {
                            for (long item : array) {
                                ticks.add(item);
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            });
        }
    }

    @Override
    public boolean isLeaveAllowed() {
        // Leaving is blocked only while a player is set and reports that it is playing.
        return recorder == null ? true : !recorder.isPlaying();
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        if (attachment != null) {
            // A null attachment leaves the previous cid in place.
            cid = attachment.getCid();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == saveLayout) {
            // The save button starts the same publish path as the save dialog's second option.
            onPhoneCheckPublish();
        } else if (v == captureView) {
            if (recorder != null) {
                // The capture button only releases the player; this branch saves nothing.
                recorder.release();
            }
        } else if (v == tickView) {
            if (recorder != null) {
                // Integer division truncates, so a position of 12345 gives tick 12.
                long tick = recorder.getPosition() / 1000;
                if (StringUtils3.isBlank(cid)) {
                    // The cid is created lazily, so the first tick and all later uploads share one
                    // key.
                    cid = UUID.randomUUID().toString();
                }
                if (ticks.isEmpty()) {
                    ticks.add(tick);
                    if (editorFragment != null) {
                        // The first tick always goes in at index 0.
                        editorFragment.uploadFile(cid, tick, 0);
                    }
                } else {
                    // insert the tick in ascending order; i ends at its index
                    int i = 0;
                    for (; i < ticks.size(); i++) {
                        long pos = ticks.get(i);
                        // An exact repeat returns early, so nothing is stored or uploaded for it.
                        if (tick == pos) {
                            return;
                        } else if (tick <= pos) {
                            ticks.add(i, tick);
                            break;
                        } else {
                            // Past the last element the tick is appended, and i is bumped to equal
                            // its new index.
                            if (i + 1 >= ticks.size()) {
                                ticks.add(tick);
                                i++;
                                break;
                            } else {
                                if (tick < ticks.get(i + 1)) {
                                    ticks.add(i + 1, tick);
                                    i++;
                                    break;
                                }
                            }
                        }
                    }
                    if (editorFragment != null) {
                        // Worked example with ticks [10, 30]: tick 20 passes 10, sees 20 < 30,
                        // goes in at 1 and uploads index 1. Tick 40 runs off the end and uploads
                        // index 2. Tick 5 goes in at 0.
                        editorFragment.uploadFile(cid, tick, i);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; bindViews must run before any method that touches saveText,
        // saveLayout or the tick and capture views.
        View contentView = inflater.inflate(R.layout.fragment_create_video_note_editor, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void changeButtonStatus(boolean enable) {
        // getResources needs the fragment to be attached, so calls that arrive after detach are
        // ignored.
        if (!isAdded()) {
            return;
        }
        super.changeButtonStatus(enable);
        // The two states differ in text color and background, and the save row takes clicks only
        // when enabled.
        if (enable) {
            saveText.setTextColor(getResources().getColor(R.color.elnorenBlue));
            saveText.setBackgroundResource(R.drawable.bg_btn_video_save_0099ff);
            saveLayout.setClickable(true);
        } else {
            saveText.setTextColor(getResources().getColor(R.color.color_550099ff));
            saveText.setBackgroundResource(R.drawable.bg_btn_video_save_80bfff);
            saveLayout.setClickable(false);
        }
    }

    public void saveBitmapToAlbum(final Bitmap bitmap) {
        // Encoding and the file write run off the UI thread; the result reaches the callback,
        // which is subscribed with this fragment.
        TaskExecutor.getInstance()
                .execute(new BackgroundTask<AlbumItem>() {
                    @Override
                    public AlbumItem doInBackground() {
                        if (bitmap != null) {
                            String path = PathUtils.buildPath(UUID.randomUUID().toString());
                            // Written as a JPEG at quality 100 to a path named by a fresh UUID; a
                            // null bitmap or a failed write yields null.
                            if (ImageLoader2.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 100)) {
                                AlbumItem item = new AlbumItem();
                                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                                item.setMediaPath(path);
                                item.setUploadOriginal(false);
                                return item;
                            }
                        }
                        return null;
                    }
                })
                .subscribe(this, new TaskCallback<AlbumItem>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete(AlbumItem data) {
                        // Inserts the single picture, with upload-original off, only when the save
                        // worked and the editor still exists.
                        if (editorFragment != null && data != null) {
                            ArrayList<AlbumItem> list = new ArrayList<>();
                            list.add(data);
                            editorFragment.insertAlbumItems(list, false);
                        }
                    }
                });
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        headerView = view.findViewById(R.id.ll_video_header);
        tickView = (TextView) view.findViewById(R.id.tv_tick);
        captureView = (TextView) view.findViewById(R.id.tv_capture);
        saveLayout = view.findViewById(R.id.rl_save);
        saveText = (TextView) view.findViewById(R.id.tv_save);
        tickView.setOnClickListener(this);
        captureView.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        toolbar.setVisibility(View.GONE);
        PlayerHelper.getInstance().setListener(null);
    }

    @Override
    public void saveNote(Note note, boolean addToTop, boolean isTemp) {
        // Without an attachment nothing is saved, not even the base note.
        if (attachment == null) {
            return;
        }
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // Stamps the current cid so the saved attachment carries the same key used by uploadFile
        // and dispatchAttachment.
        attachment.setCid(cid);
        attachments.add(attachment);
        note.setAttachment(attachments);
        super.saveNote(note, addToTop, isTemp);
    }

    @Override
    public void onSaveContent(EditorData data, boolean finish) {
        // The dialog is built once and reused; only its listener is replaced on each call.
        if (confirmDialog == null) {
            confirmDialog = new CreateNoteMenu(activity);
            confirmDialog.setTip("是否保存学习笔记？");
            confirmDialog.setTextTwo(activity.getString(R.string.note_Save));
            confirmDialog.setTextOneColor(0xFFFF3B30);
        }
        confirmDialog.setListener(new CreateNoteMenu.CreateNoteMenuListener() {
            @Override
            public void onTextOne() {
                // The first option discards: it removes the draft stored under the note's cid and
                // closes the activity without saving.
                NoteDraftDao.getInstance(activity).removeDraftById(note.getCid());
                activity.finish();
            }

            @Override
            public void onTextTwo() {
                // The second option saves: it clears the finish listener first, then runs the same
                // publish path as the save button.
                setFinishListener(null);
                onPhoneCheckPublish();
            }

            @Override
            public void onTip() {

            }

            @Override
            public void onCancel() {

            }
        });
        // Shown anchored to the bottom of the window's decor view.
        confirmDialog.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClickOk(EditorData data, boolean finish) {
        // With no attachment set, it takes the player's attachment; if the player has none the
        // save is aborted, but with no player set it falls through to the base handler.
        if (attachment == null) {
            if (recorder != null) {
                attachment = recorder.getAttachment();
                if (attachment == null) {
                    return;
                }
            }
        }
        super.onClickOk(data, finish);
    }

    public void setRecorder(PlayerControl recorder) {
        this.recorder = recorder;
    }

    @Override
    public void insertTextInternal(int action, String data) {
        if (recorder != null) {
            // Text insertion requests go to the player's error display instead of the editor.
            recorder.showError(action, data);
        }
    }

    public void onTickMatched(String url, long tick) {
        // A null or empty list means no tick can match.
        if (ticks == null || ticks.isEmpty()) {
            return;
        }
        for (int i = 0; i < ticks.size(); i++) {
            long t = ticks.get(i);
            // Every index holding this tick triggers evaluateScript with the url; ticks added
            // through the tick button are unique, so that path gives at most one call.
            if (tick == t) {
                if (editorFragment != null) {
                    editorFragment.evaluateScript(url, i);
                }
            }
        }
    }
}
