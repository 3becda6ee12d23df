/*
 * Renders one notice folder row with pin, edit and delete buttons held off-screen to the right by
 * a negative margin on the row container. initViews inflates item_noticefolder into this vertical
 * layout and caches its children. bindFolder fills in the name, the counts, the pinned tag and the
 * selection mode, then calls setWidth to size the action buttons and shift the container by their
 * total width. It then calls setListener to route button taps to the FolderActionListener. The
 * listener field is read at tap time, so setNoticeFolderItemListener works whether it is called
 * before or after binding.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;

import app.media.HighlightUtils;
import app.speech.ScreenUtils;
import app.core.mobile.theme.ThemeManager;

public class ViewNoticeFolderItem extends LinearLayout {
    public View itemContainer, frontView;
    public TextView nameText, stickText, editText, deleteText, numCountText, unreadCountText, tagText;
    public CheckBox selectBox;
    public View checkArea;
    public ImageView nextIcon, sortIcon;
    public FolderActionListener listener;
    public ImageView iconView;
    public Context context;

    public ViewNoticeFolderItem(Context context) {
        this(context, null);
    }

    public ViewNoticeFolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_noticefolder, this);
        itemContainer = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = findViewById(R.id.ivIcon);
        nameText = findViewById(R.id.tvName);
        stickText = findViewById(R.id.tvStick);
        editText = findViewById(R.id.tvEdit);
        tagText = findViewById(R.id.tvTag);
        numCountText = findViewById(R.id.tv_num_count);
        nextIcon = findViewById(R.id.icon_next);
        deleteText = findViewById(R.id.tvDelete);
        selectBox = findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = findViewById(R.id.iv_sort);
        unreadCountText = findViewById(R.id.tv_unread_count);
    }

    public void setNoticeFolderItemListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * A pinned folder (top == 1) shows the tag and gets 34dp of right padding on its name instead
     * of 2dp. The unread badge is hidden when the unread count is zero or below.
     */
    public void bindFolder(Folders folders, boolean showCheckBox) {
        HighlightUtils.applyHighlight(nameText, folders.getFolderName());
        numCountText.setText(folders.getNoticeCount() + "");
        tagText.setVisibility(folders.getTop() == 1 ? View.VISIBLE : View.GONE);

        if(folders.getTop() == 1) {
            nameText.setPadding(0, 0, ScreenUtils.dpToPx(getContext(), 34), 0);
        }else{
            nameText.setPadding(0, 0, ScreenUtils.dpToPx(getContext(), 2), 0);
        }

        if (folders.getNoReadCount() > 0) {
            unreadCountText.setVisibility(View.VISIBLE);
            unreadCountText.setText(folders.getNoReadCount() + "");
        } else {
            unreadCountText.setVisibility(View.GONE);
        }

        // 设置宽度
        setWidth(folders);
        frontView.setBackgroundResource(R.drawable.selector_list_note_item);
        // Selection mode swaps the next arrow and the notice count for the check box and the sort
        // handle.
        if (showCheckBox) {
            selectBox.setVisibility(View.VISIBLE);
            sortIcon.setVisibility(View.VISIBLE);
            nextIcon.setVisibility(View.GONE);
            numCountText.setVisibility(View.GONE);
        } else {
            selectBox.setVisibility(View.GONE);
            sortIcon.setVisibility(View.GONE);
            nextIcon.setVisibility(View.VISIBLE);
            numCountText.setVisibility(View.VISIBLE);
        }
        setListener(folders);
    }

    /**
     * Adds up the dp width of the visible action buttons. A send folder shows only delete (56dp).
     * Any other folder adds a pin button (56dp) or an unpin button (86dp), then edit (56dp) and
     * delete (56dp). For example, an unpinned folder totals 168dp and a pinned one totals 198dp.
     * The right margin becomes minus that width in pixels, minus one more pixel.
     */
    private void setWidth(Folders folders) {
        LayoutParams itemParams = (LayoutParams) itemContainer.getLayoutParams();
        int width = 0;
        if (folders.getSendFolder() == 1) {
            stickText.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        } else {
            if (folders.getTop() == 0) {
                width += 56;
                stickText.getLayoutParams().width = ScreenUtils.dpToPx(context, width);
                stickText.setText(context.getString(R.string.grouplist_Top));
                stickText.setVisibility(View.VISIBLE);
            } else {
                width += 86;
                stickText.getLayoutParams().width = ScreenUtils.dpToPx(context, width);
                stickText.setText(context.getString(R.string.grouplist_Unpin));
                stickText.setVisibility(View.VISIBLE);
            }
            editText.setVisibility(View.VISIBLE);
            width += 56;
        }
        deleteText.setVisibility(View.VISIBLE);
        width += 56;
        itemParams.rightMargin = -ScreenUtils.dpToPx(context, width) - 1;
        itemContainer.setLayoutParams(itemParams);
    }

    /**
     * Each bind replaces the previous handlers. Each button ignores rapid repeat taps through
     * isFastClick, and a tap made while no listener is set does nothing.
     */
    private void setListener(final Folders folders) {
        stickText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    // The captured folder's top value is read at tap time: 0 calls onPin and any
                    // other value calls onUnpin, matching the label chosen in setWidth.
                    if (folders.getTop() == 0) {
                        listener.onPin(folders);
                    } else {
                        listener.onUnpin(folders);
                    }
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onEdit(folders);
                }
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    listener.onDelete(folders);
                }
            }
        });
    }

    /**
     * Callbacks for the row's action buttons. Each one receives the folder bound when the handlers
     * were last set.
     */
    public interface FolderActionListener {
        void onEdit(Folders folders);

        void onDelete(Folders folders);

        void onUnpin(Folders folders);

        void onPin(Folders folders);
    }

    /**
     * Applies theme resources to the row. The next bindFolder call resets frontView to its fixed
     * selector background.
     */
    public void applyTheme() {
        itemContainer.setBackgroundResource(ThemeManager.getThemeResId(context,R.drawable.background));
        frontView.setBackgroundResource(ThemeManager.getThemeResId(context,R.drawable.selector_list_item));
        numCountText.setTextColor(ThemeManager.getThemeColor(context,R.color.CommentTextColor2));
        nameText.setTextColor(ThemeManager.getThemeColor(context,R.color.CommentTextColor));
    }
}
