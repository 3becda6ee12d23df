/*
 * Caches HTTP GET bodies as files named by the URL's MD5 hash, with validators for each file kept
 * in an SQLite table called RESTFile. getFile looks up the stored row, adds conditional headers
 * from it and starts the request on the injected asynchronous client. DownloadCallback then
 * handles the answer. A 200 body is streamed to a temporary file, moved onto the cache file and
 * recorded by updating or inserting the row. A 304 just reports the existing cache file. A
 * RequestContext made for each request carries the listener, the caller's data and the looked-up
 * row through to the callback.
 */
package com.elnoren.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.base.AsyncHttpClient;
import app.base.CacheDir;
import app.contacts.SessionManager;
import app.base.db.DatabaseCache;
import app.base.RowMapper;
import app.base.crypto.HashHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

@Singleton
public class RESTFileCacheImpl extends DatabaseCache implements RowMapper<SessionManager.SessionListener>, SessionManager {
    /**
     * SimpleDateFormat is not thread-safe, so every format and parse below synchronizes on this
     * shared instance. Locale.UK keeps day and month names in English whatever the device locale.
     */
    public static final DateFormat GMT_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
            Locale.UK);
    static {
        // The pattern prints a literal GMT, so the formatter must also compute in GMT or the
        // header times would be shifted.
        GMT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    @Inject
    public AsyncHttpClient asyncClient;
    public CacheDbHelper sqliteHelper;
    public DownloadCallback httpCallback;
    public File cacheDir;
    /**
     * Travels as the HTTP client's user context. cachedRow is null when getFile found no row, and
     * the callback uses that to choose insert over update.
     */
    public class RequestContext {
        public FileListener listener;
        public SessionListener cachedRow;
        public Object userData;
    }
    

    /**
     * Fails with IllegalAccessError when a plain file already sits at the RESTFile path under the
     * injected cache directory.
     */
    @Inject
    public RESTFileCacheImpl(Context context, @CacheDir File cacheDir) {
        sqliteHelper = new CacheDbHelper(context, "RESTFile", null, 1);
        httpCallback = new DownloadCallback();
        this.cacheDir = new File(cacheDir, "RESTFile");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
        else if (!this.cacheDir.isDirectory()) {
            throw new IllegalAccessError(cacheDir + " exist and not a dir");
        }
    }
    
    /**
     * Each URL maps to exactly one file, so a new 200 download for the same URL replaces the
     * earlier body.
     */
    private File getCacheFile(URI uri) {
        return new File(cacheDir, filehash(uri.toString()));
    }

    public class DownloadCallback implements AsyncHttpClient.ResponseCallback {

        @Override
        public void onResponse(HttpUriRequest request, HttpResponse response, Object userContext, IOException exception)
                throws IOException {
            // An aborted request reports nothing to its listener.
            if (request.isAborted()) {
                return;
            }
            RequestContext requestContext = (RequestContext)userContext;
            final URI uri = request.getURI();
            // A transport failure goes to onError and leaves the database untouched.
            if (exception != null) {
                requestContext.listener.onError(exception, requestContext.userData);
                return;
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 and 304 are handled. Any other status is thrown from the callback as
            // UnsupportStatusCodeException, and the listener is not called.
            if (statusCode == 200) {
                String filehash = filehash(uri.toString());
                // The body goes to a temporary file first, so the cache file is replaced only
                // after a complete copy.
                final File tmpFile = File.createTempFile(filehash, null);
                DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(tmpFile));

                InputStream content = response.getEntity().getContent();
                long length;
                try {
                    // 防止流没有执行完,就执行了complete事件
                    try {
                        // A copy failure is held rather than thrown, so the abort check below
                        // still runs first and the partial file is deleted on either path.
                        IOUtils.copy(content, dataOutputStream);
                    }
                    catch (IOException e) {
                        exception = e;
                    }
                    if (request.isAborted()) {
                        tmpFile.delete();
                        return;
                    }
                    if (exception != null) {
                        requestContext.listener.onError(exception, requestContext.userData);
                        tmpFile.delete();
                        return;
                    }
                    File cacheFile = getCacheFile(uri);
                    tmpFile.renameTo(cacheFile);
                    // The size is read after the rename. It is stored as dlsize, and also as
                    // filesize when the row is new.
                    length = cacheFile.length();

                    // onComplete is only delivered when copying succeeded, so a listener never
                    // sees both for one request.
                    requestContext.listener.onComplete(cacheFile,
                            uri, requestContext.userData);

                }
                finally {
                    IOUtils.closeQuietly(content);
                    IOUtils.closeQuietly(dataOutputStream);
                }

                // updated records whether getFile found a row. If it did not, a fresh row keyed by
                // the URL's hash is built here.
                boolean updated = true;
                SessionListener session = requestContext.cachedRow;
                if (session == null) {
                    updated = false;
                    session = new SessionListener();
                    requestContext.cachedRow = session;
                    session.fileHash = filehash(uri.toString());
                }
                Header lastModeHeader = response.getFirstHeader("Last-Modified");

                // When the header fails to parse, the row keeps its previous lastModified value
                // and only the stack trace is printed.
                if (lastModeHeader != null) {
                    try {
                        synchronized (GMT_DATE_FORMAT) {
                            session.lastModified = GMT_DATE_FORMAT.parse(lastModeHeader.getValue()).getTime();
                        }
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                Header etagHeader = response.getFirstHeader("ETag");
                if (etagHeader != null) {
                    session.etag = etagHeader.getValue();
                }
                // update db
                ContentValues values = new ContentValues();
                values.put("lastmodified", session.lastModified);
                values.put("etag", session.etag);
                values.put("dlsize", length);
                // filehash and filesize are written only on insert, so an update keeps the row's
                // original filesize.
                if (!updated) {
                    values.put("filesize", length);
                    values.put("filehash", session.fileHash);
                }
                if (updated) {
                    // 已经存在的
                    RESTFileCacheImpl.this.update("RESTFile", values, "filehash=?", session.fileHash);
                }
                else {
                    // 需要保证事务的安全性
                    synchronized (RESTFileCacheImpl.this) {
                        String querySql = "select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?";
                        // Two downloads of the same uncached URL can both reach this point. The
                        // existence check under the lock lets only the first insert the row, since
                        // filehash is the primary key.
                        if (!exist(querySql, session.fileHash)) {
                            RESTFileCacheImpl.this.insert("RESTFile", "filehash", values);
                        }
                    }
                }

            }
            else if (statusCode == 304) {
                // A 304 reuses the file already on disk, and the stored validators stay as they
                // are.
                requestContext.listener.onComplete(getCacheFile(uri), uri, requestContext.userData);
            }
            else {
                // unsupport
                throw new UnsupportStatusCodeException(statusCode);
            }
        }
    }

    public class CacheDbHelper extends SQLiteOpenHelper {

        public CacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Holds one row per cached URL hash. lastmodified is NOT NULL, so every insert must
            // supply it.
            String sql = "CREATE  TABLE  IF NOT EXISTS \"RESTFile\""
                    + " (\"filehash\" TEXT PRIMARY KEY  NOT NULL "
                    + ",\"lastmodified\" INTEGER NOT NULL "
                    + ",\"etag\" TEXT "
                    + ",\"filesize\" INTEGER NOT NULL DEFAULT 0 "
                    + ",\"dlsize\" INTEGER NOT NULL DEFAULT 0" + ")";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // TODO 升级的时候 现存的数据处理方法
        }

    }

    /**
     * Signals a response status other than 200 or 304.
     */
    public static class UnsupportStatusCodeException extends IOException {
        public static final long serialVersionUID = -4547904469616010473L;

        public UnsupportStatusCodeException(int code) {
            super("(" + code + ") can't support StatusCode");
        }
    }

    @Override
    public SQLiteDatabase createSQLiteDatabase(boolean readOnly) {
        // Lets the DatabaseCache base class reach the RESTFile database through this helper.
        return readOnly ? sqliteHelper.getReadableDatabase() : sqliteHelper.getWritableDatabase();
    }

    /**
     * The same hash names the cache file and serves as the table's primary key.
     */
    public String filehash(String url) {
        return HashHelper.getInstance("MD5").hash(url);
    }

    @Override
    public HttpUriRequest getFile(String url, Object userData, FileListener listener) {
        RequestContext context = new RequestContext();
        context.userData = userData;
        context.listener = listener;
        return getFile(url, false, context);
    }

    @Override
    public SessionListener mapRow(Cursor cursor) throws SQLiteException {
        SessionListener session = new SessionListener();
        session.fileHash = cursor.getString(0);
        session.lastModified = cursor.getLong(1);
        session.etag = cursor.getString(2);
        session.fileSize = cursor.getLong(3);
        session.dlSize = cursor.getLong(4);
        return session;
    }

    public HttpUriRequest getFile(String url, boolean ignoreCache, RequestContext context) {
        String hash = filehash(url);
        String querySql = "select filehash,lastmodified,etag,filesize,dlsize from RESTFile where filehash =?";
        // At most one row can match, because filehash is the primary key.
        List<SessionListener> rows = query(querySql, hash, this);
        HttpGet httpGet = new HttpGet(url);
        if (rows.size() > 0) {
            context.cachedRow = rows.get(0);
            // A stored lastModified of zero counts as absent, so no If-Modified-Since header is
            // sent.
            if (context.cachedRow.lastModified != 0) {
                Calendar date = Calendar.getInstance();
                date.setTime(new Date(context.cachedRow.lastModified));
                httpGet.addHeader("If-Modified-Since", toGMT(date));
            }
            if (context.cachedRow.etag != null) {
                httpGet.addHeader("If-None-Match", context.cachedRow.etag);
            }
        }
        // The call returns at once, and the outcome arrives in httpCallback with this context as
        // its user data.
        asyncClient.execute(httpGet, context, httpCallback);
        return httpGet;
    }

    /**
     * Produces the HTTP date form used for If-Modified-Since, always in GMT.
     */
    public String toGMT(Calendar date) {

        synchronized (GMT_DATE_FORMAT) {
            return GMT_DATE_FORMAT.format(date.getTime());
        }
    }

}
