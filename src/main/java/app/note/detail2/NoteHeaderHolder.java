/*
 * Binds the header row of a note detail list: title with an optional share-state icon, author,
 * publish time, read count, praise button, and edit and delete actions. convert looks up the
 * contact, note store and inflater singletons and passes the item's NoteInfo to bindNote, which
 * fills the views and wires click handlers that forward to a ViewNoteBody.NoteBodyListener. The
 * flags editable and titleSelected are shared between bindNote and the click handlers. A long
 * press on the title opens a one-button popup that copies the title text to the clipboard.
 */
package app.note.detail2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewNoteBody;

import com.chad.library.adapter.base.BaseViewHolder;
import app.base.popup.PopupManager;
import app.contacts.ContactManager;
import app.lifecycle.FragmentLauncher;
import app.base2.Codes;
import app.note.store.NoteBookDao;
import app.note.store.NoteStore;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import app.widget.ToastUtils2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.media.TextEditHelper;
import e.g.u.v0.topicutil.NumberFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteHeaderHolder extends BaseItemProvider<Parcelable, BaseViewHolder> {
    /**
     * Set to true by the TextEditHelper callback when title text is selected; the next title click
     * only clears it, so finishing a selection does not also count as a tap.
     */
    public boolean titleSelected = false;
    public LayoutInflater inflater;
    /**
     * nameResolver, noteManager and inflater are assigned in convert on every bind, so bindNote
     * and showToolbar need convert to have run first.
     */
    public ContactManager nameResolver;
    public Note note;
    public NoteStore noteManager;
    public boolean showOpenState = true;
    /**
     * Compared with Codes.CODE_56, which greys the author and disables the author and read-count
     * clicks, and with Codes.CODE_6, which skips the praise icon and count.
     */
    public int viewMode;
    public ViewNoteBody.NoteBodyListener listener;
    /**
     * Recomputed in bindNote from the locally stored note; the title click and onPraiseChanged
     * read it to decide whether to forward an action code.
     */
    public boolean editable = false;

    /**
     * Listener calls go through here so that a holder with no listener set simply ignores clicks.
     */
    private void notifyListener(int action) {
        if (listener != null) {
            listener.onBodyAction(action);
        }
    }

    /**
     * The count text is formatted only when it is positive; in both branches the view ends up
     * GONE.
     */
    public void bindPraiseCount(int praiseCount, BaseViewHolder holder) {
        TextView tvPraiseCountView = (TextView) holder.getView(R.id.tv_praise_count);
        if (praiseCount > 0) {
            tvPraiseCountView.setText(NumberFormatUtils.formatInt(praiseCount));
            tvPraiseCountView.setVisibility(View.GONE);
        } else {
            tvPraiseCountView.setVisibility(View.GONE);
        }
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public int layout() {
        return R.layout.view_note_body_new_header;
    }

    @Override
    public int viewType() {
        // The multi-type adapter routes items to a provider by this value, so it must not clash
        // with another provider's type.
        return 500;
    }

    @Override
    public void convert(final BaseViewHolder holder, Parcelable item, int type) {
        nameResolver = ContactManager.getInstance(mContext);
        noteManager = NoteStore.getInstance(mContext);
        inflater = LayoutInflater.from(mContext);
        NoteDetailHeader noteDetailHeader = (NoteDetailHeader) item;
        bindNote(noteDetailHeader.getmNote(), holder);
    }

    /**
     * Listeners are set again on every bind, so a recycled row never keeps handlers that close
     * over an earlier NoteInfo.
     */
    public void bindNote(final NoteInfo info, final BaseViewHolder holder) {
        // With no info the method returns before touching any view, so a reused row keeps whatever
        // it showed before.
        if (info == null) {
            return;
        }

        Button btnPraise = (Button) holder.getView(R.id.btnPraise);
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPraise();
                }
            }
        });

        TextView tvEdit = (TextView) holder.getView(R.id.tv_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code -1 is sent for the edit button; the title click sends -2 through
                // onPraiseChanged.
                notifyListener(-1);
            }
        });

        final TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleSelected) {
                    titleSelected = false;
                } else {
                    // With editable true this forwards -2 to onBodyAction and then calls
                    // onTitleClick as well; otherwise onPraiseChanged itself calls onTitleClick.
                    onPraiseChanged(-2);
                    if (editable && listener != null) {
                        listener.onTitleClick();
                    }
                }
            }
        });

        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (info != null && !TextUtils.isEmpty(info.getTitle())) {
                    showToolbar(info, holder);
                }
                // Returning true consumes the long press even when the title is empty and no popup
                // opens, so no plain click follows it.
                return true;
            }
        });

        TextView deleteBtn = (TextView) holder.getView(R.id.tv_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        String userName = "";
        if (nameResolver != null) {
            // The creator id is turned into a string for the lookup, and the creator's own name is
            // passed as the fallback when no remark exists.
            userName = nameResolver.getRemarkOrDefaultByUid(info.getCreaterId() + "", info.getCreaterName());
        } else {
            userName = info.getCreaterName();
        }

        TextView tvAuthor = (TextView) holder.getView(R.id.tvAuthor);
        tvAuthor.setText(userName);

        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });
        if (viewMode == Codes.CODE_56) {
            // In this mode the author is shown grey and the click listener set just above is
            // removed.
            tvAuthor.setTextColor(0xFF999999);
            tvAuthor.setOnClickListener(null);
        }
        TextView tvPublishTimeView = ((TextView) holder.getView(R.id.tvPublishTime));
        tvPublishTimeView.setText(formatTime(info.getCreateTime()));
        // Needed so that clickable spans in the title text react to touches.
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());

        TextEditHelper.bind(mContext, tvTitle, info.getTitle(), new TextEditHelper.TextEditCallback() {
            @Override
            public void onTextSelected(String text) {
                titleSelected = true;
            }
        });

        // Only open states 0, 1 and 2 get an icon (0 private, 1 friends, 2 partial share). The
        // icon is appended after whatever TextEditHelper.bind left in the title view.
        if (showOpenState && (info.getOpenedState() == 0 || info.getOpenedState() == 1 || info.getOpenedState() == 2)) {
            if (!TextUtils.isEmpty(info.getTitle())) {
                tvTitle.append(" ");
            }
            // The single space is the character the ImageSpan replaces with the icon. A space goes
            // before it when a title exists, or after it when the title is empty.
            SpannableString ss = new SpannableString(" ");
            Drawable drawable = null;

            if (info.getOpenedState() == 0) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_private_dynamic);
            } else if (info.getOpenedState() == 2) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_part_share);
            } else if (info.getOpenedState() == 1) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_friend_share);
            }
            if (drawable != null) {
                // An ImageSpan draws nothing unless its drawable has bounds, so the intrinsic size
                // is used.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvTitle.append(ss);
                if (TextUtils.isEmpty(info.getTitle())) {
                    tvTitle.append(" ");
                }
            }
        }
        // Edit and delete appear only for a locally stored note whose edit status is not 2.
        // editable is recomputed for each bound note, so a reused holder does not keep it.
        note = noteManager.getNote(info.getCid());
        editable = note != null && note.getEditStatus() != 2;
        if (editable) {
            deleteBtn.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
        if (note != null) {
            NoteBook noteBook = null;
            // The notebook is looked up only for a non-blank notebook id; when its operable value
            // is 0, edit and delete are hidden even for an editable note.
            if (!StringUtils3.isBlank(note.getNotebookCid())) {
                noteBook = NoteBookDao.getInstance(mContext).getByCid(note.getNotebookCid());
            }
            if (noteBook != null && noteBook.getOperable() == 0) {
                deleteBtn.setVisibility(View.GONE);
                tvEdit.setVisibility(View.GONE);
            }
        }

        // This runs after the editable and notebook checks, so a delete permission of 1 shows the
        // delete button again even where those checks hid it. Edit stays as they left it.
        UserAuth userAuth = info.getUserAuth();
        if (userAuth != null) {
            OperationAuth operationAuth = userAuth.getOperationAuth();
            if (operationAuth != null && operationAuth.getDelete() == 1) {
                deleteBtn.setVisibility(View.VISIBLE);
            }
        }
        TextView tvReadCountView = (TextView) holder.getView(R.id.tv_read_count);
        // The label always shows, for example the read label followed by a formatted count such as
        // 0; only the colour and the click depend on the count and the mode.
        tvReadCountView.setText(mContext.getString(R.string.topiclist_code_Read) + NumberFormatUtils.formatInt(info.getReadPersonCount()));
        if (info.getReadPersonCount() > 0 && viewMode !=
                Codes.CODE_56) {
            tvReadCountView.setTextColor(0xFF0099FF);
        } else {
            tvReadCountView.setTextColor(0xFF999999);
        }
        if (info.getReadPersonCount() > 0 && viewMode != Codes.CODE_56) {
            // The fragment receives the note id and the read count in its arguments bundle.
            tvReadCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("noteId", info.getCid());
                    bundle.putInt("readCount", info.getReadPersonCount());
                    FragmentLauncher.startFragment(mContext, ReadUserFragment.class, bundle);
                }
            });
        } else {
            tvReadCountView.setOnClickListener(null);
        }
        // Outside CODE_6 mode the praise icon follows getIsPraise: 0 shows the not-praised icon,
        // and any other value shows the praised one.
        if (viewMode != Codes.CODE_6) {
            if (info.getIsPraise() == 0) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_do_praise);
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_do_praised);
                btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            bindPraiseCount(info.getPraise_count(), holder);
        }
    }

    /**
     * Uses the same icon choice as bindNote, so the praise state can be refreshed without
     * rebinding the whole header.
     */
    public void updatePraiseIcon(int isPraised, BaseViewHolder holder) {
        Button btnPraise = (Button) holder.getView(R.id.btnPraise);
        if (isPraised == 0) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_do_praise);
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_do_praised);
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }


    /**
     * The listener's onTitleClick is called before any check, so it fires even when no popup is
     * shown afterwards.
     */
    private void showToolbar(final Note info, final BaseViewHolder holder) {
        final PopupWindow popupWindow;
        if (listener != null) {
            listener.onTitleClick();
        }
        if (info == null) {
            return;
        }
        final TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
        String title = tvTitle.getText().toString();
        if (StringUtils3.isEmpty(title)) {
            return;
        }
        // The grey highlight marks the title while the popup is open; the dismiss listener resets
        // it to white.
        tvTitle.setBackgroundColor(Color.parseColor("#FF999999"));
        View convertView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout itemsLL = (LinearLayout) convertView.findViewById(R.id.llItems);
        // A focusable popup takes touch and key events until it is dismissed.
        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that the outside-touch setting can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvTitle.setBackgroundColor(Color.parseColor("#ffffffff"));
            }
        });
        Button btn = (Button) convertView.findViewById(R.id.btn);
        btn.setText(mContext.getString(R.string.topiclist_code_Copy));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                copyTextToClipboard(tvTitle);
            }
        });

        // The content is measured with UNSPECIFIED specs to learn its natural size before it is
        // shown, because the height is needed to place the popup.
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = convertView.getMeasuredWidth();
        int height = convertView.getMeasuredHeight();
        int xpos = 0;
        Rect r = new Rect();
        // When the title is not visible the rectangle stays all zero, so ypos becomes -height and
        // is then raised to the minimum.
        if (tvTitle.getVisibility() == View.VISIBLE) {
            tvTitle.getGlobalVisibleRect(r);
        }
        // show the toolbar above the title, but not closer than 30dp to the top
        int ypos = -height + r.top;
        int minY = DisplayUtils.dip2px(mContext, 30);
        if (ypos < minY) {
            ypos = minY;
        }
        popupWindow.showAtLocation(holder.getConvertView(), Gravity.TOP, xpos, ypos);
        // Registering hands the popup to PopupManager as well as showing it.
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * The copied text is the trimmed content of the title view, so a share icon at the end, drawn
     * over a space, is cut off with the trailing spaces.
     */
    private void copyTextToClipboard(TextView tvTitle) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String title = tvTitle.getText().toString().trim();
        title = StringUtils3.isEmpty(title) ? "" : title;
        cmb.setText(title);
        ToastUtils2.showToast(mContext, R.string.copy_success_tip);
    }

    /**
     * Uses the default locale and time zone. A time in the current year gives "MM-dd HH:mm", such
     * as 03-05 14:20; any other year adds "yyyy-" in front.
     */
    private String formatTime(long millis) {
        SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
        String currentYear = formatYear.format(new Date());
        String createYear = formatYear.format(new Date(millis));
        if (currentYear.toString().equals(createYear.toString())) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            return format.format(new Date(millis)).toString();
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(new Date(millis)).toString();
        }
    }

    public void setShowOpenState(boolean showOpenState) {
        this.showOpenState = showOpenState;
    }

    public void setListener(ViewNoteBody.NoteBodyListener listener) {
        this.listener = listener;
    }

    /**
     * The title click calls this. With editable true it forwards the code to onBodyAction;
     * otherwise it calls only onTitleClick.
     */
    public void onPraiseChanged(int action) {
        if (editable) {
            notifyListener(action);
        } else {
            if (listener != null) {
                listener.onTitleClick();
            }
        }
    }
}
