/*
 * Opens the note editor (CreateNoteActivity, or CreateNoteActivity4Meeting for meetings) with an
 * Intent whose extras carry the notebook, attachments, pictures, draft flags, reading position and
 * course data, and opens NoteListFragment as a picture chooser. Most public methods are overloads
 * that fill in defaults and funnel into four intent builders: launchCreateNote, launchMeetingNote,
 * startCreateNoteFromBundle and launchCreateNoteWithId. The fetch methods first ask
 * NoteBookRequests for notebook data, store any returned notebook in NoteBookDao, and call a
 * builder from the observer. A builder given no notebook picks one through
 * DynamicNoteBookResolver. One static listener is told after each launch.
 */
package app.group.dynamic.request;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity4Meeting;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.fanzhou.to.TData;

import json.JsonParser;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.network.Resource2;
import app.lifecycle.FragmentLauncher;
import app.iclass.sync.TempDataCache;
import app.base2.Codes;
import app.note.detail2.NoteListFragment;
import app.note.store.NoteBookDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起笔记
 */
public class NoteLauncher {
    /**
     * Context used only by the instance methods launchNote and launchNoteDefault. Both reach
     * fetchNoteAndStartCreate, which casts it to LifecycleOwner, so in practice it must be an
     * activity or other lifecycle owner.
     */
    public Context context;

    /**
     * Single listener shared by every caller in the process. It is read after each of the four
     * intent builders starts its activity. It keeps whatever was last passed to setCallback until
     * clearCallback sets it to null.
     */
    public static NoteLaunchListener callback;

    /**
     * Callback fired right after the editor activity has been requested. It does not wait for the
     * editor to return a result.
     */
    public interface NoteLaunchListener {
        void onFinished();
    }

    /**
     * Only stores the context. No notebook or request work happens until an instance method is
     * called.
     */
    public NoteLauncher(Context context) {
        this.context = context;
    }

    /**
     * Pure pass-through to launchCreateNote with the same arguments in the same order. The fetch
     * observers call this name rather than the builder directly.
     */
    public static void startCreateNote(Context context, Fragment fragment, NoteBook noteBook,
            String relateId, ArrayList<Attachment> attachments, boolean isDynamic,
            boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraft,
            boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
            boolean needReturnData, int requestCode, String title, String content,
            PageMark pageMark, CBook cBook, String courseId, String classId,
            int openWay, String extra) {
        NoteLauncher.launchCreateNote(context, fragment, noteBook, relateId, attachments,
                isDynamic, canChangeFolder, isSaveDraft, isShowSaveDraft, isReadNoteDraft,
                pictureList, needReturnData, requestCode, title, content, pageMark, cBook,
                courseId, classId, openWay, extra);
    }

    /**
     * Pure pass-through to launchMeetingNote, used by fetchNoteAndStartMeeting once the notebook
     * request has finished.
     */
    public static void startMeetingNote(Context context, Fragment fragment, NoteBook noteBook,
            String relateId, ArrayList<Attachment> attachments, boolean isDynamic,
            boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraft,
            boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
            boolean needReturnData, int requestCode, String title, String content,
            PageMark pageMark, CBook cBook, String courseId, String classId,
            int openWay, String extra) {
        NoteLauncher.launchMeetingNote(context, fragment, noteBook, relateId, attachments,
                isDynamic, canChangeFolder, isSaveDraft, isShowSaveDraft, isReadNoteDraft,
                pictureList, needReturnData, requestCode, title, content, pageMark, cBook,
                courseId, classId, openWay, extra);
    }

    /**
     * 发起新建笔记。
     */
    public static void launchCreateNote(Context context, Fragment fragment, NoteBook noteBook,
                                  String releateId, ArrayList<Attachment> listAttachment,
                                  boolean isPersonGroupDynamic, boolean canChangeFolder,
                                  boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                  boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                  boolean needReturnData, int requestCode, String contentTitle,
                                  String content, PageMark pageMark, CBook cBook,
                                  String courseId, String classID, int openWay, String extension) {
        // The method needs either a context or a fragment to build the Intent. With neither, it
        // quietly does nothing and the callback is not fired.
        if (context == null && fragment == null)
            return;
        // Falls back to the fragment's context. The fragment is still preferred later as the
        // receiver of the result.
        if (context == null)
            context = fragment.getContext();

        Intent intent = new Intent(context, CreateNoteActivity.class);
        // Attachments are added only when a list is given, so the editor sees no "listAttachment"
        // extra rather than a null one.
        if (listAttachment != null)
            intent.putExtra("listAttachment", listAttachment);
        // When the caller gives no notebook, a default is chosen by asking DynamicNoteBookResolver
        // for an id, passing the context and 1. An empty id leaves noteBook null, and null is
        // still written to the "noteBook" extra below.
        if (null == noteBook) {
            String id = DynamicNoteBookResolver.resolveNoteBookId(context, 1);
            if (!TextUtils.isEmpty(id)) {
                // The id "-1" is not looked up. A bare NoteBook is built with only its cid set to
                // "-1" and sent to the editor.
                if ("-1".equals(id)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    // Any other id is looked up in the local NoteBookDao by cid, and the DAO's
                    // result is sent as it comes back.
                    noteBook = NoteBookDao.getInstance(context).getByCid(id);
                }
            }
        }
        // Unlike the optional extras further down, these are written on every call, even when the
        // value is null or empty.
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        // The meeting builder also sets useNewEditor to true. launchCreateNoteWithId and
        // startCreateNoteFromBundle never set it, so the editor sees it only through these two
        // builders.
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classID);
        intent.putExtra("extension", extension);
        // openWay is stored under the shared Codes.EXTRA_FROM key, the same key openPictureChooser
        // uses for its own openWay.
        intent.putExtra(Codes.EXTRA_FROM, openWay);

        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        // The title and content are added only when StringUtils3.isEmpty is false. Callers that
        // pass "" as the title therefore send no "title" extra at all.
        if (!StringUtils3.isEmpty(contentTitle)) {
            intent.putExtra("title", contentTitle);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // The result receiver is chosen in order: the fragment if one was given, then the context
        // if it is an Activity, otherwise a plain start. On the plain start, requestCode is
        // ignored and no result can come back to the caller.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // The listener fires straight after the start request, on the same thread, before the
        // editor has shown or finished.
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Same steps as launchCreateNote, but it targets CreateNoteActivity4Meeting and adds a reorder
     * flag. Apart from that, the extras it writes and the way it picks the result receiver are
     * identical.
     */
    public static void launchMeetingNote(Context context, Fragment fragment, NoteBook noteBook,
                                   String releateId, ArrayList<Attachment> listAttachment,
                                   boolean isPersonGroupDynamic, boolean canChangeFolder,
                                   boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                   boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                   boolean needReturnData, int requestCode, String contentTitle,
                                   String content, PageMark pageMark, CBook cBook,
                                   String courseId, String classID, int openWay, String extension) {
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();

        // Only this builder targets the meeting editor. fetchNoteAndStartMeeting reaches it
        // through startMeetingNote.
        Intent intent = new Intent(context, CreateNoteActivity4Meeting.class);
        if (listAttachment != null)
            intent.putExtra("listAttachment", listAttachment);
        if (null == noteBook) {
            String id = DynamicNoteBookResolver.resolveNoteBookId(context, 1);
            if (!TextUtils.isEmpty(id)) {
                if ("-1".equals(id)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(context).getByCid(id);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classID);
        intent.putExtra("extension", extension);
        intent.putExtra(Codes.EXTRA_FROM, openWay);

        // FLAG_ACTIVITY_REORDER_TO_FRONT makes Android bring an existing
        // CreateNoteActivity4Meeting in the task to the front instead of stacking a second one.
        // The new extras are then delivered to that instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtils3.isEmpty(contentTitle)) {
            intent.putExtra("title", contentTitle);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Plain alias of startCreateNoteFromBundle, called by fetchNoteBundleAndStart after it has put
     * the fetched notebook into the bundle.
     */
    public static void createNoteFromBundle(Context context, Fragment fragment,
                                            Bundle bundle, int requestCode) {
        startCreateNoteFromBundle(context, fragment, bundle, requestCode);
    }

    /**
     * 发起新建笔记。
     */
    public static void startCreateNoteFromBundle(Context context, Fragment fragment,
                                          Bundle bundle, int requestCode) {
        // Same guard as the other builders: with no context and no fragment, it returns without
        // launching or notifying the callback.
        if (context == null && fragment == null)
            return;
        // A null bundle becomes an empty one, so the notebook lookup and putParcelable below need
        // no null checks.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (context == null)
            context = fragment.getContext();
        Intent intent = new Intent(context, CreateNoteActivity.class);
        // The notebook is read from the caller's bundle key "noteBook". A missing key, or one
        // holding null, gives null and triggers the resolver fallback below.
        NoteBook noteBook = bundle.getParcelable("noteBook");

        if (null == noteBook) {
            String id = DynamicNoteBookResolver.resolveNoteBookId(context, 1);
            if (!TextUtils.isEmpty(id)) {
                if ("-1".equals(id)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(context).getByCid(id);
                }
            }
        }

        // The chosen notebook is written back into the caller's Bundle object, so the caller sees
        // the change in its own bundle.
        bundle.putParcelable("noteBook", noteBook);

        // Every key in the bundle is copied into the Intent as is. Unlike launchCreateNote, no
        // useNewEditor, EXTRA_FROM or draft flags are added here unless the caller put them in the
        // bundle.
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Pass-through to launchCreateNoteWithId, which adds the noteId extra but no course, class,
     * extension or open-way extras.
     */
    public static void startNoteWithId(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                      ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                      boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                      int requestCode, String contentTitle, String content,
                                      PageMark pageMark, CBook cBook, String noteId) {
        launchCreateNoteWithId(context, fragment, noteBook, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, needReturnData, requestCode, contentTitle, content, pageMark, cBook, noteId);
    }

    /**
     * Delegates to launchCreateNote with extension set to null, keeping the given courseId,
     * classID and openWay.
     */
    public static void startNoteWithCourse(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                            ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
                                            boolean canChangeFolder, boolean isSaveDraft,
                                            boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                            ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                            int requestCode, String contentTitle, String content,
                                            PageMark pageMark, CBook cBook, String courseId, String classID, int openWay) {
        launchCreateNote(context, fragment, noteBook, releateId, listAttachment, isPersonGroupDynamic,
                canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, needReturnData, requestCode, contentTitle, content, pageMark,
                cBook, courseId, classID, openWay, null);
    }

    /**
     * Delegates through startNoteWithExtension with extension null. That path also sends courseId
     * and classId as null and openWay as 0.
     */
    public static void startNoteWithBook(Context context, Fragment fragment, NoteBook noteBook, String releateId,
                                         ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                         boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                         int requestCode, String contentTitle, String content,
                                         PageMark pageMark, CBook cBook) {
        startNoteWithExtension(context, fragment, noteBook, releateId, listAttachment, isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, needReturnData, requestCode, contentTitle, content, pageMark, cBook,
                null);
    }

    /**
     * Fills in no notebook (so the resolver picks one), relateId "", no attachments and no page
     * mark or book, then calls startNoteWithBook.
     */
    public static void startNoteWithFlags(Context ctx, Fragment fragment, boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                           boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                           int requestCode, String contentTitle, String content) {
        startNoteWithBook(ctx, fragment, null, "", null, isPersonGroupDynamic, canChangeFolder,
                isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft, pictureList, needReturnData, requestCode, contentTitle, content, null, null);
    }

    /**
     * Fixed defaults: not a group dynamic, folder change allowed, not reading a draft, no returned
     * data, request code 0 and an empty title. An empty title means no "title" extra reaches the
     * editor.
     */
    public static void startNoteSimple(Context context, Fragment fragment, boolean isSaveDraft,
                                        boolean isShowSaveDraftPmt, ArrayList<ForwardPictureInfo> pictureList, String content) {
        startNoteWithFlags(context, fragment, false, true, isSaveDraft,
                isShowSaveDraftPmt, false, pictureList, false, 0, "", content);
    }

    /**
     * Instance entry that uses the stored context, no fragment and no book id. It goes through
     * startNoteWithMarkAll, so a notebook request is made before the editor opens.
     */
    public void launchNote(int type, String releateId, ArrayList<Attachment> listAttachment,
                                 boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                 boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                 ArrayList<ForwardPictureInfo> pictureList, int openWay) {
        // Passes requestCode 0 and null for content, page mark, book, book id, course and class.
        // The editor is launched only after the notebook request finishes.
        startNoteWithMarkAll(context, null, type, releateId, listAttachment,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, false, 0, null, null,
                null, null, null, null, openWay);
    }

    /**
     * Passes needReturnData false and requestCode -1. Android returns no result for a negative
     * request code, so despite the name nothing is delivered to onActivityResult.
     */
    public static void startNoteForResult(Context context, Fragment fragment, int type,
                                      String releateId, boolean isPersonGroupDynamic, boolean canChangeFolder,
                                      boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                      boolean isReadNoteDraft) {
        startNoteForResultWithFlags(context, fragment, type, releateId,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, false, -1);
    }

    /**
     * Request-first path that adds an extension. It uses request code -1, sends no attachments or
     * pictures, and sends no content, page mark, book or book id.
     */
    public static void startNoteForResultWithExtension(Context context, Fragment fragment, int type,
                                                    String releateId, boolean isPersonGroupDynamic, boolean canChangeFolder,
                                                    boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                    boolean isReadNoteDraft, String extension) {
        startNoteWithMarkAndId(context, fragment, type, releateId, null,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, null, false, -1, null, null,
                null, null, extension);
    }

    /**
     * Adds no attachments, pictures, content, mark, book or book id, and forwards to
     * startNoteWithMark, which requests the notebook before launching.
     */
    public static void startNoteForResultWithFlags(Context context, Fragment fragment, int type,
                                               String releateId, boolean isPersonGroupDynamic, boolean canChangeFolder,
                                               boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                               boolean isReadNoteDraft, boolean needReturnData, int requestCode) {
        startNoteWithMark(context, fragment, type, releateId, null,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, null, needReturnData, requestCode, null, null,
                null, null);
    }


    /**
     * Instance counterpart of startNoteWithAttachments that uses the stored context, no fragment
     * and request code 0.
     */
    public void launchNoteDefault(int type, String releateId, ArrayList<Attachment> listAttachment,
                            boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                            boolean isShowSaveDraftPmt, boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList) {
        startNoteWithMark(context, null, type, releateId, listAttachment, isPersonGroupDynamic,
                canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, false, 0, null, null, null, null);
    }

    /**
     * Forwards the attachments and pictures, with content, page mark, book and book id all null,
     * to the notebook request path.
     */
    public static void startNoteWithAttachments(Context context, Fragment fragment, int type, String releateId,
                                                ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
                                                boolean canChangeFolder, boolean isSaveDraft,
                                                boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                                ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData, int requestCode) {
        startNoteWithMark(context, fragment, type, releateId, listAttachment, isPersonGroupDynamic,
                canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, needReturnData, requestCode, null, null,
                null, null);
    }

    /**
     * Adds a null extension and forwards everything to startNoteWithMarkAndId.
     */
    public static void startNoteWithMark(Context context, Fragment fragment, int type, String releateId,
                                         ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
                                         boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                         boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                         boolean needReturnData, int requestCode, String content,
                                         PageMark pageMark, CBook cBook, String bookId) {
        startNoteWithMarkAndId(context, fragment, type, releateId, listAttachment,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, needReturnData, requestCode, content,
                pageMark, cBook, bookId, null);
    }

    /**
     * Sets courseId and classID to null and openWay to 0, then starts the notebook request with
     * the given extension.
     */
    public static void startNoteWithMarkAndId(Context context, Fragment fragment, int type, String releateId,
                                              ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
                                              boolean canChangeFolder, boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                              boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                              boolean needReturnData, int requestCode, String content,
                                              PageMark pageMark, CBook cBook, String bookId, String extension) {
        fetchNoteAndStartCreate(context, fragment, type, releateId, listAttachment,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, needReturnData, requestCode, content,
                pageMark, cBook, bookId, null, null, 0, extension);
    }

    /**
     * Counterpart of startNoteWithMarkAndId that keeps course, class and openWay but sends
     * extension as null.
     */
    public static void startNoteWithMarkAll(Context context, Fragment fragment, int type,
                                            String releateId, ArrayList<Attachment> listAttachment,
                                            boolean isPersonGroupDynamic, boolean canChangeFolder,
                                            boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                            boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                            boolean needReturnData, int requestCode, String content,
                                            PageMark pageMark, CBook cBook, String bookId,
                                            String courseId, String classID, int openWay) {
        fetchNoteAndStartCreate(context, fragment, type, releateId, listAttachment,
                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                isReadNoteDraft, pictureList, needReturnData, requestCode, content,
                pageMark, cBook, bookId, courseId, classID, openWay, null);
    }

    /**
     * 发起createNote相关的请求。
     */
    public static void fetchNoteAndStartCreate(Context context, Fragment fragment, int type,
                                              String releateId, ArrayList<Attachment> listAttachment,
                                              boolean isPersonGroupDynamic, boolean canChangeFolder,
                                              boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                              boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                              boolean needReturnData, int requestCode, String content,
                                              PageMark pageMark, CBook cBook, String bookId,
                                              String courseId, String classID, int openWay,
                                              String extension) {
        // Returns without a request when there is neither a context nor a fragment. Otherwise the
        // fragment's context stands in for a missing context.
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();
        // The anonymous observer needs an effectively final reference, and context was reassigned
        // above, so a final copy is taken.
        final Context ctx = context;
        // The context is cast to LifecycleOwner and handed to NoteBookRequests with the observer.
        // A context that is not a LifecycleOwner makes this cast throw ClassCastException before
        // any request is made.
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) context, type, bookId,
                new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        // Loading emissions are skipped. Only a finished emission moves on to
                        // launch the editor.
                        if (resource.isLoading()) return;
                        // If ImageLoader2 reports the activity behind ctx as destroyed, nothing is
                        // launched or cached.
                        if (ImageLoader2.isActivityDestroyed(ctx)) return;
                        if (resource == null) return;
                        // note stays null when there is no data or getResult() is not 1. The
                        // editor is still launched in that case, and launchCreateNote then picks a
                        // notebook through the resolver.
                        NoteBook note = null;
                        if (resource.data != null) {
                            if (resource.data.getResult() == 1) {
                                note = resource.data.getData();
                                if (note != null) {
                                    // A notebook that was returned is saved through
                                    // NoteBookDao.upsertLocalBook before the editor opens.
                                    NoteBookDao.getInstance(ctx).upsertLocalBook(note);
                                }
                            }
                        }
                        // For type 8 only, the title is the attach_note string resource. Every
                        // other type passes "", which results in no title extra.
                        if (type == 8) {
                            startCreateNote(ctx, fragment, note, releateId, listAttachment,
                                    isPersonGroupDynamic, canChangeFolder, isSaveDraft,
                                    isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                    needReturnData, requestCode, ctx.getString(R.string.attach_note),
                                    content, pageMark, cBook, courseId, classID,
                                    openWay, extension);
                        } else {
                            // Same call as the type 8 branch except for the empty title. Every
                            // non-loading emission that passes the checks above launches the
                            // editor again.
                            startCreateNote(ctx, fragment, note, releateId, listAttachment,
                                    isPersonGroupDynamic, canChangeFolder, isSaveDraft,
                                    isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                    needReturnData, requestCode, "", content, pageMark, cBook,
                                    courseId, classID, openWay, extension);
                        }
                    }
                });
    }

    /**
     * 发起新建笔记。
     */
    public static void fetchNoteBundleAndStart(Context context, Fragment fragment,
                                              int type, String bookId,
                                              Bundle bundle, int requestCode) {
        // Same guards as fetchNoteAndStartCreate, but the launch data travels in a Bundle instead
        // of separate parameters.
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();
        // A null bundle is replaced with an empty one so the observer always has something to
        // write the notebook into.
        if (bundle == null) {
            bundle = new Bundle();
        }
        final Context ctx = context;
        // Final copy for the observer. When the caller passed a bundle, this is that same object,
        // so the put below changes the caller's bundle.
        final Bundle target = bundle;
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) context, type, bookId,
                new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        // Skips loading emissions and destroyed activities the same way the other
                        // fetch observers do.
                        if (resource.isLoading()) return;
                        if (ImageLoader2.isActivityDestroyed(ctx)) return;
                        if (resource == null) return;
                        // null unless the response has data with getResult() equal to 1. A
                        // returned notebook is cached locally first.
                        NoteBook note = null;
                        if (resource.data != null) {
                            if (resource.data.getResult() == 1) {
                                note = resource.data.getData();
                                if (note != null) {
                                    NoteBookDao.getInstance(ctx).upsertLocalBook(note);
                                }
                            }
                        }
                        // Always overwrites the bundle's "noteBook" key, even with null. A null
                        // value then makes startCreateNoteFromBundle fall back to the resolver.
                        target.putParcelable("noteBook", note);
                        createNoteFromBundle(ctx, fragment, target, requestCode);
                    }
                });
    }

    /**
     * Bridge into launchCreateNote that sends courseId and classId as null and openWay as 0,
     * keeping only the extension.
     */
    public static void startNoteWithExtension(Context ctx, Fragment fragment, NoteBook noteBook, String releateId,
                                              ArrayList<Attachment> listAttachment, boolean isPersonGroupDynamic,
                                              boolean canChangeFolder, boolean isSaveDraft,
                                              boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                              ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                              int requestCode, String contentTitle, String content,
                                              PageMark pageMark, CBook cBook, String extension) {
        launchCreateNote(ctx, fragment, noteBook, releateId, listAttachment,isPersonGroupDynamic,
                canChangeFolder, isSaveDraft, isShowSaveDraftPmt, isReadNoteDraft,
                pictureList, needReturnData, requestCode, contentTitle, content,
                pageMark, cBook, null, null, 0, extension);
    }

    /**
     * 发起新建笔记。
     */
    public static void fetchNoteJsonAndStart(Context context, Fragment fragment, String releateId, String title,
                                            String content, int type, ArrayList<Attachment> listAttachment,
                                            boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                            boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                            ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                            int requestCode, String noteContent, PageMark pageMark, CBook cBook,
                                            String classID) {
        // Asks NoteBookRequests for share info built from relateId, title, content, type and
        // classID. The editor is opened only after the response arrives.
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();
        final Context ctx = context;
        // Here title and content describe the request. The editor later gets noteContent as its
        // content, and an empty title.
        NoteBookRequests.fetchBookShareInfo((LifecycleOwner) context, releateId, title, content, type, classID,
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        // Loading emissions and a destroyed activity end the callback without
                        // launching anything.
                        if (resource.isLoading()) return;
                        if (ImageLoader2.isActivityDestroyed(ctx)) return;
                        if (resource == null) return;
                        NoteBook readNotebook = null;
                        NoteBook group = null;
                        if (resource.data != null) {
                            if (resource.data.getResult() == 1) {
                                String notebookStr = resource.data.getData();
                                if (!StringUtils3.isEmpty(notebookStr)) {
                                    try {
                                        // The response data is a JSON string holding two nested
                                        // notebooks: "notebook" and "readingNotebook".
                                        JSONObject response = new JSONObject(notebookStr);
                                        // optString never throws. A missing key gives "", which
                                        // the isEmpty checks below skip.
                                        String personNotebookStr = response.optString("notebook");
                                        String readNotebookStr = response.optString("readingNotebook");
                                        // The reading notebook is parsed with the shared Gson and
                                        // cached locally, but it is not passed to the editor.
                                        if (!StringUtils3.isEmpty(readNotebookStr)) {
                                            readNotebook = JsonParser.getGson().fromJson(readNotebookStr, NoteBook.class);
                                            if (readNotebook != null) {
                                                NoteBookDao.getInstance(ctx).upsertLocalBook(readNotebook);
                                            }
                                        }
                                        // The "notebook" entry becomes group, the notebook that is
                                        // actually sent to the editor.
                                        if (!StringUtils3.isEmpty(personNotebookStr)) {
                                            group = JsonParser.getGson().fromJson(personNotebookStr, NoteBook.class);
                                            if (group != null) {
                                                NoteBookDao.getInstance(ctx).upsertLocalBook(group);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // If the string is not valid JSON, both notebooks stay
                                        // null. The editor still opens and the resolver supplies
                                        // the notebook.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Launches with group (possibly null) and with "" for both relateId and
                        // title. The relateId used in the request does not reach the editor.
                        startNoteWithBook(ctx, fragment, group, "", listAttachment,
                                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                                isReadNoteDraft, pictureList, needReturnData, requestCode, "", noteContent, pageMark, cBook);
                    }
                });
    }

    /**
     * Same request-then-launch flow as fetchNoteJsonAndStart, but it passes noteId through and
     * launches with launchCreateNoteWithId.
     */
    public static void fetchNoteJsonAndStartWithId(Context context, Fragment fragment, String releateId, String title,
                                                      String content, int type, ArrayList<Attachment> listAttachment,
                                                      boolean isPersonGroupDynamic, boolean canChangeFolder, boolean isSaveDraft,
                                                      boolean isShowSaveDraftPmt, boolean isReadNoteDraft,
                                                      ArrayList<ForwardPictureInfo> pictureList, boolean needReturnData,
                                                      int requestCode, String noteContent, PageMark pageMark, CBook cBook,
                                                      String noteId) {
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();
        final Context ctx = context;
        // The class id sent in this request is always "", since this variant takes no classID
        // parameter.
        NoteBookRequests.fetchBookShareInfo((LifecycleOwner) context, releateId, title, content, type, "",
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        // The same early returns as fetchNoteJsonAndStart: loading, a destroyed
                        // activity or no resource.
                        if (resource.isLoading()) return;
                        if (ImageLoader2.isActivityDestroyed(ctx)) return;
                        if (resource == null) return;
                        NoteBook readNotebook = null;
                        NoteBook group = null;
                        if (resource.data != null) {
                            if (resource.data.getResult() == 1) {
                                String notebookStr = resource.data.getData();
                                if (!StringUtils3.isEmpty(notebookStr)) {
                                    try {
                                        // The same two-key parse as fetchNoteJsonAndStart. Only
                                        // the "notebook" entry is passed on, and both parsed
                                        // notebooks are cached.
                                        JSONObject response = new JSONObject(notebookStr);
                                        String personNotebookStr = response.optString("notebook");
                                        String readNotebookStr = response.optString("readingNotebook");
                                        if (!StringUtils3.isEmpty(readNotebookStr)) {
                                            readNotebook = JsonParser.getGson().fromJson(readNotebookStr, NoteBook.class);
                                            if (readNotebook != null) {
                                                NoteBookDao.getInstance(ctx).upsertLocalBook(readNotebook);
                                            }
                                        }
                                        if (!StringUtils3.isEmpty(personNotebookStr)) {
                                            group = JsonParser.getGson().fromJson(personNotebookStr, NoteBook.class);
                                            if (group != null) {
                                                NoteBookDao.getInstance(ctx).upsertLocalBook(group);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // Invalid JSON is only printed. The launch below still
                                        // runs, with whichever notebooks were parsed before the
                                        // failure.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Sends relateId and title as "", with noteId added as its own extra by
                        // launchCreateNoteWithId.
                        startNoteWithId(ctx, fragment, group, "", listAttachment,
                                isPersonGroupDynamic, canChangeFolder, isSaveDraft, isShowSaveDraftPmt,
                                isReadNoteDraft, pictureList, needReturnData, requestCode, "", noteContent,
                                pageMark, cBook, noteId);
                    }
                });
    }

    /**
     * Meeting counterpart of fetchNoteAndStartCreate. It makes the same notebook request and
     * caches the same way, but opens CreateNoteActivity4Meeting.
     */
    public static void fetchNoteAndStartMeeting(Context context, Fragment fragment, int type,
                                                String releateId, ArrayList<Attachment> listAttachment,
                                                boolean isPersonGroupDynamic, boolean canChangeFolder,
                                                boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                                boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                                boolean needReturnData, int requestCode, String content,
                                                PageMark pageMark, CBook cBook, String bookId,
                                                String courseId, String classID, int openWay,
                                                String extension) {
        // Returns when there is neither a context nor a fragment. The fragment's context fills in
        // for a missing context, and it must be a LifecycleOwner for the cast below.
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();
        final Context ctx = context;
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) context, type, bookId,
                new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        // Skips loading emissions and destroyed activities before touching the
                        // data.
                        if (resource.isLoading()) return;
                        if (ImageLoader2.isActivityDestroyed(ctx)) return;
                        if (resource == null) return;
                        // Left null unless getResult() is 1. launchMeetingNote then resolves a
                        // default notebook the same way launchCreateNote does.
                        NoteBook note = null;
                        if (resource.data != null) {
                            if (resource.data.getResult() == 1) {
                                note = resource.data.getData();
                                if (note != null) {
                                    NoteBookDao.getInstance(ctx).upsertLocalBook(note);
                                }
                            }
                        }
                        // As in the regular path, type 8 gets the attach_note string as its title,
                        // while other types send no title.
                        if (type == 8) {
                            startMeetingNote(ctx, fragment, note, releateId, listAttachment,
                                    isPersonGroupDynamic, canChangeFolder, isSaveDraft,
                                    isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                    needReturnData, requestCode, ctx.getString(R.string.attach_note),
                                    content, pageMark, cBook, courseId, classID,
                                    openWay, extension);
                        } else {
                            startMeetingNote(ctx, fragment, note, releateId, listAttachment,
                                    isPersonGroupDynamic, canChangeFolder, isSaveDraft,
                                    isShowSaveDraftPmt, isReadNoteDraft, pictureList,
                                    needReturnData, requestCode, "", content, pageMark, cBook,
                                    courseId, classID, openWay, extension);
                        }
                    }
                });
    }

    /**
     * unusedCode is passed along but is never read anywhere in the chooser chain. openWay defaults
     * to 0 and the fragment to null.
     */
    public static void choosePictures(Activity mActivity, int unusedCode, int requestCode,
                                      ArrayList<Parcelable> imageList) {
        choosePicturesLimited(mActivity, null, unusedCode, requestCode, imageList, 0);
    }

    /**
     * Same as choosePictures but with a fragment, which openPictureChooser prefers as the launcher
     * when it is present.
     */
    public static void choosePicturesWithFragment(Activity activity, Fragment fragment, int unusedCode,
                                                  int requestCode, ArrayList<Parcelable> imageList) {
        choosePicturesLimited(activity, fragment, unusedCode, requestCode, imageList, 0);
    }

    /**
     * Fixes limitCount at 0 and forwards everything else to openPictureChooser.
     */
    public static void choosePicturesLimited(Activity activity, Fragment fragment, int unusedCode,
                                             int requestCode, ArrayList<Parcelable> imageList, int openWay) {
        openPictureChooser(activity, fragment, unusedCode, requestCode, imageList, openWay, 0);
    }

    public static void openPictureChooser(Activity mActivity, Fragment fragment, int unusedCode,
                                      int requestCode, ArrayList<Parcelable> imageList, int openWay,
                                      int limitCount) {
        // Needs at least an activity or a fragment. Otherwise it returns without opening the
        // chooser or touching the cache.
        if (mActivity == null && fragment == null) {
            return;
        }
        if (mActivity == null) {
            mActivity = fragment.getActivity();
        }
        // "choiceModel" true asks NoteListFragment for selection mode. openWay goes under the same
        // Codes.EXTRA_FROM key the editor builders use.
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(Codes.EXTRA_FROM, openWay);
        // Already-selected images go through the shared TempDataCache under "listSelected" instead
        // of the bundle. The cache is written only when the list has at least one item.
        if (imageList != null && !imageList.isEmpty()) {
            TempDataCache.getInstance().put("listSelected", imageList);
        }

        // limitCount is always written, so the chooser receives 0 from every shorter overload.
        bundle.putInt("limitCount", limitCount);
        // The fragment, when given, is handed to FragmentLauncher as the result receiver.
        // Otherwise the activity is used with the same bundle and request code.
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment, NoteListFragment.class, bundle, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(mActivity, NoteListFragment.class, bundle, requestCode);
        }
    }

    /**
     * Replaces any earlier listener, since only one can be held. It then fires after every builder
     * launch, from any caller, until cleared.
     */
    public static void setCallback(NoteLaunchListener listener) {
        callback = listener;
    }

    /**
     * Clears the listener so later launches notify nobody.
     */
    public static void clearCallback() {
        callback = null;
    }

    /**
     * Requests the notebook for the given type with an empty book id and reports it to the
     * observer as a single NoteBook.
     */
    public static void loadNoteBook(int type, final Context ctx, final Observer<NoteBook> observer) {
        // ctx is cast to LifecycleOwner, so a context that is not one throws ClassCastException
        // here.
        NoteBookRequests.fetchNoteBookDetail((LifecycleOwner) ctx, type, "",
                new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> resource) {
                        // Loading emissions match neither branch and are ignored. Only a success
                        // or an error reaches the observer.
                        if (resource.isSuccess()) {
                            // On success, a destroyed activity or missing data ends the callback
                            // without calling the observer at all.
                            if (ImageLoader2.isActivityDestroyed(ctx)) return;
                            if (resource.data == null) return;
                            NoteBook note = null;
                            // A result code other than 1 still reports to the observer, but with
                            // null. Only a non-null notebook from a result of 1 is cached.
                            if (resource.data.getResult() == 1) {
                                note = resource.data.getData();
                                if (note != null) {
                                    NoteBookDao.getInstance(ctx).upsertLocalBook(note);
                                }
                            }
                            if (observer != null) {
                                observer.onChanged(note);
                            }
                        } else if (resource.isError()) {
                            // An error reports null, and unlike the success path it does not check
                            // first whether the activity is destroyed.
                            if (observer != null) {
                                observer.onChanged(null);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a CreateNoteActivity intent like launchCreateNote, but adds noteId and leaves out
     * useNewEditor, courseId, classId, extension and EXTRA_FROM.
     */
    public static void launchCreateNoteWithId(Context context, Fragment fragment, NoteBook noteBook,
                                         String releateId, ArrayList<Attachment> listAttachment,
                                         boolean isPersonGroupDynamic, boolean canChangeFolder,
                                         boolean isSaveDraft, boolean isShowSaveDraftPmt,
                                         boolean isReadNoteDraft, ArrayList<ForwardPictureInfo> pictureList,
                                         boolean needReturnData, int requestCode, String contentTitle,
                                         String content, PageMark pageMark, CBook cBook, String noteId) {
        // Same guards and fragment-context fallback as the other builders. With neither a context
        // nor a fragment, nothing launches and the callback stays silent.
        if (context == null && fragment == null)
            return;
        if (context == null)
            context = fragment.getContext();

        Intent intent = new Intent(context, CreateNoteActivity.class);
        if (listAttachment != null)
            intent.putExtra("listAttachment", listAttachment);
        // Uses the same default-notebook choice as launchCreateNote: "-1" gives a bare
        // placeholder, any other non-empty id is looked up by cid, and an empty id leaves it null.
        if (null == noteBook) {
            String id = DynamicNoteBookResolver.resolveNoteBookId(context, 1);
            if (!TextUtils.isEmpty(id)) {
                if ("-1".equals(id)) {
                    noteBook = new NoteBook();
                    noteBook.setCid("-1");
                } else {
                    noteBook = NoteBookDao.getInstance(context).getByCid(id);
                }
            }
        }
        intent.putExtra("noteBook", noteBook);
        // noteId is always written, even when null, so the editor can tell this path apart only by
        // the value.
        intent.putExtra("noteId", noteId);
        intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
        intent.putExtra("releateId", releateId);
        intent.putExtra("canChangeFolder", canChangeFolder);
        intent.putExtra("isSaveDraft", isSaveDraft);
        intent.putExtra("isShowSaveDraftPmt", isShowSaveDraftPmt);
        intent.putExtra("isReadNoteDraft", isReadNoteDraft);
        intent.putExtra("needReturnData", needReturnData);
        if (pictureList != null) {
            intent.putExtra("pictureList", pictureList);
        }
        if (!StringUtils3.isEmpty(contentTitle)) {
            intent.putExtra("title", contentTitle);
        }
        if (!StringUtils3.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        if (pageMark != null) {
            intent.putExtra("pageMark", pageMark);
        }
        if (cBook != null) {
            intent.putExtra("cBook", cBook);
        }
        // Chooses the result receiver in the same order as the other builders. A context that is
        // not an Activity gets a plain start and no result.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // Like the other builders, this notifies the shared listener immediately after the start
        // request.
        if (callback != null) {
            callback.onFinished();
        }
    }
}
