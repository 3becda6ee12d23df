/*
 * Keeps attachments in a shared, lock-guarded map keyed by their cid, each wrapped in an entry
 * that records when it was cached and can carry a view and an index array for callers. Every
 * insert goes through cache, which stamps the time and then trims the map by age, so the entries
 * cached earliest are the first dropped.
 */
package app.chat.message;

import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中的附件缓存
 */
public class AttachmentCache {

    public class AttachmentEntry {
        String key;
        Attachment attachment;
        /**
         * Set to the insertion time by cache; it is the only ordering key used for eviction.
         */
        long time;

        int[] indexes;
        View view;

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public int[] getIndexes() {
            return indexes;
        }

        public void setIndexes(int[] indexes) {
            this.indexes = indexes;
        }
    }

    /**
     * Created lazily by getInstance on first use.
     */
    public static AttachmentCache instance;

    public Map<String, AttachmentEntry> attachments = new HashMap<>();

    /**
     * Caches each attachment under its cid.
     */
    public void saveAll(List<Attachment> list) {
        for (Attachment attachment : list) {
            // Attachments whose cid is empty are skipped by cache, and eviction may run after any
            // single insert.
            cache(attachment.getCid(), attachment);
        }
    }

    public static AttachmentCache getInstance() {
        if (instance == null) {
            instance = new AttachmentCache();
        }
        return instance;
    }

    public void cache(String key, Attachment attachment) {
        if (attachment == null || TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (attachments) {
            AttachmentEntry entry = new AttachmentEntry();
            entry.key = key;
            entry.attachment = attachment;
            entry.time = System.currentTimeMillis();
            // A repeated key replaces the old entry, so its time is refreshed and any view or
            // indexes set on the old entry are dropped.
            attachments.put(key, entry);

            evictOldest();
        }
    }

    // Above 100 entries, drops the 60 least recently cached ones.
    private void evictOldest() {
        if (attachments.size() > 100) {
            synchronized (attachments) {
                List<AttachmentEntry> list = new ArrayList<>(attachments.values());
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Sorts ascending by time so the oldest entries come first in the list.
                Collections.sort(list, new Comparator<AttachmentEntry>() {

                    @Override
                    public int compare(AttachmentEntry lhs, AttachmentEntry rhs) {
                        if (lhs.time == rhs.time) {
                            return 0;
                        } else {
                            return (int) (lhs.time - rhs.time);
                        }
                    }
                });

                // With 101 entries after an insert, the 60 earliest go and 41 remain; the size
                // check above guarantees at least 60 are present.
                for (int i = 0; i < 60; i++) {
                    AttachmentEntry entry = list.get(i);
                    attachments.remove(entry.key);
                }
            }
        }
    }

    public void clearViews() {
        synchronized (attachments) {
            // Entries stay cached; only their view references are cleared.
            List<AttachmentEntry> list = new ArrayList<>(attachments.values());
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AttachmentEntry entry = list.get(i);
                entry.setView(null);
            }
        }
    }

    public Attachment getAttachment(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (attachments) {
            AttachmentEntry entry = attachments.get(key);
            return entry != null ? entry.attachment : null;
        }
    }

    public AttachmentEntry findEntry(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        synchronized (attachments) {
            for (AttachmentEntry entry : attachments.values()) {
                // Matches by identity, so an equal but distinct Attachment object is not found;
                // the scan is linear in the map size.
                if (entry.attachment == attachment) {
                    return entry;
                }
            }
        }
        return null;
    }

    public void clear() {
        synchronized (attachments) {
            attachments.clear();
        }
    }
}
