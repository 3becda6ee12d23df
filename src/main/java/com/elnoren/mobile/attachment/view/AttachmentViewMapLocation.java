/*
 * Renders a type 33 attachment as a map-location card showing an icon and an address. The
 * constructors inflate the card layout into this view and cache its children; bindContent,
 * inherited from AttachmentView, then fills them from the attachment's AttMapLocation. The
 * base-class fields attachment and status are read when bindContent runs, and callback is read
 * when a tap happens. A tap on the card passes the attachment to callback. When status is 1 a
 * remove button is shown, and tapping it calls notifyListeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;

public class AttachmentViewMapLocation extends AttachmentView {

    public Context context;
    public LayoutInflater inflater;
    public RoundedImageView image;
    public TextView title;
    public TextView content;
    public ImageView removeButton;
    public ViewGroup container;

    public AttachmentViewMapLocation(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        inflater= LayoutInflater.from(this.context);
        // Inflating with attachToRoot set to true makes the layout's views children of this view,
        // which is why bindViews can find them with findViewById.
        inflater.inflate(R.layout.lib_attachment_view_map_location, this, true);
        bindViews(this);
    }

    private void bindViews(View view){
        this.image= (RoundedImageView) findViewById(R.id.ivImage);
        this.title=(TextView)findViewById(R.id.tvTitle);
        this.content=(TextView)findViewById(R.id.tvContent);
        this.removeButton = (ImageView) findViewById(R.id.iv_remove);
        this.container = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindContent() {
        // Type 33 is the only type this view draws. Any other type, or a missing AttMapLocation,
        // clears the view through reset, so the card never keeps showing a previous attachment's
        // data.
        boolean isMapLocation = attachment != null && attachment.getAttachmentType() == 33;
        if (attachment == null || attachment.getAtt_map_location() == null || !isMapLocation) {
            reset();
            return;
        }

        AttMapLocation map_location = attachment.getAtt_map_location();
        if (map_location == null) return;

        // Both sides of the icon are 50dp, converted to pixels for the current screen so that the
        // requested image matches the on-screen size.
        int w = ScreenUtils.dpToPx(context, 50) ;
        int h = ScreenUtils.dpToPx(context, 50);
        // The pixel size and mode 1 go into ImageUrls.toSizedUrlWithMode, which builds the URL
        // that is then loaded.
        String iconURL = ImageUrls.toSizedUrlWithMode(map_location.getIconUrl(), w, h, 1);
        // The default resource drawable is handed to the loader together with the URL and target
        // view.
        ImageLoader2.load4(getContext(), iconURL, this.image, R.drawable.lib_attachment_icon_resource_default);
        this.content.setText(map_location.getAddress());
        this.setClickable(true);
        setupClickListener();

        // Only status 1 shows the remove button. The else branch clears the listener as well as
        // hiding the button, so a rebound view does not keep a handler from an earlier bind.
        if (status == 1) {
            this.removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        }else{
            this.removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        // This runs after the remove button's visibility has been set, so applyRightMargin gets
        // the button in its final state for this bind.
        this.applyRightMargin(this.removeButton, this.container);

    }
    /**
     * 设置点击监听器
     */
    private void setupClickListener() {
        // bindContent calls setClickable(true) just before this, so on that path the test passes
        // and a new listener replaces any earlier one on every bind.
        if (isClickable()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAttachmentOperated(attachment);
                    }
                }
            });
        }
    }
}
