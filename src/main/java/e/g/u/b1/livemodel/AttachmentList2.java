/*
 * Wraps a list of Attachment objects; the list is stored by reference, not copied.
 */
package e.g.u.b1.livemodel;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class AttachmentList2 {
    public ArrayList<Attachment> attachments;

    public AttachmentList2(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
