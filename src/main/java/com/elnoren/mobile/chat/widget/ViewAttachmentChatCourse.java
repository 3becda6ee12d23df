/*
 * Shows a chat attachment of type 15 as a course card, and hides itself for any other attachment.
 * bindAttachment fills the logo, title, subtitle, status tip, unread badge and "see details" strip
 * from the AttChatCourse. When clicks are enabled, it attaches handlers that route a tap by course
 * type to a topic list, an EventBus post, a web viewer whose URL gets class, user and role
 * parameters, or a course launcher. The constructor inflates and binds the child views before any
 * bind call. The click path reads the attChatCourse field stored by the latest bindAttachment
 * call.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;

import app.util2.ImageUrls;
import app.base2.Codes;
import app.group.select.GroupNavigator;
import app.iclass.sync.CourseLauncher;
import app.iclass.sync.TaskRedCountStore;
import json.JsonParser;
import app.log.Logger;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import e.g.u.chat.model2.CourseHolder;
import app.core.mobile.theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

public class ViewAttachmentChatCourse extends ViewAttachment {
        public Context context;
        public LayoutInflater inflater;
        public AttChatCourse attChatCourse;
        public ImageView image;
        public TextView title;
        public TextView subTitle;
        public BadgeView badge;
        public View rlContainer;
        /**
         * Set only by onWindowVisibilityChanged and read through isWindowVisible; it stays false
         * until the window first reports VISIBLE.
         */
        public boolean windowVisible = false;
        @Override
        public void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            windowVisible = visibility == VISIBLE;
            Logger.debug("ViewChatCourse",title.getText().toString() + ":" + windowVisible);
        }

        public View getRlcontainer() {
            return rlContainer;
        }

        public ViewGroup imageContainer;

        public View seeDetails;

        public ViewAttachmentChatCourse(Context context) {
            super(context);
            init(context);
        }

        public ViewAttachmentChatCourse(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        /**
         * The layout is inflated with no parent, so the width and height set here (full width,
         * wrap height) are the ones the card gets.
         */
        private void init(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(R.layout.view_attachment_chat_course, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(contentView, lp);
            bindViews(contentView);
        }

        public TextView tip;
        public View mainContent;
        /**
         * Each id must exist in view_attachment_chat_course, because the bind and theme methods
         * use these fields without null checks.
         */
        private void bindViews(View view) {
            this.image = (ImageView) view.findViewById(R.id.ivImage);
            this.title = (TextView) view.findViewById(R.id.tvTitle);
            this.subTitle = (TextView) view.findViewById(R.id.tvContent);
            this.imageContainer = view.findViewById(R.id.llImage);
            this.seeDetails = view.findViewById(R.id.llSeeDetails);
            this.tip = view.findViewById(R.id.tvTip);
            this.mainContent = view.findViewById(R.id.vMainContent);
            this.rlContainer = view.findViewById(R.id.rlcontainer);
        }

        /**
         * A later bindAttachment can show the strip again when the course has a URL or an openable
         * course.
         */
        public void hideSeeDetails(){
            seeDetails.setVisibility(GONE);
        }

        @Override
        public void bindAttachment(final Attachment attachment, boolean clickEnable) {
            // Anything that is not a type-15 course hides the card and drops both listeners, so a
            // reused view keeps no handler from an earlier bind.
            if (attachment == null || attachment.getAttachmentType() != 15
                    || attachment.getAtt_chat_course() == null) {
                contentView.setVisibility(View.GONE);
                contentView.setOnClickListener(null);
                contentView.setOnLongClickListener(null);
                return;
            }

            // The badge is created on the first valid bind, attached to this view, and reused by
            // later binds.
            if (badge == null) {
                badge = new BadgeView(getContext());
                badge.setTargetView(this);
            }
            contentView.setVisibility(View.VISIBLE);
            this.attChatCourse = attachment.getAtt_chat_course();

            // logo stays null when the course has no logo, which hides the image container below.
            String logo = null;
            if (!TextUtils.isEmpty(attChatCourse.getLogo())) {
                logo = resizeLogo(attChatCourse.getLogo());
            }

            if (StringUtils3.isEmpty(logo)) {
                imageContainer.setVisibility(GONE);
            } else {
                ImageLoader2.display(context, logo, image, R.drawable.ic_default_image);
                imageContainer.setVisibility(VISIBLE);
            }

            if (StringUtils3.isEmpty(attChatCourse.getSubTitle())) {
                subTitle.setVisibility(GONE);
            } else {
                subTitle.setText(attChatCourse.getSubTitle());
                subTitle.setVisibility(VISIBLE);
            }

            if (StringUtils3.isEmpty(attChatCourse.getTitle())) {
                title.setVisibility(GONE);
            } else {
                title.setText(attChatCourse.getTitle());
                title.setVisibility(VISIBLE);
                // 类型为1时标题最多显示两行
                if( attChatCourse.getType() == 1){
                    title.setMaxLines(2);
                }else{
                    // For types other than 1, the title wraps only when there is neither a logo
                    // nor a subtitle; otherwise it is kept to one line.
                    if( StringUtils3.isEmpty(logo) && StringUtils3.isEmpty(attChatCourse.getSubTitle())) {
                        title.setSingleLine(false);
                    }else{
                        title.setSingleLine();
                    }
                }
            }

            // The unread badge is shown only when status is 0 and the host context is
            // LargeCourseMessageActivity.
            if (attChatCourse.getStatus() == 0) {
                if (context instanceof LargeCourseMessageActivity) {
                    badge.setVisibility(VISIBLE);
                } else {
                    badge.setVisibility(GONE);
                }
            } else {
                badge.setVisibility(GONE);
            }

            if (!StringUtils3.isBlank(attChatCourse.getCardStatusTip())) {
                tip.setText(attChatCourse.getCardStatusTip());
            }

            AttCourseInfo attCourseInfo = attChatCourse.getCourseInfo();
            if (StringUtils3.isBlank(attChatCourse.getUrl())
                    && (attChatCourse.getType() != 1 || attCourseInfo  == null ||
                        StringUtils3.isBlank(attCourseInfo .getCourseid()))) {
                // 没有链接且无法打开课程时隐藏查看详情
                seeDetails.setVisibility(GONE);
            } else {
                seeDetails.setVisibility(VISIBLE);
                tip.setText("查看详情");
            }
            // Listeners are attached only when clicks are enabled; this branch does not clear
            // them.
            if (clickEnable) {
                bindClickListeners(attChatCourse,attCourseInfo);
            }
        }

        /**
         * Resolves themed drawable and colour ids through ThemeManager for the container, title,
         * body, subtitle, details strip and tip. bindAttachment does not call it, so the caller
         * decides when it runs.
         */
        public void applyTheme() {
            rlContainer.setBackgroundResource(ThemeManager.getThemedDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
            title.setTextColor(ThemeManager.getThemedColor(context, R.color.CommentTextColor));
            mainContent.setBackgroundResource(ThemeManager.getThemedDrawableId(context, R.color.background));
            subTitle.setTextColor(ThemeManager.getThemedColor(context, R.color.CommentTextColor2));
            seeDetails.setBackgroundResource(ThemeManager.getThemedDrawableId(context, R.color.titleBackground));
            tip.setTextColor(ThemeManager.getThemedColor(context, R.color.CommentTextColor));

        }

        /**
         * The target size starts as a square whose side is 68dp in pixels. The source size comes
         * from the rw and rh query parameters. The product is divided in int arithmetic, so any
         * fraction is dropped before Math.round. Example: side 204px, rw=300, rh=200 gives
         * 200*204/300 = 136, a 204x136 request. A missing or zero parameter, or a parse error,
         * keeps the square.
         */
        private String resizeLogo(String logo) {
            // 宽度固定，高度按原图宽高比换算
            int h = DisplayUtils.dipToPx(context, 68.0F);
            int w = h;
            if (!StringUtils3.isEmpty(logo)) {
                try {
                    int oldw = 0,oldh = 0;
                    String param = HttpHelper.getQueryParam(logo, "rw");
                    if(!StringUtils3.isEmpty(param)){
                        oldw = Integer.parseInt(param);
                    }
                    param = HttpHelper.getQueryParam(logo, "rh");
                    if(!StringUtils3.isEmpty(param)){
                        oldh = Integer.parseInt(param);
                    }
                    if( oldh != 0 && oldw != 0) {
                        h = Math.round(oldh * h / oldw);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the URL is always rewritten to some size when
                // a logo is present.
                logo = ImageUrls.toSizedUrlWithMode(logo, w, h, 1);
            }
            return logo;
        }

        @Override
        public void setFrom(int from) {
            // 覆盖父类方法，此处不做处理
        }

        private void bindClickListeners(final AttChatCourse course,final AttCourseInfo attCourseInfo) {

            // Branches are checked in order. Type 3 with a group marks the task read and opens its
            // topic list. Type 5 posts a CourseHolder. Otherwise a non-blank URL opens the web
            // viewer. Failing that, a type-1 course with an id is launched. A type 3 without a
            // group falls through to the URL check.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
                    // The role comes from the static CourseChatActivity.chatCourseInfo; when that
                    // is null, the user is treated as a student.
                    boolean isTeacher = chatCourseInfo != null && chatCourseInfo.isTeacher();
                    if( course.getType() == 3 && course.getGroup() != null) {
                        // 话题
                        GroupDiscussParm groupDiscussParm = course.getGroup();
                        loadCourseInfo(isTeacher);
                        GroupNavigator.openTopicListByIds(getContext(),
                                groupDiscussParm.getGroupId(),groupDiscussParm.getGroupbbsid(),null);
                    }else if( course.getType() == 5){
                        EventBus.getDefault().post(new CourseHolder(course));
                    } else if (!StringUtils3.isBlank(course.getUrl())) {
                        openCourseUrl(course, isTeacher);
                    } else {
                        if ( course.getType() == 1 && attCourseInfo != null && !StringUtils3.isBlank(attCourseInfo.getCourseid()) ) {
                            if( isTeacher) {
                                // The course info is serialized to JSON, and teachers and students
                                // get different launchers.
                                CourseLauncher.openCourse(getContext(), JsonParser.getInstance().toJson(attCourseInfo));
                            }else{
                                CourseLauncher.openStudentCourse(getContext(),JsonParser.getInstance().toJson(attCourseInfo));
                            }
                        }
                    }
                    // The badge is hidden after every tap, even when no branch opened anything.
                    badge.setVisibility(GONE);
                }
            });

            // Returning true consumes the long press, so it never also fires the click; the
            // callback is optional.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if ( clickCallback != null) {
                        clickCallback.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        }

        /**
         * Marks the item read in TaskRedCountStore, keyed by the course aid as a string and the
         * current account's puid. This happens only for non-teachers and only when getGeneral() is
         * null. It reads the field from the last bind, not a listener parameter.
         */
        private void loadCourseInfo(boolean isTeacher) {
            if( attChatCourse.getGeneral() == null && !isTeacher) {
                TaskRedCountStore taskRedCountStore = new TaskRedCountStore(context);
                taskRedCountStore.markRead(""+attChatCourse.getAid(), AccountManager.getInstance().getCurrentAccount().getPuid());
            }
        }

        private void openCourseUrl(final AttChatCourse attChatCourse,boolean isTeacher) {
            // Rapid repeat taps are ignored.
            if( CommonUtils.isFastClick() ) {
                return;
            }
            String url = attChatCourse.getUrl();
            if( TextUtils.isEmpty(url)){
                return;
            }
            String tid = AccountManager.getInstance().getCurrentAccount().getUid();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();

            // 拼接班级、用户及身份参数
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            if( attChatCourse.getCourseInfo() != null) {
                String classId = attChatCourse.getCourseInfo().classid;
                // A blank class id or "0" adds nothing.
                if (!StringUtils3.isBlank(classId) && !"0".equals(classId)) {

                    // An empty "classId=&" placeholder is filled. String.replace changes every
                    // "classId=" occurrence, and an existing non-empty classId is left alone.
                    if (url.contains("classId=&")) {
                        url = url.replace("classId=", "classId=" + classId);
                    } else if (!url.contains("classId=")) {
                        url = url + "classId=" + classId + "&";
                    }
                }
            }
            loadCourseInfo(isTeacher);
            url += "tid=" + tid + "&";
            // uid is appended when absent, filled when present but empty, and otherwise kept.
            if (!url.contains("uid=")) {
                url += "uid=" + puid;
            } else {
                if (url.contains("uid=&")) {
                    url = url.replace("uid=&", "uid=" + puid + "&");
                }
            }

            // The role flag is "t" for a teacher and "s" for anyone else.
            url += "&ut=" + (isTeacher ? "t" : "s");
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setToolbarType(attChatCourse.getToolbarType());
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_15);
            ((Activity) context).startActivityForResult(intent, 65328);
        }

        public boolean isWindowVisible() {
            return windowVisible;
        }

}
