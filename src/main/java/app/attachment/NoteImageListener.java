/*
 * Callback interface for when a NoteImage is clicked, deleted, selected, saved to a path, or makes
 * progress from current toward total.
 */
package app.attachment;

import com.elnoren.mobile.note.NoteImage;

public interface NoteImageListener {
   void onImageClicked(NoteImage image);

   void onImageDeleted(NoteImage image);

   void onImageProgress(NoteImage image, long current, long total);

   void onImageSaved(NoteImage image, String path);

   void onImageSelected(NoteImage image);
}
