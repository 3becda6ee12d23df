package message.push;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Remembers the push messages received lately, so that one delivered twice (by two push channels,
 * or again after a reconnect) is handled once: by its raw text before parsing and by its id after.
 */
public class CloudManager {

    private static final int MAX_REMEMBERED = 200;
    private static final CloudManager INSTANCE = new CloudManager();

    private final Set<String> messages = new LinkedHashSet<>();
    private final Set<String> messageIds = new LinkedHashSet<>();

    public static CloudManager getInstance() {
        return INSTANCE;
    }

    /** True when this raw message came before; otherwise it is remembered now. */
    public synchronized boolean isHandled(String message) {
        return message != null && !remember(messages, message);
    }

    /** True when a message with this id came before; otherwise the id is remembered now. */
    public synchronized boolean isDuplicate(String messageId) {
        return messageId != null && !remember(messageIds, messageId);
    }

    private static boolean remember(Set<String> set, String value) {
        if (!set.add(value)) {
            return false;
        }
        if (set.size() > MAX_REMEMBERED) {
            Iterator<String> oldest = set.iterator();
            oldest.next();
            oldest.remove();
        }
        return true;
    }
}
