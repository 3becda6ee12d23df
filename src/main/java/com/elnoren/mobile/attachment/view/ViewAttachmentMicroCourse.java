/*
 * Shows a micro-course attachment as a cover image, title and tag, with an optional remove button.
 * The layout is inflated once at construction and added as a full-width, wrap-height child.
 * bindContent then fills those views from the attachment's micro-course data. Its click listeners
 * either hand the attachment to the callback or notify listeners for removal.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.MicroCourse;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;

public class ViewAttachmentMicroCourse extends AttachmentView {
	public LayoutInflater inflater;
	public View view;
	public Context context;

	public RelativeLayout rootContainer;
	public ImageView cover;
	public TextView title;

	public ImageView removeButton;
	public TextView time;
	public TextView tag;
	public ViewGroup container;

	public ViewAttachmentMicroCourse(Context context) {
		super(context);
		initLayout(context);
	}

	public ViewAttachmentMicroCourse(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public View getRlcontainer(){
		return rootContainer;
	}

	/**
	 * Inflating with a null parent drops the layout root's own size attributes, so explicit
	 * MATCH_PARENT by WRAP_CONTENT params are supplied to addView.
	 */
	private void initLayout(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.lib_attachment_view_microcourse, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		bindViews(view);
	}

	private void bindViews(View v) {
		rootContainer = v.findViewById(R.id.rlcontainer);
		cover = (ImageView) v.findViewById(R.id.iv_linker_image);
		title = (TextView) v.findViewById(R.id.tv_linkers_contexts);
		// This lookup searches this view rather than v. It still finds the button because the
		// inflated view is already attached by now.
		removeButton = (ImageView) findViewById(R.id.iv_remove);
		time = v.findViewById(R.id.tv_Time);
		tag = v.findViewById(R.id.tvTag);
		container=v.findViewById(R.id.llContainer);
	}

	@Override
	public void bindContent() {
		// The attachment is dereferenced without a check, so it must be set before binding.
		// Missing micro-course data leaves the views as they were.
		MicroCourse attMicroCourse = attachment.getAtt_micro_course();
		if(attMicroCourse == null){
			return;
		}
		int resource = R.drawable.lib_attachment_icon_att_weburl2;
		// An empty cover URL shows the placeholder directly instead of issuing a load.
		if(!CommonUtils2.isEmpty(attMicroCourse.getCover())){
			ImageLoader2.load4(context, attMicroCourse.getCover(), cover, resource);
		}else{
			cover.setImageResource(resource);
		}
		title.setText(attMicroCourse.getTitle());
		time.setVisibility(View.GONE);
		tag.setVisibility(View.VISIBLE);
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onAttachmentOperated(attachment);
				}
			}
		});
		// Status 1 shows the remove button, and its clicks call notifyListeners. Any other status
		// hides it and clears its listener, so a reused view drops an earlier handler.
		if(status == 1){
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyListeners();
				}
			});
		}else{
			removeButton.setVisibility(View.GONE);
			removeButton.setOnClickListener(null);
		}
		applyRightMargin(removeButton,container);
	}	
}
