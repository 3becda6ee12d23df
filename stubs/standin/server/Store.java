// Stand-in for the servers of the app's hosts (*.example, *.elnoren.com): see standin.server.StandinServer.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The stand-in's memory: named tables of JSON-like records (LinkedHashMap) with generated ids, and
 * uploaded files (blobs). Everything a job posts is kept here and read back by later requests.
 * Values are compared as strings, since request parameters arrive as strings.
 */
public final class Store {

    private final Map<String, Table> tables = new ConcurrentHashMap<>();
    private final Map<String, Blob> blobs = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    /** The table of that name, created empty on first use. */
    public Table table(String name) {
        return tables.computeIfAbsent(name, n -> new Table(n, this));
    }

    /** A new id, unique in this store (numbers from 100001 on). */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Forgets every record and file (tests call this between cases). */
    public void clear() {
        tables.clear();
        blobs.clear();
    }

    /** Keeps an uploaded file; returns its id (see {@link #blob}). */
    public String putBlob(byte[] data, String fileName, String contentType) {
        String id = String.valueOf(nextId());
        blobs.put(id, new Blob(id, data, fileName, contentType));
        return id;
    }

    public Blob blob(String id) {
        return id == null ? null : blobs.get(id);
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** One page of a list: page counts from 1; pageSize &lt;= 0 means everything. */
    public static <T> List<T> page(List<T> all, int page, int pageSize) {
        if (pageSize <= 0) return all;
        int from = Math.max(0, (Math.max(page, 1) - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    public static final class Blob {
        public final String id;
        public final byte[] data;
        public final String fileName;
        public final String contentType;

        Blob(String id, byte[] data, String fileName, String contentType) {
            this.id = id;
            this.data = data;
            this.fileName = fileName;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
        }
    }

    /** Records in insertion order. Each record has an "id" (generated unless given). */
    public static final class Table {
        public final String name;
        private final Store store;
        private final List<Map<String, Object>> rows = new ArrayList<>();

        Table(String name, Store store) {
            this.name = name;
            this.store = store;
        }

        /** Stores a copy of the record, adding "id" (new) and "createTime" (now) when missing. */
        public synchronized Map<String, Object> insert(Map<String, Object> record) {
            Map<String, Object> r = new LinkedHashMap<>();
            if (record == null || !record.containsKey("id")) r.put("id", store.nextId());
            if (record != null) r.putAll(record);
            r.putIfAbsent("createTime", System.currentTimeMillis());
            rows.add(r);
            return r;
        }

        public synchronized Map<String, Object> get(Object id) {
            return findOne("id", id);
        }

        public synchronized Map<String, Object> findOne(String field, Object value) {
            for (Map<String, Object> r : rows) {
                if (same(r.get(field), value)) return r;
            }
            return null;
        }

        public synchronized List<Map<String, Object>> find(String field, Object value) {
            return where(r -> same(r.get(field), value));
        }

        public synchronized List<Map<String, Object>> where(Predicate<Map<String, Object>> test) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows) {
                if (test.test(r)) out.add(r);
            }
            return out;
        }

        public synchronized List<Map<String, Object>> all() {
            return new ArrayList<>(rows);
        }

        /** Puts the changes into the record with that id; returns it, or null if there is none. */
        public synchronized Map<String, Object> update(Object id, Map<String, Object> changes) {
            Map<String, Object> r = get(id);
            if (r != null && changes != null) {
                Object keep = r.get("id");
                r.putAll(changes);
                r.put("id", keep);
                r.put("updateTime", System.currentTimeMillis());
            }
            return r;
        }

        /** Updates the first record whose field equals the record's value for it, or inserts it. */
        public synchronized Map<String, Object> upsert(String field, Map<String, Object> record) {
            Map<String, Object> r = findOne(field, record.get(field));
            if (r == null) return insert(record);
            return update(r.get("id"), record);
        }

        public synchronized boolean delete(Object id) {
            return rows.removeIf(r -> same(r.get("id"), id));
        }

        public synchronized int deleteWhere(Predicate<Map<String, Object>> test) {
            int n = rows.size();
            rows.removeIf(test);
            return n - rows.size();
        }

        public synchronized int size() {
            return rows.size();
        }
    }
}
