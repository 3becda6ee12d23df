package app.contacts;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.base.AppContext;
import app.contacts.dao.ContactPersonInfoDao;

/**
 * The contacts held in memory (by uid, puid and name), in front of the contact table, and the
 * uids being loaded right now so that one person is fetched only once.
 */
public class ContactStore {

    private static ContactStore instance;

    private final Map<String, ContactPersonInfo> byUid = new ConcurrentHashMap<>();
    private final Map<String, ContactPersonInfo> byPuid = new ConcurrentHashMap<>();
    private final Map<String, ContactPersonInfo> byName = new ConcurrentHashMap<>();
    private final Set<String> loading = new HashSet<>();

    public static synchronized ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    /** Keeps the person in memory (a null person is ignored). */
    public void put(ContactPersonInfo person) {
        if (person == null) {
            return;
        }
        if (!TextUtils.isEmpty(person.getUid())) {
            byUid.put(person.getUid(), person);
        }
        if (!TextUtils.isEmpty(person.getPuid())) {
            byPuid.put(person.getPuid(), person);
        }
        if (!TextUtils.isEmpty(person.getName())) {
            byName.put(person.getName(), person);
        }
    }

    public void addContact(ContactPersonInfo person) {
        put(person);
    }

    /** Keeps the person in memory and in the contact table. */
    public void saveContact(ContactPersonInfo person) {
        put(person);
        if (person != null) {
            ContactPersonInfoDao.getInstance(AppContext.getContext()).saveContact(person);
        }
    }

    public ContactPersonInfo get(String uid) {
        return getByUid(uid);
    }

    public ContactPersonInfo getByUid(String uid) {
        return uid == null ? null : byUid.get(uid);
    }

    public ContactPersonInfo findByUid(String uid) {
        return getByUid(uid);
    }

    public ContactPersonInfo getByPuid(String puid) {
        return puid == null ? null : byPuid.get(puid);
    }

    public ContactPersonInfo findByPuid(String puid) {
        return getByPuid(puid);
    }

    public ContactPersonInfo getByName(String name) {
        return name == null ? null : byName.get(name);
    }

    public synchronized boolean isLoading(String uid) {
        return loading.contains(uid);
    }

    public synchronized void markLoading(String uid) {
        loading.add(uid);
    }

    public synchronized void finishLoading(String uid) {
        loading.remove(uid);
    }
}
