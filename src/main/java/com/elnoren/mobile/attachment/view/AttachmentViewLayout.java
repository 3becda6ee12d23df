/*
 * Shows a vertical stack of attachment item views, one per entry in the active list, plus an
 * optional tail view that shows the total count. setAttachmentList and setAttachmentListAt fill
 * the full and active lists and then call rebuildViews. rebuildViews moves every current item view
 * into a recycle pool, reuses a compatible pooled view or creates one through
 * AttachmentViewFactory for each active attachment, configures it and adds it. Edit mode and the
 * click and long-click listeners are pushed to the displayed views when they are set, and
 * reapplied on each rebuild. An item's remove request goes through removeCallback, which detaches
 * and recycles the view and then notifies onItemRemovedListener.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import app.attachment.AttachmentServices;
import app.attachment.AttachmentViewFactory;
import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 附件布局
 * */
public class AttachmentViewLayout extends LinearLayout {

    /**
     * 附件区尾部控件
     */
    public View tailView;
    /**
     * Assigned only together with tailView inside getTailView, so it must be read after
     * getTailView has run, as updateTailView does.
     */
    public TextView tailCountText;

    /**
     * Starts true from the constructor; when it is false, updateTailView removes the tail even
     * when there are several attachments.
     */
    public boolean showTailView;
    /**
     * from and currentId reach only newly created voice and video item views, and only when
     * currentId is non-empty; during rebuild currentId also becomes the source id of each voice
     * attachment.
     */
    public int from;
    /**
     * Applied only when a video view is created during rebuild, so changing it later leaves views
     * already shown, and pooled views that get reused, unchanged.
     */
    public boolean videoAttachmentExpend;
    /**
     * canEdit and showProgress affect only newly created voice item views, and canEdit also forces
     * progress on for them.
     */
    public boolean canEdit, showProgress;
    public String currentId;

    public void setVideoAttachmentExpend(boolean videoAttachmentExpend) {
        this.videoAttachmentExpend = videoAttachmentExpend;
    }

    /**
     * Counts the attachments that get item views, which is one after setAttachmentListAt even when
     * getAttachmentListSize is larger.
     */
    public int getActiveAttachmentListSize() {
        return this.activeAttachmentList.size();
    }

    public int getAttachmentListSize() {
        return this.attachmentList.size();
    }

    /**
     * On the first call this inflates the tail layout with no parent and caches it together with
     * its count text; later calls return the same view, whether or not it is currently attached
     * here.
     */
    public View getTailView() {
        if (this.tailView == null) {
            this.tailView = LayoutInflater.from(this.getContext()).inflate(R.layout.lib_attachment_view_layout_tail, null);
            this.tailCountText = (TextView) this.tailView.findViewById(R.id.tv_attachment_count);
        }

        return this.tailView;
    }

    /**
     * The layout's own clickListener and longClickListener always pass true as multiFlag.
     */
    public interface OnItemClickListener {
        public void onItemClick(boolean multiFlag, AttachmentView attachmentView);
    }

    public interface OnItemLongClickListener {
        public boolean onItemLongClick(boolean multiFlag, AttachmentView attachmentView);
    }


    /**
     * Fired after the item view has already been detached from the layout and put in the pool.
     */
    public interface OnItemRemovedListener {
        public void onItemRemoved(Attachment att);
    }

    // 点击后返回被点击的View
    public OnItemClickListener onItemClickListener;
    // 长按后返回被长按的View


    public OnItemLongClickListener onItemLongClickListener;
    // 移除某个附件后的回调
    public OnItemRemovedListener onItemRemovedListener;

    /**
     * attachmentList holds every attachment handed in and drives the tail count and the voice
     * playlist; activeAttachmentList holds only the attachments that get views.
     */
    public List<Attachment> attachmentList = new ArrayList<Attachment>();
    public List<Attachment> activeAttachmentList = new ArrayList<Attachment>();

    /**
     * attachmentViews follows the displayed items in order; recycledViews pools detached views for
     * findReusableView, and because it is a HashSet, the order in which pooled views are tried is
     * not defined.
     */
    public List<AttachmentView> attachmentViews = new ArrayList<AttachmentView>();
    public Set<AttachmentView> recycledViews = new HashSet<AttachmentView>();

    public boolean editMode = false; // 默认是非编辑模式

    public AttachmentViewLayout(Context context) {
        this(context, null);
    }

    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each item is added with match-parent width and the tail is appended after the items, so they
     * stack top to bottom.
     */
    public AttachmentViewLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        showTailView = true;
    }

    /**
     * Returns null instead of throwing for an out-of-range index. It indexes the full list, while
     * getAttachmentView indexes the displayed views, so after setAttachmentListAt the same index
     * can refer to different attachments.
     */
    public Attachment getAttachment(int index) {
        if (index < 0 || index >= attachmentList.size()) {
            return null;
        }

        return attachmentList.get(index);
    }

    public AttachmentView getAttachmentView(int index) {
        if (index < 0 || index >= attachmentViews.size()) {
            return null;
        }

        return attachmentViews.get(index);
    }

    /**
     * 设置要显示的附件列表
     */
    public void setAttachmentList(List<Attachment> attachments) {
        // A null or empty argument leaves both lists empty, so the rebuild shows no items and no
        // tail.
        attachmentList.clear();
        activeAttachmentList.clear();
        if (attachments != null && !attachments.isEmpty()) {
            attachmentList.addAll(attachments);
            activeAttachmentList.addAll(attachments);
        }

        rebuildViews();
    }


    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * 设置是否需要尾部提示View
     */
    public void setShowTailView(boolean showTailView) {
        // The tail is updated or removed at once, not at the next rebuild.
        this.showTailView = showTailView;
        if (this.showTailView) {
            updateTailView();
        } else {
            hideTailView();
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    /**
     * 设置要显示的附件列表
     */
    public void setAttachmentListAt(List<Attachment> attachments, int index) {
        // Keeps every attachment for the tail count and the playlist but displays only one. An
        // out-of-range index falls back to the first: with 3 attachments and index 5,
        // attachments.get(0) is shown and the tail still reads 3.
        attachmentList.clear();
        activeAttachmentList.clear();
        if (attachments != null && !attachments.isEmpty()) {
            attachmentList.addAll(attachments);

            if (index < 0 || index >= attachmentList.size()) {
                index = 0;
            }

            activeAttachmentList.add(attachmentList.get(index));
        }

        rebuildViews();
    }

    /**
     * 隐藏附件尾部显示的View
     */
    public void hideTailView() {
        // getTailView inflates the tail if needed, so this also works before any tail was shown,
        // and the parent check skips removal when the tail is not attached.
        if (this.getTailView().getParent() != null) {
            this.removeView(this.getTailView());
        }
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;

        // Only views already displayed are changed here; rebuildViews applies editMode to the
        // views it adds. bindContent is called again so each view redraws for its new status.
        Iterator<AttachmentView> iter = attachmentViews.iterator();

        while (iter.hasNext()) {
            AttachmentView attView = iter.next();
            // Entering edit mode forces status 1 on every item; leaving it puts each back to 0.
            attView.setStatus(this.editMode ? 1
                    : 0);
            attView.bindContent();
        }
    }


    /**
     * Views already displayed switch at once between the shared clickListener and none; views
     * built later get clickListener only if a listener is set by then.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        Iterator<AttachmentView> iter = attachmentViews.iterator();
        while (iter.hasNext()) {
            AttachmentView e = iter.next();
            if (this.onItemClickListener == null) {
                e.setOnClickListener(null);
            } else {
                e.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Same switching as for clicks, using the shared longClickListener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
        Iterator<AttachmentView> iter = attachmentViews.iterator();
        while (iter.hasNext()) {
            AttachmentView e = iter.next();
            if (this.onItemLongClickListener == null) {
                e.setOnLongClickListener(null);
            } else {
                e.setOnLongClickListener(longClickListener);
            }
        }
    }

    public void setOnItemRemovedListener(OnItemRemovedListener listener) {
        this.onItemRemovedListener = listener;
    }

    /**
     * Registered on every displayed item by rebuildViews. Although the method is named
     * onAttachmentClicked, it handles an item's removal and matches views by object identity, not
     * by equals.
     */
    public AttachmentView.OnAttachmentRemovedListener removeCallback = new AttachmentView.OnAttachmentRemovedListener() {

        @Override
        public void onAttachmentClicked(Attachment attachment) {
            Iterator<AttachmentView> iter = attachmentViews.iterator();


            while (iter.hasNext()) {
                AttachmentView e = iter.next();
                if (e.getAttachment() != attachment) {
                    continue;
                }

                // Only the view is dropped: both attachment lists still contain the attachment, so
                // a later rebuildViews shows it again unless the caller changes the lists.
                iter.remove();
                recycledViews.add(e);

                // If the item sits inside an intermediate container rather than directly in this
                // layout, that container is removed instead.
                View parent = (View) e.getParent();
                if (parent == AttachmentViewLayout.this) {
                    AttachmentViewLayout.this.removeView(e);
                } else {
                    AttachmentViewLayout.this.removeView(parent);
                }

                e.reset();

                if (onItemRemovedListener != null) {
                    onItemRemovedListener.onItemRemoved(attachment);
                }

                // Stops at the first match, so at most one view is removed per call.
                break;
            }
        }
    };

    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only AttachmentView instances reach the item listener, and views of type
            // AttachmentViewUnsupportedType are skipped.
            if (!(v instanceof AttachmentView)) {
                return;
            }

            if (onItemClickListener != null && !(v instanceof AttachmentViewUnsupportedType)) {
                onItemClickListener.onItemClick(true, (AttachmentView) v);
            }
        }
    };


    public OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (!(v instanceof AttachmentView)) {
                return false;
            }

            // Returns false when no listener handles the press, which leaves the long press
            // unconsumed.
            if (onItemLongClickListener != null && !(v instanceof AttachmentViewUnsupportedType)) {
                return onItemLongClickListener.onItemLongClick(true, (AttachmentView) v);
            }

            return false;
        }
    };

    /**
     * 重新构造附件列表界面
     */
    public void rebuildViews() {
        this.removeAllViews(); // 先移除当前界面的所有附件项

        // All current views enter the pool first, so the loop below can reuse any of them,
        // including the view that showed the same attachment before.
        recycledViews.addAll(attachmentViews);
        attachmentViews.clear();

        Iterator<Attachment> iter = activeAttachmentList.iterator();
        while (iter.hasNext()) {
            Attachment att = iter.next();

            AttachmentView attView = findReusableView(att);

            if (attView == null) {
                attView = AttachmentViewFactory.createView(
                        getContext(), att);

                // This per-type setup runs only for newly created views; a reused view keeps the
                // voice or video settings it was created with.
                if (attView instanceof ViewAttachmentNewVoice) {
                    ((ViewAttachmentNewVoice) attView).setPlaylistCallback(playlistCallback);
                    ((ViewAttachmentNewVoice) attView).setShowProgress(this.showProgress);
                    if (canEdit) {
                        ((ViewAttachmentNewVoice) attView).setCanEdit(canEdit);
                        ((ViewAttachmentNewVoice) attView).setShowProgress(true);
                    }
                    if (!CommonUtils2.isEmpty(currentId)) {
                        ((ViewAttachmentNewVoice) attView).setCurrentId(this.currentId);
                        ((ViewAttachmentNewVoice) attView).setFrom(this.from);
                    }

                } else if (attView instanceof ViewAttachmentNewVideo) {
                    if (!CommonUtils2.isEmpty(currentId)) {
                        ((ViewAttachmentNewVideo) attView).setCurrentId(this.currentId);
                        ((ViewAttachmentNewVideo) attView).setFrom(this.from);
                    }
                    ((ViewAttachmentNewVideo) attView).setExpend(this.videoAttachmentExpend);
                } else if (attView instanceof ViewAttachmentNoteVideo) {
                    ((ViewAttachmentNoteVideo) attView).setExpend(this.videoAttachmentExpend);
                }
            }
            attView.addListener(this.removeCallback);

            // A pooled view may still have a parent, and addView refuses a child that already has
            // one, so it is detached first.
            ViewGroup parent = (ViewGroup) attView.getParent();
            if (parent != null) {
                parent.removeView(attView);
            }

            LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // dpToPx(4) on a density 2.0 screen gives (int)(8 + 0.5) = 8 px above and below each
            // item.
            viewLayoutParams.topMargin = dpToPx(4);
            viewLayoutParams.bottomMargin = dpToPx(4);
            this.addView(attView, viewLayoutParams);

            // Status and style are set before setAttachment and bindContent, so binding sees the
            // current edit state.
            attView.setStatus(
                    this.editMode ? 1
                            : 0);

            attView.setStyle(0);
            //relate attachment with sourceId
            if (att.getAtt_voice() != null) {
                att.getAtt_voice().setSourceId(this.currentId);
            }
            attView.setAttachment(att);
            attView.bindContent(); // 更新附件UI

            if (onItemClickListener != null) {
                attView.setOnClickListener(clickListener);
            }
            if (onItemLongClickListener != null) {
                attView.setOnLongClickListener(longClickListener);
            }

            attachmentViews.add(attView);
        }

        // removeAllViews also detached the tail, so adding it here places it after every item.
        updateTailView();

        // Views still in the pool were not reused. They are reset but kept in recycledViews for
        // later rebuilds.
        Iterator<AttachmentView> iterRecycled = recycledViews.iterator();
        while (iterRecycled.hasNext()) {
            AttachmentView e = iterRecycled.next();
            e.reset();
        }
    }

    // 重用已有View
    private AttachmentView findReusableView(Attachment att) {
        // Scans the pool for a view that fits att and removes the chosen view from the pool; it
        // returns null when nothing fits, and the caller then creates a new view.
        int attType = att.getAttachmentType();

        Iterator<AttachmentView> iter = recycledViews.iterator();
        while (iter.hasNext()) {
            AttachmentView attView = iter.next();

            boolean found = false;

            Attachment recycledAtt = attView.getAttachment();
            int recycledAttType = recycledAtt.getAttachmentType();

            // A pooled voice view is considered only for a local attachment or type 26; any other
            // pooled view is skipped unless its attachment type equals att's type.
            boolean isVoiceView = attView instanceof ViewAttachmentNewVoice;
            if (isVoiceView) {
                if (!AttachmentServices.getManager().isAttachmentLocal(att) && attType != 26) {
                    continue;
                }
            } else if (attView.getAttachment().getAttachmentType() != att.getAttachmentType()) {
                continue;
            }

            // For a voice view passing the check above, the groups 3–6, 10–11 and 28–29 accept any
            // recycled type within the same group. For types 15 and 30, equal types are not
            // enough: both chat courses or both missions must be non-null and have the same type
            // or atype.
            switch (attType) {
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (recycledAttType == 3
                            || recycledAttType == 4
                            || recycledAttType == 5
                            || recycledAttType == 6) {
                        found = true;
                    }
                    break;
                }
                case 10:
                case 11: {
                    if (recycledAttType == 10
                            || recycledAttType == 11) {
                        found = true;
                    }
                    break;
                }
                case 37: {
                    if (recycledAttType == 37) {
                        found = true;
                    }
                    break;
                }
                case 29:
                case 28: {
                    if (recycledAttType == 29
                            || recycledAttType == 28) {
                        found = true;
                    }
                    break;
                }
                default: {
                    // 语音类附件只能复用语音View
                    if (attType == 26 || AttachmentServices.getManager().isAttachmentLocal(att)) {
                        found = isVoiceView;
                        break;
                    }
                    if (attType == 15) {
                        AttChatCourse chatCourse1 = att.getAtt_chat_course();
                        AttChatCourse chatCourse2 = recycledAtt.getAtt_chat_course();
                        if (chatCourse1 != null && chatCourse2 != null && chatCourse1.getType() == chatCourse2.getType()) {
                            found = true;
                        }
                        break;
                    }
                    if (attType == 30) {
                        AttMission mission1 = att.getAtt_mission();
                        AttMission mission2 = recycledAtt.getAtt_mission();
                        if (mission1 != null && mission2 != null && mission1.getAtype() == mission2.getAtype()) {
                            found = true;
                        }
                        break;
                    }
                    if (attType == recycledAttType) {
                        found = true;
                    }
                }
            }

            if (found) {
                iter.remove();
                return attView;
            }
        }

        return null;
    }

    public void updateTailView() {
        this.getTailView();

        // Counts the full list, not the displayed items, and needs at least two attachments.
        if (showTailView && this.attachmentList.size() > 1) {
            if (this.tailView.getParent() == null) {
                this.addView(this.tailView);
            }

            // The string resource is a format pattern that receives the count as its only
            // argument.
            this.tailCountText.setText(String.format(getResources().getString(
                    R.string.lib_attachment_attachment_mtailview_notice),
                    this.attachmentList.size()));
        } else {
            hideTailView();
        }
    }

    /**
     * Builds a new list on every call from attachmentList. Type 26 entries are kept as they are,
     * type 18 entries are replaced by what the manager resolves or dropped when that is null, and
     * all other types are left out.
     */
    public ViewAttachmentNewVoice.PlaylistCallback playlistCallback = new ViewAttachmentNewVoice.PlaylistCallback() {
        @Override
        public List<Attachment> getAttachmentList() {
            List<Attachment> list = new ArrayList<Attachment>();

            Attachment tmp;
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 26) {
                    list.add(attachment);
                } else if (attachment.getAttachmentType() == 18) {
                    tmp = AttachmentServices.getManager().resolveAttachment(attachment);
                    if (tmp != null) {
                        list.add(tmp);
                    }
                }
            }

            return list;
        }

    };

    public int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives (int)(4.5 + 0.5) = 5.
        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5);
    }

}
