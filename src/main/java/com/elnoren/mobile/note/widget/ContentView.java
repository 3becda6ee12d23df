/*
 * Shows a note as a vertical stack of text and picture child views built from a ContentItems list,
 * one child per item in list order, and writes edited text back into that list. Changes to the
 * content follow the same path: getContentItems copies text out of the children, the list is
 * changed and updateItems is called, then setContentItems rebuilds the children through
 * populateViews. That rebuild takes old child views back from the pools where it can. After each
 * rebuild the listener's onClose is called, and focus is restored through the handler 100 ms
 * later. The last focus call is recorded so that switching edit mode on can put the caret back.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewResult;

import app.attachment.popup.DynamicEventListener;
import app.cache2.NoteImageDao;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Content view that reuses ContentImageView and ContentTextView
 * instances when its children are rebuilt.
 */
public class ContentView extends LinearLayout {
    /**
     * Gets canEdit, onRefresh and onClose calls from this view and is handed to every child on
     * each rebuild. It may be null, and each use here checks for that.
     */
    public DynamicEventListener contentItemListener;

    /**
     * Item list behind the children, with child i showing item i. A null list leaves the layout
     * empty after a rebuild.
     */
    public ContentItems contentItems;
    /**
     * Picture store from NoteImageDao.getInstance. Replacement pictures from the album are
     * inserted into it.
     */
    public NoteImageDao imageStore;
    public ContentTextView.OnContentTouchListener contentTouchListener;
    public boolean editMode = false;
    // 添加最近照片
    public boolean addRecentImage = false;
    /**
     * Built on the constructing thread's looper. It runs the 100 ms delayed focus steps after
     * rebuilds.
     */
    public Handler handler = new Handler();

    // View reuse pools: existing children are collected here before
    // removeAllViews() and taken back out by populateViews().
    public List<ContentImageView> imageViews = new ArrayList<ContentImageView>();
    /**
     * A LinkedList, so taking from the front in addTextView is cheap.
     */
    public List<ContentTextView> textViews = new LinkedList<ContentTextView>();

    // Focus state of the last focus call, used when edit mode is switched on.
    public int focusedIndex = 0;           // last called position (index hint)
    public boolean focusAtEnd = true;      // last caller intent
    /**
     * Zero means no cursor is pending, and setIsEdit then focuses the last child at its end. A
     * real cursor at position 0 is therefore handled the same way.
     */
    public int pendingCursor = 0;          // cursor position of the last focusTextAt call
    /**
     * Holds the last colour given to setBackgroundColor.
     */
    public int backgroundColor = Color.TRANSPARENT;

    /**
     * These static accessors let the anonymous listeners and the delayed runnable read and change
     * this view's fields through an explicit instance.
     */
    public static boolean isAddRecentImage(ContentView contentView) {
        return contentView.addRecentImage;
    }

    /**
     * Returns the value it set, so a caller can use it inline.
     */
    public static boolean setAddRecentImage(ContentView contentView, boolean addRecentImage) {
        contentView.addRecentImage = addRecentImage;
        return addRecentImage;
    }

    public ContentView(Context context) {
        super(context);
        init();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public static DynamicEventListener getContentItemListener(ContentView contentView) {
        return contentView.contentItemListener;
    }

    /**
     * Both constructors end here. A long click is reported as consumed only when a listener exists
     * and its canEdit returns true. A plain click asks the listener to refresh.
     */
    private void init() {
        setOrientation(VERTICAL);
        imageStore = NoteImageDao.getInstance(getContext());
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getContentItemListener(ContentView.this) != null) {
                    return getContentItemListener(ContentView.this).canEdit();
                }
                return false;
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContentItemListener(ContentView.this) != null) {
                    getContentItemListener(ContentView.this).onRefresh();
                }
            }
        });
    }

    /**
     * Collect reusable child views from the current layout before removing all
     * children.
     */
    private void collectChildViews() {
        // The pools are cleared first, so a view from an older rebuild that is no longer a child
        // is never reused. Children of any other type are not pooled.
        imageViews.clear();
        textViews.clear();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ContentImageView) {
                imageViews.add((ContentImageView) child);
            } else if (child instanceof ContentTextView) {
                textViews.add((ContentTextView) child);
            }
        }
    }

    /**
     * Rebuilds with an attachment count of 0, so a lone text item gets the 140 dp minimum height.
     */
    public void refresh() {
        populateViews(0);
    }

    /**
     * In edit mode, copies each text child's current text into its NoteText before returning the
     * list, relying on child i showing item i. Outside edit mode the list comes back unchanged.
     * Callers that change the list call this first so typed text survives the rebuild. The loop
     * stops if the text view just read is met again.
     */
    public ContentItems getContentItems() {
        ContentTextView lastText = null;
        if (editMode) {
            for (int i = 0; i < contentItems.size(); i++) {
                if (contentItems.getContentType(i) == 1) {
                    NoteText noteText = (NoteText) contentItems.get(i);
                    ContentTextView contentTextView = (ContentTextView) getChildAt(i);
                    if (contentTextView != null) {
                        if (lastText != null && lastText == contentTextView) {
                            break;
                        }
                        noteText.setText(contentTextView.getText());
                        lastText = contentTextView;
                    }
                }
            }
        }
        return contentItems;
    }

    public void setAddRecentImage(boolean addRecentImage) {

        this.addRecentImage = addRecentImage;
    }

    /**
     * The count only picks a lone text item's minimum height: a nonzero count gives 100 dp and
     * zero gives 140 dp.
     */
    public void setAttachmentCount(int count) {
        populateViews(count);
    }

    /**
     * Does not call the superclass, so only the current children get the colour, not this layout
     * itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(backgroundColor);
        }
    }

    public void setContentItemListener(DynamicEventListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setContentItems(ContentItems contentItems) {
        applyContentItems(contentItems, 0);
    }

    /**
     * Does nothing when the mode is unchanged, so repeated calls never move focus. Reused text
     * views are switched here because addTextView sets edit mode only on views it creates.
     */
    public void setIsEdit(boolean isEdit) {
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if ((child instanceof ContentTextView)) {
                    ((ContentTextView) child).setEditMode(isEdit);
                }
                if ((child instanceof ContentImageView)) {
                    ((ContentImageView) child).setEditMode(isEdit);
                }
            }
            if (isEdit) {
                // 创建或更新结束后的焦点处理逻辑
                if (pendingCursor != 0) {
                    // A cursor stored by focusTextAt, as after removeItemAt, is restored. For
                    // example, position 5 in child 2 goes back to child 2 at 5.
                    focusTextAt(focusedIndex, pendingCursor);
                } else {
                    // Otherwise the caret goes to the end of the last child. If that child is a
                    // picture, only its index is recorded.
                    focusItem(getChildCount() - 1, true);
                }
            }
        }
    }

    public void setOnContentTouchListener(ContentTextView.OnContentTouchListener listener) {
        this.contentTouchListener = listener;
    }

    /**
     * Joins each child's own string form, with a semicolon after every child including the last.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            builder.append(getChildAt(i).toString());
            builder.append(";");
        }
        return builder.toString();
    }

    /**
     * Skipped entirely while the context is finishing. Old children go into the pools before
     * removal so addTextView and addImageView can take them back. Each view's position is set to
     * its child index.
     */
    public void populateViews(int attachmentCount) {
        if (ImageLoader2.isContextFinishing(getContext())) {
            return;
        }
        collectChildViews();
        removeAllViews();
        if (contentItems == null) {
            return;
        }
        int contentType = 0;
        int minHeight = 0;
        // Only a note holding exactly one item gets a minimum height. With more items, every text
        // view gets 0.
        boolean isOneNote = contentItems.size() == 1;
        for (int i = 0; i < contentItems.size(); i++) {
            contentType = contentItems.getContentType(i);
            if (contentType == 1) {
                if (isOneNote) {
                    // Example: one text item with 3 attachments gives 100 dp, and with no
                    // attachments gives 140 dp.
                    minHeight = attachmentCount != 0 ? DisplayUtils.dpToPx(getContext(), 100.0f) : DisplayUtils.dpToPx(getContext(), 140.0f);
                    addTextView((NoteText) contentItems.get(i), minHeight);
                } else {
                    addTextView((NoteText) contentItems.get(i), 0);
                }
            } else if (contentType == 2) {
                addImageView((NoteImage) contentItems.get(i));
            }
        }
        // 重新添加监听器
        for (int i = 0; i < getChildCount(); i++) {
            // Listeners are set again on every child, because reused views may hold those of an
            // earlier rebuild and new views have none.
            View child = getChildAt(i);
            if ((child instanceof ContentTextView)) {
                ((ContentTextView) child).setContentItemListener(contentItemListener);
                ((ContentTextView) child).setOnContentTouchListener(contentTouchListener);
            }
            if ((child instanceof ContentImageView)) {
                ((ContentImageView) child).setContentItemListener(contentItemListener);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Same mode switch as setIsEdit, but focus always goes to the last child, with anchorText passed to
     * the text view.
     */
    public void setEditMode2(boolean editMode, String anchorText) {
        // Same order as setIsEdit: the mode, then the children, then focus, so focusItemWithText
        // acts on views already in edit mode.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if ((child instanceof ContentTextView)) {
                    ((ContentTextView) child).setEditMode(editMode);
                }
                if ((child instanceof ContentImageView)) {
                    ((ContentImageView) child).setEditMode(editMode);
                }
            }
            if (editMode) {
                // 创建或更新结束后的焦点处理逻辑
                focusItemWithText(getChildCount() - 1, true, anchorText);
            }
        }
    }

    /**
     * Switches mode like setIsEdit. When notfind is true, the caret goes to the start of the first
     * child with anchorText; otherwise it goes to the end of the last child. A call with the
     * current mode does nothing.
     */
    public void setEditModeWithFocus(boolean editMode, String anchorText, boolean notfind) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if ((child instanceof ContentTextView)) {
                    ((ContentTextView) child).setEditMode(editMode);
                }
                if ((child instanceof ContentImageView)) {
                    ((ContentImageView) child).setEditMode(editMode);
                }
            }
            if (editMode) {
                if (notfind) {
                    focusItemAtWithText(0, false, false, anchorText);
                } else {
                    // 创建或更新结束后的焦点处理逻辑
                    focusItemWithText(getChildCount() - 1, true, anchorText);
                }
            }
        }
    }

    // 设置第一个TextView的高度
    public void setFirstTextMinHeight(int defaultHeight, int total) {
        // Only the first text child is examined; the loop breaks there whether or not a height is
        // set.
        if (ImageLoader2.isContextFinishing(getContext())) {
            return;
        }
        if (contentItems == null) {
            return;
        }
        int minHeight = 0;
        // 如果只有一个NoteText且位于第一个，则设置其最小高度
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ContentTextView) {
                // The height is set only when the note has a single item and that text view is
                // child 0. A nonzero total gives 100 dp; otherwise defaultHeight is used as given,
                // in pixels.
                if (contentItems.size() == 1 && i == 0) {
                    minHeight = total != 0 ? DisplayUtils.dpToPx(getContext(), 100.0f) : defaultHeight;
                    ((ContentTextView) child).setMinHeight(minHeight);
                }
                break;
            }
        }
    }

    /**
     * Stores the list before rebuilding. attachmentCount only affects a lone text item's height.
     */
    public void applyContentItems(ContentItems contentItems, int attachmentCount) {
        this.contentItems = contentItems;
        populateViews(attachmentCount);
    }

    /**
     * A null item adds no child.
     */
    private void addTextView(NoteText noteText, int height) {
        if (noteText == null) {
            return;
        }
        ContentTextView contentTextView;
        // Text views are reused in order, the first old one for the first text item, whichever
        // note text it showed before.
        if (!textViews.isEmpty()) {
            contentTextView = textViews.remove(0);
        } else {
            contentTextView = new ContentTextView(getContext());
            // Only new views get the current edit mode here. Reused ones keep the mode the
            // mode-switch methods last gave them.
            contentTextView.setEditMode(editMode);
        }
        contentTextView.setNoteText(noteText);
        // The position is the index this view will have once added.
        contentTextView.setPosition(getChildCount());
        contentTextView.setMinHeight(height);
        addView(contentTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Round trip used after edits: text is pulled from the children, updateItems is applied to the
     * list, and all children are rebuilt.
     */
    public void updateContentItems() {
        ContentItems contentItems = getContentItems();
        contentItems.updateItems();
        setContentItems(contentItems);
    }

    /**
     * A pooled view is reused only if it shows an equal picture.
     */
    private ContentImageView findReusableImageView(NoteImage noteImage) {
        for (ContentImageView oldView : imageViews) {
            // Matched views stay in the pool after being added. The parent check stops one old
            // view from being added twice when two items hold equal pictures.
            if (noteImage.equals(oldView.getNoteImage()) && oldView.getParent() == null) {
                return oldView;
            }
        }
        return null;
    }

    private void addImageView(NoteImage item) {
        if (item == null) {
            return;
        }
        ContentImageView v = findReusableImageView(item);
        // Reused image views keep their picture and edit mode; only new ones get them set.
        if (v == null) {
            v = new ContentImageView(getContext());
            v.setNoteImage(item);
            v.setEditMode(editMode);
        }
        v.setPosition(getChildCount());
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inserts the pictures' strings into the focused text view at the caret, or at the end of the
     * last text view when none is focused. It then rebuilds and refocuses after 100 ms.
     */
    public void insertImages(NoteImage... images) {
        int i;
        int lastTextIndex = 0;
        ContentTextView contentTextView = null;
        // When a focused text view is found, the loop breaks with i at its index. Otherwise i ends
        // at getChildCount() and contentTextView is the last text view seen.
        for (i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child instanceof ContentTextView)) {
                contentTextView = (ContentTextView) child;
                if (contentTextView.isFocused()) {
                    break;
                }
                lastTextIndex = i;
            }
        }
        // 没有获取焦点的TextView时使用最后一个TextView的位置
        if (i >= getChildCount()) {
            // Example: children text, picture, text with none focused gives i = 2.
            i = lastTextIndex;
        }
        // With no text child at all, nothing is inserted.
        if (contentTextView == null) {
            return;
        }
        // The caret is used only when the inner EditText has focus; otherwise the insert goes at
        // the end of the text.
        EditText editText = contentTextView.getEditText();
        String editStr = editText.getText().toString();
        // 获取焦点下的内容的长度
        int insert = editStr.length();
        // 判断是光标是否获取焦点
        if (editText.isFocused()) {
            // 获取光标位置
            insert = editText.getSelectionStart();
        }
        // Changing this Editable changes the text view's content in place. editStr is a snapshot
        // taken before the change.
        Editable htmlContent = editText.getText();
        StringBuilder imgStr = new StringBuilder();
        for (NoteImage imageContent : images) {
            imgStr.append(imageContent.getString());
            // Moves the later focus target two children on per picture. For example, a focused
            // text at child 0 with two pictures gives endIndex 4.
            i += 2;
        }
        //防止光标定位一行空白的时候 前部图片定位在空白行上而不是下一行开头
        if (insert > 0) {
            // Example: text "abc\n" with the caret at 4 deletes the newline and inserts at 3, so
            // the pictures follow "abc" and not an empty line.
            char prev1 = editStr.charAt(insert - 1);
            if (prev1 == '\n') {
                htmlContent.delete(insert - 1, insert);
                insert -= 1;
            }
        }

        // 在光标处插入图片
        htmlContent.insert(insert, imgStr.toString());
        // Rebuilds the children so the inserted strings turn into items.
        updateContentItems();

        if (contentItemListener != null) {
            contentItemListener.onClose();
        }
        // Copied into a final local so the runnable can read it.
        final int endIndex = i;
        // The delay lets the rebuilt children be added before focus is requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置添加照片后的光标位置
                if (isAddRecentImage(ContentView.this)) {
                    // After a recent photo, the caret goes to the end of the child two before
                    // endIndex. The flag is then cleared, so it applies to one insertion only.
                    focusItem(endIndex - 2, true);
                    setAddRecentImage(ContentView.this, false);
                } else {
                    // Otherwise the caret goes to the start of child endIndex.
                    focusItem(endIndex, false);
                }
            }
        }, 100);
    }

    // 处理相册资源
    public void updateImagesFromAlbum(List<AlbumItem> resources) {
        // Applies album preview results to the note's pictures. Each picture is kept, removed (opt
        // 1) or replaced by a new local picture (opt 2).
        ContentItems contentItems = getContentItems();
        boolean isdel = false;

        // Starting from the size of getNoteImages, i drops by one for each picture met while j
        // walks back. This gives the index compared with each result's position, the last picture
        // getting size minus one.
        int i = contentItems.getNoteImages().size();
        // Walking backwards means removing item j leaves the indexes of the items still to visit
        // unchanged.
        for (int j = contentItems.size() - 1; j >= 0; j--) {
            Parcelable item = contentItems.get(j);
            if ((item instanceof NoteImage)) {
                i--;
                TopicImage image = (TopicImage) item;
                // Reset for each picture so a removal never carries over to the next one.
                isdel = false;
                for (AlbumItem resource : resources) {
                    PreviewResult result = resource.getResult();
                    // A resource without a result never changes the picture. A match on local path
                    // or URL ends the search, and a miss moves on.
                    if (result == null) {
                        if (((TextUtils.isEmpty(resource.getMediaPath())) || (!TextUtils.equals(resource.getMediaPath(), image.getLocalPath()))) && ((TextUtils.isEmpty(resource.getMediaUrl())) || (!TextUtils.equals(resource.getMediaUrl(), image.getImgUrl())))) {
                            continue;
                        }
                        break;
                    }
                    // Results for other picture positions are skipped.
                    if ((result.getPosition() != i)) {
                        continue;
                    }
                    // Opt 0 also leaves the picture as it is; it only ends the search on a match.
                    if ((result.getOpt() == 0)) {
                        if (((TextUtils.isEmpty(resource.getMediaPath())) || (!TextUtils.equals(resource.getMediaPath(), image.getLocalPath()))) && ((TextUtils.isEmpty(resource.getMediaUrl())) || (!TextUtils.equals(resource.getMediaUrl(), image.getImgUrl())))) {
                            continue;
                        }
                        break;
                    }

                    // A result acts on the picture only if its image path equals the local path
                    // or, failing that, its URL equals the picture's URL.
                    if ((TextUtils.isEmpty(result.getImagePath())) || (!TextUtils.equals(result.getImagePath(), image.getLocalPath()))) {
                        if ((TextUtils.isEmpty(result.getUrl())) || (!TextUtils.equals(result.getUrl(), image.getImgUrl())))
                            continue;
                        // Removal waits until after the resource loop, through isdel.
                        if ((result.getOpt() == 1)) {
                            isdel = true;
                            break;
                        }
                        if ((result.getOpt() == 2)) {
                            // Removing then adding at j keeps the picture's place among the items.
                            // The new picture has a fresh UUID code and an empty URL, and is saved
                            // to imageStore.
                            contentItems.remove(j);
                            String imagePath = resource.getMediaPath();
                            NoteImage newImage = new NoteImage();
                            newImage.setLocalPath(imagePath);
                            newImage.setUploadOriginal(resource.isUploadOriginal());
                            newImage.setCode(UUID.randomUUID().toString());
                            newImage.setImgUrl("");
                            imageStore.insert(newImage);
                            contentItems.add(j, newImage);
                        }
                    } else {
                        // Same handling as the URL-matched branch above, reached here through a
                        // local-path match.
                        if ((result.getOpt() == 1)) {
                            isdel = true;
                            break;
                        }
                        if ((result.getOpt() == 2)) {
                            contentItems.remove(j);
                            String imagePath = resource.getMediaPath();
                            NoteImage newImage = new NoteImage();
                            newImage.setLocalPath(imagePath);
                            newImage.setUploadOriginal(resource.isUploadOriginal());
                            newImage.setCode(UUID.randomUUID().toString());
                            newImage.setImgUrl("");
                            imageStore.insert(newImage);
                            contentItems.add(j, newImage);
                        }
                    }
                    // Any other opt value ends the search with no change.
                    break;
                }
                if (isdel) {
                    contentItems.remove(j);
                }
            }
        }
        // The list is settled before the single rebuild, and the listener is told after it.
        contentItems.updateItems();
        setContentItems(contentItems);
        if (contentItemListener != null) {
            contentItemListener.onClose();
        }

    }

    /**
     * Removes the item at index and puts the caret after the text of the item before it. Example:
     * removing item 2 after "hello" at item 1 focuses child 1 at 5. The item before is cast to
     * NoteText, so a text item is expected there.
     */
    public void removeItemAt(final int index) {
        ContentItems contentItems = getContentItems();
        int stl = 0;
        // With index 0 there is no earlier item, so the cursor is 0 and focusTextAt(-1, 0) targets
        // the last child.
        if (index > 0) {
            NoteText noteText = (NoteText) contentItems.get(index - 1);
            if (noteText != null && !TextUtils.isEmpty(noteText.getText())) {
                stl = noteText.getText().length();
            }
        }

        contentItems.remove(index);
        contentItems.updateItems();
        setContentItems(contentItems);
        if (contentItemListener != null) {
            contentItemListener.onClose();
        }
        // 创建或更新结束后的焦点处理逻辑
        final int cursorPos = stl;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going through focusTextAt makes pendingCursor keep this position for a later
                // switch into edit mode.
                focusTextAt(index - 1, cursorPos);
            }
        }, 100);
    }

    // 打开预览
    public void openImageViewer(int index, NoteImage noteImage) {
        // The pictures come from the text-synced item list. A negative index lets the static
        // method find noteImage's place.
        openImageViewer(getContext(), getContentItems().getNoteImages(), index, noteImage);
    }

    /** The viewer over the given pictures of a note, at index, or at noteImage's picture when index is negative. */
    public static void openImageViewer(Context context, List<NoteImage> noteImages, int index, NoteImage noteImage) {
        // Builds viewer entries from the pictures and picks the start index.
        ArrayList<String> imageUrls = new ArrayList<String>();
        int findindex = 0;
        for (int i = 0; i < noteImages.size(); i++) {
            NoteImage image = noteImages.get(i);
            // As a side effect, each picture's position is set to its list index.
            image.setPosition(i);
            String path_ = noteImage.getLocalPath();
            String path2_ = image.getLocalPath();
            // When noteImage has a local path, matching is by local path and every picture gets an
            // entry. That entry is its file if it exists, else its URL, else its path even if
            // empty.
            if (!TextUtils.isEmpty(path_)) {
                if (!TextUtils.isEmpty(path2_) && path_.equals(path2_)) {
                    findindex = i;
                }
                File file = TextUtils.isEmpty(path2_) ? null : new File(path2_);
                if (file == null || !file.exists()) {
                    if (!TextUtils.isEmpty(image.getImgUrl())) {
                        imageUrls.add(image.getImgUrl());
                    } else {
                        imageUrls.add(path2_);
                    }
                } else {
                    imageUrls.add(path2_);
                }
            } else {
                // Otherwise matching is by URL, and entries are added only when noteImage has a
                // URL. So a noteImage with neither path nor URL gives an empty list.
                String path = noteImage.getImgUrl();
                String path1 = image.getImgUrl();
                if (!TextUtils.isEmpty(path)) {
                    if (!TextUtils.isEmpty(path1) && path.equals(path1)) {
                        findindex = i;
                    }
                    imageUrls.add(path1);
                }
            }
        }
        // When several pictures match, the last one wins; with no match, the viewer starts at 0.
        int indexs = index < 0 ? findindex : index;
        // Opens the viewer with editing turned on.
        TopicImageViewerActivity.launchWithUrlsEdit(context, imageUrls, indexs, true);
    }

    /**
     * nofindCur is false here.
     */
    public void focusItem(int index, boolean atEnd) {
        focusItemAt(index, atEnd, false);
    }

    public void focusItemWithText(int index, boolean atEnd, String anchorText) {
        focusItemAtWithText(index, atEnd, false, anchorText);
    }

    /**
     * A negative index means the last child. An empty layout, or an index past the end, does
     * nothing.
     */
    public void focusItemAt(final int index, final boolean atEnd, final boolean nofindCur) {
        if (ImageLoader2.isContextFinishing(getContext())) {
            return;
        }

        final int actualIndex = index < 0 ? getChildCount() - 1 : index;
        if (actualIndex < 0) {
            return;
        }
        View child = getChildAt(actualIndex);
        if (child == null) {
            return;
        }
        // Store the position + intent for later focus handling
        focusedIndex = actualIndex;
        focusAtEnd = atEnd;
        // Clearing the cursor makes a later setIsEdit(true) focus the last child at its end.
        pendingCursor = 0;
        // A picture child is recorded as focused but gets no focus call.
        if (child instanceof ContentTextView) {
            ((ContentTextView) child).focusText(atEnd, nofindCur);
        }
    }

    /**
     * Like focusItemAt but with an exact caret position, which pendingCursor keeps for setIsEdit.
     */
    public void focusTextAt(final int index, int position) {
        if (ImageLoader2.isContextFinishing(getContext())) {
            return;
        }

        final int actualIndex = index < 0 ? getChildCount() - 1 : index;
        if (actualIndex < 0) {
            return;
        }
        View child = getChildAt(actualIndex);
        if (child == null) {
            return;
        }
        // Store the position + cursor for later focus handling
        focusedIndex = actualIndex;
        pendingCursor = position;
        focusAtEnd = false;
        if (child instanceof ContentTextView) {
            ((ContentTextView) child).focusAtPosition(position);
        }
    }

    /**
     * Same checks and recording as focusItemAt, with anchorText passed on to the text view.
     */
    public void focusItemAtWithText(final int index, final boolean atEnd, final boolean nofindCur, final String anchorText) {
        if (ImageLoader2.isContextFinishing(getContext())) {
            return;
        }

        final int actualIndex = index < 0 ? getChildCount() - 1 : index;
        if (actualIndex < 0) {
            return;
        }
        View child = getChildAt(actualIndex);
        if (child == null) {
            return;
        }
        focusedIndex = actualIndex;
        focusAtEnd = atEnd;
        pendingCursor = 0;
        if (child instanceof ContentTextView) {
            ((ContentTextView) child).focusText(atEnd, nofindCur, anchorText);
        }
    }
}
