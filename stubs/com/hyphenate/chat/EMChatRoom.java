// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** A chat room. */
public class EMChatRoom {
    private final String id;
    private final String name;
    private final String owner;
    private final List<String> members = new ArrayList<>();

    EMChatRoom(String id, String name, String owner) {
        this.id = id;
        this.name = name;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    /** The members other than the owner. */
    public synchronized List<String> getMemberList() {
        return new ArrayList<>(members);
    }
}
