/*
 * Starts a Glide download-only request for one remote image; ImageLoadTarget then copies the
 * downloaded file to localPath or reports the failure.
 */
package app.editor.html;

import com.elnoren.mobile.note.NoteImage;

import com.bumptech.glide.Glide;

public class ImageDownloadTask implements Runnable {
      public final String url;
      public final CommonHtmlEditorManager manager;
      public final String localPath;
      public final NoteImage image;
      /**
       * Index of the img in the document, passed on so that a failed download can be reported by
       * position.
       */
      public final int position;

      public ImageDownloadTask(CommonHtmlEditorManager manager,
                        String url, String localPath, NoteImage image, int position) {
          this.manager = manager;
          this.url = url;
          this.localPath = localPath;
          this.image = image;
          this.position=position;
      }

      @Override
      public void run() {
          Glide.with(CommonHtmlEditorManager.getContext(manager))
                  .downloadOnly()
                  .load(url)
                  .into(new ImageLoadTarget(ImageDownloadTask.this));
      }

  }
