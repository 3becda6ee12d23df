/*
 * Loads contact records by uid, first from the local DAO and otherwise through throttled remote
 * fetches. loadPersons sends the uids through takeDue, which merges them into the shared
 * synchronized pending list and marks the allowed ones in flight. The allowed entries are cut into
 * batches of 1000, and fetchBatch joins each batch into a comma string and posts it as a FetchTask
 * on the main looper, with one FetchProgress shared by all batches. saveAndNotify writes fetched
 * records to the DAO on a background executor before it reports them. getPerson and
 * queryPersonInfo serve single-uid lookups through PersonCallback.
 */
package contact.repository;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.async.DefaultTaskCallback;
import app.async.TaskCallback;
import app.base2.BaseManager;
import app.contacts.ContactStore;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts2.ContactRequests;
import app.network.Resource2;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TMsg;

import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactLoader extends BaseManager {
    /**
     * Length of a throttle window: 60000 ms. Idle entries older than this are dropped, and attempt
     * counts older than this are reset.
     */
    public static final int REFRESH_INTERVAL_MS = 60 * 1000;
    /**
     * Upper limit on how many times takeDue hands out one uid within a window. An entry whose
     * attempts reach 2 stays skipped until its lastTime is more than a minute old.
     */
    public static final int MAX_ATTEMPTS = 2;

    public ContactPersonInfoDao contactDao;
    public static ContactLoader instance;

    public static ContactLoader getInstance(Context context) {
        // Lazy singleton built on the application context, so it does not hold on to the caller's
        // context. The null check is not synchronized.
        if (instance == null) { instance = new ContactLoader(context.getApplicationContext()); }
        return instance;
    }

    /**
     * Throttle state for each uid, shared by every call. takeDue mutates it inside
     * synchronized(pending).
     */
    public List<PendingPerson> pending = Collections.synchronizedList(new ArrayList<>());
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContactLoader(Context context) {
        super(context);
        contactDao = ContactPersonInfoDao.getInstance(context);
    }

    /**
     * Static accessors give code that holds a loader reference access to its fields and its
     * private saveAndNotify.
     */
    public static List getPending(ContactLoader loader) {
        return loader.pending;
    }

    public static ContactPersonInfoDao getContactDao(ContactLoader loader) {
        return loader.contactDao;
    }

    public static Context getAppContext(ContactLoader loader) {
        return loader.context;
    }

    public static void loadPersonsFor(ContactLoader loader, List persons, TaskCallback callback) {
        loader.saveAndNotify(persons, callback);
    }

    public void loadPersons(Collection<String> uids, final TaskCallback callback) {
        if (uids == null || uids.isEmpty()) {
            if (callback != null) callback.onPostExecute(null);
            return;
        }
        // takeDue returns an empty list when every requested uid is already in flight or has used
        // up its attempts. The callback then gets null, the same as for empty input.
        List<PendingPerson> due = this.takeDue(uids);
        if (due == null || due.isEmpty()) {
            if (callback != null) callback.onPostExecute(null);
            return;
        }
        final FetchProgress progress = new FetchProgress();
        // Requests are sent in batches of at most 1000 uids.
        List<PendingPerson> batch = new ArrayList<>();
        for (PendingPerson p : due) {
            batch.add(p);
            // Example: 2500 due entries go out as three fetchBatch calls of 1000, 1000 and 500,
            // and progress.total ends at 3.
            if (batch.size() == 1000) {
                final List<PendingPerson> pending = batch;
                this.fetchBatch(pending, callback, progress);
                batch = new ArrayList<>();
            }
        }
        if (!batch.isEmpty()) {
            final List<PendingPerson> pending = batch;
            this.fetchBatch(pending, callback, progress);
        }
    }

    public void getPerson(final String uid, final PersonCallback callback) {
        if (TextUtils.isEmpty(uid) || callback == null) return;
        // The uid is checked in the local DAO first. Only a miss leads to a network load.
        ContactPersonInfo contact = this.contactDao.resolveByUid(uid);
        if (contact != null) {
            callback.onFound(contact);
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        this.loadPersons(uids, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object res) {
                @SuppressWarnings("unchecked") List<ContactPersonInfo> list = (List<ContactPersonInfo>) res;
                // A null or empty result, including one caused by throttling in loadPersons, is
                // reported as onNotFound. Otherwise the first record is passed on.
                if (list != null && !list.isEmpty()) {
                    callback.onFound(list.get(0));
                    return;
                }
                callback.onNotFound();
            }
        });
    }

    public void queryPersonInfo(String uid, final PersonCallback callback) {
        if (TextUtils.isEmpty(uid)) return;
        if (callback == null) return;
        // This lookup goes through findByPuid, while getPerson uses resolveByUid.
        ContactPersonInfo contact = this.contactDao.findByPuid(uid);
        if (contact != null) {
            callback.onFound(contact);
            return;
        }
        // Report a miss right away, then ask the server.
        callback.onNotFound();
        ContactRequests.fetchContactMessage(uid, uid, "", (Observer<Resource2<TMsg<ContactPersonInfo>>>) res -> {
            if (!res.isSuccess()) return;
            TMsg<ContactPersonInfo> result = res.data;
            if (result == null) {
                callback.onNotFound();
                return;
            }
            // A result code of 1 counts as success. The contact is cached in ContactStore,
            // reported, given cata 8, and only after that saved to the DAO.
            if (result.getResult() == 1) {
                ContactPersonInfo contact1 = result.getMsg();
                if (contact1 == null) {
                    callback.onNotFound();
                    return;
                }
                ContactStore.getInstance().addContact(contact1);
                callback.onFound(contact1);
                contact1.setCata(8);
                ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(getAppContext(ContactLoader.this));
                dao.saveContact(contact1);
            } else {
                callback.onNotFound();
            }
        });
    }

    /**
     * Adds a new PendingPerson for each non-empty name not already queued, matched by uid with a
     * linear scan. It runs only inside takeDue's lock.
     */
    private void enqueueNames(Collection<String> names) {
        if (names == null || names.isEmpty()) return;
        for (String name : names) {
            if (TextUtils.isEmpty(name)) continue;
            boolean exist = false;
            for (int index = 0; index < pending.size(); index++) {
                final PendingPerson pp = pending.get(index);
                if (pp == null || TextUtils.isEmpty(pp.getUid())) continue;
                if (TextUtils.equals(name, pp.getUid())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                PendingPerson np = new PendingPerson();
                np.setUid(name);
                pending.add(np);
            }
        }
    }

    /**
     * Adds the given names to the queue and returns those allowed to go out now, marking
     * them in flight. Returns null for null or empty input.
     */
    private List<PendingPerson> takeDue(Collection<String> names) {
        if (names == null || names.isEmpty()) return null;
        synchronized (pending) {
            // Entries that are idle and past the refresh interval hold no throttle state, so they
            // are dropped; all others keep their attempt count and in-flight flag across calls.
            long now = System.currentTimeMillis();
            for (int i = pending.size() - 1; i >= 0; i--) {
                PendingPerson old = pending.get(i);
                // After this pass, every idle entry that is left was touched within the last
                // interval. New entries start with lastTime 0, so they pass the check below and
                // have their attempts reset.
                if (old == null || (!old.isInFlight() && now - old.getLastTime() > REFRESH_INTERVAL_MS)) pending.remove(i);
            }
            enqueueNames(names);
            List<PendingPerson> due = new ArrayList<>();
            for (int i = 0; i < pending.size(); i++) {
                PendingPerson p = pending.get(i);
                // Only entries for the requested names are considered. Other queued uids are left
                // as they are.
                if (p == null || !names.contains(p.getUid())) continue;
                // Attempts are counted per refresh interval.
                if (now - p.getLastTime() > REFRESH_INTERVAL_MS) { p.setAttempts(0); }
                if (p.isInFlight() || p.getAttempts() >= MAX_ATTEMPTS) continue;
                due.add(p);
                // Marking the entry in flight before returning keeps a concurrent call from
                // picking up the same uid again.
                p.setInFlight(true);
            }
            return due;
        }
    }

    public void fetchBatch(final List<PendingPerson> due, final TaskCallback callback, final FetchProgress progress) {
        // The total is raised before the task is posted, so it counts every batch sent for this
        // load.
        FetchProgress.incrementTotal(progress);
        final String uids;
        StringBuilder sb = new StringBuilder();
        if (due != null && due.size() > 0) {
            for (int i = 0; i < due.size(); i++) {
                PendingPerson p = due.get(i);
                // Each uid is followed by a comma, so ["a","b"] gives "a,b,". An empty uid adds a
                // lone ",".
                sb.append(TextUtils.isEmpty(p.getUid()) ? "" : p.getUid());
                sb.append(",");
            }
        }
        uids = sb.toString();
        Runnable r = new FetchTask(this, uids, progress, callback, due);
        // The FetchTask runs later on the main thread, not inside this call.
        this.mainHandler.post(r);
    }

    private void saveAndNotify(final List<ContactPersonInfo> persons, final TaskCallback callback) {
        if (persons == null || persons.isEmpty()) {
            // Null or empty input still completes the callback, with null.
            if (callback != null) callback.onPostExecute(null);
            return;
        }
        TaskExecutor.getInstance().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                contactDao.insertOrUpdateContacts(persons);
                return null;
            }
        }).setCallback(new app.core.task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void v) {
                // The callback receives the same list only after the DAO write has finished. A
                // failed write goes to onError, which leaves the callback uncalled.
                if (callback != null) callback.onPostExecute(persons);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Per-uid throttle record. This is an inner class, so each instance is tied to its loader.
     */
    public class PendingPerson {
        public String uid;
        public int attempts;
        public boolean inFlight;
        public long lastTime;

        public PendingPerson() {
        }

        public void setUid(String uid) { this.uid = uid; }

        public int getAttempts() { return attempts; }

        public String getUid() { return uid; }

        public boolean isInFlight() { return inFlight; }

        public void setAttempts(int attempts) { this.attempts = attempts; }

        public void setInFlight(boolean inFlight) { this.inFlight = inFlight; }

        public long getLastTime() { return lastTime; }

        public void setLastTime(long lastTime) { this.lastTime = lastTime; }
    }

    /**
     * Shared counters for one loadPersons call: how many batches were posted and how many
     * finished, plus the results gathered.
     */
    public static class FetchProgress {
        public int total;
        public int done;
        public List<ContactPersonInfo> results = new ArrayList<>();

        public static int getTotal(FetchProgress progress) { return progress.total; }

        /**
         * Post-increment returns the old value: with total at 0 it returns 0 and leaves total at
         * 1.
         */
        public static int incrementTotal(FetchProgress progress) { return progress.total++; }

        public static int getDone(FetchProgress progress) { return progress.done; }

        public static int incrementDone(FetchProgress progress) { return progress.done++; }

        public static List<ContactPersonInfo> getResults(FetchProgress progress) { return progress.results; }
    }

    public interface PersonCallback {
        void onFound(ContactPersonInfo contact);

        void onNotFound();
    }
}
