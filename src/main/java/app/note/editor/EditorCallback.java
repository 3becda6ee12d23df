/*
 * Declares the events an editor host is notified of: title, attachment, media, selection, scroll,
 * height, save, paste and status changes. It also declares two queries, getLiveStatus and
 * getCurrentPosition, whose return values go back to the caller; every other method returns
 * nothing.
 */
package app.note.editor;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.common.AlbumItem;

import java.util.List;

public interface EditorCallback {
    void onTitleChanged(int oldH, String title);

    void onAttachmentSelected(Attachment attachment, int type);

    void onVideoPlayRequested(Attachment attachment, long duration);

    void onAttachmentAction(Attachment attachment, String path);

    void onAlbumItemSelected(AlbumItem albumItem);

    void onRangeChanged(String path, int start, int end);

    void onVoiceItemUpdated(String path, int start, String title);

    void onUrlReceived(String title, String content);

    void onReplyOpened(String title, String path, String content);

    void onImagesClicked(List<String> imgs, int index);

    void onEmbedClicked(String path, String title);

    void onReplyImagesClicked(List<String> imgs, int index);

    void onScrollToPosition(int y, int height);

    void onEditingChanged(boolean isFocusEnd);

    void onSelectionUpdated(int start, int end);

    void onPasteRequested();

    void onAttachmentRemoved(Attachment attachment);

    void onHeightUpdated(int height);

    void onRefreshRequested();

    /**
     * One of the two queries: the implementer returns a status for the given attachment.
     */
    LiveStatus getLiveStatus(Attachment attachment);

    void onProgressChanged(int state);

    void onStatusChanged(String version);

    void onDirtyChanged(boolean dirty);

    void onHintShown(String hint);

    void onContentLoaded();

    void onCourseDataReceived(String data);

    void onDataPasted(String data);

    void onVideoClicked(String url);

    void onCursorMoved(int offsetX);

    void onDocumentSaved(String url);

    void onOpenUrl(String pageUrl);

    void onCleared();

    /**
     * The other query: the implementer supplies a position value when asked.
     */
    int getCurrentPosition();
}
