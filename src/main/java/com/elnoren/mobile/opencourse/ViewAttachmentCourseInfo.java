/*
 * Shows a course-info attachment as a card inside a ViewAttachment. Each constructor stores the
 * context and then calls initView, which inflates the card layout and caches its child views.
 * bindAttachment then fills those views from the attachment's Att_CourseInfo and sets up the
 * gestures: a tap opens WebAppViewerActivity on the course URL, and a long press goes to the
 * inherited callback. applyColors reapplies themed colours to the cached views, so it can only run
 * after initView.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.core.mobile.theme.ThemeManager;

public class ViewAttachmentCourseInfo extends ViewAttachment {
	/**
	 * The rlcontainer view from the inflated layout; getRlcontainer exposes it and applyColors
	 * gives it a themed background.
	 */
	public View container;
	public TextView tagView;
	public GroupAvatar avatar;
	public TextView classNameView;
	public TextView titleView;
	/**
	 * Kept for inflation in initView and for starting the web viewer from the click handler; each
	 * constructor sets it before calling initView, because initView reads it.
	 */
	public Context context;

	public ViewAttachmentCourseInfo(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ViewAttachmentCourseInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public View getRlcontainer() {
		return container;
	}

	@Override
	public void bindAttachment(Attachment attchment, boolean bindClickEvent) {
		// Only type 21 attachments that carry course info are shown; anything else hides the card
		// and drops both listeners, so a reused view keeps no handlers from an earlier binding.
		if (attchment != null && attchment.getAtt_lesson() != null && attchment.getAttachmentType() == 21) {
			final Att_CourseInfo att_lesson = attchment.getAtt_lesson();
			contentView.setVisibility(View.VISIBLE);
			if (att_lesson == null)
				return;
			String coursename = att_lesson.getName();
			String imgurl = att_lesson.getImageurl();
			String teacherName = att_lesson.getUname();
			final String surl = att_lesson.getSurl();
			// A missing image URL falls back to the default group head drawable.
			if (imgurl == null) {
				avatar.setImageResource(R.drawable.ic_group_head_item);
			} else {
				avatar.setImage(imgurl);
				avatar.setVisibility(VISIBLE);
			}

			// A null name or teacher hides the matching line, so the card shrinks instead of
			// showing an empty row.
			if (coursename == null) {
				classNameView.setVisibility(View.GONE);
			} else {
				classNameView.setText(coursename);
				classNameView.setVisibility(View.VISIBLE);
			}

			if (teacherName == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(teacherName);
				titleView.setVisibility(View.VISIBLE);
			}
			// Listeners are only set here; when bindClickEvent is false, any listeners already on
			// contentView are left as they are.
			if (bindClickEvent) {
				contentView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// surl is captured when the card is bound, so a null URL makes the tap do
						// nothing.
						if (surl == null) {
							return;
						}
						WebViewerParams params = new WebViewerParams();
						params.setTitle("加入课程");
						params.setUrl(surl);
						params.setUseClientTool(1);
						Intent intent = new Intent(context, WebAppViewerActivity.class);
						intent.putExtra("webViewerParams", params);
						context.startActivity(intent);
					}
				});
				contentView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (callback != null)
							callback.onLongClick();
						// Returning true consumes the long press, so no click is delivered after
						// it.
						return true;
					}
				});
			}
		} else {
			contentView.setVisibility(View.GONE);
			contentView.setOnClickListener(null);
			contentView.setOnLongClickListener(null);
		}
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		// Inflating with a null root drops the layout's root layout_ attributes, so the width and
		// height are supplied here: full width, height wrapping the content.
		contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_courseinfo, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentView, params);
		avatar = (GroupAvatar) contentView.findViewById(R.id.ivImage);
		titleView = (TextView) contentView.findViewById(R.id.tvTitle);
		tagView = (TextView) contentView.findViewById(R.id.tvTag);
		classNameView = (TextView) contentView.findViewById(R.id.tvClassName);
		container = contentView.findViewById(R.id.rlcontainer);
	}

	public void applyColors() {
		this.container.setBackgroundResource(ThemeManager.getDrawableResId(this.context, R.drawable.bg_circle_border_ff0099ff));

		this.classNameView.setTextColor(ThemeManager.getColor(this.context, R.color.textcolor_black));

		this.titleView.setTextColor(ThemeManager.getColor(this.context, R.color.CommentTextColor2));
	}
}
