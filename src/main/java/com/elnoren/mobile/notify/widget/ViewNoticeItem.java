package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;

import app.net.http2.DisplayUtils;
import app.contacts.SessionManager;
import app.core.mobile.chat.time.ChatTimeFormatter;
import app.base2.Codes;
import app.media.HighlightUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNoticeItem extends LinearLayout {

    public Context context;

    public LayoutInflater inflater;

    public GroupAvatar avatar;

    public LinearLayout itemContainer;

    public TextView nameText;

    /**
     * 置顶
     */
    public TextView topText;

    public TextView timeText;

    public TextView unreadCountText;

    /**
     * 收件时显示发件人，发件时显示收件人
     */
    public TextView contentText;

    public TextView searchContentText;

    public ImageView signImage;

    public TextView unreadText;

    /**
     * 删除
     */
    public TextView deleteText;

    /**
     * 撤回
     */
    public TextView recallText;

    /**
     * 置顶
     */
    public TextView stickText;

    /**
     * 移动通知
     */
    public TextView moveText;

    /**
     * 标记已读/未读
     */
    public TextView readText;

    public View noticeBody;

    public LinearLayout rewardContainer;

    /**
     * 悬赏通知，用户昵称
     */
    public TextView rewardUserNameText;

    /**
     * 悬赏通知，科目名称
     */
    public TextView subjectNameText;

    /**
     * 悬赏通知，奖励金额
     */
    public TextView rewardMoneyText;

    /**
     * 悬赏通知，时间
     */
    public TextView rewardTimeText;

    public CheckBox selectCheckBox;

    public int fromType;

    public boolean choiceMode;

    public NoticeActionListener listener;

    public SessionManager nameResolver;

    public String keyword;

    public ViewNoticeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        nameResolver = SessionManager.getInstance(context);
        initView(context);
    }

    public ViewNoticeItem(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);
        avatar = (GroupAvatar) findViewById(R.id.iv_icon);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        nameText = (TextView) findViewById(R.id.tvName);
        topText = (TextView) findViewById(R.id.tv_top);
        timeText = (TextView) findViewById(R.id.tvTime);
        contentText = (TextView) findViewById(R.id.tvContent);
        searchContentText = (TextView) findViewById(R.id.search_content);
        unreadText = (TextView) findViewById(R.id.tvUnread);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        recallText = (TextView) findViewById(R.id.tvRecall);
        stickText = (TextView) findViewById(R.id.tvStick);
        unreadCountText = (TextView) findViewById(R.id.tv_unread_count);
        noticeBody = findViewById(R.id.vNoticeBody);
        signImage = (ImageView) findViewById(R.id.iv_sign);
        selectCheckBox = (CheckBox) findViewById(R.id.cb_selected);
        moveText = (TextView) findViewById(R.id.tvMove);
        readText = (TextView) findViewById(R.id.tvRead);
        rewardContainer = (LinearLayout) findViewById(R.id.vReward);
        rewardUserNameText = (TextView) rewardContainer.findViewById(R.id.tvRewardUserName);
        subjectNameText = (TextView) rewardContainer.findViewById(R.id.tvSubjectName);
        rewardMoneyText = (TextView) rewardContainer.findViewById(R.id.tvRewardMoney);
        rewardTimeText = (TextView) rewardContainer.findViewById(R.id.tvRewardTime);
        avatar.setAvatarStyle(1);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public void setFrom(int type) {
        fromType = type;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    public void setNoticeInfo(final NoticeInfo noticeInfo) {
        if (choiceMode) {
            selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }

        if ((noticeInfo.getIsread() == 0 || noticeInfo.getReadStatus() == 1)
                && fromType != Codes.FROM_ACTIONS_HIDDEN) {
            unreadCountText.setVisibility(VISIBLE);
            unreadCountText.setText("1");
        } else {
            unreadCountText.setVisibility(GONE);
        }

        if (noticeInfo.getSourceType() == 3) {
            bindReward(noticeInfo);
        } else {
            rewardContainer.setVisibility(GONE);
            noticeBody.setVisibility(VISIBLE);
            timeText.setText(ChatTimeFormatter.formatListTime(noticeInfo.getInsertTime(), context));


            String name;
            if (isBlank(noticeInfo.getTitle())) {
                if (!TextUtils.isEmpty(keyword)) {
                    name = "无标题";
                } else if (!isBlank(noticeInfo.getContent())) {
                    name = noticeInfo.getContent().trim();
                } else if (noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty() || !TextUtils.isEmpty(noticeInfo.getImgStr()) && !"[]".equals(noticeInfo.getImgStr()) && !"null".equals(noticeInfo.getImgStr())) {
                    name = "【图片】";
                } else if (!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment())) {
                    name = "【附件】";
                } else {
                    name = "【未命名】";
                }
            } else {
                name = noticeInfo.getTitle().trim();
            }

            HighlightUtils.setHighlightedText(nameText, name);

            if (noticeInfo.getSendTag() == 0) {
                // 收件箱显示发件人
                String contentName = nameResolver != null ? nameResolver.getRemarkOrDefaultByPuid("" + noticeInfo.getCreaterPuid(), noticeInfo.getCreaterName()) : noticeInfo.getCreaterName();

                if (contentName != null && contentName.length() > 6) {
                    contentName = contentName.substring(0, 5) + "...";
                }
                if (noticeInfo.getStatus() == -1) {
                    if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                        contentText.setVisibility(GONE);
                        unreadText.setVisibility(GONE);
                    } else {
                        if (noticeInfo.getCount_read() == 0) {
                            contentText.setVisibility(VISIBLE);
                            unreadText.setVisibility(GONE);
                            contentText.setText(contentName);
                        } else {
                            contentText.setVisibility(VISIBLE);
                            unreadText.setVisibility(GONE);
                            unreadText.setText("");
                            contentText.setText(contentName);
                        }
                    }
                } else {
                    if (noticeInfo.getSourceType() == 10000 || noticeInfo.getSourceType() == 20000) {
                        contentText.setVisibility(GONE);
                        unreadText.setVisibility(GONE);
                    } else {
                        if (noticeInfo.getCount_read() == 0) {
                            contentText.setVisibility(VISIBLE);
                            unreadText.setVisibility(GONE);
                            unreadText.setText("");
                            contentText.setText(contentName);
                        } else {
                            contentText.setVisibility(VISIBLE);
                            unreadText.setVisibility(GONE);
                            unreadText.setText("");
                            contentText.setText(contentName);
                        }
                    }
                }
            } else {
                // 发件箱显示收件人
                String receiverStr;
                if (noticeInfo != null && noticeInfo.getReceiverArray() != null && noticeInfo.getReceiverStr() != null) {
                    receiverStr = noticeInfo.getReceiverStr();
                } else {
                    receiverStr = noticeInfo.getNames();
                }

                if (noticeInfo.getStatus() == -1) {
                    contentText.setVisibility(VISIBLE);
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + receiverStr);
                    unreadText.setVisibility(GONE);
                    unreadText.setText("");
                } else {
                    contentText.setVisibility(VISIBLE);
                    unreadText.setVisibility(GONE);
                    unreadText.setText("");
                    contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + receiverStr);
                }
            }

        }

        if (!TextUtils.isEmpty(keyword)) {
            String searchContent = null;
            if (!isBlank(noticeInfo.getContent())) {
                searchContent = noticeInfo.getContent().trim();
            } else if (noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty() || !TextUtils.isEmpty(noticeInfo.getImgStr()) && !"[]".equals(noticeInfo.getImgStr()) && !"null".equals(noticeInfo.getImgStr())) {
                searchContent = "【图片】";
            } else if (!TextUtils.isEmpty(noticeInfo.getAttachment()) && !"[]".equals(noticeInfo.getAttachment())) {
                searchContent = "【附件】";
            }

            if (!TextUtils.isEmpty(searchContent)) {
                searchContentText.setVisibility(VISIBLE);
                int maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 80);
                Paint paint = new Paint();
                paint.setTextSize(DisplayUtils.sp2px(context, 14));
                Rect bounds = new Rect();
                paint.getTextBounds(searchContent, 0, searchContent.length(), bounds);
                int width = bounds.width();
                int start = searchContent.indexOf(keyword);
                searchContentText.setEllipsize(TextUtils.TruncateAt.END);
                if (maxWidth < width && start > 2) {
                    String ellipsisText = "..." + searchContent.substring(start - 2);
                    paint.getTextBounds(ellipsisText, 0, ellipsisText.length(), bounds);
                    if (bounds.width() < maxWidth) {
                        searchContentText.setEllipsize(TextUtils.TruncateAt.START);
                        HighlightUtils.setHighlightedText(searchContentText, searchContent);
                    } else {
                        HighlightUtils.setHighlightedText(searchContentText, ellipsisText);
                    }
                } else {
                    HighlightUtils.setHighlightedText(searchContentText, searchContent);
                }
            } else {
                searchContentText.setVisibility(GONE);
            }
        }

        if (!TextUtils.isEmpty(noticeInfo.getUu_id())) {
            if (noticeInfo.getSourceType() == 1000) {
                avatar.setImageResource(R.drawable.znxh);
            } else {
                avatar.setImageResource(R.drawable.tz);
            }
            unreadText.setVisibility(GONE);
            if (TextUtils.isEmpty(noticeInfo.getToNameStr())) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + noticeInfo.getToNameStr());
            }
            unreadCountText.setVisibility(GONE);
        } else {
            avatar.setImage(noticeInfo.getLogo());
        }

        if (null != noticeInfo.getExtendParam() && noticeInfo.getExtendParam().getShowRead() == 1) {
            unreadText.setVisibility(View.GONE);
        }
        setWidth(noticeInfo);
        if (noticeInfo.getTop() == 1) {
            topText.setVisibility(VISIBLE);
        } else {
            topText.setVisibility(GONE);
        }
        if (noticeInfo.getDraft_type() == 1) {
            signImage.setVisibility(View.VISIBLE);
            if (noticeInfo.getSend_status() == 1) {
                signImage.setBackgroundResource(R.drawable.ic_notice_sending);
            } else {
                signImage.setBackgroundResource(R.drawable.ic_notice_send_failed);
            }
        } else {
            if (noticeInfo.getIsProcess() == 1) {
                signImage.setVisibility(View.VISIBLE);
                signImage.measure(0,0);
            } else {
                signImage.setVisibility(View.GONE);
            }
        }

        int maxWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 110);
        if (unreadText.getVisibility() == VISIBLE) {
            unreadText.measure(0, 0);
            int unreadWidth = unreadText.getMeasuredWidth();
            maxWidth = maxWidth - (unreadWidth + DisplayUtils.dp2px(getContext(), 15));
        }
        contentText.setMaxWidth(maxWidth);
        setListener(noticeInfo);
    }

    private void setWidth(final NoticeInfo info) {
        LayoutParams itemLayoutParams = (LayoutParams) itemContainer.getLayoutParams();
        int addWidth = 0;
        if (fromType == Codes.FROM_ACTIONS_HIDDEN) {
            stickText.setVisibility(View.GONE);
            recallText.setVisibility(View.GONE);
            moveText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            readText.setVisibility(View.GONE);
            addWidth += DisplayUtils.dp2px(context, 0);
            itemLayoutParams.rightMargin = -addWidth - 1;
            itemContainer.setLayoutParams(itemLayoutParams);
            return;

        }
        if (!TextUtils.isEmpty(info.getUu_id())) {
            stickText.setVisibility(View.GONE);
            recallText.setVisibility(View.GONE);
            moveText.setVisibility(View.GONE);
            readText.setVisibility(View.GONE);
        } else {
            stickText.setVisibility(View.VISIBLE);
            if (info.getTop() == 0) {
                stickText.setText(context.getString(R.string.grouplist_Top));
                stickText.getLayoutParams().width = DisplayUtils.dp2px(context, 56);
                addWidth += 56;
            } else {
                stickText.setText(context.getString(R.string.grouplist_Unpin));
                stickText.getLayoutParams().width = DisplayUtils.dp2px(context, 86);
                addWidth += 86;
            }
            if (info.getSendTag() != 1 || info.getStatus() == 1) {
                recallText.setVisibility(View.GONE);
            } else {
                recallText.setVisibility(View.VISIBLE);
                addWidth += 56;
            }

            if (info.getSendTag() == 1 || fromType == Codes.FROM_MOVE_HIDDEN) {
                moveText.setVisibility(View.GONE);
            } else {
                moveText.setVisibility(View.VISIBLE);
                addWidth += 56;
            }
            if (info.getSendTag() == 0 && info.getIsread() == 1 && info.getReadStatus() == 0) {
                readText.setVisibility(VISIBLE);
                addWidth += 86;
                if (info.getIsread() == 0) {
                    readText.setText("标记已读");
                } else {
                    readText.setText("标记未读");
                }
            } else {
                readText.setVisibility(View.GONE);
            }
        }
        deleteText.setVisibility(VISIBLE);
        addWidth += 56;
        itemLayoutParams.rightMargin = -DisplayUtils.dp2px(context, addWidth) - 1;
        itemContainer.setLayoutParams(itemLayoutParams);
    }

    private void setListener(final NoticeInfo notice) {
        //置顶
        stickText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (getDeleteItemListener(ViewNoticeItem.this) != null && !choiceMode) {
                    if (notice.getTop() == 1) {
                        getDeleteItemListener(ViewNoticeItem.this).onUnstick(notice);

                    } else getDeleteItemListener(ViewNoticeItem.this).onStick(notice);
                }

            }
        });
        //撤回
        recallText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (getDeleteItemListener(ViewNoticeItem.this) != null && !choiceMode) {

                    getDeleteItemListener(ViewNoticeItem.this).onRecall(notice);
                }

            }
        });
        //移动
        moveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (getDeleteItemListener(ViewNoticeItem.this) != null && !choiceMode) {
                    getDeleteItemListener(ViewNoticeItem.this).onMove(notice);
                }
            }
        });

        //标记已读/未读
        readText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (getDeleteItemListener(ViewNoticeItem.this) != null && !choiceMode) {
                    getDeleteItemListener(ViewNoticeItem.this).onMarkRead(notice);
                }
            }
        });

        //删除
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (getDeleteItemListener(ViewNoticeItem.this) != null && !choiceMode) {
                    getDeleteItemListener(ViewNoticeItem.this).onDelete(notice);
                }
            }
        });

    }


    public static NoticeActionListener getDeleteItemListener(ViewNoticeItem viewNoticeItem) {
        return viewNoticeItem.listener;
    }

    public void setDeleteItemListener(NoticeActionListener listener) {
        this.listener = listener;
    }


    private boolean isBlank(String value) {
        if (value == null || value.length() == 0) {
            return true;
        }
        Pattern compile = Pattern.compile("\\S");
        Matcher matcher = compile.matcher(value);
        return !matcher.find();
    }


    public void bindReward(NoticeInfo noticeInfo) {
        noticeBody.setVisibility(GONE);
        rewardContainer.setVisibility(VISIBLE);
        try {
            JSONObject json = new JSONObject(noticeInfo.getContent());
            rewardUserNameText.setText(json.optString("name"));
            subjectNameText.setText(json.optString("sepcialName"));
            rewardMoneyText.setText(json.optString("money"));
            rewardTimeText.setText(ChatTimeFormatter.formatTime(noticeInfo.getInsertTime(),
                    context));
            final String uid = json.optString("uid");
            rewardUserNameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface NoticeActionListener {
        void onDelete(NoticeInfo info);

        void onRecall(NoticeInfo info);

        void onMove(NoticeInfo info);

        void onStick(NoticeInfo info);

        void onUnstick(NoticeInfo info);

        void onMarkRead(NoticeInfo info);
    }
}
