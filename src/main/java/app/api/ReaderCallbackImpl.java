/*
 * Implements the reader library's callback so the reader can reach the app's accounts, notes, user
 * directories, analytics and sharing. Directory, user and database calls delegate to static
 * ReaderUserDirs methods. Note calls go through NoteStore and NoteLauncher; takeNotes and editNote
 * wrap the highlighted passage in a type 39 attachment carrying book metadata and a position key
 * from buildMarkKey. share renders an offscreen layout into a JPEG under baseDir/images and
 * forwards it through AttachmentFactory. The application given to the constructor is used only for
 * the analytics event.
 */
package app.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.activity.EpubSharedNoteActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.reader.CReaderCallback;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.widget.readerex.JobBookEvent2;
import com.umeng.analytics.MobclickAgent;

import app.core.AppConfig;
import app.device.UniqueIdStore;
import app.forward.AttachmentFactory;
import app.group.dynamic.request.NoteLauncher;
import app.note.store.NoteStore;
import e.g.u.v0.topicutil.QrCodeUtils;
import app.log.Logger;
import app.study.reader.core.config.ReaderConfig;
import app.reader.format.BookFormatResolver;
import app.study.readerlib.NoteCallback;
import app.core.reader.model.RichTextListener;
import app.study.readerlib.pdzx.PdzxUnzipper;
import app.study.readerlib.util.ReaderUserDirs;
import reader.bitmap.StatusBarUtils;
import app.misavio.AppConstants;
import app.reader.net.BookFiles;
import app.net.http2.QueryStrings;
import app.net.http2.DisplayUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReaderCallbackImpl implements CReaderCallback {

    /**
     * Together with SHARE_FILE_PREFIX and the current millisecond time, this forms the file name
     * of each saved share image.
     */
    public static final String IMAGE_SUFFIX = ".jpg";
    /**
     * Used as the QR code content when the shared book has no page URL.
     */
    public static final String SHARE_URL = "https://share.example/t";
    public static final String SHARE_FILE_PREFIX = "lib_reader_share_";

    public static final int STATE_FOUR = 4;

    /**
     * Used by statisticalAnalysis. unzipPdzx receives its own application parameter, which hides
     * this field.
     */
    public Application application;

    public ReaderCallbackImpl(Application application) {
        this.application = application;
    }

    /**
     * Closes the reader user database held by ReaderUserDirs.
     */
    @Override
    public void closeCReaderUserDB() {
        ReaderUserDirs.closeDatabase();
    }

    /**
     * Passes the mark's note cid to saveOrDeleteById; the given NoteCallback is not invoked here.
     */
    @Override
    public void deleteNote(Activity activity, CBook book, PageMark mark, NoteCallback noteCallback) {
        NoteStore.getInstance(activity).saveOrDeleteById(mark.getNoteCid());
    }

    /**
     * Builds the same book attachment as takeNotes, but opens the editor on the existing note via
     * the mark's note cid. The attachment list is passed only when the book has a page URL;
     * otherwise null is passed.
     */
    @Override
    public void editNote(Activity activity, CBook book, PageMark mark, int requestCode) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(mark.getContent());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        attBook.setBookType(BookFormatResolver.resolve(book.getFormat()));
        // Uses the remote cover URL when it exists, and falls back to the local cover path when it
        // is empty.
        attBook.setBookCoverUrl(TextUtils.isEmpty(book.getCoverUrl()) ? book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSSId(book.getSsid());
        // The subject is filled with the book title, the same value as the title field.
        attBook.setBookSubject(book.getTitle());
        attBook.setBookChapter(mark.getChapterTitle());
        attBook.setBookExtract(mark.getContent());
        // Stores the start and end positions of the highlight, so the note can be tied back to
        // this spot in the book.
        attBook.setBookMark(buildMarkKey(mark));
        attachment.setAtt_book(attBook);
        attachments.add(attachment);
        NoteLauncher.fetchNoteJsonAndStartWithId(activity, null, book.getId(), book.getTitle(), null, 1,
                TextUtils.isEmpty(book.getPageUrl()) ? null : attachments, false, true,
                false, false, false, null, true,
                requestCode, "", mark, book, mark.getNoteCid());
    }

    /**
     * Each of these reader user methods forwards its arguments unchanged to ReaderUserDirs.
     */
    @Override
    public String getCReaderBindingInfo(String root, String name) {
        return ReaderUserDirs.bindingInfo(root, name);
    }

    @Override
    public ReaderConfig getCReaderConfig() {
        // Config values come from the build and AppConstants. The device id is the integer form
        // from UniqueIdStore, while unzipPdzx uses the string form.
        ReaderConfig config = new ReaderConfig();
        config.setAppId(StudyBuildConfig.APPLICATION_ID);
        config.setBaseDir(AppConstants.baseDir);
        config.setClientVersion(AppConstants.clientVersion);
        config.setDeviceId(UniqueIdStore.peekInstance().getUniqueInteger());
        return config;
    }

    @Override
    public String getCReaderCurUserName() {
        return ReaderUserDirs.currentUserName();
    }

    @Override
    public String getCReaderCurUserRootDir() {
        return ReaderUserDirs.currentUserRootDir();
    }

    @Override
    public String getCReaderPublicDir() {
        return ReaderUserDirs.publicDir();
    }

    @Override
    public SQLiteDatabase getCReaderUserDB() {
        return ReaderUserDirs.getDatabase();
    }

    @Override
    public String getCReaderUserId(String bindingInfo, String name) {
        return ReaderUserDirs.userId(bindingInfo, name);
    }

    @Override
    public String getCReaderUserLibInfo(String bindingInfo, String name) {
        return ReaderUserDirs.userLibInfo(bindingInfo, name);
    }

    @Override
    public String getCReaderUserNameAll(String bindingInfo, String name) {
        return ReaderUserDirs.userNameAll(bindingInfo, name);
    }

    /**
     * Guests get "". A signed-in account gets its puid, and a null puid also becomes "", so the
     * result is never null.
     */
    @Override
    public String getUserId() {
        String uid = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getAccount().getPuid();
        return (uid == null) ? "" : uid;
    }

    @Override
    public boolean isShowNote() {
        return AppConfig.showNote;
    }

    /**
     * The check ignores case and accepts only epub and pdg: "EPUB" gives true, "pdf" gives false.
     */
    @Override
    public boolean isSupportAnalysis(String type) {
        return "epub".equalsIgnoreCase(type) || "pdg".equalsIgnoreCase(type);
    }

    /**
     * If the mark has no note cid, the callback is never called. If the cid is set but no note is
     * stored, toMarkNote returns a blank MarkNote, so the callback still gets an object; loadNotes
     * skips that case.
     */
    @Override
    public void loadNote(Activity activity, CBook book, PageMark mark, RichTextListener callback) {
        NoteStore store = NoteStore.getInstance(activity);
        if (!TextUtils.isEmpty(mark.getNoteCid())) {
            Note note = store.getNote(mark.getNoteCid());
            if (callback != null) callback.onResult(toMarkNote(note, mark.getUuid()));
        }
    }

    /**
     * Passes the notes found for the marks to the callback; marks without a stored note are left out.
     */
    @Override
    public void loadNotes(Activity activity, CBook book, final List<PageMark> marks, RichTextListener callback) {
        // An empty marks list still reaches the callback, as an empty list.
        List<MarkNote> list = new ArrayList<>();
        NoteStore store = NoteStore.getInstance(activity);
        for (PageMark marker : marks) {
            if (!TextUtils.isEmpty(marker.getNoteCid())) {
                Note note = store.getNote(marker.getNoteCid());
                if (note != null) {
                    list.add(toMarkNote(note, marker.getUuid()));
                }
            }
        }
        if (callback != null) callback.onNotesChanged(list);
    }

    /**
     * A mark that has a count and a list of shared note cids opens the shared note list without
     * expecting a result. Any other mark opens the single note view for a result under
     * requestCode.
     */
    @Override
    public void openNote(Activity activity, CBook book, PageMark mark, int requestCode) {
        if (mark.getCount() > 0 && !TextUtils.isEmpty(mark.getNoteCids())) {
            Intent intent = new Intent(activity, EpubSharedNoteActivity.class);
            intent.putExtra("noteCids", mark.getNoteCids());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", mark.getNoteCid());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void sendReadBookJob(String ssid, int curPageNo, int curPageType, int pages) {
        // Wraps the reading position in a job event and posts it on the default EventBus for any
        // subscriber to record.
        JobBookEvent2.JobBook job = new JobBookEvent2.JobBook();
        job.setSsid(ssid);
        job.setCurPageNo(curPageNo);
        job.setCurPageType(curPageType);
        job.setPages(pages);
        JobBookEvent2 event = new JobBookEvent2(job);
        EventBus.getDefault().post(event);
    }

    @Override
    public void setCReaderUserName(String name) {
        // The presence flag is set before the name; a null or empty name marks no user as present.
        ReaderUserDirs.setUserPresent(!TextUtils.isEmpty(name));
        ReaderUserDirs.setCurrentUserName(name);
    }

    @Override
    public void share(Activity activity, CBook book, String highlightContent, int requestCode) {
        drawShareImage(activity, book, highlightContent, requestCode);
    }

    @Override
    public void statisticalAnalysis() {
        MobclickAgent.onEvent(application, "openBook");
    }

    @Override
    public void takeNotes(Activity activity, CBook book, PageMark mark, int requestCode) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(39);
        AttBook attBook = new AttBook();
        attBook.setBookAuthor(book.getAuthor());
        attBook.setBookContent(mark.getContent());
        attBook.setBookDetailUrl(book.getPageUrl());
        attBook.setBookUrl(book.getPageUrl());
        attBook.setBookDownUrl(book.getDownloadUrl());
        attBook.setBookDXId(book.getDxid());
        attBook.setBookType(BookFormatResolver.resolve(book.getFormat()));
        attBook.setBookCoverUrl(TextUtils.isEmpty(book.getCoverUrl()) ? book.getCoverPath() : book.getCoverUrl());
        attBook.setBookISBN(book.getIsbn());
        attBook.setBookPublishDate(book.getPublishDate());
        attBook.setBookPublisher(book.getPublisher());
        attBook.setBookTitle(book.getTitle());
        attBook.setBookSSId(book.getSsid());
        attBook.setBookSubject(book.getTitle());
        attBook.setBookChapter(mark.getChapterTitle());
        attBook.setBookExtract(mark.getContent());
        attBook.setBookMark(buildMarkKey(mark));
        attachment.setAtt_book(attBook);
        attachments.add(attachment);
        String extra = "{\"type\":11,\"desc\":\"\"}";
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            NoteLauncher.fetchNoteJsonAndStart(activity, null, book.getId(), book.getTitle(), null, 1, attachments,
                    false, true, false, false, false, null, true,
                    requestCode, "", mark, book, extra);
        } else {
            NoteLauncher.fetchNoteJsonAndStart(activity, null, book.getId(), book.getTitle(), null, 1, null,
                    false, true, false, false, false, null, true,
                    requestCode, mark.getContent(), mark, book, extra);
        }
    }

    @Override
    public boolean unzipPdzx(Application application, File src, File filter) throws Throwable {
        String uniqueId = UniqueIdStore.peekInstance().getUniqueId();
        return PdzxUnzipper.unzip(application, src, filter, uniqueId);
    }

    /**
     * Joins the start triple and the end triple with "-". For example, start 2,5,10 and end 2,7,3
     * give "2,5,10-2,7,3".
     */
    private String buildMarkKey(PageMark mark) {
        return mark.getFileId() + "," + mark.getContentId() + "," + mark.getOffset() + "-" +
                mark.getFileId2() + "," + mark.getContentId2() + "," + mark.getOffset2();
    }

    /**
     * A null note yields a MarkNote with no fields set, not even the mark id.
     */
    private MarkNote toMarkNote(Note note, String uuid) {
        MarkNote n = new MarkNote();
        if (note != null) {
            n.setTitle(note.getTitle());
            n.setMarkId(uuid);
            n.setId(note.getCid());
            n.setContent(note.getContent());
        }
        return n;
    }


    private void drawShareImage(Activity activity, CBook book, String highlightContent, int requestCode) {
        // The layout is inflated without a parent, filled with book and user data, measured and
        // laid out by hand, and then drawn into a bitmap.
        View sharedView = LayoutInflater.from(activity).inflate(R.layout.lib_epub_share_layout, null);
        TextView sharedTv = (TextView) sharedView.findViewById(R.id.shareContentTv);
        ScrollView sv = (ScrollView) sharedView.findViewById(R.id.shareRoot);
        ImageView divider = (ImageView) sharedView.findViewById(com.fanzhou.R.id.iv_divider);
        LinearLayout shareBottomLayout = (LinearLayout) sharedView.findViewById(com.fanzhou.R.id.shareBottomLayout);
        sv.setDrawingCacheEnabled(true);
        ImageView bqRqCodeIv = (ImageView) sharedView.findViewById(R.id.shareBookQrCodeIv);
        sv.setDrawingCacheQuality(ScrollView.DRAWING_CACHE_QUALITY_HIGH);
        TextView shareAuthor = (TextView) sharedView.findViewById(R.id.shareAuthor);
        TextView shareBookAuthor = (TextView) sharedView.findViewById(R.id.shareBookAuthor);
        TextView shareTime = (TextView) sharedView.findViewById(R.id.shareTime);
        TextView shareBookName = (TextView) sharedView.findViewById(R.id.shareBookName);
        ImageView shareBookCover = (ImageView) sharedView.findViewById(R.id.shareBookCover);
        sharedTv.setText(highlightContent);
        String userName = AccountManager.getInstance().getAccount().getName();
        if (!TextUtils.isEmpty(userName)) {
            // Names longer than four characters are cut to four and given "..." appended;
            // "abcdefg" becomes "abcd...".
            shareAuthor.setText(userName.length() > 4 ? (userName.substring(0, 4) + "...") : userName);
        }
        shareTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (!TextUtils.isEmpty(book.getSsid())) {
            File fl = BookFiles.coverFileNamed(book.getSsid());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Decodes the locally stored cover named by the ssid at full size. If the file cannot
            // be decoded, decodeFile returns null and the cover view shows nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(fl.getAbsolutePath(), options);
            shareBookCover.setImageBitmap(bitmap);
        }
        shareBookName.setText(String.format(activity.getResources().getString(R.string.lib_epub_share_extracted_from), book.getTitle()));
        if (!TextUtils.isEmpty(book.getAuthor())) {
            shareAuthor.setVisibility(View.VISIBLE);
            shareBookAuthor.setText(book.getAuthor());
        }
        // With a page URL, the QR code encodes it and the bottom area is shown. Otherwise the QR
        // code encodes SHARE_URL, the bottom area is removed and the divider stays invisible but
        // keeps its space.
        if (!TextUtils.isEmpty(book.getPageUrl())) {
            divider.setVisibility(View.VISIBLE);
            shareBottomLayout.setVisibility(View.VISIBLE);
            // The QR bitmap is 60 dp square, converted to pixels for this screen.
            Bitmap qrCodeBitmap = QrCodeUtils.encodeQrBitmapWithHints(
                    book.getPageUrl(), DisplayUtils.dpToPx(activity, 60.0F), DisplayUtils.dpToPx(activity, 60.0F));
            bqRqCodeIv.setImageBitmap(qrCodeBitmap);
        } else {
            divider.setVisibility(View.INVISIBLE);
            shareBottomLayout.setVisibility(View.GONE);
            Bitmap qrCodeBitmap = QrCodeUtils.encodeQrBitmapWithHints(SHARE_URL,
                    DisplayUtils.dpToPx(activity, 60.0F), DisplayUtils.dpToPx(activity, 60.0F));
            bqRqCodeIv.setImageBitmap(qrCodeBitmap);
        }
        int width = StatusBarUtils.getScreenWidth(activity);
        // An exact width and an unspecified height let the scroll view take its full content
        // height, so the image holds all of the text, not only one screen.
        sv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sv.layout(0, 0, width, sv.getMeasuredHeight());
        sv.buildDrawingCache(true);
        String imagePath = "";
        // Deletes every file in baseDir/images, not only earlier share images, before the new one
        // is saved.
        clearShareImages();
        // If saving fails, the path is "" and it is still forwarded.
        String bitmapPath = saveViewAsImage(sv);
        AttachmentFactory.forwardPicture(activity, bitmapPath, imagePath, requestCode);
        sv.setDrawingCacheEnabled(false);
    }

    private void clearShareImages() {
        File file = new File(AppConstants.baseDir + File.separator + "images");
        if (file.exists() && file.isDirectory()) {
            File[] all = file.listFiles();
            // Each entry is deleted with File.delete, so a subdirectory that still has contents is
            // left in place.
            for (File f : all) {
                if (f != null) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Draws the laid-out view into an ARGB_4444 bitmap of the view's size and writes it as a JPEG
     * at quality 100. It returns the file's absolute path, or "" after an IOException, such as
     * when the images directory does not exist. The bitmap is recycled in both cases.
     */
    private String saveViewAsImage(ScrollView sv) {
        String path = "";
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        sv.draw(canvas);
        try {
            File f = new File(AppConstants.baseDir + File.separator + "images" + File.separator + SHARE_FILE_PREFIX +
                    System.currentTimeMillis() + IMAGE_SUFFIX);
            if (!f.exists()) f.createNewFile();
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                path = f.getAbsolutePath();
                bos.flush();
            }
        } catch (IOException e) {
            Logger.error("ReaderCallBackImpl", Log.getStackTraceString(e));
        } finally {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return path;
    }
}
