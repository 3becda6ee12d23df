/*
 * Turns stored forward-history records into list rows. Each record keeps its target as a JSON
 * string tagged with an integer target type. getView reuses rows through a ViewHolder, then parses
 * that JSON into a typed object and caches it on the record. It then binds the avatar, title, tag
 * and swipe options, and finally caps the title width. The parse step must run first because every
 * bind method reads the parsed object. Width capping must run last because it measures views whose
 * text and visibility the earlier binds set. Clicks on the top button and the swipe options go to
 * an optional ForwardActionListener.
 */
package app.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ViewSwipeListItem;

import app.util2.CommonUtils2;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ForwardHistoryAdapter extends ArrayAdapter<ForwardHistory> {

    /**
     * Shared row layout id, used both for the ArrayAdapter superclass and for inflation in
     * getView.
     */
    public static int itemLayoutId = R.layout.item_forward_history;

    private LayoutInflater inflater;
    private ForwardActionListener actionListener;
    private Context context;

    /**
     * The layout id is handed to ArrayAdapter, but getView inflates and binds rows itself, so the
     * superclass's default binding is never used.
     */
    public ForwardHistoryAdapter(Context context, List<ForwardHistory> objects) {
        super(context, itemLayoutId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * onForward fires from both the visible top button and the first swipe option; onDelete fires
     * from the second swipe option.
     */
    public interface ForwardActionListener {
        void onForward(ForwardHistory group);

        void onDelete(ForwardHistory group);
    }

    /**
     * Click handlers look the listener up through getActionListener when they fire, so a listener
     * set after rows are bound still receives their clicks.
     */
    public void setActionListener(ForwardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled, so views are looked up once and cached
        // in a holder stored as the row's tag.
        if (convertView == null) {
            // Inflating with a null parent means the root's layout params from XML are not applied
            // against the list.
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            holder.optionIcon = convertView.findViewById(R.id.iv_option);
            holder.avatarFlipper = convertView.findViewById(R.id.vf_avatar);
            holder.avatarImage = convertView.findViewById(R.id.iv_avatar);
            holder.circleAvatar = convertView.findViewById(R.id.civ_avatar);
            holder.groupAvatar = convertView.findViewById(R.id.ga_avatar);
            holder.titleText = convertView.findViewById(R.id.tvHistory);
            // The tag and the two option texts come from the other library's R class, so those ids
            // live in its layouts rather than this module's.
            holder.tagText = convertView.findViewById(com.fanzhou.R.id.tvTag);
            holder.topTagText = convertView.findViewById(R.id.tvTopTag);

            holder.optionsLayout = convertView.findViewById(R.id.options);
            holder.option1Text = convertView.findViewById(com.fanzhou.R.id.tv_option);
            holder.option2Text = convertView.findViewById(com.fanzhou.R.id.tv_option2);
            holder.selfText = convertView.findViewById(R.id.tv_self);
            holder.topText = convertView.findViewById(R.id.tvTop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled row does not keep the creator marker; bindAvatar shows
        // it again only for a group the user created.
        holder.selfText.setVisibility(View.GONE);
        ForwardHistory history = getItem(position);
        // Must precede the bind calls, which dereference the parsed group, notebook, conversation,
        // folder or chosen folder without null checks.
        ensureDetails(history);
        bindAvatar(holder, history);
        bindTitle(holder, history);
        bindTag(holder, history);
        bindOptions(holder, history);
        // Runs after bindTag and bindOptions because it measures the tag text and picks the top
        // tag or the top button by the same topSign those steps used.
        updateTitleWidth(holder, history);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private static class ViewHolder {
        public View rootView;
        GroupAvatar groupAvatar;
        TextView titleText;
        TextView tagText;
        LinearLayout itemContainer;
        ViewFlipper avatarFlipper;
        ImageView avatarImage;
        ImageView optionIcon;
        CircleImageView circleAvatar;

        LinearLayout optionsLayout;
        TextView option1Text;
        TextView option2Text;
        TextView selfText;
        TextView topText;
        TextView topTagText;
    }

    /**
     * Parses only when the cached object is still null, so each record's JSON is parsed at most
     * once per record object. Types 1 and 5 become a Group, 2 a NoteBook, 3 a ConversationInfo, 4
     * a Resource, and 6 a map whose "chooseFolder" and "rootFolder" entries are stored separately.
     * Any other type is left unparsed and falls to the default branches of the bind methods.
     */
    private void ensureDetails(ForwardHistory history) {
        int type = history.getTargetType();
        if (type == 1 || type == 5) {
            if (history.getGroup() == null)
                history.setGroup(JsonParser.getInstance()
                        .fromJson(history.getJson(), Group.class));
        } else if (type == 2) {
            if (history.getNoteBook() == null)
                history.setNoteBook(JsonParser.getInstance().fromJson(history.getJson(), NoteBook.class));
        } else if (type == 3) {
            if (history.getConversationInfo() == null)
                history.setConversationInfo(ConversationInfo.fromJsonStr(history.getJson()));
        } else if (type == 4) {
            if (history.getFolder() == null)
                history.setFolder(JsonParser.getInstance().fromJson(history.getJson(), Resource.class));
        } else if (type == 6) {
            if (history.getChooseFolder() == null) {
                // The anonymous subclass captures the generic HashMap type at runtime, so the
                // parser can build DalneTiaFile1 values instead of plain maps.
                HashMap<String, DalneTiaFile1> map = JsonParser.getInstance().fromJson(history.getJson(), new TypeToken<HashMap<String, DalneTiaFile1>>() {
                }.getType());
                history.setChooseFolder(map.get("chooseFolder"));
                history.setRootFolder(map.get("rootFolder"));
            }
        }
    }

    /**
     * Which ViewFlipper child is shown decides the avatar kind: child 0 is the plain image, 1 the
     * circle image, 2 the group avatar. Every branch sets both the image and the child, so a
     * recycled row never keeps the previous item's avatar.
     */
    private void bindAvatar(ViewHolder holder, ForwardHistory history) {
        // Reset to style 0 each time; only a conversation with a list picture switches it to style
        // 1.
        holder.groupAvatar.setAvatarStyle(0);
        int type = history.getTargetType();
        if (type == 1 || type == 5) {
            Group group = history.getGroup();
            // The group's logo thumbnail is preferred; without a logo the avatar is built from the
            // group's photo list.
            if (group.getLogo_img() == null) {
                holder.groupAvatar.setImage(group.getPhotoList());
            } else {
                holder.groupAvatar.setImage(group.getLogo_img().getLitimg());
            }
            if (group.getIsCreater() == 1) {
                holder.selfText.setVisibility(View.VISIBLE);
            } else {
                holder.selfText.setVisibility(View.GONE);
            }
            holder.avatarFlipper.setDisplayedChild(2);
        } else if (type == 3) {
            // Conversation avatars are tried in order: the list picture, then a single picture URL
            // loaded into the circle view with a placeholder, then a fixed icon for conversation
            // type 11, then the default head icon.
            ConversationInfo info = history.getConversationInfo();
            if (info.getListPic() != null) {
                holder.groupAvatar.setImage(info.getListPic());
                holder.groupAvatar.setAvatarStyle(1);
                holder.avatarFlipper.setDisplayedChild(2);
            } else if (!TextUtils.isEmpty(info.getPic())) {
                ImageLoader2.loadImage(context, info.getPic(), holder
                        .circleAvatar, com.fanzhou.R.drawable.icon_user_head_portrait);
                holder.avatarFlipper.setDisplayedChild(1);
            } else if (info.getType() == 11) {
                holder.avatarImage.setImageResource(R.drawable.resource_course_logo);
                holder.avatarFlipper.setDisplayedChild(0);
            } else {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
                holder.avatarFlipper.setDisplayedChild(0);
            }
        } else if (type == 2) {
            // Any opened state of 1 or more shows the shared-folder icon; 0 or below shows the
            // private one.
            if (history.getNoteBook().getOpenedState() >= 1) {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
            } else {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else if (type == 4) {
            // The Resource is converted to FolderInfo for its share type: share type 2 gets the
            // private icon and every other value the shared icon.
            FolderInfo info = ResourceClassBridge.toFolderInfo(history.getFolder());
            if (info.getShareType() == 2) {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            } else {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else if (type == 6) {
            DalneTiaFile1 chooseFolder = history.getChooseFolder();
            // A chosen folder whose resid is exactly "-1000" gets its own icon before the
            // shared-folder test runs.
            if (TextUtils.equals("-1000", chooseFolder.getResid())) {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_cloud_other_share_folder);
            } else if (isSharedFolder(chooseFolder)) {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_cloud_share_folder);
            } else {
                holder.avatarImage.setImageResource(com.fanzhou.R.drawable.ic_folder_private);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else {
            // 避免 ViewFlipper 残留上次的布局样式
            holder.avatarImage.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
            holder.avatarFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Types outside 1 to 6 get an empty title so the recycled row's text is cleared.
     */
    private void bindTitle(ViewHolder holder, ForwardHistory history) {
        // Types 1 and 5 both read the group name, so they differ only in the tag that bindTag
        // sets.
        int type = history.getTargetType();
        if (type == 1 || type == 5) {
            Group group = history.getGroup();
            holder.titleText.setText(group.getName());
        } else if (type == 2) {
            holder.titleText.setText(history.getNoteBook().getName());
        } else if (type == 3) {
            ConversationInfo info = history.getConversationInfo();
            String title = info.getTitle();
            holder.titleText.setText(title);
        } else if (type == 4) {
            FolderInfo info = ResourceClassBridge.toFolderInfo(history.getFolder());
            holder.titleText.setText(info.getFolderName());
        } else if (type == 6) {
            holder.titleText.setText(history.getChooseFolder().getName());
        } else {
            holder.titleText.setText("");
        }
    }

    private void bindTag(ViewHolder holder, ForwardHistory history) {
        int type = history.getTargetType();
        if (type == 1) {
            holder.tagText.setText(context.getString(R.string.forward_groups));
        } else if (type == 2) {
            holder.tagText.setText(context.getString(R.string.forward_note));
        } else if (type == 3) {
            // A generic label is set first and then overwritten for conversation types 2 and 11,
            // so any other conversation type keeps it.
            holder.tagText.setText(context.getResources().getString(R.string.message_communication));
            ConversationInfo info = history.getConversationInfo();
            if (info.getType() == 2) {
                holder.tagText.setText(context.getString(R.string.forward_groupchat));
            } else if (info.getType() == 11) {
                holder.tagText.setText(context.getString(R.string.forward_coursechat));
            }
        } else if (type == 4) {
            holder.tagText.setText(context.getString(R.string.forward_collections));
        } else if (type == 5) {
            holder.tagText.setText(context.getString(R.string.forward_coursegroup));
        } else if (type == 6) {
            holder.tagText.setText(context.getString(com.fanzhou.R.string.mine_header_clond));
        } else {
            holder.tagText.setText("");
        }
    }

    /**
     * Listeners are reattached on every bind so they capture the record now shown; a recycled row
     * would otherwise report its old record. When topSign is 1, the top tag shows, the top button
     * hides and the first swipe option appears; otherwise the reverse.
     */
    private void bindOptions(final ViewHolder holder, final ForwardHistory history) {
        // 置顶点击
        holder.topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionListener().onForward(history);
            }
        });

        if (history.getTopSign() == 1) {
            holder.topTagText.setVisibility(View.VISIBLE);
            holder.topText.setVisibility(View.GONE);
            //第一个位置设置名字为 取消使用
            holder.option1Text.setText(R.string.record_cancelUse);
            holder.option1Text.setBackgroundResource(com.fanzhou.R.color.color_commen_edit);
            holder.option1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActionListener().onForward(history);
                }
            });
            holder.option1Text.setVisibility(View.VISIBLE);
        } else {
            holder.topTagText.setVisibility(View.GONE);
            holder.topText.setVisibility(View.VISIBLE);
            holder.option1Text.setVisibility(View.GONE);
        }

        // The delete option is shown for every row, and its click skips the call when no listener
        // is set.
        holder.option2Text.setText(R.string.record_del);
        holder.option2Text.setBackgroundResource(com.fanzhou.R.color.color_commen_del);
        holder.option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActionListener() != null) {
                    getActionListener().onDelete(history);
                }
            }
        });


        holder.option2Text.setVisibility(View.VISIBLE);

        if (holder.rootView instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) holder.rootView).setSlideable(true);
        }

        // Called after option visibility is settled, because the options' measured width depends
        // on whether the first option is visible.
        updateOptionsMargin(holder);

    }

    private ForwardActionListener getActionListener() {
        return actionListener;
    }

    /**
     * 判断是否是共享文件夹
     */
    private boolean isSharedFolder(DalneTiaFile1 dalneTiaFile) {
        if (!TextUtils.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER
                .name(), dalneTiaFile.getRestype())) {
            return false;
        }
        if (dalneTiaFile.getShareInfo() == null || CommonUtils2.isBlank(dalneTiaFile.getShareInfo().getOwner())) {
            return true;
        }
        return Objects.equals(dalneTiaFile.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Starts from the screen width minus 80dp. It then subtracts the top tag's width plus 5dp when
     * topSign is 1, or else the top button's width plus 10dp. Finally it subtracts the tag's width
     * plus 8dp. For example, on a 1080px screen at density 3: 1080 - 240 = 840, then a 90px top
     * button gives 840 - (90 + 30) = 720, then a 120px tag gives 720 - (120 + 24) = 576.
     */
    private void updateTitleWidth(final ViewHolder holder, final ForwardHistory history) {
        final int screenWidth = DisplayUtils.getScreenWidthPixels(context);
        int titleMaxWidth = screenWidth - DisplayUtils.dpToPx(context, 80.0F);
        int tagMarginEnd = DisplayUtils.dpToPx(context, 8.0F);
        int topMarginEnd = DisplayUtils.dpToPx(context, 10.0F);
        int topTagMarginEnd = DisplayUtils.dpToPx(context, 5.0F);

        // 测量部分子View
        int squareItemTag = 0;

        if (history.getTopSign() == 1) {
            // measure(0, 0) passes a spec of size 0 in UNSPECIFIED mode, so the view reports its
            // natural wrap-content width before layout has run.
            holder.topTagText.measure(0, 0);
            titleMaxWidth = titleMaxWidth - (holder.topTagText.getMeasuredWidth() + topTagMarginEnd);

            holder.tagText.measure(0, 0);
            squareItemTag = holder.tagText.getMeasuredWidth();

            titleMaxWidth = titleMaxWidth - (squareItemTag + tagMarginEnd);

        } else {
            holder.topText.measure(0, 0);
            titleMaxWidth = titleMaxWidth - (holder.topText.getMeasuredWidth() + topMarginEnd);

            holder.tagText.measure(0, 0);
            squareItemTag = holder.tagText.getMeasuredWidth();

            titleMaxWidth = titleMaxWidth - (squareItemTag + tagMarginEnd);
        }
        holder.titleText.setMaxWidth(titleMaxWidth);
    }

    /**
     * Recomputed on every bind because the first option can appear or disappear. For example, two
     * visible options of 80px each give a measured width of 160, so the container's right margin
     * becomes -160.
     */
    private void updateOptionsMargin(final ViewHolder holder) {
        // 预测量以便获取尺寸
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsLayout.measure(w, h);
        int itemWidth = holder.optionsLayout.getMeasuredWidth();

        // 用负的右边距把操作按钮移出可见区域
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        lp.rightMargin = -itemWidth;
        holder.itemContainer.setLayoutParams(lp);
    }
}
