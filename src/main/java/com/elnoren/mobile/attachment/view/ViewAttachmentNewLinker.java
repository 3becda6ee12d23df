/*
 * Renders a link attachment as an image and a title. The constructors inflate the layout into this
 * view and cache the child views. bindContent fills them from the attachment's linker model and
 * sets a tap handler that passes the link's url and title to the shared AttachmentServices
 * manager. It also shows a remove button when status is 1.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttLinker;

import app.util2.CommonUtils2;
import app.util2.ImageLoader2;
import app.attachment.AttachmentServices;

public class ViewAttachmentNewLinker extends AttachmentView {
	public LayoutInflater inflater;
	public View view;
	public Context context;

	public RelativeLayout rootContainer;
	public ImageView cover;
	public TextView title;
	public ImageView removeButton;
	public ViewGroup container;

	public ViewAttachmentNewLinker(Context context) {
		super(context);
		initLayout(context);
	}

	public ViewAttachmentNewLinker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public View getRlcontainer(){
		return rootContainer;
	}

	private void initLayout(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflates attached to this view, so bindViews can search this view for every id.
		LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_newlinker, this, true);
		bindViews(this);
	}

	private void bindViews(View v) {
		rootContainer = v.findViewById(R.id.rlcontainer);
		cover = (ImageView) v.findViewById(R.id.iv_linker_image);
		title = (TextView) v.findViewById(R.id.tv_linkers_contexts);
		removeButton = findViewById(R.id.iv_remove);
		container = findViewById(R.id.rlContentContainer);
	}

	@Override
	public void bindContent() {
		final AttLinker linker = attachment.getAtt_linker();
		// With no linker model, nothing is bound and no tap or remove handler is set.
		if(linker != null) {
			int resource = R.drawable.lib_attachment_icon_att_weburl2;
			if(!CommonUtils2.isEmpty(linker.getImgUrl())){
				ImageLoader2.load4(context, linker.getImgUrl(),cover,resource);
			}else{
				cover.setImageResource(resource);
			}
			// Concatenating with an empty string turns a null title into the text "null" rather
			// than failing.
			title.setText(""+linker.getTitle());
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler reads the url and title when tapped, using the final linker
					// captured at bind time.
					AttachmentServices.getManager().onAttachmentDownloadStart(context,linker.getUrl(),""+ linker.getTitle(),1);
				}
			});
			// Status 1 shows the remove button. Otherwise it is hidden and its listener cleared
			// before the inherited margin helper runs.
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
			applyRightMargin(removeButton, container);
		}
	}
}
