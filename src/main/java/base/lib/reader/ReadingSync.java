package base.lib.reader;

import android.content.Context;

import com.elnoren.reader.CReader;
import com.elnoren.reader.db.ReadingRecord;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ext.shared.reader.ReaderDatabase;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Syncs the EPUB reader's reading position of a book with the reader's sync server: the local
 * record goes up, and a record of the server for a book that has none here comes down. Also
 * holds the HTTP calls the mark syncs share.
 */
public class ReadingSync {

    public static final String SYNC_URL = "https://book.service.example/apis/reader/";

    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    private ReadingSync(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ReadingSync from(Context context) {
        return new ReadingSync(context);
    }

    /** Sends the local record of the book (changes since syncTime; "" for never synced). */
    public void sync(final String bookId, final String syncTime) {
        final String userId = CReader.get().getUserPuid();
        EXECUTOR.execute(() -> {
            ReadingRecord record = ReaderDatabase.getInstance(context).findReadingRecord(userId, bookId);
            if (record == null) {
                return;
            }
            try {
                post("syncReadingRecord", "bookId", bookId, "syncTime", syncTime, "record", GSON.toJson(record));
                SyncTimes.save(context, SyncTimes.READING, bookId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** Stores the server's record of the book when there is none here (call off the main thread). */
    public void fetch(String userId, String bookId) {
        try {
            JsonObject data = post("getReadingRecord", "bookId", bookId, "userId", userId);
            if (data != null && data.has("record") && ReaderDatabase.getInstance(context).findReadingRecord(userId, bookId) == null) {
                ReadingRecord record = GSON.fromJson(data.get("record").getAsString(), ReadingRecord.class);
                ReaderDatabase.getInstance(context).saveReadingRecord(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts a form (name, value pairs) to the sync server; the "data" of its answer. */
    static JsonObject post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        form.add("puid", CReader.get().getUserPuid());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        Request request = new Request.Builder().url(SYNC_URL + path).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("sync failed: " + response.code());
            }
            JsonObject answer = GSON.fromJson(response.body().string(), JsonObject.class);
            if (answer == null || !answer.has("result") || answer.get("result").getAsInt() != 1) {
                throw new IOException("sync refused");
            }
            return answer.has("data") && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
        }
    }

    /** Times of the last syncs of each book (what SyncPreferences reads). */
    static final class SyncTimes {
        static final String READING = base.lib.reader.util.SyncPreferences.KEY_READING;
        static final String NOTE = base.lib.reader.util.SyncPreferences.KEY_NOTE;
        static final String BOOKMARK = base.lib.reader.util.SyncPreferences.KEY_BOOKMARK;

        static void save(Context context, String key, String bookId) {
            context.getSharedPreferences(base.lib.reader.util.SyncPreferences.PREFS, Context.MODE_PRIVATE)
                    .edit().putLong(key + bookId, System.currentTimeMillis()).apply();
        }
    }

}
