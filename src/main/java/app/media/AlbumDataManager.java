/*
 * The public getters and their load aliases all come down to two static helpers. query reads one
 * media store into AlbumItems, newest first, and buckets merges one or more stores, sorts them by
 * time again and groups them by folder id. saveToGallery inserts a row into the picture or video
 * store. The methods use the Context passed to them; the held field only lives from construction
 * until release or close.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fanzhou.common.AlbumBucket;
import com.fanzhou.common.AlbumItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's albums as the pickers show them: the pictures and videos of the media store grouped
 * by folder (bucket), newest first, the newest picture (for the "recent picture" hint), and saving
 * a taken picture or video into the gallery.
 */
public class AlbumDataManager {
    private Context context;

    public AlbumDataManager(Context context) {
        // The application context is kept, not the caller's own context.
        this.context = context.getApplicationContext();
    }

    public List<AlbumBucket> getAllBuckets(Context context) {
        // The two arrays pair by index: uris[i] is read as types[i]. A folder holding both
        // pictures and videos becomes one bucket with both kinds mixed by time.
        return buckets(context, new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI},
                new AlbumItem.MEDIATYPE[]{AlbumItem.MEDIATYPE.TYPE_PICTURE, AlbumItem.MEDIATYPE.TYPE_VIDEO});
    }

    public List<AlbumBucket> loadMediaBuckets(Context context) {
        return getAllBuckets(context);
    }

    public List<AlbumBucket> getPictureBuckets(Context context) {
        return buckets(context, new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI},
                new AlbumItem.MEDIATYPE[]{AlbumItem.MEDIATYPE.TYPE_PICTURE});
    }

    public List<AlbumBucket> loadImageBuckets(Context context) {
        return getPictureBuckets(context);
    }

    public List<AlbumBucket> getVideoBuckets(Context context) {
        return buckets(context, new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI},
                new AlbumItem.MEDIATYPE[]{AlbumItem.MEDIATYPE.TYPE_VIDEO});
    }

    public List<AlbumBucket> loadVideoBuckets(Context context) {
        return getVideoBuckets(context);
    }

    /** The newest picture of the device (its token time is when it was added), or null. */
    public AlbumItem getLatestItem(Context context) {
        // The query sorts by DATE_ADDED descending, so index 0 is the newest picture; an empty
        // store or a failed query gives null.
        List<AlbumItem> items = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AlbumItem.MEDIATYPE.TYPE_PICTURE);
        return items.isEmpty() ? null : items.get(0);
    }

    public AlbumItem getLatestPicture(Context context) {
        return getLatestItem(context);
    }

    public AlbumItem getRecentItem(Context context) {
        return getLatestItem(context);
    }

    /** Adds the file to the gallery under this title, as a video when its name says so. */
    public void saveToGallery(Context context, String title, String path) {
        // The type is chosen by extension alone, ignoring case: "clip.MP4" is stored as a video,
        // while "a.jpg" or a null path is stored as a picture.
        boolean video = path != null && path.toLowerCase().matches(".*\\.(mp4|3gp|mov|avi|mkv)$");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.DATA, path);
        // The media store keeps seconds, hence the division; query multiplies by 1000 again when
        // reading.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        try {
            // A failed insert is only printed; the caller gets no sign of it.
            context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveImageToAlbum(Context context, String title, String path) {
        saveToGallery(context, title, path);
    }

    public void saveToAlbum(Context context, String title, String path) {
        saveToGallery(context, title, path);
    }

    public void release() {
        context = null;
    }

    public void close() {
        release();
    }

    private static List<AlbumItem> query(Context context, Uri uri, AlbumItem.MEDIATYPE type) {
        // With no map, no bucket ids or names are collected.
        return query(context, uri, type, null);
    }

    /** The items of the store, newest first; each item's bucket id and name go into buckets when given. */
    private static List<AlbumItem> query(Context context, Uri uri, AlbumItem.MEDIATYPE type, Map<AlbumItem, String[]> buckets) {
        List<AlbumItem> items = new ArrayList<>();
        // The values are read by position below, so getString(0) through getString(5) depend on
        // this column order.
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, "bucket_id", "bucket_display_name"};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // A null cursor skips the loop and yields an empty list.
            while (c != null && c.moveToNext()) {
                AlbumItem item = new AlbumItem();
                item.setId(c.getString(0));
                item.setMediaPath(c.getString(1));
                item.setSize(c.getLong(2));
                // Seconds become milliseconds, e.g. 12 becomes 12000.
                item.setTokenTime(c.getLong(3) * 1000);
                item.setMediaType(type.ordinal());
                if (buckets != null) {
                    // The same item instances are looked up again in buckets to find their folder.
                    buckets.put(item, new String[]{c.getString(4), c.getString(5)});
                }
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /** The items of these stores by bucket, in the order their newest item comes. */
    private static List<AlbumBucket> buckets(Context context, Uri[] uris, AlbumItem.MEDIATYPE[] types) {
        Map<AlbumItem, String[]> bucketOf = new java.util.HashMap<>();
        List<AlbumItem> items = new ArrayList<>();
        for (int i = 0; i < uris.length; i++) {
            items.addAll(query(context, uris[i], types[i], bucketOf));
        }
        // Each store comes back sorted on its own, so the merged list is sorted again; the sort is
        // stable, so items with equal times keep the order of uris.
        java.util.Collections.sort(items, new java.util.Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem a, AlbumItem b) {
                return Long.compare(b.getTokenTime(), a.getTokenTime());
            }
        });
        // Insertion order is kept, and the items are newest first, so each bucket enters when its
        // newest item is seen. For example, a Camera video at time 9 and a Screenshots picture at
        // time 7 give Camera, then Screenshots, and each bucket's list stays newest first.
        Map<String, List<AlbumItem>> byBucket = new LinkedHashMap<>();
        Map<String, String> names = new java.util.HashMap<>();
        for (AlbumItem item : items) {
            String[] idName = bucketOf.get(item);
            List<AlbumItem> list = byBucket.get(idName[0]);
            if (list == null) {
                list = new ArrayList<>();
                byBucket.put(idName[0], list);
                // The bucket's name is taken from its newest item.
                names.put(idName[0], idName[1]);
            }
            list.add(item);
        }
        List<AlbumBucket> result = new ArrayList<>();
        for (Map.Entry<String, List<AlbumItem>> entry : byBucket.entrySet()) {
            result.add(new AlbumBucket(entry.getKey(), names.get(entry.getKey()), entry.getValue()));
        }
        return result;
    }
}
