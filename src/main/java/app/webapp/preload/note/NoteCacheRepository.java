/*
 * Singleton cache of note JSON in PreloadCacheDatabase, keyed by noteId with a version and a
 * creation time. loadNote reads on a new thread and posts the parsed TData<NoteInfo> to LiveData,
 * and saveNote writes or overwrites a row. syncNote chooses between replacing the row and merging
 * cached content into fresh data. deleteNotesBefore serves PreloadManager's cleanup.
 * getNoteVersion, loadNote and saveNote catch failures, print them and fall back to -1, null or
 * false.
 */
package app.webapp.preload.note;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.webapp.preload.persistence.db.PreloadCacheDatabase;
import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;
import com.fanzhou.to.TData;

import app.attachment.parse.GsonHelper;
import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.webapp.preload.note.dao.PreloadNoteDao;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class NoteCacheRepository {
    public static volatile NoteCacheRepository instance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static NoteCacheRepository getInstance() {
        if (instance == null) {
            synchronized (NoteCacheRepository.class) {
                if (instance == null) {
                    instance = new NoteCacheRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 查询缓存笔记的版本号，失败时返回 -1
     */
    public int getNoteVersion(String noteId) {
        // A blank id or a caught exception gives -1, but an id with no row gives 0, because that
        // is what the DAO returns for an empty result.
        if (CommonUtils2.isNotBlank(noteId)) {
            try {
                PreloadNoteDao preloadNoteDao = PreloadCacheDatabase.getInstance(AppManager.getInstance().getApp()).getNoteDao();
                return preloadNoteDao.getNoteVersion(noteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public LiveData<TData<NoteInfo>> loadNote(String noteId) {
        // The LiveData is returned at once and filled later by postValue, so observers get a
        // delayed value, and null for a blank id, a missing row or unreadable data.
        MutableLiveData<TData<NoteInfo>> ld = new MutableLiveData<>();
        if (CommonUtils2.isBlank(noteId)) {
            ld.postValue(null);
            return ld;
        }

        new Thread(() -> {
            try {
                PreloadCacheDatabase database = PreloadCacheDatabase.getInstance(AppManager.getInstance().getApp());
                // 有则回传非空，没有则回传空
                PreloadNote preloadNote = database.getNoteDao().getNote(noteId);
                if (preloadNote != null && CommonUtils2.isNotBlank(preloadNote.getData())) {
                    // Gson needs the full generic type TData<NoteInfo> to deserialize the inner
                    // NoteInfo, so a ParameterizedType is built here.
                    ParameterizedType type = parameterizedType(TData.class, NoteInfo.class);
                    TData<NoteInfo> noteInfoTData = GsonHelper.getGson().fromJson(preloadNote.getData(), type);
                    // The raw stored JSON is kept on the result next to the parsed fields.
                    noteInfoTData.setJson(preloadNote.getData());
                    ld.postValue(noteInfoTData);
                    return;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            ld.postValue(null);
        }).start();
        return ld;
    }

    /**
     * 保存一条笔记到缓存
     *
     * @return 是否保存成功
     */
    public boolean saveNote(String noteId, String noteData, int version) {
        if (CommonUtils2.isNotBlank(noteId)
                && CommonUtils2.isNotBlank(noteData)) {
            try {
                PreloadCacheDatabase cacheDatabase = PreloadCacheDatabase.getInstance(AppManager.getInstance().getApp());
                PreloadNoteDao noteDao = cacheDatabase.getNoteDao();
                PreloadNote preloadNote = new PreloadNote();
                preloadNote.setNoteId(noteId);
                preloadNote.setData(noteData);
                preloadNote.setVersion(version);
                // createTime is what deleteNotesBefore compares, and insertNote replaces a
                // conflicting row, so a save that replaces an existing row restarts its thirty-day
                // life.
                preloadNote.setCreateTime(System.currentTimeMillis());
                noteDao.insertNote(preloadNote);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 新版本直接替换缓存；版本相同时把缓存中的笔记内容合并到新数据后保存
     *
     * @param noteId          笔记id
     * @param noteJson        新获取到的json数据
     * @param localVersion    当前版本
     * @param remoteVersion   新数据的版本
     * @return 仅在直接替换缓存时返回保存结果，其余情况返回 false
     */
    public boolean syncNote(String noteId, int localVersion, String noteJson, int remoteVersion) {
        if (CommonUtils2.isBlank(noteId) || CommonUtils2.isBlank(noteJson)) {
            return false;
        }
        // A newer remote version overwrites the cache: local 3 and remote 4 saves the remote JSON
        // as version 4. Only this path returns the save result.
        if (remoteVersion > localVersion) {
            // 新版本直接替换缓存
            return saveNote(noteId, noteJson, remoteVersion);
        }
        // With equal versions the cached content is merged into the remote JSON and saved, yet
        // false is still returned; an older remote version changes nothing.
        if (remoteVersion == localVersion) {
            PreloadCacheDatabase cacheDatabase = PreloadCacheDatabase.getInstance(AppManager.getInstance().getApp());
            PreloadNoteDao preloadNoteDao = cacheDatabase.getNoteDao();
            PreloadNote cachedPreloadNote = preloadNoteDao.getNote(noteId);
            if (cachedPreloadNote == null || cachedPreloadNote.getData() == null) {
                // 失败
                return false;
            }

            String mergedNoteJson = mergeNoteContent(noteJson, cachedPreloadNote);
            if (CommonUtils2.isNotBlank(mergedNoteJson)) {
                // 保存合并的笔记
                saveNote(noteId, mergedNoteJson, remoteVersion);
            }
        }
        return false;
    }

    /**
     * Keeps the remote JSON but takes content and rtf_content from the cached copy. Returns null
     * unless both objects have result 1 and a data object and the remote data.version equals the
     * cached row's version.
     */
    private String mergeNoteContent(String remoteJson, PreloadNote preloadNote) {
        try {
            JSONObject remoteNote = new JSONObject(remoteJson);
            int rs = remoteNote.optInt("result");
            JSONObject data = remoteNote.optJSONObject("data");
            if (rs != 1 || data == null || data.optInt("version") != preloadNote.getVersion()) {
                return null;
            }
            JSONObject copyJson = new JSONObject(preloadNote.getData());
            int result = copyJson.optInt("result");
            JSONObject copyData = copyJson.optJSONObject("data");
            if (result != 1 || copyData == null) {
                return null;
            }
            String content = copyData.optString("content");
            // 只替换笔记内容
            data.putOpt("content", content);
            data.putOpt("rtf_content", copyData.optString("rtf_content"));
            // data is the same object already inside remoteNote, so putting it again leaves the
            // structure unchanged before serializing.
            remoteNote.put("data", data);
            return remoteNote.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteNotesBefore(long min) {
        try {
            PreloadCacheDatabase.getInstance(AppManager.getInstance().getApp())
                    .getNoteDao().deleteNotesBefore(min);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 构造参数化类型，用于泛型反序列化
     */
    public static ParameterizedType parameterizedType(final Class rawType, final Type... actualTypeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return actualTypeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
