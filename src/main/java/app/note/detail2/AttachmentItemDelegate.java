/*
 * Shows a note's attachment list as one row type in a multi-type list. Each bound item is cast to
 * an attachment list and handed to an attachment layout, which is set up with progress display,
 * expanded video, no tail view and the note source code. Long-press editing is allowed only when
 * the signed-in account's puid equals the note creator's puid, so the note info must be set
 * through setNoteInfo before rows are bound.
 */
package app.note.detail2;

import android.os.Parcelable;

import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.net.http2.StringUtils3;
import app.base2.Codes;
import app.attachment.popup.AttachmentPopupHelper;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class AttachmentItemDelegate extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public NoteInfo noteInfo;

    @Override
    public int layout() {
        return com.elnoren.mobile.R.layout.view_note_body_attachment;
    }

    @Override
    public void convert(BaseViewHolder holder, Parcelable t, int position) {

        AttachmentViewLayout atcAtcViewLayout = holder.getView(R.id.attachmentLayout);
        // Items routed to this provider must be AttachmentList instances; any other Parcelable
        // makes this cast throw ClassCastException.
        AttachmentList attachmentList = (AttachmentList) t;
        atcAtcViewLayout.setShowProgress(true);
        atcAtcViewLayout.setAttachmentList(attachmentList.getAttachmentList());
        // readOnly is true whenever the current account's puid and the note creator's puid differ
        // according to StringUtils3.isEqual.
        boolean readOnly = !StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), noteInfo.getCreaterPuid());
        AttachmentPopupHelper.bindLayoutLongClickWithFlag(atcAtcViewLayout, readOnly);
        atcAtcViewLayout.setShowTailView(false);
        atcAtcViewLayout.setVideoAttachmentExpend(true);
        if (noteInfo != null) {
            atcAtcViewLayout.setCurrentId(noteInfo.getCid());
        }
        atcAtcViewLayout.setFrom(Codes.FROM_NOTE);
    }

    @Override
    public int viewType() {
        // The row type id 300 must not clash with other providers registered on the same adapter.
        return 300;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }
}
