/*
 * Turns stored attachment JSON back into an attachment and hands it to the app-wide opener, either
 * as a normal attachment or as a live stream. It also wraps a reminder in source data for
 * forwarding. The class keeps no state, so the shared instance only saves allocations.
 */
package e.g.a0.e;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.forward.SourceData;

import app.attachment.AttachmentParser;
import app.forward.AttachmentFactory;

/**
 * Opens what a reminder was made from (kept as attachment JSON) through the app's attachment
 * opener, and shares a reminder (forward, source type 27).
 */
public class AttachmentOpener {

    private static AttachmentOpener instance;

    /**
     * Creates the one instance on first use; synchronized so two threads calling at once cannot
     * create two.
     */
    public static synchronized AttachmentOpener getInstance() {
        if (instance == null) {
            instance = new AttachmentOpener();
        }
        return instance;
    }

    public void openAttachment(Context context, String attachmentJson) {
        // When the parser returns null, the call does nothing and the user sees no error.
        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
        if (attachment != null) {
            app.attachment.AttachmentOpener.openAttachment(context, attachment);
        }
    }

    public void openLive(Context context, String attachmentJson) {
        // Same parsing and null check as openAttachment, but the attachment goes to the live
        // opener.
        Attachment attachment = AttachmentParser.parseAttachment(attachmentJson);
        if (attachment != null) {
            app.attachment.AttachmentOpener.openLive(context, attachment);
        }
    }

    public void openReminder(Context context, RemindBean reminder) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(27);
        sourceData.setReminder(reminder);
        AttachmentFactory.forward(context, sourceData);
    }
}
