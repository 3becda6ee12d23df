/*
 * Renders a subject or chapter card for an attachment and opens it when tapped. bind accepts only
 * attachment types 3 to 6 that have a non-null AttSubject. Category 0 fills the subject layout;
 * any other category fills the chapter layout, which also has a tappable source line. Taps go
 * through the static onSubjectClick and onChapterClick to openSubject and openChapter. These start
 * either the ResourceLauncher flow, using a Resource built by createResource, or the web viewer.
 * Logo URLs pass through resizeImageUrl before loading, and init must run in each constructor
 * before bind, setFrom or refreshTheme, since those use the views it binds.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.fanzhou.widget.CircleImageView;

import json.JsonParser;
import app.net.http2.DisplayUtils;
import app.net.http2.HttpHelper;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.ImageUrls;
import app.base2.Codes;
import app.course.list.ResourceLauncher;
import app.core.mobile.theme.ThemeManager;

import org.json.JSONObject;

public class ViewAttachmentSubject extends ViewAttachment {
    /**
     * Card background view. setFrom and refreshTheme both paint it, so whichever of them runs
     * later decides the background.
     */
    public View container;

    public RelativeLayout subjectLayout;
    public RelativeLayout chapterLayout;
    public TextView cardTitle;
    public CircleImageView subjectIcon;
    public TextView subjectTitle;
    public TextView subjectAuthor;
    public TextView chapterTitle;
    public CircleImageView chapterIcon;
    public TextView chapterDescription;
    public TextView chapterSource;

    /**
     * One launcher per card, used by openSubject when the subject can be opened as an app resource
     * rather than a web page.
     */
    public ResourceLauncher resourceOpener = new ResourceLauncher();

    public ViewAttachmentSubject(Context context) {
        super(context);
        init();
    }

    public View getRlcontainer() {
        return container;
    }

    @Override
    public void setFrom(int from) {
        super.setFrom(from);
        // Only this from code swaps the card background to opaque white; other values keep
        // whatever background is already set. container is null until init has run, so a call
        // before init throws NullPointerException.
        if (from ==  Codes.CODE_15) {
            container.setBackgroundColor(0xffffffff);
        }
    }

    /**
     * Looks up each child by id in the inflated layout. The casts assume the layout declares these
     * ids with matching widget types; otherwise a ClassCastException is raised here.
     */
    private void bindViews(View rootView) {
        this.subjectLayout = (RelativeLayout) rootView.findViewById(R.id.rlSubject);
        this.cardTitle = (TextView) rootView.findViewById(R.id.tvCardTitle);
        this.subjectIcon = (CircleImageView) rootView.findViewById(R.id.ivSubjectIcon);
        this.subjectTitle = (TextView) rootView.findViewById(R.id.tvSubjectTitle);
        this.subjectAuthor = (TextView) rootView.findViewById(R.id.tvSubjectAuthor);

        this.chapterLayout = (RelativeLayout) rootView.findViewById(R.id.rlChapter);
        this.chapterTitle = (TextView) rootView.findViewById(R.id.tvChapterTitle);
        this.chapterIcon = (CircleImageView) rootView.findViewById(R.id.ivChapterIcon);
        this.chapterDescription = (TextView) rootView.findViewById(R.id.tvChapterDescription);
        this.chapterSource = (TextView) rootView.findViewById(R.id.tvChapterSource);
        this.container = rootView.findViewById(R.id.rlcontainer);
    }

    public void init() {
        // With attachToRoot true the layout is added to this view and inflate returns this view
        // itself, so rootView is the whole card and hiding it hides the entire attachment view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_subject, this, true);
        bindViews(rootView);
    }

    public ViewAttachmentSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void bind(final Attachment attachment, boolean clickable) {
        // Types 3, 4, 5 and 6 are the only ones this card shows. Any other type, a null attachment
        // or a missing AttSubject hides the view.
        boolean showApp = attachment != null && (attachment.getAttachmentType() == 3 ||
                attachment.getAttachmentType() == 4 ||
                attachment.getAttachmentType() == 5 ||
                attachment.getAttachmentType() == 6);
        if (attachment == null || !showApp || attachment.getAtt_subject() == null) {
            // Listeners are cleared as well as hiding the view, so a reused view that earlier
            // showed a clickable card does not keep opening the old attachment.
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            chapterSource.setOnClickListener(null);
            chapterSource.setOnLongClickListener(null);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Cleared again on the visible path, so that with clickable false no listener from an
        // earlier bind survives; the branches below add only the ones they need.
        rootView.setOnClickListener(null);
        rootView.setOnLongClickListener(null);
        chapterSource.setOnClickListener(null);
        chapterSource.setOnLongClickListener(null);
        final AttSubject att_subject = attachment.getAtt_subject();
        // Category 0 shows the subject layout and every other value shows the chapter layout, so
        // exactly one of the two is visible after a successful bind.
        if (att_subject.getCategory() == 0) {
            subjectLayout.setVisibility(View.VISIBLE);
            chapterLayout.setVisibility(View.GONE);
            cardTitle.setText(att_subject.getCategoryName());

            //设置专题图片
            if (StringUtils3.isEmpty(att_subject.getSubjectLogo())) {
                // An empty logo hides the icon entirely instead of showing the placeholder
                // drawable.
                subjectIcon.setVisibility(GONE);
            } else {
                ImageLoader2.display(
                        getContext(),
                        resizeImageUrl(att_subject.getSubjectLogo()),
                        subjectIcon,
                        R.drawable.ic_default_image
                );
                subjectIcon.setVisibility(VISIBLE);
            }
            subjectTitle.setText(att_subject.getSubjectTitle());
            subjectAuthor.setText(att_subject.getSubjectDescription());

            if (clickable) {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubjectClick(ViewAttachmentSubject.this, attachment);
                    }
                });
                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press so no click follows it. The
                        // callback is optional and may be unset.
                        if (clickCallback != null) {
                            clickCallback.onLongClick();
                        }
                        return true;
                    }
                });
            }
        } else {
            subjectLayout.setVisibility(View.GONE);
            chapterLayout.setVisibility(View.VISIBLE);
            chapterTitle.setText(att_subject.getChapterTitle());
            //设置章节图片
            if (StringUtils3.isEmpty(att_subject.getChapterLogo())) {
                chapterIcon.setVisibility(GONE);
            } else {
                ImageLoader2.display(
                        getContext(),
                        resizeImageUrl(att_subject.getChapterLogo()),
                        chapterIcon,
                        R.drawable.ic_default_image
                );
                chapterIcon.setVisibility(VISIBLE);
            }
            chapterDescription.setText(att_subject.getChapterDescription());
            // The source line names the subject title in book-title marks when one is present,
            // otherwise a bracketed label for the attachment type. Because bind has already
            // limited the type to 3 to 6, the empty-string fallback is not reached here.
            String sourceText = "来自-"
                    + (!StringUtils3.isEmpty(att_subject.getSubjectTitle()) ? "《" + att_subject.getSubjectTitle() + "》" :
                    (attachment.getAttachmentType() == 3 ? "[专题]" : (attachment.getAttachmentType() == 6 ? "[期刊]" : (attachment.getAttachmentType() == 4 ? "[报纸]" : (attachment.getAttachmentType() == 5 ? "[网络阅读]" : ""))))
            );
            SpannableString formatText = new SpannableString(sourceText);
            // The prefix 来自- is exactly three characters, so span 0 to 3 colours the prefix and 3
            // to the end colours the name. Changing the prefix text requires changing these
            // offsets.
            formatText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            formatText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, sourceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chapterSource.setVisibility(View.VISIBLE);
            chapterSource.setText(formatText);

            if (clickable) {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChapterClick(ViewAttachmentSubject.this, attachment);
                    }
                });
                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (clickCallback != null) {
                            clickCallback.onLongClick();
                        }
                        return true;
                    }
                });
                // In the chapter layout, tapping the source line opens the parent subject, while
                // tapping anywhere else on the card opens the chapter.
                chapterSource.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubjectClick(ViewAttachmentSubject.this, attachment);
                    }
                });
                chapterSource.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (clickCallback != null) {
                            clickCallback.onLongClick();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Static entry points used by the click listeners. They only forward to the instance method of
     * the given view.
     */
    public static void onChapterClick(ViewAttachmentSubject view, Attachment attachment) {
        view.openChapter(attachment);
    }

    public static void onSubjectClick(ViewAttachmentSubject view, Attachment attachment) {
        view.openSubject(attachment);
    }

    private void openChapter(Attachment attachment) {
        // Taps that isFastClick reports as too quick return here without opening anything.
        if (CommonUtils.isFastClick()) {
            return;
        }
        final AttSubject att_subject = attachment.getAtt_subject();
        // Settings are required because useClientTool is read from them; without settings nothing
        // opens.
        if (att_subject == null || att_subject.getSettings() == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(att_subject.getChapterLink());
        params.setTitle(att_subject.getChapterTitle());
        params.setUseClientTool(att_subject.getSettings().getUseClientTool());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);
    }

    private void openSubject(Attachment attachment) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        final AttSubject att_subject = attachment.getAtt_subject();
        if (att_subject == null || att_subject.getSettings() == null) {
            return;
        }
        // The launcher path needs all four conditions: a type other than 4, a non-empty aid and
        // appurl in the settings, and an Activity context. For example, type 4 always falls
        // through to the web viewer, even with both values set.
        if (attachment.getAttachmentType() != 4
                && !StringUtils3.isEmpty(att_subject.getSettings().getAid())
                && !StringUtils3.isEmpty(att_subject.getSettings().getAppurl())
                && getContext() instanceof Activity) {
            // createResource returns null if building the resource throws, and that null is passed
            // to the launcher unchanged.
            Resource resource = createResource(attachment);
            resourceOpener.launchWithLogin(getContext(), null, resource);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(att_subject.getSubjectLink());
            params.setTitle(att_subject.getSubjectTitle());
            int useClientTool = att_subject.getSettings().getUseClientTool();
            // A useClientTool of 0 is replaced by 2 on this path only; openChapter passes the
            // stored value through as it is.
            params.setUseClientTool(useClientTool == 0 ? 2 : useClientTool);
            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            getContext().startActivity(intent);
        }
    }

    public void refreshTheme() {
        // Reapplies the themed background and text colours. Setting container's background here
        // replaces the white one that setFrom may have set.
        container.setBackground(ThemeManager.getThemeDrawable(getContext(), R.drawable.bg_circle_border_ff0099ff));
        cardTitle.setTextColor(ThemeManager.getThemeColor(getContext(),R.color.CommentTextColor));
        subjectAuthor.setTextColor(ThemeManager.getThemeColor(getContext(), R.color.CommentTextColor2));
        chapterTitle.setTextColor(ThemeManager.getThemeColor(getContext(), R.color.textcolor_black));
        subjectTitle.setTextColor(ThemeManager.getThemeColor(getContext(), R.color.textcolor_black));
        chapterDescription.setTextColor(ThemeManager.getThemeColor(getContext(),R.color.CommentTextColor2));
    }

    // Sizes the image to 68dp wide, keeping the rw/rh ratio from the URL when both are present
    private String resizeImageUrl(String url) {
        if (!StringUtils3.isEmpty(url)) {
            // Example: if dp2px gives 204 for 68dp and the URL carries rw=400 and rh=300, h is
            // 300*204/400 = 153 in integer arithmetic, so the request is 204 by 153. With either
            // value missing or zero, the image is requested square at 204 by 204.
            int w = DisplayUtils.dp2px(getContext(), 68);
            int rw = 0;
            int rh = 0;
            try {
                String rwStr = HttpHelper.getQueryParam(url, "rw");
                if (!StringUtils3.isEmpty(rwStr)) {
                    rw = Integer.parseInt(rwStr);
                }
                String rhStr = HttpHelper.getQueryParam(url, "rh");
                if (!StringUtils3.isEmpty(rhStr)) {
                    rh = Integer.parseInt(rhStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int h = rw != 0 && rh != 0 ? Math.round(rh * w / rw) : w;
            url = ImageUrls.toSizedUrlWithMode(url, w, h, 1);
        }
        return url;
    }

    /**
     * Builds the launcher payload for types 3 to 6. It returns null for any other type, for a
     * missing AttSubject, or when any exception occurs while serialising, including null settings.
     */
    private Resource createResource(Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attachment.getAttachmentType() == 3
                || attachment.getAttachmentType() == 4
                || attachment.getAttachmentType() == 5
                || attachment.getAttachmentType() == 6) {
            if (attSubject != null) {
                try {
                    Resource resource = new Resource();
                    // Each type gets its own category id and name; type 3 falls into the final
                    // else.
                    if (attachment.getAttachmentType() == 6) {
                        resource.setCataid("100000006");
                        resource.setCataName("期刊");
                    } else if (attachment.getAttachmentType() == 4) {
                        resource.setCataid("100000005");
                        resource.setCataName("报纸");
                    } else if (attachment.getAttachmentType() == 5) {
                        resource.setCataid("100000008");
                        resource.setCataName("网络阅读");
                    } else {
                        resource.setCataid("100000001");
                        resource.setCataName("专题");
                    }
                    resource.setKey(attSubject.getSettings().getAid());
                    // The settings object is serialised to JSON and reparsed so otherConfig can be
                    // replaced. An empty otherConfig string drops the key, and a non-empty one is
                    // embedded as a nested object rather than a quoted string. Invalid JSON in
                    // otherConfig throws, which makes the method return null.
                    String settingJson = JsonParser.getInstance().toJson(attSubject
                            .getSettings());
                    JSONObject contentObj = new JSONObject(settingJson);
                    String otherConfig = attSubject.getSettings().getOtherConfig();
                    if (StringUtils3.isEmpty(otherConfig)) {
                        contentObj.remove("otherConfig");
                    } else {
                        contentObj.put("otherConfig", new JSONObject(otherConfig));
                    }
                    resource.setContent(contentObj.toString());
                    return resource;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
