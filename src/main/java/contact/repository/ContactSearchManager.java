/*
 * Searches the device's contacts. When a filter is given and the static in-memory list holds data,
 * it answers from that list; otherwise it loads through PhoneContactLoader. An unfiltered load
 * stores its result as the shared list, so later filtered searches run over it without touching
 * the loader. Results reach the caller's TaskCallback through onPostExecute, with null on a failed
 * load.
 */
package contact.repository;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.async.TaskCallback;
import app.base2.BaseManager;
import app.contacts.PhoneContactLoader;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理数据的加载和缓存
 */
public class ContactSearchManager extends BaseManager {
    /**
     * Static contact snapshot shared by all instances; it is replaced whenever an unfiltered
     * phone load completes.
     */
    public static List<ContactPersonInfo>      contacts = new ArrayList<>();

    /**
     * Replaces the list shared by all instances and returns that same list.
     */
    public static List setContacts(List contacts) {
        ContactSearchManager.contacts = contacts;
        return contacts;
    }

    public ContactSearchManager(Context context) {
        super(context);
    }

    public void search(TaskCallback callback){
        // A null filter always takes the loader path and so refreshes the shared list.
        searchContacts(null, callback);
    }

    public void searchContacts(String where, TaskCallback callback) {
        // An empty cache or an empty filter sends the call to the loader. On the in-memory path
        // onPreExecute is not called, and the callback runs before this method returns.
        if(!contacts.isEmpty() && (!TextUtils.isEmpty(where))){
            List<ContactPersonInfo> matchContacts = new ArrayList<>();
            List<ContactPersonInfo> tmpContacts = contacts;
            for (int i = 0; i < tmpContacts.size(); i++) {
                ContactPersonInfo info = tmpContacts.get(i);
                if (matchesContact(info, where)) {
                    matchContacts.add(info);
                }
            }
            if (callback != null) {
                callback.onPostExecute(matchContacts);
            }

        }else{
            PhoneContactLoader loader = new PhoneContactLoader(context);
            TaskCallback taskCallback = callback;
            if(taskCallback != null){
                taskCallback.onPreExecute();
            }
            // The cast requires the context given to the constructor to be a LifecycleOwner, such
            // as an activity; otherwise it throws ClassCastException.
            loader.loadContacts((LifecycleOwner) context, where, new app.core.task.TaskCallback() {
                @Override
                public void onComplete(Object data) {
                    if(data instanceof List && TextUtils.isEmpty(where)){
                        // Only an unfiltered load replaces the cache, so later in-memory searches
                        // run over the full list.
                        setContacts((List) data);
                    }
                    TaskCallback tmpCallback = callback;
                    if (tmpCallback != null) {
                        tmpCallback.onPostExecute(data);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    TaskCallback tmpCallback = callback;
                    if (tmpCallback != null) {
                        // Load errors reach the caller as a null result, not as an exception.
                        tmpCallback.onPostExecute(null);
                    }
                }
            });
        }

    }
    private boolean matchesContact(ContactPersonInfo info, String where) {
        // A contact matches if the filter occurs in its name, phone, email or description,
        // ignoring case; for example, the filter "an" matches the name "Anna".
        return containsIgnoreCase(info.getName(), where)
                || containsIgnoreCase(info.getPhone(), where)
                || containsIgnoreCase(info.getEmail(), where)
                || containsIgnoreCase(info.getShowDesc(), where);
    }

    private boolean containsIgnoreCase(String value, String where) {
        // Null or blank fields never match.
        if (StringUtils3.isBlank(value))
            return false;

        return value.toLowerCase().contains(where.toLowerCase());
    }

}
