/*
 * Resolves contact records by uid or puid in three tiers: the in-memory ContactStore, then the
 * local database through ContactPersonInfoDao, then the server through ContactRequests. The load
 * methods answer from the store at once, queue the misses in a PendingQueue, schedule MSG_FETCH on
 * a main-looper Handler, and watch the shared liveContacts for the missing ids. MSG_FETCH reads
 * queued ids from the database on a worker executor, posts what it finds to liveContacts and
 * schedules MSG_FLUSH. MSG_FLUSH sends whatever is still queued to the server in batches of up to
 * 1000, then saves the results to the store and the database and posts them to liveContacts.
 * PendingEntry states and retry counts move each queued id through these steps and cap repeated
 * attempts.
 */
package contact.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TMsgList;

import app.base2.BaseManager;
import app.base2.ThreadPools;
import app.contacts.ContactStore;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts2.ContactRequests;
import app.core.task.BackgroundTask;
import e.g.i.e.e.c.TaskExecutor;
import app.network.Resource2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Handler work runs on the main thread and database reads run on workerExecutor, so lastFetchTime
 * and lastFlushTime are only ever touched on the main thread.
 */
public class ContactRepository extends BaseManager {
    /**
     * Each server reply in fetchByUids or fetchByPuids adds one to an entry's count, so an id gets
     * two server rounds before selectByState skips it, until STALE_INTERVAL_MS after its last
     * reply resets the count.
     */
    public static final int MAX_RETRY = 2;
    /**
     * Fresh entries have updateTime 0, so their retry count is always reset on their first
     * selection.
     */
    public static final int STALE_INTERVAL_MS = 60_000;
    /**
     * Both the delay before each MSG_FETCH and the least gap fetchPending allows between two
     * database lookups.
     */
    public static final int LOOKUP_DELAY_MS = 300;
    /**
     * Both the delay before MSG_FLUSH and the least gap flushPending allows between two server
     * rounds.
     */
    public static final int FLUSH_DELAY_MS = 2_000;

    public static final int MSG_FETCH = 1;
    public static final int MSG_FLUSH = 2;

    /**
     * Read on workerExecutor in fetchPending and written after each successful server reply.
     */
    public ContactPersonInfoDao dbHelper;
    /**
     * Touched from the main thread, the worker executor and server callbacks, which is why every
     * PendingQueue method is synchronized.
     */
    public PendingQueue pending = new PendingQueue();
    /**
     * Each value is one batch of newly loaded contacts, from the database or the server, not the
     * full contact set; every load method's observer filters it for its own ids. Values given by
     * postValue before the main thread handles them collapse into the last one.
     */
    public MutableLiveData<List<ContactPersonInfo>> liveContacts = new MutableLiveData<>();

    /**
     * Time of the last database lookup that found queued entries; it stays 0 until then, so the
     * first fetch is never throttled.
     */
    public long lastFetchTime;
    /**
     * Time of the last server round that had entries to send; 0 until then.
     */
    public long lastFlushTime;

    public static Executor serialExecutor = ThreadPools.getSerialExecutor();
    /**
     * Runs the database lookups in fetchPending; getExecutor hands out the same pool, and
     * fetchByPuids writes its results on it.
     */
    public static Executor workerExecutor = ThreadPools.getWorkerExecutor();

    /** 获取联系人等相关数据的线程池 */
    public static Executor getExecutor() {
        return workerExecutor;
    }

    /**
     * Keeps the application context, so the shared instance does not hold on to an Activity; the
     * instance is created on the first call and reused after.
     */
    public static ContactRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ContactRepository(context.getApplicationContext());
        }
        return instance;
    }

    public static ContactRepository instance;

    public ContactRepository(Context context) {
        super(context);
        dbHelper = ContactPersonInfoDao.getInstance(context);
    }

    public interface ContactCallback {
        void onFinished();
        void onContactLoaded(ContactPersonInfo contact);
    }

    // uid
    public LiveData<List<ContactPersonInfo>> loadByUids(Collection<String> uidList) {
        MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if (uidList == null || uidList.isEmpty()) {
            // 什么都不做
            return result;
        }
        List<ContactPersonInfo> immediates = new ArrayList<>();
        final List<String> pendingList = new ArrayList<>(uidList);
        // Walks backward so that removing index i leaves the earlier, not-yet-visited indexes in
        // place; as a result, immediates comes out in reverse input order.
        for (int i = pendingList.size() - 1; i >= 0; i--) {
            String uid = pendingList.get(i);
            ContactPersonInfo cache = ContactStore.getInstance().findByUid(uid);
            if (cache != null) {
                immediates.add(cache);
                pendingList.remove(i);
            }
        }
        // addAllUids skips empty uids and uids already queued by another caller, but they stay in
        // pendingList, so the observer still waits for them.
        pending.addAllUids(pendingList);

        if (!immediates.isEmpty()) {
            result.postValue(immediates);
        }

        if (!pendingList.isEmpty()) {
            // Several calls within 300 ms queue several MSG_FETCH messages; fetchPending's own
            // throttle makes the extra ones reschedule themselves or find nothing to do.
            handler.sendEmptyMessageDelayed(MSG_FETCH, LOOKUP_DELAY_MS);
            // The observer is registered forever and is never tied to a lifecycle. It goes away
            // only when every requested uid has been delivered, or when a later change finds that
            // result has no observers. If liveContacts never changes again, it stays registered.
            // It is registered once the caller observes result: liveContacts hands a value it holds
            // over at once, which would end the observer before the caller has observed.
            handler.post(() -> liveContacts.observeForever(new Observer<List<ContactPersonInfo>>() {
                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> list) {
                    if (!result.hasObservers()) {
                        // 当前liveData无任何观察者，则移除观察
                        liveContacts.removeObserver(this);
                        return;
                    }

                    // 挑选出关心的联系人
                    List<ContactPersonInfo> tempList = new ArrayList<>(list);
                    List<ContactPersonInfo> selectedList = new ArrayList<>();
                    // pendingList is the list captured above and shrinks across batches; after a
                    // match, i steps back because remove(i) shifts the next uid into slot i.
                    // Example: with pending [A, B] and batch [B], A fails to match at i=0 and B
                    // matches at i=1, leaving pending as [A].
                    for (int i = 0; i < pendingList.size(); i++) {
                        String uid = pendingList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            ContactPersonInfo contact = tempList.get(j);
                            if (TextUtils.equals(uid, contact.getUid())) {
                                selectedList.add(contact);
                                // Taking the matched contact out of the copy stops it from
                                // satisfying a second identical uid in the same batch, and leaves
                                // the list held by liveContacts untouched.
                                tempList.remove(j);
                                pendingList.remove(i);
                                i = i - 1;
                                break;
                            }
                        }
                    }

                    // 有关心的联系人，则通知观察者
                    if (!selectedList.isEmpty()) {
                        result.postValue(selectedList);
                    }

                    // 已没有关心的联系人信息，则移除当前的观察
                    if (pendingList.isEmpty()) {
                        liveContacts.removeObserver(this);
                    }
                }
            }));
        }

        return result;
    }

    // puid
    public LiveData<List<ContactPersonInfo>> loadByPuids(Collection<String> puidList) {
        MutableLiveData<List<ContactPersonInfo>> result = new MutableLiveData<>();
        if (puidList == null || puidList.isEmpty()) {
            // 什么都不做
            return result;
        }
        List<ContactPersonInfo> immediates = new ArrayList<>();
        final List<String> pendingList = new ArrayList<>(puidList);
        // Backward walk for the same reason as in loadByUids: remove(i) must not shift indexes not
        // yet visited.
        for (int i = pendingList.size() - 1; i >= 0; i--) {
            String puid = pendingList.get(i);
            ContactPersonInfo cache = ContactStore.getInstance().findByPuid(puid);
            if (cache != null) {
                immediates.add(cache);
                pendingList.remove(i);
            }
        }

        if (!immediates.isEmpty()) {
            result.postValue(immediates);
        }

        pending.addAllPuids(pendingList);

        if (!pendingList.isEmpty()) {
            handler.sendEmptyMessageDelayed(MSG_FETCH, LOOKUP_DELAY_MS);
            // Posted to the handler for the same reason as in loadByUids: registering at once
            // would hand over any value liveContacts holds before the caller observes result.
            handler.post(() -> liveContacts.observeForever(new Observer<List<ContactPersonInfo>>() {
                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> list) {
                    if (!result.hasObservers()) {
                        // 当前liveData无任何观察者，则移除观察
                        liveContacts.removeObserver(this);
                        return;
                    }

                    // 挑选出关心的联系人
                    List<ContactPersonInfo> tempList = new ArrayList<>(list);
                    List<ContactPersonInfo> selectedList = new ArrayList<>();
                    // Same match-and-step-back loop as in loadByUids, comparing getPuid instead of
                    // getUid.
                    for (int i = 0; i < pendingList.size(); i++) {
                        String puid = pendingList.get(i);
                        for (int j = 0; j < tempList.size(); j++) {
                            ContactPersonInfo contact = tempList.get(j);
                            if (TextUtils.equals(puid, contact.getPuid())) {
                                selectedList.add(contact);
                                tempList.remove(j);
                                pendingList.remove(i);
                                i = i - 1;
                                break;
                            }
                        }
                    }

                    // 有关心的联系人，则通知观察者
                    if (!selectedList.isEmpty()) {
                        result.postValue(selectedList);
                    }

                    // 已没有关心的联系人信息，则移除当前的观察
                    if (pendingList.isEmpty()) {
                        liveContacts.removeObserver(this);
                    }
                }
            }));
        }

        return result;
    }

    // uid
    public LiveData<ContactPersonInfo> loadByUid(String uid) {
        MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(uid)) {
            result.postValue(null);
            return result;
        }
        ContactPersonInfo existContact = ContactStore.getInstance().findByUid(uid);
        if (existContact != null) {
            result.postValue(existContact);
        } else {
            result.postValue(null);
            // addUid adds nothing when the uid is already queued, but this call still waits on
            // liveContacts for it.
            pending.addUid(uid);
            handler.sendEmptyMessageDelayed(MSG_FETCH, LOOKUP_DELAY_MS);

            // 等待加载结果
            handler.post(() -> liveContacts.observeForever(new Observer<List<ContactPersonInfo>>() {
                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> list) {
                    if (!result.hasObservers()) {
                        // 当前liveData无任何观察者，则移除观察
                        liveContacts.removeObserver(this);
                        return;
                    }

                    List<ContactPersonInfo> tempList = new ArrayList<>(list);
                    for (int i = 0; i < tempList.size(); i++) {
                        ContactPersonInfo contact = tempList.get(i);
                        if (TextUtils.equals(uid, contact.getUid())) {
                            result.postValue(contact);
                            liveContacts.removeObserver(this);
                            break;
                        }
                    }
                }
            }));
        }

        return result;
    }

    // puid
    public LiveData<ContactPersonInfo> loadByPuid(String puid) {
        MutableLiveData<ContactPersonInfo> result = new MutableLiveData<>();
        if (TextUtils.isEmpty(puid)) {
            result.postValue(null);
            return result;
        }
        ContactPersonInfo existContact = ContactStore.getInstance().findByPuid(puid);
        if (existContact != null) {
            result.postValue(existContact);
        } else {
            result.postValue(null);
            pending.addPuid(puid);
            handler.sendEmptyMessageDelayed(MSG_FETCH, LOOKUP_DELAY_MS);

            // 等待加载结果
            handler.post(() -> liveContacts.observeForever(new Observer<List<ContactPersonInfo>>() {
                @Override
                public void onChanged(@Nullable List<ContactPersonInfo> list) {
                    if (!result.hasObservers()) {
                        // 当前liveData无任何观察者，则移除观察
                        liveContacts.removeObserver(this);
                        return;
                    }

                    List<ContactPersonInfo> tempList = new ArrayList<>(list);
                    for (int i = 0; i < tempList.size(); i++) {
                        ContactPersonInfo contact = tempList.get(i);
                        if (TextUtils.equals(puid, contact.getPuid())) {
                            result.postValue(contact);
                            liveContacts.removeObserver(this);
                            break;
                        }
                    }
                }
            }));
        }

        return result;
    }

    /** 消息处理部分 */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FETCH:
                    fetchPending();
                    break;

                case MSG_FLUSH:
                    flushPending();
                    break;
            }
        }
    };

    /**
     * If the last server round began less than FLUSH_DELAY_MS ago, the flush reschedules itself
     * instead. Example: last flush at t=1000 and a call at t=2500 gives 1500 < 2000, so it runs
     * again at about t=4500. lastFlushTime moves only when there are entries to send.
     */
    private void flushPending() {
        long now = System.currentTimeMillis();
        if (now - lastFlushTime < FLUSH_DELAY_MS) {
            handler.sendEmptyMessageDelayed(MSG_FLUSH, FLUSH_DELAY_MS);
            return;
        }

        // Takes DONE entries whose retry count is below MAX_RETRY and marks them FAILED under the
        // queue lock, so a second flush cannot pick them up while these requests are in flight;
        // the server callbacks set them back to READY.
        List<PendingEntry> list = pending.selectByState(PendingEntry.STATE_DONE, PendingEntry.STATE_FAILED);
        if (list == null || list.isEmpty()) {
            return;
        }
        lastFlushTime = System.currentTimeMillis();

        // 分为uid和puid，每次最多1000个进行请求
        List<PendingEntry> tmpList = new ArrayList<>();
        // The add methods set only a uid or only a puid on each entry, so each entry lands in
        // exactly one of the two passes. Example: 2500 uid entries give requests of 1000, 1000 and
        // 500, built from the end of the list backward.
        for (int i = list.size() - 1; i >= 0; i--) {
            PendingEntry entry = list.get(i);
            if (TextUtils.isEmpty(PendingEntry.getUid(entry))) {
                continue;
            }
            tmpList.add(entry);

            if (tmpList.size() == 1000) {
                fetchByUids(tmpList);
                tmpList = new ArrayList<>();
            }
        }

        if (!tmpList.isEmpty()) {
            fetchByUids(tmpList);
        }

        tmpList = new ArrayList<>();
        // Same batching for the puid pass, reusing the list selected above.
        for (int i = list.size() - 1; i >= 0; i--) {
            PendingEntry entry = list.get(i);
            if (TextUtils.isEmpty(PendingEntry.getPuid(entry))) {
                continue;
            }
            tmpList.add(entry);

            if (tmpList.size() == 1000) {
                fetchByPuids(tmpList);
                tmpList = new ArrayList<>();
            }
        }

        if (!tmpList.isEmpty()) {
            fetchByPuids(tmpList);
        }
    }

    /**
     * Throttled like flushPending. Example: messages sent at t=0, 10 and 20 run the lookup at 300,
     * and the other two re-arm for about 610 and 620, where they find nothing READY unless more
     * has been queued. An empty selection returns without touching lastFetchTime.
     */
    private void fetchPending() {
        long now = System.currentTimeMillis();
        if (now - lastFetchTime < LOOKUP_DELAY_MS) {
            handler.sendEmptyMessageDelayed(MSG_FETCH, LOOKUP_DELAY_MS);
            return;
        }

        // 等待加载的联系人
        List<PendingEntry> waitingList = pending.selectByState(PendingEntry.STATE_READY, PendingEntry.STATE_REQUESTED);
        if (waitingList == null || waitingList.isEmpty()) {
            return;
        }

        lastFetchTime = System.currentTimeMillis();
        // The database reads run off the main thread; liveContacts.postValue and the handler
        // message carry the results back to it.
        workerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 用于最后的状态处理
                List<PendingEntry> requestList = new ArrayList<>(waitingList);
                // 通过uid进行加载
                List<String> uidList = new ArrayList<>();
                // Entries with a uid are moved out of waitingList, so the puid pass below sees
                // only puid entries. Example: [{uid A}, {puid B}] gives uidList [A] and leaves
                // [{puid B}].
                for (int i = waitingList.size() - 1; i >= 0; i--) {
                    PendingEntry entry = waitingList.get(i);
                    if (TextUtils.isEmpty(PendingEntry.getUid(entry))) {
                        continue;
                    }
                    uidList.add(PendingEntry.getUid(entry));
                    waitingList.remove(i);
                }

                List<ContactPersonInfo> uidResultList = dbHelper.listByUidList(uidList);
                List<ContactPersonInfo> loadedList = new ArrayList<>();
                if (uidResultList != null && !uidResultList.isEmpty()) {
                    loadedList.addAll(uidResultList);
                }

                // 通过puid进行加载
                List<String> puidList = new ArrayList<>();
                for (int i = waitingList.size() - 1; i >= 0; i--) {
                    PendingEntry entry = waitingList.get(i);
                    if (TextUtils.isEmpty(PendingEntry.getPuid(entry))) {
                        continue;
                    }
                    puidList.add(PendingEntry.getPuid(entry));
                }
                List<ContactPersonInfo> puidResultList = dbHelper.listByPuidList(puidList);
                if (puidResultList != null && !puidResultList.isEmpty()) {
                    loadedList.addAll(puidResultList);
                }
                // Only a non-empty batch is posted; the load-method observers match their ids
                // against it.
                if (!loadedList.isEmpty()) {
                    liveContacts.postValue(loadedList);
                }

                // 移除加载过的联系人
                pending.removeContacts(uidResultList);
                pending.removeContacts(puidResultList);
                for (int i = 0; i < uidResultList.size(); i++) {
                    pending.removeContact(uidResultList.get(i));
                }
                for (int i = 0; i < puidResultList.size(); i++) {
                    pending.removeContact(puidResultList.get(i));
                }

                // requestList still holds every selected entry, including those just removed from
                // the queue; marking the removed ones changes nothing the queue can see.
                for (PendingEntry entry : requestList) {
                    PendingEntry.setState(entry, PendingEntry.STATE_DONE);
                }

                // Sent from the worker thread; the Handler delivers it on the main looper after
                // FLUSH_DELAY_MS.
                handler.sendEmptyMessageDelayed(MSG_FLUSH, FLUSH_DELAY_MS);
            }
        });
    }

    // 调用后台接口请求数据
    private void fetchByPuids(List<PendingEntry> pendingList) {
        // Appends each puid followed by a comma, so entries P1 and P2 give "P1,P2," with a
        // trailing comma, and sends an empty uid string alongside; flushPending only passes
        // entries with a non-empty puid.
        StringBuilder puidsBuilder = new StringBuilder();
        if (pendingList != null && pendingList.size() > 0) {
            for (PendingEntry entry : pendingList) {
                String puidStr = TextUtils.isEmpty(PendingEntry.getPuid(entry)) ? "" : PendingEntry.getPuid(entry);
                puidsBuilder.append(puidStr);
                puidsBuilder.append(",");
            }
        }

        String uids = "";
        String puids = puidsBuilder.toString();
        // In every non-loading case, whether success, failure or a null resource, the whole batch
        // goes back to READY below with one more retry.
        ContactRequests.fetchContactsByTwo(uids, puids, new Observer<Resource2<TMsgList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsgList<ContactPersonInfo>> resource) {
                // The loading state comes first; only the final state counts as an answer.
                if (resource != null && resource.isLoading()) {
                    return;
                }
                if (resource != null && resource.isSuccess()) {
                    TMsgList<ContactPersonInfo> result = resource.data;
                    // A reply counts as success only when the resource succeeded, getResult is 1
                    // and the message list is non-empty; anything else stores nothing but still
                    // counts as a retry.
                    if (result == null || result.getResult() != 1 || result.getMsg() == null || result.getMsg().isEmpty()) {
                        // 请求失败

                    } else {
                        // 这里显示成功
                        final List<ContactPersonInfo> contactList = result.getMsg();
                        // Each contact gets cata 8 before ContactStore keeps it, and later loadBy
                        // calls then find it in the store without a fetch.
                        for (int j = 0; j < contactList.size(); j++) {
                            ContactPersonInfo contact = contactList.get(j);
                            contact.setCata(8);
                            ContactStore.getInstance().saveContact(contact);
                        }

                        // 移除已加载成功的项
                        pending.removeContacts(contactList);

                        // 存放在内存里
                        liveContacts.postValue(contactList);

                        // 存放到数据库里面
                        getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                dbHelper.insertOrUpdateContacts(contactList);
                            }
                        });
                    }
                }

                // 处理pendingList的状态为等待请求，请求次数+1
                for (PendingEntry entry : pendingList) {
                    // Entries the server answered were removed from the queue above, so only the
                    // misses return to READY in it. Example: three puids sent and two returned
                    // leaves one entry READY with retryCount 1, picked up by the next MSG_FETCH,
                    // which only the load methods send.
                    PendingEntry.setState(entry, PendingEntry.STATE_READY);
                    PendingEntry.incrementRetryCount(entry);
                    PendingEntry.setUpdateTime(entry, System.currentTimeMillis());
                }
            }
        });
    }

    // 调用后台接口请求数据
    private void fetchByUids(List<PendingEntry> pendingList) {
        // Same as fetchByPuids with the two strings swapped: the uid string is built with a
        // trailing comma and the puid string is empty.
        StringBuilder uidsBuilder = new StringBuilder();
        if (pendingList != null && pendingList.size() > 0) {
            for (PendingEntry entry : pendingList) {
                String uidStr = TextUtils.isEmpty(PendingEntry.getUid(entry)) ? "" : PendingEntry.getUid(entry);
                uidsBuilder.append(uidStr);
                uidsBuilder.append(",");
            }
        }

        String uids = uidsBuilder.toString();
        String puids = "";
        ContactRequests.fetchContactsByTwo(uids, puids, new Observer<Resource2<TMsgList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsgList<ContactPersonInfo>> resource) {
                // The loading state comes first; only the final state counts as an answer.
                if (resource != null && resource.isLoading()) {
                    return;
                }
                if (resource != null && resource.isSuccess()) {
                    TMsgList<ContactPersonInfo> result = resource.data;
                    if (result == null || result.getResult() != 1 || result.getMsg() == null || result.getMsg().isEmpty()) {
                        // 请求失败

                    } else {
                        // 这里显示成功
                        final List<ContactPersonInfo> contactList = result.getMsg();
                        for (int j = 0; j < contactList.size(); j++) {
                            ContactPersonInfo contact = contactList.get(j);
                            contact.setCata(8);
                            ContactStore.getInstance().saveContact(contact);
                        }

                        // 移除已加载成功的项
                        pending.removeContacts(contactList);

                        // 存放在内存里
                        liveContacts.postValue(contactList);

                        // 存放到数据库里面
                        TaskExecutor.getInstance()
                                .submit(new BackgroundTask<Object>() {
                                    @Override
                                    public Object doInBackground() {
                                        // Here the database write goes through TaskExecutor as a
                                        // BackgroundTask rather than through getExecutor as in
                                        // fetchByPuids; the null return is not used.
                                        dbHelper.insertOrUpdateContacts(contactList);
                                        return null;
                                    }
                                }).execute();
                    }
                }

                // 处理pendingList的状态为等待请求，请求次数+1
                for (PendingEntry entry : pendingList) {
                    // Same reset as in fetchByPuids: every entry in the batch goes to READY with
                    // retryCount plus one and updateTime set to now.
                    PendingEntry.setState(entry, PendingEntry.STATE_READY);
                    PendingEntry.incrementRetryCount(entry);
                    PendingEntry.setUpdateTime(entry, System.currentTimeMillis());
                }
            }
        });
    }

    /** 内部存储使用到的数据结构实体 */
    public static class PendingEntry {
        /**
         * An entry moves READY to REQUESTED in fetchPending, REQUESTED to DONE after the database
         * lookup, DONE to FAILED when flushPending sends it, and back to READY after the server
         * reply.
         */
        public static final int STATE_READY = 0; // 等待从数据库加载
        public static final int STATE_REQUESTED = 2; // 正在从数据库加载
        public static final int STATE_DONE = 3; // 数据库加载完成，等待网络请求
        public static final int STATE_FAILED = 4; // 正在网络请求

        /**
         * The queue's add methods set exactly one of uid and puid; the other stays null.
         */
        public String uid;
        public String puid;
        /**
         * Counts server rounds since the last reset; selectByState skips the entry once it reaches
         * MAX_RETRY and resets it to 0 once updateTime is older than STALE_INTERVAL_MS.
         */
        public int retryCount;
        /**
         * Time of the last server reply for this entry; 0 until the first one.
         */
        public long updateTime;
        public int state = STATE_READY;


        /**
         * The accessors are static and take the entry; each setter returns the value just stored.
         */
        public static String getPuid(PendingEntry entry) {
            return entry.puid;
        }

        public static String setPuid(PendingEntry entry, String puid) {
            entry.puid = puid;
            return entry.puid;
        }

        public static String getUid(PendingEntry entry) {
            return entry.uid;
        }

        public static String setUid(PendingEntry entry, String uid) {
            entry.uid = uid;
            return entry.uid;
        }

        public static int getState(PendingEntry entry) {
            return entry.state;
        }

        public static int setState(PendingEntry entry, int state) {
            entry.state = state;
            return entry.state;
        }

        public static int getRetryCount(PendingEntry entry) {
            return entry.retryCount;
        }

        public static int setRetryCount(PendingEntry entry, int retryCount) {
            entry.retryCount = retryCount;
            return entry.retryCount;
        }

        /**
         * Returns the count before the increment: with retryCount 1 it returns 1 and leaves the
         * count at 2.
         */
        public static int incrementRetryCount(PendingEntry entry) {
            return entry.retryCount++;
        }

        public static long getUpdateTime(PendingEntry entry) {
            return entry.updateTime;
        }

        public static long setUpdateTime(PendingEntry entry, long updateTime) {
            entry.updateTime = updateTime;
            return entry.updateTime;
        }
    }

    // 待加载的队列
    public static class PendingQueue {
        /**
         * The queue methods lock the PendingQueue instance; the synchronized list also guards
         * single calls on entries, each on the list's own lock.
         */
        public List<PendingEntry> entries = Collections.synchronizedList(new ArrayList<PendingEntry>());

        /**
         * Appends a puid-only entry unless an entry with the same puid already exists, whatever
         * its state; an empty puid is not rejected here, since loadByPuid checks for that first.
         */
        private synchronized void addPuid(String puid) {
            for (int i = 0; i < entries.size(); i++) {
                PendingEntry temp = entries.get(i);
                if (temp == null || TextUtils.isEmpty(PendingEntry.getPuid(temp))) {
                    continue;
                }

                // 已存在相同的项
                if (TextUtils.equals(puid, PendingEntry.getPuid(temp))) {
                    return;
                }
            }

            PendingEntry entry = new PendingEntry();
            PendingEntry.setPuid(entry, puid);

            // 添加到队列后面
            entries.add(entry);
        }

        /**
         * Same as addPuid, keyed by uid; loadByUid rejects empty uids before calling it.
         */
        private synchronized void addUid(String uid) {
            for (int i = 0; i < entries.size(); i++) {
                PendingEntry temp = entries.get(i);
                if (temp == null || TextUtils.isEmpty(PendingEntry.getUid(temp))) {
                    continue;
                }

                // 已存在相同的项
                if (TextUtils.equals(uid, PendingEntry.getUid(temp))) {
                    return;
                }
            }

            PendingEntry entry = new PendingEntry();
            PendingEntry.setUid(entry, uid);

            // 添加到队列后面
            entries.add(entry);
        }

        /**
         * Each non-empty puid is checked by a linear scan over all entries, so n new puids against
         * m queued entries cost about n·m comparisons. Duplicates within puidList are caught too,
         * because each new entry is appended before the next puid is checked.
         */
        private synchronized void addAllPuids(Collection<String> puidList) {
            if (puidList == null || puidList.isEmpty()) {
                return;
            }
            for (String puid : puidList) {
                if (TextUtils.isEmpty(puid)) {
                    continue;
                }

                // 添加目标puid的队列项
                boolean exist = false;
                for (int i = 0; i < entries.size(); i++) {
                    PendingEntry temp = entries.get(i);
                    if (temp == null || TextUtils.isEmpty(PendingEntry.getPuid(temp))) {
                        continue;
                    }

                    // 已存在相同的项
                    if (TextUtils.equals(puid, PendingEntry.getPuid(temp))) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    PendingEntry entry = new PendingEntry();
                    PendingEntry.setPuid(entry, puid);
                    entries.add(entry);
                }
            }
        }

        /**
         * Same as addAllPuids, keyed by uid.
         */
        private synchronized void addAllUids(Collection<String> uidList) {
            if (uidList == null || uidList.isEmpty()) {
                return;
            }
            for (String uid : uidList) {
                if (TextUtils.isEmpty(uid)) {
                    continue;
                }

                // 添加目标uid的队列项
                boolean exist = false;
                for (int i = 0; i < entries.size(); i++) {
                    PendingEntry temp = entries.get(i);
                    if (temp == null || TextUtils.isEmpty(PendingEntry.getUid(temp))) {
                        continue;
                    }

                    // 已存在相同的项
                    if (TextUtils.equals(uid, PendingEntry.getUid(temp))) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    PendingEntry entry = new PendingEntry();
                    PendingEntry.setUid(entry, uid);
                    entries.add(entry);
                }
            }
        }

        /**
         * An entry goes when its uid equals the contact's uid or its puid equals the contact's
         * puid; i steps back after each removal so the shifted entry is checked, and the scan
         * stops after two removals.
         */
        private synchronized void removeContact(ContactPersonInfo contact) {
            int removeItemCount = 0;
            for (int i = 0; i < entries.size(); i++) {
                PendingEntry temp = entries.get(i);
                if (TextUtils.equals(PendingEntry.getUid(temp), contact.getUid()) ||
                        TextUtils.equals(PendingEntry.getPuid(temp), contact.getPuid())) {
                    entries.remove(i);
                    i = i - 1;
                    removeItemCount++;
                    if (removeItemCount == 2) {
                        break;
                    }
                }
            }
        }

        /**
         * Null or empty lists are ignored; each contact goes to removeContact, which takes the
         * lock this thread already holds again, as Java allows.
         */
        private synchronized void removeContacts(List<ContactPersonInfo> contactList) {
            if (contactList == null || contactList.isEmpty()) {
                return;
            }

            for (int i = 0; i < contactList.size(); i++) {
                ContactPersonInfo contact = contactList.get(i);
                // 移除队列中相关的项
                removeContact(contact);
            }
        }

        private synchronized void removeEntry(PendingEntry entry) {
            entries.remove(entry);
        }

        /**
         * Removes only the first entry with this puid; the add methods never queue two.
         */
        private synchronized void removePuid(String puid) {
            for (int i = 0; i < entries.size(); i++) {
                if (TextUtils.equals(PendingEntry.getPuid(entries.get(i)), puid)) {
                    entries.remove(i);
                    break;
                }
            }
        }

        /**
         * Removes only the first entry with this uid; the add methods never queue two.
         */
        private synchronized void removeUid(String uid) {
            for (int i = 0; i < entries.size(); i++) {
                if (TextUtils.equals(PendingEntry.getUid(entries.get(i)), uid)) {
                    entries.remove(i);
                    break;
                }
            }
        }

        /**
         * Selection and the move to toState happen in one locked pass, so they cannot interleave
         * with another caller; a negative toState would leave states as they are. Entries at
         * MAX_RETRY stay queued and are skipped, not removed. Example: retryCount 2 with
         * updateTime 30 s ago is skipped, while the same entry 61 s after its last reply is reset
         * to 0 and selected.
         */
        private synchronized List<PendingEntry> selectByState(int fromState, int toState) {
            List<PendingEntry> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < entries.size(); i++) {
                PendingEntry entry = entries.get(i);
                if (entry == null) {
                    continue;
                }

                // 超过一定时间则重置请求次数
                if (now - PendingEntry.getUpdateTime(entry) > STALE_INTERVAL_MS) {
                    PendingEntry.setRetryCount(entry, 0);
                }
                // The reset above applies to entries in every state, not only those in fromState.
                if (PendingEntry.getState(entry) == fromState) {
                    if (PendingEntry.getRetryCount(entry) >= MAX_RETRY) {
                        continue;
                    }
                    result.add(entry);

                    if (toState >= 0) {
                        PendingEntry.setState(entry, toState);
                    }
                }
            }

            return result;
        }
    }

}
