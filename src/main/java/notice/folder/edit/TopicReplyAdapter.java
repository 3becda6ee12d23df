/*
 * Customises the shared reply-list adapter for replies under a notice: the pin badge and the popup
 * menu shown for a reply. showReplyMenu builds a popup and adds copy, edit, pin/unpin, delete,
 * share and report buttons according to the current account, the attached notice and the
 * OperationAuth flags. It then measures the menu and places it above the touched view, centred
 * where the screen margins allow. Chosen actions go back through the inherited replyListener or
 * removeReply. The notice must be set through setNotice before a menu is opened, or the pin item
 * never appears.
 */
package notice.folder.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;

import app.base.popup.PopupManager;
import app.widget.ToastUtils2;
import app.attachment.popup.AttachmentPopupHelper;
import topic.body.ReplyListAdapter;
import app.net.http2.DisplayUtils;

import java.util.List;

public class TopicReplyAdapter extends ReplyListAdapter {
    /**
     * Stays null until setNotice is called; while it is null the pin/unpin item is never added to
     * the menu.
     */
    public NoticeInfo notice;

    public TopicReplyAdapter(Context context, List<TopicReply> dataLst, OperationAuth auth) {
        super(context, dataLst, auth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    @Override
    public void showTopBadge(ReplyHolder holder, TopicReply item) {
        // Only a top value of exactly 1 shows the badge; 0 or any other value hides it.
        holder.topBadge.setVisibility(item.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showReplyMenu(final TopicReply reply, final TopicReply targetReply, final View v,
                              final TopicImage topicimage, final View maskView, final int position) {
        View menuView = inflater.inflate(R.layout.pw_toolbar_5, null);
        final LinearLayout llItem = (LinearLayout) menuView.findViewById(R.id.llItems);
        // The window is focusable and touchable outside, and it gets a transparent background, so
        // a tap outside the menu closes it.
        final PopupWindow window = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        // However the popup closes, the mask made visible when the menu is shown is hidden again
        // here.
        window.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });

        // What gets copied depends on the touched view: text copies the reply content, an image
        // copies its URL only when topicimage is non-null, and an attachment view copies its
        // attachment. Any other view type only closes the menu.
        final Button btCopy = (Button) menuView.findViewById(R.id.btn);//复制
        btCopy.setText(context.getString(R.string.topiclist_code_Copy));
        btCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                window.dismiss();
                if (v instanceof TextView) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(reply.getContent());
                    ToastUtils2.showToast(context, R.string.copy_success_tip);
                } else if (v instanceof ImageView) {
                    if (topicimage != null) {
                        AttachmentPopupHelper.copyImage(context, topicimage.getImgUrl());
                    }
                } else if (v instanceof AttachmentView) {
                    AttachmentPopupHelper.copyAttachment(context, ((AttachmentView) v).getAttachment());// 复制附件
                }
            }
        });

        // The ids are compared as strings, so the reply's creator puid is turned into text with +
        // "" before each comparison with this value.
        final String myPuid = AccountManager.getInstance().getCurrentAccount().getPuid(); //获取用户的id
        if (notice != null && !TextUtils.equals(notice.getCreaterPuid() + "", myPuid)) {
            TextUtils.equals(reply.getCreaterPuid() + "", myPuid);
        }

        // 删除
        boolean showDelete = false;
        // The author of the reply can always delete it. Anyone else needs an auth whose delete
        // flag is 1, so a null auth leaves delete to the author alone.
        if (TextUtils.equals(reply.getCreaterPuid() + "", myPuid)) {
            showDelete = true;
        } else {
            showDelete = auth != null && auth.getDelete() == 1;
        }
        // 编辑
        boolean showEdit = false;
        // Edit follows the same rule as delete, using the update flag instead.
        if (TextUtils.equals(reply.getCreaterPuid() + "", myPuid)) {
            showEdit = true;
        } else {
            showEdit = auth != null && auth.getUpdate() == 1;
        }
        if (showEdit) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View divler = itemView.findViewById(R.id.show_divler);
            llItem.addView(itemView);
            btn1.setText(context.getString(R.string.topiclist_code_Edit));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // -1 tells the listener there is no target reply.
                    int replyId = targetReply != null ? targetReply.getId() : -1;
                    replyListener.onReplyPageChanged(reply, replyId, position);
                }
            });
        }
        //显示选项：【置顶】/【取消置顶】
        if (notice != null && notice.getSend_sign() == 1 && !TextUtils.isEmpty(reply.getFloor())) {// 是否可以置顶
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            llItem.addView(itemView);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View divler = itemView.findViewById(R.id.show_divler);
            if (reply.getTop() == 0) {
                btn1.setText(context.getString(R.string.topic_Top));
            } else if (reply.getTop() == 1) {
                btn1.setText(context.getString(R.string.topic_Unpin));
            }
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // 置顶
                    if (replyListener != null) {
                        // Pinning and unpinning both go through this one callback with no flag, so
                        // only the reply's current top value tells them apart.
                        replyListener.onReplyCollect(reply);
                    }
                }
            });
        }

        if (showDelete) {
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            View divler = itemView.findViewById(R.id.show_divler);
            llItem.addView(itemView);
            btn1.setText(context.getString(R.string.topiclist_code_Delete));
            btn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    window.dismiss();
                    // removeReply is inherited from the parent adapter, which handles the actual
                    // removal.
                    removeReply(reply);

                }
            });
        }

        // Share is offered only for image and attachment views. Images go to the copy-or-save
        // helper, and attachments are forwarded.
        if (v instanceof ImageView
                || v instanceof AttachmentView) {
            //分享
            View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemView.findViewById(R.id.btn1);
            llItem.addView(itemView);
            btn1.setText(context.getString(R.string.forward_shard));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    window.dismiss();
                    if (v instanceof ImageView) {
                        AttachmentPopupHelper.copyOrSaveTopicImage(context, topicimage);
                    } else if (v instanceof AttachmentView) {
                        AttachmentPopupHelper.forwardAttachment(context, ((AttachmentView) v).getAttachment());
                    }
                }
            });
        }
        // 举报
        View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1 = (Button) itemView.findViewById(R.id.btn1);
        btn1.setText(context.getString(R.string.topic_Report));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
                replyListener.onReplyClick(reply);
            }
        });
        // 如果自己是回复的创建者，则不显示“举报”菜单
        if (!TextUtils.equals(reply.getCreater_id() + "", AccountManager.getInstance().getCurrentAccount().getUid()) &&
                !TextUtils.equals(reply.getCreaterPuid() + "", myPuid)) {
            llItem.addView(itemView);
        }
        // The popup has not been laid out yet, so measuring with UNSPECIFIED gives the menu's
        // natural size, which the positioning below needs.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = menuView.getMeasuredWidth();
        int heght = menuView.getMeasuredHeight();

        Rect bounds = new Rect();
        if (v != null) {
            // Bounds are in screen coordinates, while x is an offset from the view's left edge,
            // which is the form showAsDropDown expects.
            v.getGlobalVisibleRect(bounds);
            int screenW = DisplayUtils.getScreenWidth(context);
            int padding = DisplayUtils.dpToPx(context, 15.0F);
            int vWidth = bounds.right - bounds.left;
            int vMiddle = (bounds.left + bounds.right) / 2;
            // 计算弹窗位置，使其居中于目标视图并保持在屏幕边距内
            int x;
            // Example: screenW 1080, padding 45, bounds 900 to 1060 (vWidth 160, vMiddle 980),
            // menu width 300. Here 980+150=1130 is not below 1035 and 830 is not below 45, so the
            // last branch runs: x = 1080-45-300-900 = -165. The menu then spans 735 to 1035.
            if (vMiddle - width / 2 > padding && vMiddle + width / 2 < screenW - padding) {
                x = (vWidth - width) / 2;
            } else if (vMiddle - width / 2 < padding) {
                x = padding - bounds.left;
            } else {
                x = screenW - padding - width - bounds.left;
            }
            View arrow = menuView.findViewById(R.id.vArrow);
            LinearLayout.LayoutParams arrowLp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            // This keeps the arrow under the view's centre. In the example the margin is 80+165
            // minus half the arrow width, which puts the arrow's centre at 735+245 = 980. The
            // arrow's width comes from the measure pass above.
            arrowLp.leftMargin = (vWidth / 2) - x - arrow.getMeasuredWidth() / 2;
            // showAsDropDown anchors the menu below the view, so the y offset of minus the view
            // height minus the menu height lifts it to sit directly above.
            window.showAsDropDown(v, x, -v.getHeight() - heght);
            // Registering the window with PopupManager lets it be tracked with other popups. When
            // v is null nothing is shown and the mask stays hidden.
            PopupManager.getInstance().addPopup(window);
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }
        }
    }
}
