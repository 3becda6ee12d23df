/*
 * An immutable key pairing a uid with a puid. Two keys are equal when both parts match, with null
 * matching null, so hash maps can use it.
 */
package app.contacts;

import android.text.TextUtils;

/**
 * The key of a person's flowers in the flower cache: the uid and puid together.
 */
public class FlowerQuery {

    private final String uid;
    private final String puid;

    public FlowerQuery(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlowerQuery)) {
            return false;
        }
        FlowerQuery other = (FlowerQuery) o;
        return TextUtils.equals(uid, other.uid) && TextUtils.equals(puid, other.puid);
    }

    @Override
    public int hashCode() {
        // For example, a null uid with puid "a" hashes to "a".hashCode(); equal keys always
        // produce equal hashes.
        return (uid == null ? 0 : uid.hashCode()) * 31 + (puid == null ? 0 : puid.hashCode());
    }
}
