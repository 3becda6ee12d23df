/*
 * Static helpers that start ContactApi calls through a LiveData-returning client and relay each
 * emitted Resource2 to an Observer the caller supplies. Each method builds a fresh client for its
 * base host and calls one endpoint with its arguments passed through in order. It then attaches an
 * anonymous observer with observeForever. fetchContactMessage alone uses the users host, and every
 * other method uses the portal host. Nothing is stored between calls and no observer is ever
 * removed, so each wrapper stays attached to its LiveData and forwards every value it emits.
 */
package app.contacts2;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TMsg;
import com.fanzhou.to.TMsgList;

import app.network.ApiClients;
import app.network.Resource2;
import contacts.api.ContactApi;

// Each request forwards its LiveData result to the given observer, if there is one.
public class ContactRequests {
    /**
     * Requests getPersonGroups for the given page and page size; the ints are passed through with
     * no range checks.
     */
    public static void fetchPersonGroupPage(String targetId, String personUid, int page, int pageSize, Observer<Resource2<TDataList<PersonGroup>>> callback) {
        // observeForever throws when called off the main thread, so every helper here must be
        // invoked from the main thread.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).getPersonGroups(targetId, personUid, page, pageSize).observeForever(new Observer<Resource2<TDataList<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<PersonGroup>> resource) {
                // With a null callback the request is still sent and the result is simply dropped.
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactPage(String targetId, String personUid, int page, int size, Observer<Resource2<TDataList<ContactPersonInfo>>> callback) {
        // Same pattern as fetchPersonGroupPage, but it calls getPersonUserGroup and yields contact
        // entries.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).getPersonUserGroup(targetId, personUid, page, size).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void updateGroupName(String tid, String puid, String gid, String name, Observer<Resource2<TData<String>>> callback) {
        // Sends updatePersonGroup with tid, puid, gid and the new name, in that order.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).updatePersonGroup(tid, puid, gid, name).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactsByFive(String targetId, String personUid, String gid, String puids, String tids, Observer<Resource2<TDataList<ContactPersonInfo>>> callback) {
        // Calls addUsersToPersonGroup, passing puids before tids; both arrive as single strings
        // already built by the caller.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).addUsersToPersonGroup(targetId, personUid, gid, puids, tids).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void deleteGroups(String targetId, String personUid, String gid, String gids, Observer<Resource2<TData<String>>> callback) {
        // Calls deletePersonGroup with both a gid and a gids string, forwarded exactly as given.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).deletePersonGroup(targetId, personUid, gid, gids).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactMessage(String myPuid, String puid, String uid, Observer<Resource2<TMsg<ContactPersonInfo>>> callback) {
        // The reply wraps a single ContactPersonInfo in a TMsg.
        ApiClients.createLiveDataClient("https://users.example/").create(ContactApi.class).getUser(myPuid, puid, uid).observeForever(new Observer<Resource2<TMsg<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchPersonGroup(String tid, String puid, String name, Observer<Resource2<TData<PersonGroup>>> callback) {
        // Calls addPersonGroup with a target id, puid and name; the reply carries a PersonGroup.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).addPersonGroup(tid, puid, name).observeForever(new Observer<Resource2<TData<PersonGroup>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<PersonGroup>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchStringListByFive(String targetId, String personUid, String gid, String tids, String puids, Observer<Resource2<TDataList<String>>> callback) {
        // Calls deleteUsersFromPersonGroup with tids before puids, the reverse of the order
        // fetchContactsByFive passes to addUsersToPersonGroup.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).deleteUsersFromPersonGroup(targetId, personUid, gid, tids, puids).observeForever(new Observer<Resource2<TDataList<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactsByRange(int isfollower, int topsign, int page, int pageSize, Observer<Resource2<TDataList<ContactPersonInfo>>> callback) {
        // Passes the isfollower and topsign ints straight to getFollowers, along with the paging
        // values.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).getFollowers(isfollower, topsign, page, pageSize).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchStringByThree(String targetId, String personUid, String groupIds, Observer<Resource2<TData<String>>> callback) {
        // Calls updatePersonGroupOrder with every group id packed into the one groupIds string.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).updatePersonGroupOrder(targetId, personUid, groupIds).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactsBySix(String requesterUid, String requesterPuid, String targetUid, String targetPuid, String gids, String alias, Observer<Resource2<TDataList<ContactPersonInfo>>> callback) {
        // Calls addUserFollow with the requester's ids first, then the target's ids, then gids and
        // alias.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).addUserFollow(requesterUid, requesterPuid, targetUid, targetPuid, gids, alias).observeForever(new Observer<Resource2<TDataList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void moveGroupMembers(String targetId, String personUid, String oldGid, String newGid, String tids, String puids, Observer<Resource2<TData<String>>> callback) {
        // Calls moveUserToFriendGroup; oldGid and newGid come before tids and puids in the
        // argument order.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).moveUserToFriendGroup(targetId, personUid, oldGid, newGid, tids, puids).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void deleteFriend(String requesterUid, String requesterPuid, String followedUid, String followedPuid, Observer<Resource2<TData<String>>> callback) {
        // Calls deleteUserFollow with the requester's uid and puid, followed by the followed
        // user's uid and puid.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).deleteUserFollow(requesterUid, requesterPuid, followedUid, followedPuid).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }

    public static void fetchContactsByTwo(String requesterPuid, String targetPuid, Observer<Resource2<TMsgList<ContactPersonInfo>>> callback) {
        // Calls getUserInfo with two puids; the reply is a TMsgList of contacts rather than a
        // single entry.
        ApiClients.createLiveDataClient("https://portal.example/").create(ContactApi.class).getUserInfo(requesterPuid, targetPuid).observeForever(new Observer<Resource2<TMsgList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsgList<ContactPersonInfo>> resource) {
                if (callback != null) callback.onChanged(resource);
            }
        });
    }
}
