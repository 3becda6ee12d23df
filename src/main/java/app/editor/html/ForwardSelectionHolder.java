/*
 * Process-wide holder with a single slot for the callback that receives forwarded pictures and
 * attachments. Setting a callback replaces the previous one, and getCallback returns null until
 * one is set.
 */
package app.editor.html;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;

import java.util.ArrayList;

/**
 * Forward selection holder.
 */
public class ForwardSelectionHolder {

    public static ForwardSelectionHolder instance;

    public ForwardSelectionCallback callback;

    public static ForwardSelectionHolder getInstance() {
        if (instance == null) {
            instance = new ForwardSelectionHolder();
        }
        return instance;
    }

    public ForwardSelectionCallback getCallback() {
        return callback;
    }

    public void setCallback(ForwardSelectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Callback interface for forward selection.
     */
    public interface ForwardSelectionCallback {
        /**
         * Receives the chosen pictures and attachments together in one call.
         */
        void onForwardSelected(ArrayList<ForwardPictureInfo> pictures, ArrayList<Attachment> attachments);
    }
}
