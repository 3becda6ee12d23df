/*
 * Describes where a forwarded item came from: attachment and source_type are readable, while type
 * can only be written.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;
import java.util.List;

public class ForwardFrom {

    private List<Attachment> attachment;
    private int source_type;
    private int type;

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
