/*
 * Shares one mutable, unsynchronized list of string ids across the process.
 */
package app.chat.message;

import java.util.ArrayList;
import java.util.List;

public class HiddenChatIds {
    public static final List<String> pendingIds = new ArrayList<>();
}
