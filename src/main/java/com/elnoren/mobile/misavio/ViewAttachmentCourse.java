/*
 * Shows a forwarded course as an attachment card: a sized cover image, the knowledge title, and a
 * two-colored "from" line naming the course. The constructors inflate the card layout into this
 * view and bind its child views; setAttachment then fills them for each bound Attachment. When an
 * attachment fails its checks, setAttachment hides the card and clears its listeners. When bound
 * with fromService true, taps on the card or on the course line open StudentCourseActivity with a
 * Clazz rebuilt by convertSetting, and long presses go to the inherited callback. applyTheme
 * recolors the card through ThemeManager.
 */
package com.elnoren.mobile.misavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.misavio.aphone.ui.course.StudentCourseActivity;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.group.ViewAttachment;

import app.util2.ImageUrls;
import app.core.mobile.theme.ThemeManager;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;

public class ViewAttachmentCourse extends ViewAttachment {
    public Context context;
    public LayoutInflater inflater;
    public View container;
    public ImageView image;
    public TextView titleView;
    public TextView contentView;
    public TextView courseView;

    public ViewAttachmentCourse(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Sets attachmentView, a field of ViewAttachment that setAttachment and the click handlers
     * rely on, and adds it at full width and wrapped height.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        attachmentView = inflater.inflate(R.layout.view_attachment_course, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(attachmentView, layoutParams);

        bindViews(attachmentView);
    }

    private void bindViews(View view) {
        image = view.findViewById(R.id.ivImage);
        titleView = view.findViewById(R.id.tvTitle);
        contentView = view.findViewById(R.id.tvContent);
        courseView = view.findViewById(R.id.tvCourse);
        container = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(Attachment attachment, boolean fromService) {
        // Only attachments of type 17 whose course and forwarded course are both present are
        // rendered; anything else, null included, takes the hiding branch at the end.
        if (attachment != null && attachment.getAttachmentType() == 17 && attachment.getAtt_course() != null && attachment.getAtt_course().getforwardCourse() != null) {
            final AttCourse attCourse = attachment.getAtt_course();
            attachmentView.setVisibility(VISIBLE);
            String url = null;
            // Target cover width is 68dp converted to pixels; the height follows the source aspect
            // ratio.
            int width = DisplayUtils.dp2px(context, 68);
            if (attCourse.getforwardCourse() != null) {
                url = attCourse.getKnowledgeLogo();
                if (!StringUtils3.isEmpty(url)) {
                    int rawWidth = 0;
                    int rawHeight = 0;
                    try {
                        // The source size is read from the rw and rh query parameters of the logo
                        // URL. A parse failure is caught and keeps whatever was read before it, so
                        // a bad rh leaves rawHeight at 0.
                        String strw = HttpHelper.getQueryParam(url, "rw");
                        if (!StringUtils3.isEmpty(strw)) {
                            rawWidth = Integer.parseInt(strw);
                        }

                        String strh = HttpHelper.getQueryParam(url, "rh");
                        if (!StringUtils3.isEmpty(strh)) {
                            rawHeight = Integer.parseInt(strh);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int dstWidth = width;
                    int dstHeight = dstWidth;
                    // If either dimension is missing, the target stays square. Example: with a
                    // width of 136px, rw=400 and rh=300 give 300*136/400 = 102 in integer
                    // arithmetic, so the URL asks for 136x102.
                    if (rawWidth != 0 && rawHeight != 0) {
                        dstHeight = Math.round(rawHeight * width / rawWidth);
                    }
                    url = ImageUrls.toSizedUrlWithMode(url, dstWidth, dstHeight, 1);
                }
            }

            // A missing logo shows the default image directly; otherwise ImageLoader2 loads the
            // sized URL and is also passed the default drawable.
            if (StringUtils3.isEmpty(url)) {
                image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_image));
                image.setVisibility(VISIBLE);
            } else {
                ImageLoader2.load(context,url,image,R.drawable.ic_default_image);
                image.setVisibility(VISIBLE);
            }

            titleView.setText(attCourse.getKnowledgeLabel());
            titleView.setVisibility(VISIBLE);
            // The content line is never used for course cards.
            contentView.setVisibility(View.GONE);
            String data = "《" + attCourse.getCourseName() + "》";
            String fromstr = "来自-" + data;
            SpannableString spannableString = new SpannableString(fromstr);
            // "来自-" is three characters, so indices 0..3 get the first color, and the rest (the
            // course name in 《》 marks) gets the second.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, fromstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            courseView.setText(spannableString);

            // Click handlers are set only when fromService is true. Otherwise any listeners left
            // from an earlier bind are cleared.
            if (fromService) {
                attachmentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity receives the rebuilt Clazz, the knowledge id and the source
                        // value. An Activity context starts it for a result with request code
                        // 17671; any other context starts it plainly.
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) convertSetting(attCourse.getforwardCourse()));
                        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                        intent.putExtra("from", attCourse.getComeFrom());
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 17671);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
                // Returning true consumes the long press, so the click handler does not also fire.
                attachmentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (callback != null) {
                            callback.onContentLongClick();
                        }
                        return true;
                    }
                });
                // The course line repeats the card's handlers, so taps on it behave the same way.
                courseView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) convertSetting(attCourse.getforwardCourse()));
                        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                        intent.putExtra("from", attCourse.getComeFrom());
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 17671);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });
                courseView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (callback != null) {
                            callback.onContentLongClick();
                        }
                        return true;
                    }
                });
            } else {
                attachmentView.setOnClickListener(null);
                attachmentView.setOnLongClickListener(null);
                courseView.setOnClickListener(null);
                courseView.setOnLongClickListener(null);
            }
        } else {
            // Clears the same four listeners as the non-service branch, so a hidden card cannot
            // respond to taps.
            attachmentView.setVisibility(GONE);
            attachmentView.setOnClickListener(null);
            attachmentView.setOnLongClickListener(null);
            courseView.setOnClickListener(null);
            courseView.setOnLongClickListener(null);
        }
    }

    /**
     * Only the container background and the title and content colors are themed; the course line
     * keeps the colors set in setAttachment.
     */
    public void applyTheme() {
        container.setBackgroundResource(ThemeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));

        titleView.setTextColor(ThemeManager.getColor(context, R.color.textcolor_black));
        contentView.setTextColor(ThemeManager.getColor(context, R.color.CommentTextColor2));
    }

    /**
     * Builds a Clazz from the forward setting, taking course details from the first entry of its
     * course data list; that list must be non-empty, or get(0) throws. The id, bbsid, chatid and
     * the retire, start, thirdaq and state values are copied one to one from the setting.
     */
    private Clazz convertSetting(ForwardSetting forwardSetting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        ForwardCourse forwardCourse = forwardSetting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = forwardSetting.getId();
        clazz.bbsid =  forwardSetting.getBbsid();
        clazz.chatid =  forwardSetting.getChatid();
        clazz.isretire =  forwardSetting.getIsretire();
        clazz.isstart =  forwardSetting.isstart();
        clazz.isthirdaq =  forwardSetting.getIsthirdaq();
        clazz.state =  forwardSetting.getState();
        return clazz;
    }

    /**
     * Exposes the rlcontainer view found in bindViews.
     */
    public View getRlcontainer() {
        return container;
    }

}
