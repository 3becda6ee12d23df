/*
 * A shared voice player front end that records the current playlist and passes its attachments to
 * VoiceHelper. Both play overloads post their work to the main looper. There the stored list is
 * replaced, each PlayVoiceAttachment is unwrapped to its Attachment, and VoiceHelper plays from
 * the given position with the given color table. Because the work is posted, voiceList changes
 * only once the main thread runs the Runnable.
 */
package app.attachment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.log.Logger;

public class VoicePlayManager {
   /**
    * Shared mutable state, replaced in full on each play. getVoiceList returns this same list
    * object, so callers see later replacements.
    */
   public List<PlayVoiceAttachment> voiceList = new ArrayList();
   public static VoicePlayManager instance = new VoicePlayManager();

   public static VoicePlayManager getInstance() {
      return instance;
   }

   @MainThread
   public void play(final Fragment fragment, List<PlayVoiceAttachment> voiceAttachments, int seek, int[][] color) {
      final List attachmentList = voiceAttachments;
      final int postion = seek;
      final int[][] colorList = color;
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
         @Override
         public void run() {
            Logger.debug("Thread play : " + Thread.currentThread().getName());
            VoicePlayManager.this.voiceList.clear();
            if (voiceAttachments != null) {
               VoicePlayManager.this.voiceList.addAll(voiceAttachments);
            }
            if (attachmentList != null && !attachmentList.isEmpty()) {
               ArrayList attachments = new ArrayList();
               Iterator iterator = attachmentList.iterator();

               while(iterator.hasNext()) {
                  PlayVoiceAttachment attachment = (PlayVoiceAttachment)iterator.next();
                  attachments.add(attachment.getAttachment());
               }

               // The only difference from the Activity overload below is the host passed to
               // VoiceHelper.
               VoiceHelper.getInstance().play(fragment, attachments, postion, colorList);
            }

         }
      });
   }

   @MainThread
   public void play(final Activity activity, List<PlayVoiceAttachment> voiceAttachments, int seek, int[][] color) {
      final List attachmentList = voiceAttachments;
      final int postion = seek;
      final int[][] colorList = color;
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
         @Override
         public void run() {
            Logger.debug("Thread play : " + Thread.currentThread().getName());
            VoicePlayManager.this.voiceList.clear();
            if (voiceAttachments != null) {
               VoicePlayManager.this.voiceList.addAll(voiceAttachments);
            }
            if (attachmentList != null && !attachmentList.isEmpty()) {
               ArrayList attachments = new ArrayList();
               Iterator iterator = attachmentList.iterator();

               while(iterator.hasNext()) {
                  PlayVoiceAttachment attachment = (PlayVoiceAttachment)iterator.next();
                  attachments.add(attachment.getAttachment());
               }

               VoiceHelper.getInstance().play(activity, attachments, postion, colorList);
            }

         }
      });
   }

   /**
    * Stays empty until the first posted play has run.
    */
   public List<PlayVoiceAttachment> getVoiceList() {
      return this.voiceList;
   }
}
