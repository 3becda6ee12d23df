/*
 * Mutable record pairing a chat message with its path, url, attachment and time, plus pinned and
 * hidden flags.
 */
package chat.message;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

public class MessageInfo {
    public EMMessage message;
    public String path;
    public String url;
    public Attachment attachment;
    public long time;
    public boolean pinned = false;

    public boolean hidden = false;
}
