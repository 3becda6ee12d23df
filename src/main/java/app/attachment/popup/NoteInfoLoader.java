/*
 * Background loader that fetches a note's JSON from a URL and parses it into a TData wrapping the
 * caller-given data type. It then caches the result. The constructor reads url, noteId and
 * preloadNoteVersion from the bundle. If the current account created the note, loadInBackground
 * saves the note locally when the server copy is newer, otherwise posts an upload of the local
 * edits, and saves the note's images with any local file data kept. For another creator's note, it
 * passes the JSON to the preload cache when a noteId was given. Failures come back as a TData with
 * result 0 and a message.
 */
package app.attachment.popup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;

import app.attachment.parse.GsonHelper;
import app.cache2.NoteImageDao;
import app.net.http2.StringUtils3;
import app.net.util.HttpHelper;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.util2.CommonUtils2;
import app.webapp.preload.note.NoteCacheRepository;
import exception.message.ExceptionMessages;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class NoteInfoLoader extends AsyncTaskLoader<TData<NoteInfo>> {

    public Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader.
     * Runnables posted from loadInBackground run there.
     */
    public Handler handler = new Handler();

    public String url;
    public String noteId;
    public int preloadVersion;
    /**
     * This raw class is used as the type argument of TData when parsing. The result is later read
     * as NoteInfo.
     */
    public Class dataType;
    public NoteStore noteBookManager;
    public NoteImageDao noteImageManager;

    public NoteInfoLoader(Context context, Bundle bundle, Class type) {
        super(context);
        this.context = context;
        url = bundle.getString("url");
        noteId = bundle.getString("noteId");
        preloadVersion = bundle.getInt("preloadNoteVersion");
        dataType = type;
        noteBookManager = NoteStore.getInstance(context);
        noteImageManager = NoteImageDao.getInstance(context);
    }

    /**
     * When an exception is given, its mapped message is used and the message argument is ignored.
     * With e null, the message is used as is.
     */
    public TData<NoteInfo> generateErrorResult(Exception e, String message) {
        TData<NoteInfo> result = new TData<>();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ExceptionMessages.getErrorMessage(e));
        } else {
            result.setErrorMsg(message);
        }
        return result;
    }

    /**
     * Builds a ParameterizedType at runtime so Gson can parse the generic TData<dataType>, which a
     * class literal cannot express. The owner type is reported as null.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public void onStartLoading() {
        // Every start forces a new fetch. The loader keeps no result of its own, so each restart
        // downloads again.
        forceLoad();
    }

    @Override
    public TData<NoteInfo> loadInBackground() {
        TData<NoteInfo> result;
        String json = null;
        try {
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(null, context.getString(R.string.exception_url_is_empty));
            }
            json = HttpHelper.fetchString(url);
            // A blank body becomes an ApiDataEmptyException error result instead of being passed
            // to Gson.
            if (CommonUtils2.isBlank(json)) {
                return generateErrorResult(new ApiDataEmptyException(), null);
            }
            ParameterizedType type = type(TData.class, dataType);
            result = GsonHelper.getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            result = generateErrorResult(e, null);
        }
        // The raw JSON is kept on the result, including on error results from the catch block.
        // There json is null if the fetch itself failed.
        result.setJson(json);
        // 缓存起来
        if (result != null && result.getResult() == 1 && result.getData() != null) {
            final NoteInfo info = result.getData();
            // The note counts as the current account's if either the uid matches the creator id or
            // the puid matches the creator puid.
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), info.getCreaterId())
                    || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), info.getCreaterPuid())
                    ) {
                Note note = noteBookManager.getNote(info.getCid());
                // The server copy is saved when there is no local note, or when its version is
                // higher and its update time is not older. Example: local version 3 at time 100
                // against server version 4 at time 120 saves it. Server version 4 at time 90 saves
                // nothing and also starts no upload.
                if (note != null && info.getVersion() > note.getVersion() || note == null) {
                    if (note == null || info.getUpdateTime() >= note.getUpdateTime()) {
                        noteBookManager.saveNoteDirect(info);
                    }
                } else {
                    // When the server copy is not newer, a local note whose edit status is neither
                    // 0 nor 5 is uploaded. The call is posted to the handler's thread rather than
                    // run on the loader's background thread.
                    if (note != null && note.getEditStatus() != 0
                            && note.getEditStatus() != 5) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoteManager.getInstance(getContext()).uploadNotes(info.getCid(), null);
                            }
                        });
                    }
                }
                if (info.getImgs() != null) {
                    for (NoteImage image : info.getImgs()) {
                        // The local path and file time of an existing image row with the same code
                        // are copied onto the server image before saving, so the save keeps them.
                        NoteImage localImage = NoteImageDao.getInstance(getContext()).findById(image.getCode());
                        if (localImage != null) {
                            image.setLocalPath(localImage.getLocalPath());
                            image.setLocalFileTime(localImage.getLocalFileTime());
                        }
                        noteImageManager.save(image);
                    }
                }
            } else if (CommonUtils2.isNotBlank(noteId)) {
                // Passes the caller's preload version and the server's version along with the raw
                // JSON.
                NoteCacheRepository.getInstance().syncNote(info.getCid(), preloadVersion, json, info.getVersion());
            }
        }
        return result;
    }
}
