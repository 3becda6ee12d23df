/*
 * Holds one process-wide AttachmentListener in a static field. Its static getters ask the current
 * listener for the voice controller, voice manager or live-attachment callback on each call.
 */
package app.attachment;

import android.support.annotation.NonNull;

import com.elnoren.mobile.attachment.callback.IAttVoiceManager;

import app.attachment.ui.callback.AttachmentListener;
import app.attachment.ui.callback.AttachmentVoiceController;
import app.attachment.ui.callback.LiveAttachmentCallback;

public class AttachmentServices {
   /**
    * Starts as a NoOpAttachmentListener, so the getters work before setManager is called. The
    * field is public and unsynchronized.
    */
   public static AttachmentListener manager = new NoOpAttachmentListener();

   public static void setManager(@NonNull AttachmentListener m) {
      manager = m;
   }

   public static AttachmentVoiceController getViewConfig() {
      return manager.getVoiceController();
   }

   public static IAttVoiceManager getVoiceManager() {
      return manager.getVoiceManager();
   }

   public static AttachmentListener getManager() {
      return manager;
   }

   public static LiveAttachmentCallback getAttachmentHelper() {
      return manager.getLiveAttachmentCallback();
   }
}
