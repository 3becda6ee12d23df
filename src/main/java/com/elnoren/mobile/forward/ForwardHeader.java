/*
 * Builds the grid of forward targets at the top of the forward sheet and decides which targets
 * suit the content being forwarded. A caller fills an option list with addDefaultOptions and
 * addMoreOptions. It then runs updateAvailability to set each option's available flag from the
 * ForwardParams, and finally calls populateOptions, which trims the list, wraps each option in a
 * ForwardItem and lays the items out four per row. Each option tile click, and performOption,
 * reports the option string through onOptionSelected and then calls one target method on the
 * ForwardListener set by setOnForwardListener. The static resource builders turn a forward's
 * single attachment into a Resource, and the share-bean builders turn it into a WXShareBean; the
 * availability checks call both to test whether a target can handle that attachment.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.cloud.upload.FileSizeFormatter;
import app.cloud.upload.DalneTiaUtils;
import app.home.popup.UserAuthManager;
import app.forward.ForwardAttachmentChecker;
import app.forward.AttachmentFactory;
import app.course.list.ResourceCatalog;
import app.util2.Md5Utils;
import app.core.AppConfig;
import json.JsonParser;
import app.lifecycle.AppInfo2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发到界面
 */
public class ForwardHeader extends LinearLayout {

    /** 列数 */
    public static final int COLUMN_COUNT = 4;

    /** 根View */
    public LinearLayout headerView;

    /** 点击监听 */
    public ForwardListener listener;

    /** 上下文 */
    public Context context;

    /** 按钮 项目 容器 */
    public LinearLayout itemsContainer;

    /** 历史标签 */
    public TextView historyTag;


    /**
     * Constructor for code. initView inflates the header, so itemsContainer and historyTag are
     * non-null before any other method can run.
     */
    public ForwardHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Constructor used when the view comes from XML. The attribute set goes only to the
     * superclass, and the same initView setup follows.
     */
    public ForwardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Rebuilds the whole button grid. Only options already flagged available get a click listener,
     * so updateAvailability must run first. An unavailable option, or one whose string matches no
     * branch, still gets a tile, but tapping it does nothing. Tiles appear in the order of the
     * trimmed list. A "more" tile is appended based on the size of the untrimmed input.
     */
    public void populateOptions(List<ForwardOption> options, final ForwardParams params) {
        // 裁剪
        List<ForwardOption> trimOption = new ArrayList<>();
        // The list is copied because trimOptions removes and reorders entries in place. The
        // caller's list must stay whole, since its size decides the "more" tile below.
        trimOption.addAll(options);
        // After this call at most seven options remain. Unavailable entries have moved out, except
        // note and cloud, and a few copy-like targets may have been put back to fill the list.
        trimOptions(trimOption);
        // 按钮封装产生项目
        List<ForwardItem> items = new ArrayList<>();
        for (final ForwardOption option : trimOption) {
            // createItem gives each tile zero width and weight 1, so the tiles in a row share its
            // width equally.
            ForwardItem item = createItem();
            item.setData(option);
            // Each branch compares the option string with one ForwardActivity constant. If the
            // option is available, the branch binds a listener that reports the string and then
            // calls the matching ForwardListener method. performOption repeats the same mapping,
            // so a new target needs a branch here, one in performOption, one in updateAvailability
            // and an entry in an option list.
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CHAT)) {
                // 发送到聊天
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // listener is read when the tile is clicked, not when it is built.
                            // setOnForwardListener therefore only has to run before the first
                            // click; with no listener set, a click throws NullPointerException.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToChat();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTE)) {
                // 发送到笔记
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Note target: the listener receives onSendToNote after the common
                            // onOptionSelected report.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToNote();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_GROUP)) {
                // 发送到群组
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Group target maps to onSendToGroup.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToGroup();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_FRIEND)) {
                // 发送到好友
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Friend target maps to onSendToFriend. updateAvailability always
                            // makes this option available.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToFriend();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_AS_CARD)) {
                // 发送卡片式
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Card target maps to onSendAsCard. It is available for every source
                            // type except 50.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendAsCard();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_APP)) {
                // 发送到应用
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // App target maps to onSendToApp, gated by the unit-config check in
                            // updateAvailability.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToApp();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_COURSE)) {
                // 发送到课程
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Course target maps to onSendToCourse. Its availability predicate
                            // always returns true.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToCourse();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTICE)) {
                // 发送到通知
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Notice target maps to onSendToNotice. It is available when a plain
                            // share bean can be built.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToNotice();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_COPY)) {
                // 复制链接
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The copy-link option maps to onCopyLink. It is available when a
                            // share bean built with isW true exists.
                            listener.onOptionSelected(option.getOption());
                            listener.onCopyLink();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLASS)) {
                // 发送到班级
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Class target maps to onSendToClass. updateAvailability always clears
                            // its flag, so through updateAvailability this listener is never
                            // bound.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToClass();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_WE_FRIENDS)) {
                // 发送到微信朋友
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The O_SEND_TO_WE_FRIENDS option maps to onSendToWeFriends.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToWeFriends();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_BROWSER)) {
                // 在浏览器打开
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The browser option maps to onSendToWeb. It uses the same
                            // availability predicate as the notice target.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToWeb();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_SYSTEM)) {
                // 分享链接,调用系统分享
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The system-share option maps to onShareLink. It is available only
                            // for role 5 under canForwardByRole.
                            listener.onOptionSelected(option.getOption());
                            listener.onShareLink();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_MICRO)) {
                // 发布到微社区
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Micro target maps to onSendToMicro. Its availability predicate
                            // always returns true.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToMicro();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE)) {
                // 发送给个人好友(网盘选择)
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cloud-file option C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE maps to
                            // onSendFiles, not to a send-to method.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendFiles();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_PHONE_REGION)) {
                // 发送到区域
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Region target maps to onSendToRegion. Its availability predicate
                            // always returns true.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToRegion();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_TOPIC)) {
                // 发送到话题
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Topic target maps to onSendToTopic. It is available only for a
                            // single shareable subject card.
                            listener.onOptionSelected(option.getOption());
                            listener.onSendToTopic();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLOUD)) {
                // 保存到云盘
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cloud target maps to onSaveToCloud, gated by canForward.
                            listener.onOptionSelected(option.getOption());
                            listener.onSaveToCloud();
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_PDF)) {
                // 导出为pdf
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both export options call onExportAs and differ only in the literal
                            // type, "pdf" here and "word" in the next branch.
                            listener.onOptionSelected(option.getOption());
                            listener.onExportAs("pdf");
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_WORD)) {
                // 导出为word
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onOptionSelected(option.getOption());
                            listener.onExportAs("word");
                        }
                    });
                }
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_DINGDING)) {
                // 转发到钉钉
                if (option.isAvailable()) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onOptionSelected(option.getOption());
                            // The O_SEND_TO_DINGDING option is reported through onForwardSpecial.
                            listener.onForwardSpecial();
                        }
                    });
                }
            }
            // Every option in the trimmed list becomes a tile, whether or not it matched a branch,
            // so tile positions follow the trimmed list.
            items.add(item);
        }

        // 超过8个,添加更多
        if (options.size() > 8) {
            // Uses the untrimmed size. For example, 21 options (defaults plus more options) are
            // trimmed to 7, and since 21 > 8 a "more" tile is added, giving 8 tiles in two full
            // rows of four.
            items.add(getForwardMoreItem());
        }

        // 项目容器动态添加
        itemsContainer.removeAllViews();
        // 行
        LinearLayout[] rows = new LinearLayout[(items.size() + COLUMN_COUNT - 1) / COLUMN_COUNT];
        // The rows array has ceiling(items / 4) slots: 8 items give (8+3)/4 = 2 rows, and 9 items
        // give 12/4 = 3. A new row starts at every index divisible by COLUMN_COUNT, so item 5 goes
        // into rows[1] at the second position.
        for (int i = 0; i < items.size(); i++) {
            if (i % COLUMN_COUNT == 0) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                // Row padding is 12 dp left and right, 15 dp top and 0 bottom, converted to pixels
                // for the current display density.
                row.setPadding(DisplayUtils.dpToPx(context, 12),
                        DisplayUtils.dpToPx(context, 15),
                        DisplayUtils.dpToPx(context, 12),
                        0
                );
                // The weight sum is fixed at four, so a short last row keeps each tile at a
                // quarter of the width instead of stretching. This literal has to change together
                // with COLUMN_COUNT.
                row.setWeightSum(4f);
                itemsContainer.addView(row);
                // The row is stored so the next three items, whose index divides to the same slot,
                // are added to it.
                rows[i / COLUMN_COUNT] = row;
            }
            rows[i / COLUMN_COUNT].addView(items.get(i));
        }
    }

    /**
     * 更多选项
     *
     * @return 项目
     */
    private ForwardItem getForwardMoreItem() {
        // Builds a synthetic option that is always available. Its option text is the localized
        // "more" string, so it matches none of the ForwardActivity constants.
        ForwardOption option = new ForwardOption();
        option.setAvailable(true);
        option.setIcon("ic_forward_more");
        option.setDisabledIcon("ic_forward_more");
        // The option string here is display text. performOption would therefore report it through
        // onOptionSelected but dispatch to no target.
        option.setOption(context.getString(R.string.forward_more));
        ForwardItem item = createItem();
        item.setData(option);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "more" tile skips onOptionSelected and calls only onMoreClicked.
                listener.onMoreClicked();
            }
        });
        return item;
    }

    /**
     * Sets each option's available flag in place, using the predicate for its target. Options with
     * other strings keep their current flag. Several predicates build share beans or resources
     * from the single attachment, so one call may convert the same attachment several times. Run
     * this before trimOptions and populateOptions, because both read the flag.
     */
    public void updateAvailability(List<ForwardOption> options, final ForwardParams params) {
        for (ForwardOption option : options) {
            // Mapping of targets to predicates. The class target is always set unavailable, so it
            // never gets a listener and performOption ignores it. Course, micro, region and friend
            // always become available.
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CHAT)) {
                // 发送到聊天
                option.setAvailable(hasShareableUrl(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTE)) {
                // 发送到笔记
                option.setAvailable(isSupportedWithFlag(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_GROUP)) {
                // 发送到群组
                option.setAvailable(isSupportedSourceType(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_FRIEND)) {
                // 发送到好友
                option.setAvailable(isAlwaysVisible(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_AS_CARD)) {
                // 发送卡片式
                option.setAvailable(isNotRestrictedSource(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_APP)) {
                // 发送到应用
                option.setAvailable(isAllowedByUnitConfig(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_COURSE)) {
                // 发送到课程
                option.setAvailable(isAlwaysAvailable(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTICE)) {
                // 发送到通知
                option.setAvailable(hasShareBeanPlain(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_COPY)) {
                // 复制链接
                option.setAvailable(hasShareBeanWithDesc(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLASS)) {
                // 发送到班级
                option.setAvailable(false);
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_WE_FRIENDS)) {
                // 发送到微信朋友
                option.setAvailable(isUrlShareAllowed(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_BROWSER)) {
                // 在浏览器打开
                option.setAvailable(hasShareBeanPlain(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_SYSTEM)) {
                // 分享链接,调用系统分享
                option.setAvailable(canForwardByRole(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_MICRO)) {
                // 发布到微社区
                option.setAvailable(isAlwaysEnabled(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE)) {
                // 发送给个人好友(网盘选择)
                option.setAvailable(isSingleForwardAllowed(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_PHONE_REGION)) {
                // 发送到区域
                option.setAvailable(isAlwaysAllowed(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_TOPIC)) {
                // 发送到话题
                option.setAvailable(isSingleSubjectShareable(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLOUD)) {
                // 保存到云盘
                option.setAvailable(canForward(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_PDF)) {
                // Both export targets use the same predicate: source type 9 whose chat attachment
                // holds a note.
                option.setAvailable(isChatNoteForward(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_WORD)) {
                option.setAvailable(isChatNoteForward(params));
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_DINGDING)) {
                // The O_SEND_TO_DINGDING option is enabled only for source type 9 with a chat
                // attachment of type 42, 2 or 8.
                option.setAvailable(isChatForwardable(params));
            }
        }
    }

    /**
     * 执行选项对应的操作
     *
     * @param option 选项
     */
    public void performOption(ForwardOption option) {
        // Dispatches like the tile listeners, but for an option object passed in directly. A null
        // option, an empty option string or a cleared available flag makes the call do nothing. A
        // string that matches no branch still reaches onOptionSelected, but no target callback
        // runs.
        if (option != null && !StringUtils3.isEmpty(option.getOption()) && option.isAvailable()) {
            // onOptionSelected always runs before the target callback, matching the order used by
            // the tile listeners.
            listener.onOptionSelected(option.getOption());
            if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CHAT)) {
                listener.onSendToChat();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTE)) {
                listener.onSendToNote();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_GROUP)) {
                listener.onSendToGroup();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_FRIEND)) {
                listener.onSendToFriend();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_AS_CARD)) {
                listener.onSendAsCard();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_APP)) {
                listener.onSendToApp();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_COURSE)) {
                listener.onSendToCourse();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTICE)) {
                listener.onSendToNotice();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_COPY)) {
                listener.onCopyLink();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLASS)) {
                listener.onSendToClass();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_WE_FRIENDS)) {
                listener.onSendToWeFriends();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_BROWSER)) {
                listener.onSendToWeb();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_SYSTEM)) {
                listener.onShareLink();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_MICRO)) {
                listener.onSendToMicro();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE)) {
                listener.onSendFiles();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_PHONE_REGION)) {
                listener.onSendToRegion();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_TOPIC)) {
                listener.onSendToTopic();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLOUD)) {
                listener.onSaveToCloud();
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_PDF)) {
                listener.onExportAs("pdf");
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_EXPORT_AS_WORD)) {
                listener.onExportAs("word");
            } else if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_DINGDING)) {
                listener.onForwardSpecial();
            }
        }
    }


    /**
     * Holds a single listener. Tile clicks and performOption read this field when they run, so
     * replacing it redirects existing tiles too.
     */
    public void setOnForwardListener(ForwardListener l) {
        this.listener = l;
    }

    /**
     * 按键回调接口
     */
    public interface ForwardListener {
        /**
         * 选择了一个按钮
         *
         * @param option 按钮标题
         */
        void onOptionSelected(String option);


        /**
         * 发送到聊天
         */
        void onSendToChat();

        /**
         * 发送到笔记
         */
        void onSendToNote();

        /**
         * 发送到群组
         */
        void onSendToGroup();

        /**
         * 发送到好友
         */
        void onSendToFriend();


        /**
         * 发送卡片式
         */
        void onSendAsCard();

        /**
         * 发送到区域
         */
        void onSendToRegion();

        /**
         * 发送到微社区
         */
        void onSendToMicro();

        /**
         * 保存到话题
         */
        void onSendToTopic();

        /**
         * 保存到云盘
         */
        void onSaveToCloud();

        void onCreateNote();

        /**
         * 发送文件
         */
        void onSendFiles();

        /**
         * 发送到应用
         */
        void onSendToApp();

        /**
         * 发送到课程
         */
        void onSendToCourse();

        /**
         * 发送到通知
         */
        void onSendToNotice();

        /**
         * 分享链接
         */
        void onShareLink();

        /**
         * 复制链接
         */
        void onCopyLink();

        /**
         * 发送到班级
         */
        void onSendToClass();

        /**
         * 发送到微信朋友
         */
        void onSendToWeFriends();

        /**
         * 在浏览器打开
         */
        void onSendToWeb();

        void onCloseRequested();

        /**
         * 列表更多回调
         */
        void onMoreClicked();

        /**
         * 导出
         * @param type word pdf
         */
        void onExportAs(String type);


        /**
         * 转发到钉钉
         */
        void onForwardSpecial();
    }

    /**
     * 设置历史标签的可见性
     *
     * @param visibility 可见性
     */
    public void setHistoryTagVisibility(int visibility) {
        // initView hides the history tag, and this setter is the only method here that changes its
        // visibility.
        this.historyTag.setVisibility(visibility);
    }

    /**
     * 裁剪选项，保留不超过7个
     *
     * @param options 选项集合
     */
    /**
     * Appends the forward options in their default order (chat first); each icon is a drawable
     * name.
     */
    public static void addDefaultOptions(List<ForwardOption> options) {
        // Ten default targets in grid order. Each new option keeps ForwardOption's default
        // available flag until updateAvailability sets it. Where the defaults hold seven or more
        // available entries, trimming keeps the first seven of them.
        String[][] defaults = {
                {ForwardActivity.O_SEND_TO_CHAT, "ic_share_chat_add"},
                {ForwardActivity.O_SEND_TO_GROUP, "group_shared"},
                {ForwardActivity.O_SEND_TO_COURSE, "ic_part_share"},
                {ForwardActivity.O_SEND_TO_NOTE, "ic_folder_share_to"},
                {ForwardActivity.O_SEND_TO_CLOUD, "ic_cloud_share_folder"},
                {ForwardActivity.O_SEND_TO_NOTICE, "lib_attachment_icon_schedule_share"},
                {ForwardActivity.O_SEND_COPY, "ic_shared"},
                {ForwardActivity.O_SEND_TO_BROWSER, "rss_img_share"},
                {ForwardActivity.O_SEND_TO_SYSTEM, "ic_share_24dp"},
                {ForwardActivity.O_SEND_TO_WE_FRIENDS, "ic_friend_share"},
        };
        // Appends to the caller's list; existing entries are kept and duplicates are not checked.
        addOptions(options, defaults);
    }

    /** Appends an option for each {name, icon} pair. */
    private static void addOptions(List<ForwardOption> options, String[][] pairs) {
        // Each pair is {option constant, drawable name}, and both elements must be present. The
        // same drawable name is set as both the normal and the disabled icon.
        for (String[] d : pairs) {
            ForwardOption option = new ForwardOption();
            option.setOption(d[0]);
            option.setIcon(d[1]);
            option.setDisabledIcon(d[1]);
            options.add(option);
        }
    }

    /**
     * Appends the options beyond the defaults, which the sheet's "more" lists when available; each
     * icon is a drawable name.
     */
    public static void addMoreOptions(List<ForwardOption> options) {
        // Eleven further targets. When these follow the ten defaults, the list holds 21 options,
        // so populateOptions always adds the "more" tile for it.
        String[][] more = {
                {ForwardActivity.O_SEND_TO_FRIEND, "ic_friend_share"},
                {ForwardActivity.O_SEND_AS_CARD, "lib_attachment_icon_wifi_card"},
                {ForwardActivity.O_SEND_TO_CLASS, "ic_class_room_logo"},
                {ForwardActivity.O_SEND_TO_TOPIC, "ic_course_topic"},
                {ForwardActivity.O_SEND_TO_APP, "lib_attachment_icon_app_tag"},
                {ForwardActivity.O_SEND_TO_MICRO, "group_shared"},
                {ForwardActivity.O_SEND_TO_PHONE_REGION, "ic_part_share"},
                {ForwardActivity.C_LANG_MY_CLOUD_FORWARD_TO_CHAT_FILE, "ic_cloud_share_folder"},
                {ForwardActivity.O_EXPORT_AS_PDF, "ic_category_pdf"},
                {ForwardActivity.O_EXPORT_AS_WORD, "ic_category_word"},
                {ForwardActivity.O_SEND_TO_DINGDING, "ic_share_24dp"},
        };
        // Uses the same pair format and append order as the defaults, so these options land after
        // them.
        addOptions(options, more);
    }

    /**
     * Cuts the list in place to at most seven. The first pass moves out every unavailable option
     * except note and cloud, which stay whatever their flag. If fewer than seven remain,
     * unavailable notice, copy and browser options are put back in removal order until there are
     * seven. If eight or more remain, only the first seven are kept.
     */
    public static void trimOptions(List<ForwardOption> options) {
        List<ForwardOption> trimedOptions = new ArrayList<>();
        Iterator<ForwardOption> iterator = options.iterator();
        while (iterator.hasNext()) {
            ForwardOption option = iterator.next();
            // Note and cloud are exempt from removal, so they reach the grid unless the seven-item
            // cut drops them.
            if (!StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTE) &&
                    !StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_CLOUD) &&
                    !option.isAvailable()) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list.remove would cause during iteration.
                iterator.remove();
                trimedOptions.add(option);
            }
        }
        // Example: the ten defaults with chat, group, course and notice available. The first pass
        // keeps chat, group, course, note, cloud and notice, which is six. Since 7 - 6 > 0, copy
        // is put back to make seven, and the loop stops before browser.
        if ((7 - options.size()) > 0) {
            for (int i = 0; i < trimedOptions.size(); i++) {
                ForwardOption option = trimedOptions.get(i);
                if (StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_NOTICE) ||
                        StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_COPY) ||
                        StringUtils3.isEqual(option.getOption(), ForwardActivity.O_SEND_TO_BROWSER)) {
                    // Options put back are still unavailable, so they show as inert tiles placed
                    // after all kept options.
                    options.add(option);
                    if (options.size() >= 7)
                        break;
                }
            }
        } else if (options.size() >= 8) {
            List<ForwardOption> sub = new ArrayList<>();
            // The first seven are copied out of the subList view before clear(). Clearing the
            // backing list would invalidate that view.
            sub.addAll(options.subList(0, 7));
            options.clear();
            options.addAll(sub);
        }
    }


    /**
     * 获取资源
     *
     * @return 资源
     */
    public Resource getResource(ForwardParams params) {
        // Passes no source data, so a web attachment (type 25) is always rebuilt from its own page
        // fields, never from stored web JSON.
        return buildResource((SourceData) null, params);
    }

    /**
     * 添加统计信息
     *
     * @param linkUrl 链接
     * @param type    类型
     * @return 返回链接
     */
    public static String appendAppId(String linkUrl, int type) {
        // When the app id is 1000, the link is returned unchanged. Otherwise the id is appended as
        // parameter "a" for types 7, 2, 8 and 1, and as "appId" for every other type. It is joined
        // with "&" if the link already contains "?", else with "?". Example with app id 42: type 2
        // and "path?x=1" give "path?x=1&a=42", and type 29 and "path" give "path?appId=42".
        if (!(AppInfo2.appId == 1000)) {
            if (type == 7 ||    //团队
                    type == 2 ||      //笔记
                    type == 8 ||      //通知
                    type == 2 ||      //笔记
                    type == 1) {      //话题
                // Any "?" in the link counts as an existing query. A null link throws here
                // whenever the app id is not 1000.
                if (linkUrl.contains("?")) {
                    linkUrl += "&a=" + AppInfo2.appId;
                } else {
                    linkUrl += "?a=" + AppInfo2.appId;
                }
            } else {
                if (linkUrl.contains("?")) {
                    linkUrl += "&appId=" + AppInfo2.appId;
                } else {
                    linkUrl += "?appId=" + AppInfo2.appId;
                }
            }
        }
        return linkUrl;
    }

    /**
     * 根据参数中唯一的附件构建资源
     *
     * @param sourceData 源数据
     * @param params     参数
     * @return 资源
     */
    public static Resource buildResource(SourceData sourceData, ForwardParams params) {
        // Only a forward with exactly one attachment yields a resource. Zero attachments, several,
        // a null list or a null first element all give null. Conversion uses mode 0, so cloud-file
        // attachments (type 18) never convert here.
        List<Attachment> attachments = params.getAttachmentList();
        int count = attachments != null ? attachments.size() : 0;
        if (count != 1) {
            return null;
        }

        Attachment attachment = attachments.get(0);
        if (attachment == null) {
            return null;
        }
        return buildAttachmentResource(attachment, sourceData);

    }

    /**
     * 根据附件构建资源（适用于单一附件）
     */
    public static Resource buildAttachmentResource(Attachment attachment, SourceData sourceData) {
        // Mode 0 skips the type-18 branch, which buildResourceInternal enters only in mode 1.
        return buildResourceInternal(attachment, sourceData, 0);
    }

    /**
     * 构建资源内部方法
     * 
     * @param attachment 附件对象
     * @param sourceData 源数据
     * @param mode 构建模式 (为1时也处理网盘文件)
     * @return 资源对象，如果条件不满足则返回null
     */
    public static Resource buildResourceInternal(Attachment attachment, SourceData sourceData, int mode) {
        // Converts one attachment into a Resource according to its type. The matching typed
        // payload is copied into a Res bean, that bean is serialized to JSON as the content, and a
        // fixed catalog id string and a key are set. Types without a branch, missing payloads, and
        // topics or notes without a share URL give null. The attachment itself must be non-null,
        // because its type is read first.
        Resource resFile = null;
        int attachmentType = attachment.getAttachmentType();
        
        // Topics without a share URL give null. The topic's group is dereferenced three times, so
        // a topic with a share URL must carry its group.
        if (attachmentType == 1) {
            AttTopic topic = attachment.getAtt_topic();
            if (topic != null) {
                if (!StringUtils3.isEmpty(topic.getShareUrl())) {
                    ResTopic resTopic = new ResTopic();
                    resTopic.setCircleId(topic.getAtt_group().getId());
                    resTopic.setBbsid(topic.getAtt_group().getBbsId());
                    resTopic.setCircleName(topic.getAtt_group().getName());
                    resTopic.setId("" + topic.getId());
                    resTopic.setUuid(topic.getUuid());
                    List<String> imgs = topic.getImages();
                    if (imgs == null) {
                        imgs = new ArrayList<>();
                    }
                    // At most the first five images are kept. Eight images become a subList view
                    // of indexes 0 to 4, while three images are passed unchanged.
                    if (!imgs.isEmpty() && imgs.size() > 5) {
                        resTopic.setImgs(imgs.subList(0, 5));
                    } else {
                        resTopic.setImgs(imgs);
                    }
                    String title = topic.getTitle();
                    if (StringUtils3.isEmpty(title)) {
                        // A missing title falls back to the content cut to 80 characters. If the
                        // content is also empty, the fixed unnamed-topic text is used.
                        title = truncateTitle(topic.getContent());
                    }
                    resTopic.setTitle(StringUtils3.isEmpty(title) ? "未命名话题" : title);
                    resTopic.setShareUrl(topic.getShareUrl());
                    resTopic.setCreaterId(topic.getCreatorId());
                    resTopic.setCreaterName(topic.getCreatorName());

                    // The key is the numeric topic id as a string, so the same topic always maps
                    // to the same key.
                    resFile = new Resource();
                    resFile.setKey("" + topic.getId());
                    resFile.setCataid("100000020");
                    resFile.setContent(JsonParser.getInstance().toJson(resTopic));
                }
            }
        } else if (attachmentType == 2) {
            AttNote note = attachment.getAtt_note();
            if (note != null) {
                // Follows the topic rules: a share URL is required, at most five images are kept,
                // and an empty title falls back to the truncated plain-text content. The key is
                // the note cid rather than a numeric id.
                if (!StringUtils3.isEmpty(note.getShareUrl())) {
                    ResNote resNote = new ResNote();
                    resNote.setCreaterId(note.getCreatorId());
                    resNote.setCreaterName(note.getCreatorName());
                    resNote.setCid(note.getCid());
                    resNote.setIsRtf(note.getIsRtf());
                    List<String> imgs = note.getImages();
                    if (imgs == null) {
                        imgs = new ArrayList<>();
                    }
                    if (!imgs.isEmpty() && imgs.size() > 5) {
                        resNote.setImgs(imgs.subList(0, 5));
                    } else {
                        resNote.setImgs(imgs);
                    }
                    String title = note.getTitle();
                    if (StringUtils3.isEmpty(title)) {
                        title = truncateTitle(note.getContentTxt());
                    }
                    resNote.setTitle(StringUtils3.isEmpty(title) ? "未命名笔记" : title);
                    resNote.setShareUrl(note.getShareUrl());
                    resFile = new Resource();
                    resFile.setKey(note.getCid());
                    resFile.setCataid("100000021");
                    resFile.setContent(JsonParser.getInstance().toJson(resNote));
                }
            }
        } else if (attachmentType == 10) {
            // Notebooks need no share URL. Their fields are copied into a NoteBook, which a fresh
            // Gson instance serializes instead of JsonParser.
            if (attachment.getAtt_notebook() != null) {
                NoteBook book = new NoteBook();
                book.setCid(attachment.getAtt_notebook().getCid());
                book.setName(attachment.getAtt_notebook().getName());
                book.setIntroduce(attachment.getAtt_notebook().getIntroduce());
                book.setOpenedState(attachment.getAtt_notebook().getOpenedState());

                resFile = new Resource();
                resFile.setCataid("100000023");
                resFile.setKey(book.getCid());
                resFile.setContent(new Gson().toJson(book));
            }
        } else if (attachmentType == 25) {
            // Without source data holding web JSON, the resource is rebuilt from the attachment's
            // web page. Otherwise, the else branch reuses the stored JSON.
            if (sourceData == null || StringUtils3.isEmpty(sourceData.getResWebJson())) {
                try {
                    ResWeb resWeb = new ResWeb();
                    AttWebPage web = attachment.getAtt_web();
                    if (web != null) {
                        if (!StringUtils3.isEmpty(web.getUrl())) {
                            resWeb.setResTitle(web.getTitle());
                            resWeb.setResType(web.getResType());
                            resWeb.setResUrl(web.getUrl());
                            resWeb.setResContent(web.getContent());
                            resWeb.setToolbarType(web.getToolbarType());
                        }
                    }
                    // When web or its URL is missing, getResUrl() is null, the key computation
                    // throws, and the catch sets resFile back to null.
                    resFile = new Resource();
                    resFile.setCataid("100000015");
                    String url = resWeb.getResUrl();
                    // The key is the MD5 hex of the URL with one trailing slash removed, so
                    // "x/page/" and "x/page" share a key. An empty URL makes both sides -1, so
                    // substring(0, -1) throws and the catch returns null.
                    resFile.setKey(url.lastIndexOf("/") == url.length() - 1 ?
                            Md5Utils.md5Hex(url.substring(0, url.length() - 1)) :
                            Md5Utils.md5Hex(url));
                    resFile.setContent(JsonParser.getInstance().toJson(resWeb));
                } catch (Exception e) {
                    e.printStackTrace();
                    resFile = null;
                }


            } else {
                // Only JSON whose cataid equals the web catalog id is used; any other cataid
                // returns null immediately. A missing content object leaves a Resource without
                // cataid or key, and that Resource is still returned. JSON that cannot be parsed
                // is logged and leaves resFile null.
                String json = sourceData.getResWebJson();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String cataId = jsonObject.optString("cataid");
                    if (!StringUtils3.isEqual(cataId, "100000015")) {
                        return null;
                    }
                    resFile = new Resource();
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content != null) {
                        ResWeb resWeb = ResWeb.parse(content.toString());
                        resFile.setCataid(cataId);
                        // The key prefers the stored resUid. A blank resUid falls back to the same
                        // slash-insensitive MD5 of the URL used above.
                        resFile.setKey(resWeb.getResUid());
                        resFile.setContent(content.toString());
                        if (CommonUtils2.isBlank(resFile.getKey())) {
                            String url = resWeb.getResUrl();
                            resFile.setKey(url.lastIndexOf("/") == url.length() - 1 ?
                                    Md5Utils.md5Hex(url.substring(0, url.length() - 1)) :
                                    Md5Utils.md5Hex(url));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (attachmentType == 41) {
            // A micro course without its payload returns null. Otherwise the key is its uuid, and
            // the catalog name is looked up in ResourceCatalog.cataNames under the same id string.
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse == null) {
                return null;
            }
            ResMicroCourse resMicroCourse = new ResMicroCourse();
            resMicroCourse.setCover(microCourse.getCover());
            resMicroCourse.setInsertTime(microCourse.getInsertTime());
            resMicroCourse.setPuid(microCourse.getPuid());
            resMicroCourse.setTitle(microCourse.getTitle());
            resMicroCourse.setUrl(microCourse.getUrl());
            resMicroCourse.setUuid(microCourse.getUuid());
            resFile = new Resource();
            resFile.setCataid("100000026");
            resFile.setCataName(ResourceCatalog.cataNames.get("100000026"));
            resFile.setKey(resMicroCourse.getUuid());
            resFile.setContent(JsonParser.getInstance().toJson(resMicroCourse));
        } else if (attachmentType == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) return null;
            // A resource is built only when getLiveParams returns a value. It is keyed by the
            // stream name and mixes live fields with the chat course's titles and type.
            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
            if (liveParams != null) {
                ResLive resLive = new ResLive();
                resLive.setLiveId(liveParams.getLiveId());
                resLive.setLogo(liveParams.getIconUrl());
                resLive.setStreamName(liveParams.getStreamName());
                resLive.setPullUrl(liveParams.getPullUrl());
                resLive.setDownUrl(liveParams.getDownUrl());
                resLive.setSubTitle(chatCourse.getSubTitle());
                resLive.setTitle(chatCourse.getTitle());
                resLive.setToolbarType(chatCourse.getToolbarType());
                resLive.setType(chatCourse.getType());
                resLive.setUserName(liveParams.getUserName());
                resFile = new Resource();
                resFile.setCataid("100000022");
                resFile.setKey(liveParams.getStreamName());
                resFile.setContent(JsonParser.getInstance().toJson(resLive));
            }
        } else if (attachmentType == 8) {
            // Notices need no share URL. The numeric creator ids become strings through
            // concatenation. The title falls back to the content cut to 80 characters, which is
            // null when the content is empty too.
            AttNotice notice = attachment.getAtt_notice();
            if (notice == null) {
                return null;
            }
            ResNotice resNotice = new ResNotice();
            resNotice.setCreaterId("" + notice.getCreaterId());
            resNotice.setCreaterName(notice.getCreaterName());
            resNotice.setCreaterPuid("" + notice.getCreaterPuid());
            resNotice.setId(notice.getId());
            String title = notice.getTitle();
            resNotice.setTitle(StringUtils3.isEmpty(title) ? truncateTitle(notice.getContent()) : title);
            resNotice.setIdCode(notice.getIdCode());
            resNotice.setLogo(notice.getLogo());
            resNotice.setInsertTime(notice.getInsertTime());
            resNotice.setSourceType(notice.getSourceType());
            resNotice.setShareUrl(notice.getShareUrl());
            resFile = new Resource();
            resFile.setKey("" + notice.getId());
            resFile.setCataid("100000028");
            resFile.setContent(JsonParser.getInstance().toJson(resNotice));
        } else if (attachmentType == 3 || attachmentType == 4 || attachmentType == 5 || attachmentType == 6) {
            // All four subject attachment types go through buildSubjectResource; their null rules
            // are described there.
            resFile = buildSubjectResource(attachment);
        } else if (mode == 1 && attachmentType == 18) {
            if (attachment.getAtt_dalnetia() == null) {
                return null;
            }
            // Cloud files convert only in mode 1, through DalneTiaUtils with the current user.
            // This branch returns directly instead of going through resFile.
            return DalneTiaUtils.toResource(DalneTiaUtils.toDalneTiaFile(attachment), AccountManager.getInstance().getCurrentUser());
        }
        return resFile;
    }
    
    /**
     * Category 0 subjects, and category 1 subjects whose transfer key has text, use the subject's
     * unified catalog id, are keyed by aid and carry the serialized settings. Otherwise a category
     * 1 transfer key that splits on "_" into at least two parts becomes a web resource built from
     * the chapter fields. Every other case gives null.
     */
    public static Resource buildSubjectResource(Attachment attachment) {
        Resource resource = null;
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null) {
            return null;
        }
        if (attSubject.getCategory() == 0) {
            resource = new Resource();
            resource.setCataid(attSubject.getUnifiedCateID());
            resource.setKey(attSubject.getAid());
            resource.setContent(JsonParser.getInstance().toJson(attSubject.getSettings()));
        } else if (attSubject.getCategory() == 1) {
            if (StringUtils3.hasText(attSubject.getTransferKey())) {
                resource = new Resource();
                resource.setCataid(attSubject.getUnifiedCateID());
                resource.setKey(attSubject.getAid());
                resource.setContent(JsonParser.getInstance().toJson(attSubject.getSettings()));
            } else {
                String[] transferKeys = null;
                if (attSubject != null) {
                    if (!StringUtils3.isEmpty(attSubject.getTransferKey())) {
                        transferKeys = attSubject.getTransferKey().split("_");
                    }
                }
                // The first "_" part becomes the web source, and the whole key becomes both the
                // resUid and the Resource key. For example, "src_123" gives source "src" and key
                // "src_123".
                if (transferKeys != null && transferKeys.length > 1) {
                    ResWeb resWeb = new ResWeb();
                    resWeb.set_source_(transferKeys[0]);
                    resWeb.setResUid(attSubject.getTransferKey());
                    resWeb.setToolbarType(2);
                    resWeb.setResLogo(attSubject.getChapterLogo());
                    resWeb.setResTitle(attSubject.getChapterTitle());
                    resWeb.setResUrl(attSubject.getChapterLink());
                    SubjectSettings settings = attSubject.getSettings();
                    if (settings != null) {
                        resWeb.setSourceConfig(settings.getSourceConfig());
                    }
                    resource = new Resource();
                    resource.setKey(attSubject.getTransferKey());
                    resource.setCataid("100000015");
                    resource.setContent(JsonParser.getInstance().toJson(resWeb));
                }
            }
        }
        return resource;
    }

    /**
     * 如果标题大于80个字符，截取前面80个，作为标题
     *
     * @param title 标题
     * @return 标题
     */
    public static String truncateTitle(String title) {
        // Null or empty input gives null, not an empty string. Longer text keeps its first 80
        // characters: a 200-character content yields characters 0 to 79, while a 50-character one
        // is returned unchanged.
        if (!StringUtils3.isEmpty(title)) {
            if (title.length() > 80) {
                title = title.substring(0, 80);
            }
            return title;
        }
        return null;
    }

    /**
     * 获取分享实体
     *
     * @param params 参数
     * @param isW    isFrients标志
     * @return 分享实体
     */
    public WXShareBean getShareBean(ForwardParams params, boolean isW) {
        // Uses the same single-attachment rule as buildResource. A bean without a target URL
        // counts as no bean, so callers can treat null as "cannot share". isW is passed to every
        // builder and stored on the bean.
        List<Attachment> attachments = params.getAttachmentList();
        int count = attachments != null ? attachments.size() : 0;
        if (count != 1) {
            return null;
        }
        Attachment attachment = attachments.get(0);
        if (attachment == null) {
            return null;
        }
        WXShareBean shareBean = createShareBean(attachment, isW);
        // Builders may return a bean whose target URL getter is empty. This check turns that case
        // into null, so a non-null result always has a target URL.
        if (shareBean == null || StringUtils3.isEmpty(shareBean.getWithTargetUrl())) {
            return null;
        }
        return shareBean;
    }

    /**
     * 创建分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createShareBean(Attachment attachment, boolean isW) {
        // Dispatches on the attachment type; types without a branch give null. The topic, note and
        // meeting-note builders read their payload without a null check, so those attachments must
        // carry it.
        if (attachment == null) {
            return null;
        }
        int type = attachment.getAttachmentType();
        if (type == 1) {
            return createTopicShareBean(attachment, isW);
        } else if (type == 2) {
            return createNoteShareBean(attachment, isW);
        } else if (type == 3 || type == 4 || type == 5 || type == 6) {
            // Subject cards are shared only when settings exist and their level is 200 or less. A
            // level of 201 returns null here.
            if (attachment.getAtt_subject() != null && attachment.getAtt_subject().getSettings() != null
                    && attachment.getAtt_subject().getSettings().getLevel() <= 200) {
                return createSubjectShareBean(attachment, isW);
            }
            return null;
        } else if (type == 16) {
            return createRegionShareBean(attachment, isW);
        } else if (type == 17) {
            return createCourseShareBean(attachment, isW);
        } else if (type == 8) {
            return createNoticeShareBean(attachment, isW);
        } else if (type == 7) {
            return createGroupShareBean(attachment, isW);
        } else if (type == 24) {
            return createAppDownloadBean(attachment, isW);
        } else if (type == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) return null;
            // Only chat courses of type 4 go to the live builder, and it can still return null
            // when live parameters are missing.
            if (chatCourse.getType() == 4) {
                return createLiveShareBean(attachment, isW);
            } else {
                return null;
            }
        } else if (type == 25) {
            return createWebShareBean(attachment, isW);

        } else if (type == 18) {
            return createDalneTiaShareBean(attachment, isW);

        } else if (type == 29) {
            return createVideoShareBean(attachment, isW);

        } else if (type == 39) {
            return createBookShareBean(attachment, isW);
        } else if (type == 41) {
            return createMicroCourseShareBean(attachment, isW);
        } else if (type == 44) {
            return createClassQrShareBean(attachment, isW);
        } else if (type == 50) {
            return createMeetingNoteShareBean(attachment, isW);
        }
        return null;
    }


    /**
     * 创建课程分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createCourseShareBean(Attachment attachment, boolean isW) {
        // The knowledge fields supply the target, logo, title and text. When the forwarded course
        // list holds data, the text is replaced by the teacher field of its first entry.
        AttCourse course = attachment.getAtt_course();
        if (course == null) {
            return null;
        }
        String targetUrl = course.getKnowledgeUrl();
        String imageRes = course.getKnowledgeLogo();
        String withTitle = course.getKnowledgeLabel();
        String withContent = course.getKnowledgeContent();

        if (course.getforwardCourse() != null && course.getforwardCourse().getCourse() != null) {
            CourseList courseList = course.getforwardCourse().getCourse();
            if (courseList.getData() != null && !courseList.getData().isEmpty()) {
                ForwardCourse realCourse = courseList.getData().get(0);
                withContent = realCourse.getTeacherfactor();
            }
        }

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(imageRes);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }


    /**
     * 创建会议笔记
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createMeetingNoteShareBean(Attachment attachment, boolean isW) {
        // The meeting note payload must be present. The text and the isFrients flag are set only
        // when card info exists, so without card info the bean keeps its defaults for both.
        WXShareBean shareBean = new WXShareBean();
        MeetingNote meetingNote = attachment.getAtt_meeting_note();
        shareBean.setWithTargetUrl(meetingNote.getShareurl());
        shareBean.setTitleText(meetingNote.getTitle());
        CardInfo cardInfo = attachment.getCardInfo();
        if (cardInfo != null) {
            shareBean.setWithText(cardInfo.getContent());
            shareBean.setIsFrients(isW);
        }
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }


    /**
     * 创建班级二维码分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createClassQrShareBean(Attachment attachment, boolean isW) {
        // The class QR URL is the target and the course name is the title. An empty course logo
        // falls back to the "ic_web_link" drawable name.
        AttClassQRCodeInfo qrCodeInfo = attachment.getAtt_class_qrcode_info();
        if (qrCodeInfo == null) {
            return null;
        }
        String targetUrl = qrCodeInfo.getUrl();
        String withTitle = qrCodeInfo.getCourseName();
        String withContent = qrCodeInfo.getCourseDescription();

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        shareBean.setWithMedia(StringUtils3.isEmpty(qrCodeInfo.getCourseLogo()) ? "ic_web_link" : qrCodeInfo.getCourseLogo());
        shareBean.setWithText(withContent);
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建区域分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createRegionShareBean(Attachment attachment, boolean isW) {
        // Uses the region's app URL as the target, its app logo as media, its name as the title
        // and the creator name as the text.
        Region region = attachment.getAtt_region();
        if (region == null) {
            return null;
        }
        String targetUrl = region.getAppUrl();
        String imageRes = region.getAppLogo();
        String withTitle = region.getName();
        String withContent = region.getCreatorName();

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(imageRes);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建通知分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createNoticeShareBean(Attachment attachment, boolean isW) {
        // A blank logo is replaced by a drawable name chosen by source type: "icon_att_letter" for
        // 1000, "icon_att_approval" for 4000 to 4002, and "icon_att_notice" for any other value.
        AttNotice notice = attachment.getAtt_notice();
        if (notice == null) {
            return null;
        }
        String targetUrl = notice.getShareUrl();
        String imageRes = notice.getLogo();
        if (CommonUtils2.isBlank(imageRes)) {
            if (notice.getSourceType() == 1000) {
                imageRes = "icon_att_letter";
            } else if (notice.getSourceType() == 4000 ||
                    notice.getSourceType() == 4001 ||
                    notice.getSourceType() == 4002) {
                imageRes = "icon_att_approval";
            } else {
                notice.getSend_sign();
                imageRes = "icon_att_notice";
            }

        }
        String withTitle = notice.getTitle();
        String withContent = notice.getContent();
        // An empty notice title becomes the fixed notice word, so the card never has an empty
        // title. The content is passed through as it is.
        if (StringUtils3.isEmpty(withTitle)) {
            withTitle = "通知";
        }
        if (StringUtils3.isEmpty(withTitle) && StringUtils3.isEmpty(withContent)) {
            withTitle = "通知";
        }

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(imageRes);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建群组分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createGroupShareBean(Attachment attachment, boolean isW) {
        AttGroupInfo group = attachment.getAtt_group();
        if (group == null) {
            return null;
        }
        // The group's share URL is the target and its name is the title. Media depends on the logo
        // list below.
        String targetUrl = group.getShareUrl();
        String withTitle = group.getGroupName();
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        // Reads the first group logo; a group with no logo entry or a blank one leaves the media
        // unset.
        List<String> logos = group.getGroupLogo();
        String imageRes = logos == null || logos.isEmpty() ? null : logos.get(0);
        if (CommonUtils2.isNotBlank(imageRes)) {
            shareBean.setWithMedia(imageRes);
        }
        // A blank creator name becomes an empty string, so the text is never null.
        shareBean.setWithText(CommonUtils2.isBlank(group.getCreatorName()) ? "" : group.getCreatorName());
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建图书分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createBookShareBean(Attachment attachment, boolean isW) {
        // A book's URL, title and content feed the card. An empty cover URL falls back to the
        // "ic_web_link" drawable name.
        AttBook book = attachment.getAtt_book();
        if (book == null) {
            return null;
        }
        String targetUrl = book.getBookUrl();
        String withTitle = book.getBookTitle();
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        String imageUrl = book.getBookCoverUrl();
        shareBean.setWithMedia(StringUtils3.isEmpty(imageUrl) ? "ic_web_link" : imageUrl);
        shareBean.setWithText(book.getBookContent());
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * Requires a URL with text. A null creator name becomes empty text, and a missing cover falls
     * back to "ic_web_link". Without the payload the result is null.
     */
    private WXShareBean createMicroCourseShareBean(Attachment attachment, boolean isW) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse != null) {
            if (!StringUtils3.hasText(microCourse.getUrl())) return null;
            String createName = microCourse.getCreaterName() == null ? "" : microCourse.getCreaterName();
            WXShareBean shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(microCourse.getUrl());
            shareBean.setIsFrients(isW);
            shareBean.setTitleText(microCourse.getTitle());
            String imageUrl = microCourse.getCover();
            shareBean.setWithMedia(StringUtils3.isEmpty(imageUrl) ? "ic_web_link" : imageUrl);
            shareBean.setWithText(createName);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * 创建视频分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createVideoShareBean(Attachment attachment, boolean isW) {
        // Returns null while AppConfig.videoShareDisabled is set, and for videos whose objectId2
        // has no text.
        if (AppConfig.videoShareDisabled) {
            return null;
        }
        WXShareBean shareBean = new WXShareBean();

        AttVideo video = attachment.getAtt_video();
        if (video != null) {
            if (!StringUtils3.hasText(video.getObjectId2())) {
                return null;
            }
            // The target URL is formatted from objectId2 and resid. The fixed video word is the
            // title, and the file title is the text, or the same word when the file title is
            // empty.
            String targetUrl = String.format("https://media.example/share/%s/playVideo?resid=%s&version=1", video.getObjectId2(), video.getResid());
            String withTitle = video.getFileTitle();
            withTitle = StringUtils3.isEmpty(withTitle) ? "视频" : withTitle;

            String imageUrl = video.getCoverUrl();

            shareBean.setIsFrients(isW);
            shareBean.setTitleText("视频");
            shareBean.setWithText(withTitle);
            shareBean.setWithTargetUrl(targetUrl);
            shareBean.setWithMedia(imageUrl);
            shareBean.setAttachmentType(attachment.getAttachmentType());
            return shareBean;
        }
        return null;
    }

    /**
     * 创建网盘分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createDalneTiaShareBean(Attachment attachment, boolean isW) {
        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        if (dalneTiaFile == null) {
            return null;
        }
        // Video files in the cloud are dropped under the same videoShareDisabled switch that
        // blocks plain video cards.
        if (DalneTiaUtils.isVideoAttachment(dalneTiaFile) && AppConfig.videoShareDisabled) {
            return null;
        }
        String withTitle = dalneTiaFile.getName();

        // The target URL and, below, the icon name come from AttachmentFactory and DalneTiaUtils.
        String targetUrl = AttachmentFactory.dalneTiaUrl(dalneTiaFile);

        String withContent = "";
        // The size is a numeric string. For example, "2048" is parsed to 2048.0 and formatted by
        // FileSizeFormatter after the localized size label and a full-width colon. A non-numeric
        // size throws, and the fixed cloud-file text is used instead.
        if (StringUtils3.isEmpty(dalneTiaFile.getSize())) {
            withContent = "";
        } else {
            try {
                double size = Double.parseDouble(dalneTiaFile.getSize());
                // getResources() reads the view's resources, so this builder needs an instance
                // rather than a static call.
                withContent = getResources().getString(R.string.comment_size) + "：" + FileSizeFormatter.format(size);
            } catch (Exception e) {
                e.printStackTrace();
                withContent = "云盘文件";
            }
        }
        String imgage = DalneTiaUtils.getAttachmentIconName(dalneTiaFile);

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        shareBean.setWithMedia(imgage);
        shareBean.setWithText(withContent);
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建网页分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createWebShareBean(Attachment attachment, boolean isW) {
        // The web page URL, title and content feed the card. An empty logo falls back to the
        // "ic_web_link" drawable name.
        AttWebPage web = attachment.getAtt_web();
        if (web == null) {
            return null;
        }
        String targetUrl = web.getUrl();
        String withTitle = web.getTitle();
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        String imageUrl = web.getLogo();
        shareBean.setWithMedia(StringUtils3.isEmpty(imageUrl) ? "ic_web_link" : imageUrl);
        shareBean.setWithText(web.getContent());
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建应用下载实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createAppDownloadBean(Attachment attachment, boolean isW) {
        // The download URL, app title and description are copied; no media is set for app cards.
        AppDownLoadObj appObj = attachment.getAtt_appdownload();
        if (appObj == null) {
            return null;
        }
        String targetUrl = appObj.getDownloadUrl();
        String withTitle = appObj.getAppTitle();
        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(appObj.getDescription());
        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建直播实体分享
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    public WXShareBean createLiveShareBean(Attachment attachment, boolean isW) {
        // Public, and expects a chat course to be present; createShareBean checks for it before
        // calling. Returns null when live parameters are absent.
        WXShareBean shareBean = null;
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
        if (liveParams != null) {
            String targetUrl = AttachmentFactory.liveShareUrl(attachment);
            String withTitle = chatCourse.getTitle();
            shareBean = new WXShareBean();
            shareBean.setWithTargetUrl(targetUrl);
            shareBean.setTitleText(withTitle);
            // An empty title becomes the fixed live word.
            if (StringUtils3.isEmpty(shareBean.getTitleText())) {
                shareBean.setTitleText("直播");
            }
            shareBean.setWithText(chatCourse.getSubTitle());
            // An empty subtitle becomes a single space, so the text is never empty.
            if (StringUtils3.isEmpty(shareBean.getWithText())) {
                shareBean.setWithText(" ");
            }
            shareBean.setIsFrients(isW);
            shareBean.setAttachmentType(attachment.getAttachmentType());
        }

        return shareBean;
    }

    /**
     * 创建笔记分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createNoteShareBean(Attachment attachment, boolean isW) {
        // The note payload must be present. An empty title becomes the fixed note word. The text
        // combines creator and content: both empty gives "", either one alone gives that one, and
        // both give creator, CRLF, content. For example, creator "A" and content "abc" give
        // "A\r\nabc".
        WXShareBean shareBean = new WXShareBean();
        AttNote note = attachment.getAtt_note();
        String targetUrl = note.getShareUrl();
        String withTitle = note.getTitle();
        String withContent = note.getContentTxt();
        String creatName = note.getCreatorName();
        List<String> imageList = note.getImages();
        if (StringUtils3.isEmpty(withTitle)) {
            withTitle = "笔记";
        }
        if (StringUtils3.isEmpty(withTitle) && StringUtils3.isEmpty(withContent)) {
            withTitle = "笔记";
        }
        if (StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(withContent)) {
            withContent = "";
        } else if (StringUtils3.isEmpty(creatName) && !StringUtils3.isEmpty(withContent)) {
            withContent = note.getContentTxt();
        } else if (!StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(withContent)) {
            withContent = note.getCreatorName();
        } else {
            withContent = note.getCreatorName() + "\r\n" + note.getContentTxt();
        }
        // The first image is requested as a 120-pixel square URL. With no image, or a blank
        // result, the "ic_share_note" drawable name is used.
        String image = imageList == null || imageList.isEmpty() ? null : ImageUrls.toSquareUrl(imageList.get(0), 120);
        if (CommonUtils2.isBlank(image)) {
            image = "ic_share_note";
        }

        shareBean.setIsFrients(isW);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(image);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建话题分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createTopicShareBean(Attachment attachment, boolean isW) {
        // Follows the note rules with topic fields. The topic payload must be present, the fixed
        // topic word replaces an empty title, and "ic_share_topic" replaces a missing image.
        WXShareBean shareBean = new WXShareBean();
        AttTopic topic = attachment.getAtt_topic();
        String withTitle = topic.getTitle();
        String targetUrl = topic.getShareUrl();
        String withContent = topic.getContent();
        String creatName = topic.getCreatorName();
        List<String> imageList = topic.getImages();
        if (StringUtils3.isEmpty(withTitle)) {
            withTitle = "话题";
        }
        if (StringUtils3.isEmpty(withTitle) && StringUtils3.isEmpty(withContent)) {
            withTitle = "话题";
        }
        if (StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(withContent)) {
            withContent = "";
        } else if (StringUtils3.isEmpty(creatName) && !StringUtils3.isEmpty(withContent)) {
            withContent = topic.getContent();
        } else if (!StringUtils3.isEmpty(creatName) && StringUtils3.isEmpty(withContent)) {
            withContent = topic.getCreatorName();
        } else {
            withContent = topic.getCreatorName() + "\r\n" + topic.getContent();
        }
        // Only the first topic image is used, converted to a 120-pixel square URL through
        // ImageUrls.
        String image = imageList == null || imageList.isEmpty() ? null : ImageUrls.toSquareUrl(imageList.get(0), 120);
        if (CommonUtils2.isBlank(image)) {
            image = "ic_share_topic";
        }
        shareBean.setIsFrients(isW);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(image);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 创建专题分享实体
     *
     * @param attachment 附件
     * @param isW        isFrients标志
     * @return 分享实体
     */
    private WXShareBean createSubjectShareBean(Attachment attachment, boolean isW) {
        // Category 0 reads the subject fields and category 1 the chapter fields. Empty titles and
        // descriptions become "". Other categories leave every field null, and getShareBean then
        // rejects the bean because it has no target URL.
        String targetUrl = null;
        String image = null;
        String withTitle = null;
        String withContent = null;
        AttSubject subject = attachment.getAtt_subject();
        if (subject == null) {
            return null;
        }
        if (attachment.getAttachmentType() == 6) {
            if (subject.getCategory() == 0) {
                targetUrl = subject.getSubjectLink();
                image = subject.getSubjectLogo();
                withTitle = subject.getSubjectTitle();
                withContent = subject.getSubjectDescription();
                if (StringUtils3.isEmpty(withTitle)) {
                    withTitle = "";
                }
                if (StringUtils3.isEmpty(withContent)) {
                    withContent = "";
                }
                // Only for type 6 with isW true is the description appended to the title after a
                // newline and " - ". For example, "Math" and "Intro" give "Math\n - Intro".
                if (isW) {
                    withTitle = withTitle + "\n - " + withContent;
                }
            } else if (subject.getCategory() == 1) {
                targetUrl = subject.getChapterLink();
                image = subject.getChapterLogo();
                // For type 6, the category 1 title is the category name, whereas other subject
                // types use the chapter title.
                withTitle = subject.getCategoryName();
                withContent = subject.getChapterDescription();
                if (StringUtils3.isEmpty(withTitle)) {
                    withTitle = "";
                }
                if (StringUtils3.isEmpty(withContent)) {
                    withContent = "";
                }
                if (isW) {
                    withTitle = withTitle + "\n - " + withContent;
                }
            }

        } else {
            if (subject.getCategory() == 0) {
                targetUrl = subject.getSubjectLink();
                image = subject.getSubjectLogo();
                withTitle = subject.getSubjectTitle();
                withContent = subject.getSubjectDescription();
                if (StringUtils3.isEmpty(withTitle)) {
                    withTitle = "";
                }
                if (StringUtils3.isEmpty(withContent)) {
                    withContent = "";
                }
            } else if (subject.getCategory() == 1) {
                targetUrl = subject.getChapterLink();
                image = subject.getChapterLogo();
                withTitle = subject.getChapterTitle();
                withContent = subject.getChapterDescription();
                if (StringUtils3.isEmpty(withTitle)) {
                    withTitle = "";
                }
                if (StringUtils3.isEmpty(withContent)) {
                    withContent = "";
                }
            }
        }

        WXShareBean shareBean = new WXShareBean();
        shareBean.setWithTargetUrl(targetUrl);
        shareBean.setWithMedia(image);
        shareBean.setTitleText(withTitle);
        shareBean.setWithText(withContent);

        shareBean.setIsFrients(isW);
        shareBean.setAttachmentType(attachment.getAttachmentType());
        return shareBean;
    }

    /**
     * 初始化根节点和动态组件
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // The header is inflated with a null parent, so its root layout_ attributes are dropped,
        // and addView then gives it this LinearLayout's default params. The history tag starts
        // hidden.
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        this.headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.header_forward, null);
        this.itemsContainer = (LinearLayout) this.headerView.findViewById(R.id.ll_items);
        this.historyTag = (TextView) this.headerView.findViewById(R.id.tv_history_tag);
        this.historyTag.setVisibility(View.GONE);
        addView(this.headerView);
    }

    /**
     * 创建项目
     *
     * @return 项目实体
     */
    private ForwardItem createItem() {
        // Zero width plus weight 1 lets the row's weight sum decide each tile's width.
        ForwardItem item = new ForwardItem(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        item.setLayoutParams(params);
        return item;
    }


    /**
     * Function to check if URL sharing is allowed.
     *
     * @return Boolean indicating if URL sharing is allowed.
     */
    private boolean isUrlShareAllowed(ForwardParams params) {
        // Source type 50 is excluded; otherwise the result is that of hasShareableUrl.
        if (params.getSourceType() == 50) {
            return false;
        }
        return hasShareableUrl(params);
    }

    /**
     * Function to check if there's a shareable URL in the attachments.
     *
     * @return Boolean indicating if there's a shareable URL.
     */
    private boolean hasShareableUrl(ForwardParams params) {
        // The attachment list must be non-null, since size() is called directly. It must hold
        // exactly one attachment whose AttachmentFactory.shareUrlOf result is non-empty.
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments.size() != 1) {
            return false;
        }
        String url = AttachmentFactory.shareUrlOf(attachments.get(0));
        if (StringUtils3.isEmpty(url)) {
            return false;
        }
        return true;
    }

    /**
     * 是否为聊天中的笔记附件
     *
     * @param params 参数
     * @return 是bool
     */
    private boolean isChatNoteForward(ForwardParams params) {
        // True only for source type 9 whose source data has a chat attachment carrying a note.
        // Every null along the chain gives false.
        return params.getSourceType() == 9
                && params.getSourceData() != null
                && params.getSourceData().getChatAttachment() != null
                && params.getSourceData().getChatAttachment().getAtt_note() != null;
    }

    /**
     * 是否支持该来源类型（需开启开关）
     *
     * @param params 参数
     * @return 是bool
     */
    private boolean isSupportedWithFlag(ForwardParams params) {
        // Returns false when AppConfig.shareEnabled is off. Otherwise it is true for the listed
        // source types, or for forward modes 2, 3 and 4 whatever the type. The list matches
        // isSupportedSourceType except that 45 is absent here.
        if (!AppConfig.shareEnabled) {
            return false;
        }
        int type = params.getSourceType();
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5 ||
                type == 6 || type == 8 || type == 9 || type == 11 || type == 17 ||
                type == 18 || type == 7 || type == 16 || type == 20 || type == 21 ||
                type == 23 || type == 22 || type == 10 || type == 24 || type == 25 ||
                type == 27 || type == 37 || type == 38 || type == 39 || type == 40 ||
                type == 41 || type == 43 || type == 44 || type == 47 || type == 52 ||
                type == 48 || type == 50 ||
                params.getForwardMode() == 2 ||
                params.getForwardMode() == 4 ||
                params.getForwardMode() == 3;
    }

    /**
     * 是否支持该来源类型
     *
     * @param params 参数
     * @return 是bool
     */
    private boolean isSupportedSourceType(ForwardParams params) {
        // Has no config switch. True for the listed source types, which include 45, or for forward
        // modes 2, 3 and 4.
        int type = params.getSourceType();
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5 ||
                type == 6 || type == 8 || type == 9 || type == 11 || type == 17 ||
                type == 18 || type == 7 || type == 16 || type == 20 || type == 21 ||
                type == 23 || type == 22 || type == 10 || type == 24 || type == 25 ||
                type == 27 || type == 37 || type == 38 || type == 39 || type == 40 ||
                type == 41 || type == 43 || type == 45 || type == 44 || type == 47 ||
                type == 52 || type == 48 || type == 50 ||
                params.getForwardMode() == 2 ||
                params.getForwardMode() == 4 ||
                params.getForwardMode() == 3;
    }

    /**
     * 根据角色和附件判断是否支持转发到
     *
     * @param params 参数
     * @return 是bool
     */
    private boolean canForwardByRole(ForwardParams params) {
        // Needs an auth object with role 5 and a non-empty attachment list. The source type must
        // be listed, or be 9 with a first attachment of type 1 or 2, or the first attachment's
        // chat course must be type 4. For example, role 5, source 9 and attachment type 2 give
        // true, while role 3 with the same data gives false.
        if (params == null) return false;
        OperationAuth auth = UserAuthManager.getInstance().getAuth();
        if (auth == null) {
            return false;
        }
        int role = auth.getRole();
        int type = params.getSourceType();
        boolean isVideoCourse = false;
        int attType = 0;
        // Only the first attachment's type and chat course are examined; any later attachments are
        // ignored.
        if (!params.getAttachmentList().isEmpty()) {
            Attachment attachment = params.getAttachmentList().get(0);

            attType = attachment.getAttachmentType();
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse != null) {
                isVideoCourse = chatCourse.getType() == 4;
            }
        }

        boolean canForward = (type == 3 ||
                type == 6 ||
                type == 7 ||
                type == 1 ||
                type == 2 ||
                type == 15 ||
                isVideoCourse ||
                type == 25 ||
                type == 41 ||
                (type == 9 && (attType == 1 || attType == 2))
        );

        // The role check is applied after the type check, so any role other than 5 gives false
        // whatever the source type.
        canForward = canForward && role == 5;
        return canForward && params.getAttachmentList() != null && !params.getAttachmentList().isEmpty();
    }

    /**
     * 是否允许转发
     * <p/>
     * 判断条件:不超过10个附件
     *
     * @param params 参数
     * @return 是bool
     */
    public boolean canForward(ForwardParams params) {
        // Applies only when the source data has no text content and no local picture exists.
        // Several attachments give false above ten, and otherwise each must pass
        // allAttachmentsForwardable. A single attachment passes if it is a cloud folder or
        // converts to a Resource, or if it carries a micro course, cloud file, cloud folder, video
        // or voice. For example, twelve attachments give false, while three convertible topics
        // give true.
        boolean canSave = false;
        // Text content counts as empty under CommonUtils2.isAnyCollectionEmpty. A source with
        // text, or a readable first local picture, returns false.
        if ((params.getSourceData() == null || CommonUtils2.isAnyCollectionEmpty(new Collection[]{params.getSourceData().getTextContent()})) && !hasLocalPicture(params)) {
            List<Attachment> attachmentList = params.getAttachmentList();
            if (attachmentList.size() > 1) {
                if (attachmentList.size() > 10) {
                    return false;
                }
                canSave = allAttachmentsForwardable(attachmentList, params);
            } else {
                // A type-9 source with any entry in its picture list returns true, even though the
                // first picture's file was not found on disk.
                if (params.getSourceType() == 9
                        && params.getSourceData() != null
                        && params.getSourceData().getPictureInfoList() != null
                        && params.getSourceData().getPictureInfoList().size() > 0) {
                    return true;
                }
                if (params.getForwardMode() == 2) {
                    return hasLocalPicture(params);
                }
                if (params.getAttachmentList() != null) {
                    if (params.getAttachmentList().isEmpty()) {
                        return false;
                    }
                    Attachment attachment = params.getAttachmentList().get(0);
                    // A cloud folder attachment is accepted without trying resource conversion.
                    if (attachment.getAtt_cloudFolder() != null) {
                        return true;
                    }
                    // hasSingleShareBean tests Resource conversion with no source data, so a web
                    // attachment must convert from its own page fields.
                    canSave = hasSingleShareBean(params)
                            || attachment != null && (attachment.getAtt_micro_course() != null ||
                            attachment.getAtt_dalnetia() != null ||
                            attachment.getAtt_cloudFolder() != null ||
                            attachment.getAtt_video() != null ||
                            attachment.getAtt_voice() != null);
                }
            }
        }
        return canSave;
    }


    /**
     * 根据单位配置判断是否可用
     *
     * @return 是否可用
     */
    private boolean isAllowedByUnitConfig(ForwardParams params) {
        // Source types 40, 50 and 38 are never allowed. For other types, the result depends on
        // whether AccountManager reports the current user's unit config as restricted. A current
        // user must exist, because its unit config is read before the type-38 check.
        if (params.getSourceType() == 40) {
            return false;
        }
        if (params.getSourceType() == 50) {
            return false;
        }
        boolean only = AccountManager.getInstance().isRestrictedUnit(AccountManager.getInstance().getCurrentUser().getUnitConfigInfo());
        return !only && params.getSourceType() != 38;

    }

    /**
     * 是否所有的资源都支持转发
     *
     * @param attachmentList 列表
     * @return 成功否
     */
    private boolean allAttachmentsForwardable(List<Attachment> attachmentList, ForwardParams params) {
        // An empty list passes. Types 18, 38, 29 and 26 are accepted without conversion, and every
        // other attachment must convert in mode 0.
        if (attachmentList.isEmpty()) {
            return true;
        }
        for (Attachment attachment: attachmentList) {

            if (attachment.getAttachmentType() == 18
                    || attachment.getAttachmentType() == 38
                    || attachment.getAttachmentType() == 29
                    || attachment.getAttachmentType() == 26) {
                continue;
            }
            // Conversion uses the forward's source data. A web attachment is therefore checked
            // against stored web JSON when present, and fails when that JSON has another cataid.
            Resource resource = buildAttachmentResource(attachment, params.getSourceData());
            if (resource == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 来源类型不为50
     *
     * @return 是否可用
     */
    private boolean isNotRestrictedSource(ForwardParams params) {
        // Used for the card target; only source type 50 disables it.
        return params.getSourceType() != 50;
    }

    /**
     * 是否可以单个转发聊天
     *
     * @param params 参数
     * @return 是否可以转发
     */
    private boolean isSingleForwardAllowed(ForwardParams params) {
        // More than one attachment gives false. Zero or one defers to ForwardAttachmentChecker.
        if (params.getAttachmentList().size() > 1) {
            return false;
        }
        return ForwardAttachmentChecker.getInstance().canForward(params);
    }

    /**
     * 来源类型为1、2、8且有附件
     *
     * @param params 参数
     * @return 是bool
     */
    private boolean isAttachmentSourceType(ForwardParams params) {
        // True only for source types 1, 2 and 8 when the attachment list is non-null and
        // non-empty.
        int type = params.getSourceType();
        return (type == 1 ||
                type == 2 ||
                type == 8) &&
                (params.getAttachmentList() != null && !params.getAttachmentList().isEmpty());

    }

    /**
     * 单个附件能否构建资源
     *
     * @param params 参数
     * @return 成功否
     */
    private boolean hasSingleShareBean(ForwardParams params) {
        // Tests Resource conversion rather than share beans: exactly one attachment must convert
        // through getResource, with no source data.
        if (params.getAttachmentList().size() != 1) {
            return false;
        }
        Resource resource = getResource(params);
        return resource != null;
    }

    /**
     * 能否构建分享实体（isFrients为false）
     *
     * @param params 参数
     * @return 成功否
     */
    private boolean hasShareBeanPlain(ForwardParams params) {
        // In forward mode 2 only a readable local picture counts. Otherwise exactly one attachment
        // must yield a share bean with isW false.
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params);
        }
        if (params.getAttachmentList().size() != 1) {
            return false;
        }
        return getShareBean(params, false) != null;
    }

    /**
     * 能否构建分享实体（isFrients为true）
     *
     * @param params 参数
     * @return 成功否
     */
    private boolean hasShareBeanWithDesc(ForwardParams params) {
        // isW changes only stored flags and the type-6 subject title, never the target URL. This
        // check and hasShareBeanPlain therefore agree for the same params.
        if (params.getForwardMode() == 2) {
            return hasLocalPicture(params);
        }
        if (params.getAttachmentList().size() != 1) {
            return false;
        }
        return getShareBean(params, true) != null;
    }

    /**
     * 单个专题分类卡片分享
     *
     * @param params 参数
     * @return 成功否
     */
    private boolean isSingleSubjectShareable(ForwardParams params) {
        // Requires exactly one non-null attachment. Type 3 passes with category 0. Type 6 passes
        // when its settings' source config has no aidEncKey text. A type-6 subject without
        // settings or source config gives false.
        if (params == null || params.getAttachmentList() == null || params.getAttachmentList().isEmpty()) {
            return false;
        }
        if (params.getAttachmentList().size() > 1) {
            return false;
        }
        Attachment attachment = params.getAttachmentList().get(0);
        if (attachment == null) {
            return false;
        }
        if (attachment.getAttachmentType() == 3) {
            AttSubject subject = attachment.getAtt_subject();
            if (subject != null) {
                if (subject.getCategory() == 0) {
                    return true;
                }
            }
        } else if (attachment.getAttachmentType() == 6) {
            AttSubject subject = attachment.getAtt_subject();
            if (subject != null) {
                if (subject.getSettings() != null) {
                    if (subject.getSettings().getSourceConfig() != null) {
                        // A source config whose aidEncKey has text makes the subject unshareable
                        // to a topic.
                        if (!StringUtils3.hasText(subject.getSettings().getSourceConfig().getAidEncKey())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    // 始终可用的条件
    private boolean isAlwaysAvailable(ForwardParams params) { return true; }
    /**
     * These predicates ignore params. The course, micro, region and friend targets use them, so
     * those options are available whenever they are listed.
     */
    private boolean isAlwaysEnabled(ForwardParams params) { return true; }
    private boolean isAlwaysAllowed(ForwardParams params) { return true; }
    private boolean isAlwaysVisible(ForwardParams params) { return true; }

    private boolean isChatForwardable(ForwardParams params) {
        // Requires source type 9 and a chat attachment of type 42, 2 or 8; any missing link in the
        // chain gives false.
        if (params.getSourceType() != 9)
            return false;
        if (params.getSourceData() == null)
            return false;
        if (params.getSourceData().getChatAttachment() == null)
            return false;
        int type = params.getSourceData().getChatAttachment().getAttachmentType();
        return type == 42
                || type == 2
                || type == 8;
    }

    /**
     * Checks only the first picture. Its local path must be non-empty and the file must exist on
     * disk when this runs, and later pictures are not inspected.
     */
    private boolean hasLocalPicture(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (sourceData == null) {
            return false;
        }
        List<ForwardPictureInfo> localPictures = sourceData.getPictureInfoList();
        if (localPictures == null || localPictures.isEmpty()) {
            return false;
        }
        String path = localPictures.get(0).getLocalPath();
        if (StringUtils3.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }
    
    /**
     * Applies the same first-entry check to the video list: a non-empty local path to a file that
     * currently exists.
     */
    private boolean hasLocalVideo(ForwardParams params) {
        SourceData sourceData = params.getSourceData();
        if (sourceData == null) {
            return false;
        }
        List<ForwardVideoInfo> localVideos = sourceData.getVideoInfoList();
        if (localVideos == null || localVideos.isEmpty()) {
            return false;
        }
        String path = localVideos.get(0).getLocalPath();
        if (StringUtils3.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }
}
