/*
 * Keeps two random per-install identifiers in the "appProfile" shared preferences: a 32-character
 * hex string and an int. Each getter checks its in-memory cache, then the stored value. Only if
 * both are missing does it generate a value, cache it and commit it, so later launches read the
 * same identifier back. getInstance creates the shared object from an Application, and
 * peekInstance returns null until that has happened.
 */
package app.device;

import android.app.Application;
import android.content.Context;

import java.util.UUID;

final public class UniqueIdStore {

    public Application application;

    public static volatile UniqueIdStore instance;

    public String uniqueIdCache;

    public int uniqueIntCache;

    public static final String PREFS_NAME = "appProfile";
    public static final String KEY_UNIQUE_ID = "uniqueId";
    public static final String KEY_UNIQUE_INTEGER_ID = "SP_KEY_UNIQUE_INTEGER_ID";

    public UniqueIdStore(Application application) {
        this.application = application;
    }

    /**
     * Double-checked locking on the volatile field; the Application passed on any later call is
     * ignored.
     */
    public static UniqueIdStore getInstance(Application application){
        if (instance == null) {
            synchronized (UniqueIdStore.class) {
                if (instance == null) {
                    instance = new UniqueIdStore(application);
                }
            }
        }
        return instance;
    }

    public static UniqueIdStore peekInstance() {
        return instance;
    }

    public int getUniqueInteger() {
        int uniqueInt = uniqueIntCache;
        if (uniqueInt == 0) {
            uniqueInt = application.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE)
                    .getInt(KEY_UNIQUE_INTEGER_ID, 0);
        }
        // 0 marks an absent value, so a UUID hash that happens to be 0 is generated again on the
        // next call.
        if (uniqueInt == 0) {
            uniqueInt = UUID.randomUUID().toString().replaceAll("\\-", "").hashCode();
            uniqueIntCache = uniqueInt;
            application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(KEY_UNIQUE_INTEGER_ID, uniqueInt).commit();
        }
        return uniqueInt;
    }

    public String getUniqueId() {
        String uniqueId = uniqueIdCache;
        if (uniqueId == null) {
            uniqueId = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_UNIQUE_ID, null);
        }
        // Stored values with fewer than 8 non-blank characters are replaced; new values are the
        // UUID's 32 hex digits with the dashes removed.
        if (uniqueId == null || uniqueId.trim().length() < 8) {
            uniqueId = UUID.randomUUID().toString().replaceAll("\\-", "");
            uniqueIdCache = uniqueId;
            application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_UNIQUE_ID, uniqueId).commit();
        }
        return uniqueId;
    }

}
