/*
 * Binds one RecommendData item into a recommendation card. bindData first hides every optional
 * part and restores default sizes, so nothing from an earlier bind carries over. It then
 * dispatches on the resource type string to a binder for chapters, journals, topics or notes, or
 * just sets the content text. Title, summary and thumbnails are bound after that for every type.
 * The per-type binders share one header row (avatar, name, info line, focus label) and may resize
 * the avatar or move the name. Clicks go to the inherited clickListener with the bound data, and
 * nothing happens when no listener is set. Note cards created by another account also submit a
 * preload task.
 */
package app.home.mainpage.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.elnoren.mobile.study.home.mainpage.view.RecommendImageLayout;
import com.elnoren.study.account.AccountManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.speech.ScreenUtils;
import app.contacts.ContactManager;
import study.home.mainpage.recommend.BaseRecommendViewHolder;
import app.webapp.preload.PreloadManager;
import app.note.preload.NotePreloadTask;

import java.util.List;

/**
 * “推荐”频道的卡片
 */
public class RecommendViewHolder extends BaseRecommendViewHolder {
    /**
     * View references looked up once in bindViews; the binders only change their text, visibility
     * and layout params.
     */
    public LinearLayout container;
    public AppCompatTextView titleView;
    public ImageView deleteIcon;
    public View divider, topLayout;
    public RoundedImageView avatar;
    public AppCompatTextView nameView;
    public AppCompatTextView infoView;
    public AppCompatTextView focusView;
    public View buttonsLayout;
    public AppCompatTextView contentView;
    public RecommendImageLayout imageLayout;
    public AppCompatTextView summaryView;
    public RelativeLayout bottomLayout;

    public RecommendViewHolder(View itemView) {
        super(itemView);
        // Runs in the constructor so every later bind reuses these references instead of searching
        // the view tree again.
        bindViews();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        container = itemView.findViewById(R.id.ll_recommend_container);
        titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
        imageLayout = itemView.findViewById(R.id.ll_images);
        contentView = itemView.findViewById(R.id.tv_content);
        deleteIcon = itemView.findViewById(R.id.iv_del);
        divider = itemView.findViewById(R.id.view_divider);
        topLayout = itemView.findViewById(R.id.ll_top);
        avatar = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
        infoView = itemView.findViewById(R.id.tv_info);
        focusView = itemView.findViewById(R.id.tv_focus);
        summaryView = itemView.findViewById(R.id.tv_summary);
        buttonsLayout = itemView.findViewById(R.id.ll_buttons);
        bottomLayout = itemView.findViewById(R.id.rl_bottom);
    }

    /**
     * 绑定章节
     *
     * @param data
     */
    private void bindChapter(final RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        // Scholar style 1 replaces the book header with the scholar's avatar and fields; any other
        // value shows the cover and the book name.
        if (data.getScholarStyle() == 1) {
            bindScholar(data);
        } else {
            // Moves the name 9dp from the avatar instead of the 15dp set in bindData, in the
            // non-scholar branch only.
            setLeftMargin(nameView, 9);

            String coverUrl = data.getCover();
            String url = ImageUrls.toSquareUrl(coverUrl, 120);
            ImageLoader2.load(topLayout.getContext(), url, avatar, R.drawable.bg_img_default);
            ResourceInfo info = data.getInfo();
            // A null info gives an empty name, which also clears text left by an earlier bind.
            String bookName = info == null ? "" : info.getSpecial();
            nameView.setText(bookName);
        }
        // The header forwards to onRecommendSelected in both branches.
        bindViewClick(topLayout, data);
    }

    /**
     * 绑定标题和摘要
     *
     * @param data
     */
    private void bindTitleAndSummary(final RecommendData data) {
        // Colors are applied before the text. The summary is shown only when it is not blank;
        // otherwise it stays hidden from bindData's reset.
        applyTextColors(data);
        titleView.setText(data.getTitle());
        if (!CommonUtils2.isBlank(data.getSummary())) {
            summaryView.setText(data.getSummary());
            summaryView.setVisibility(View.VISIBLE);
        }
        bindThumbs(data);
    }

    /**
     * 绑定首页类型按钮
     *
     * @param data
     */
    private void bindButtons(final RecommendData data) {
        // Grows the bottom strip from bindData's 28dp height with a 7dp bottom margin to 38dp with
        // a 4dp top margin and no bottom margin. The next bindData restores the defaults.
        setBottomLayoutSize(38, 0, 4);

        TextView btn1 = (TextView) buttonsLayout.findViewById(R.id.tv_btn1);
        TextView btn2 = (TextView) buttonsLayout.findViewById(R.id.tv_btn2);
        ImageView btn2Icon = (ImageView) buttonsLayout.findViewById(R.id.iv_btn2);
        // Counts are turned into text by concatenation, so a count of 0 shows "0".
        btn1.setText(data.getReplyCount() + "");
        btn2.setText(data.getPraiseCount() + "");
        // PRAISE_NO selects the unpraised icon; any other value selects the praised one.
        btn2Icon.setImageResource(data.getIsPraise() == RecommendData.PRAISE_NO ? R.drawable.dynamic_prise : R.drawable.dynamic_prised);
        buttonsLayout.setVisibility(View.VISIBLE);

        // Listeners are rebuilt on every bind so they capture the current data. The first button
        // goes to onRecommendShare, the second to onRecommendAction and the third to
        // onRecommendLongPress.
        buttonsLayout.findViewById(R.id.rl_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendShare(data);
                }
            }
        });

        buttonsLayout.findViewById(R.id.rl_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendAction(data);
                }
            }
        });

        buttonsLayout.findViewById(R.id.rl_btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendLongPress(data);
                }
            }
        });
    }

    /**
     * 绑定笔记
     *
     * @param data
     */
    private void bindNote(final RecommendData data) {
        // Makes the avatar a square with 4dp corners, overriding the 40dp oval set in bindData,
        // also in the scholar branch.
        avatar.setOval(false);
        avatar.setCornerRadius(ScreenUtils.dpToPx(avatar.getContext(), 4));

        OtherInfo other = data.getOther();
        // The header row is shown only when other exists and isFocus is exactly "1". Otherwise it
        // stays hidden, but the buttons below are still bound.
        if (other != null && !CommonUtils2.isBlank(other.getIsFocus()) && other.getIsFocus().equals("1")) {  //isFocus为1才显示
            if (data.getScholarStyle() == 1) {
                bindScholar(data);
            } else {
                String avUrl = other.getAvatar();
                String url = ImageUrls.toSquareUrl(avUrl, 120);
                ImageLoader2.load(topLayout.getContext(), url, avatar, R.drawable.bg_img_default);

                // Name and info line come from author and field2. The info line is shown only when
                // field2 is not blank.
                String name = data.getInfo() == null ? "" : data.getInfo().getAuthor();
                nameView.setText(name);
                String info = data.getInfo() == null ? "" : data.getInfo().getField2();
                if (!CommonUtils2.isBlank(info)) {
                    infoView.setText(info);
                    infoView.setVisibility(View.VISIBLE);
                }
                bindAuthorClick(avatar, data);


                //处理好友关注的样式
                boolean focused = ContactManager.getInstance(topLayout.getContext())
                        .hasRelationByPuid(data.getCreatorPuid() + "");
                if (focused) {
                    focusView.setText(topLayout.getContext().getString(R.string.user_Focused));
                    focusView.setTextColor(Color.parseColor("#CCCCCC"));
                    focusView.setBackgroundResource(R.drawable.bg_home_focus_yes);
                } else {
                    focusView.setText("+" + topLayout.getContext().getString(R.string.user_unFocus));
                    focusView.setTextColor(Color.parseColor("#0099FF"));
                    focusView.setBackgroundResource(R.drawable.bg_home_focus_no);
                }
                focusView.setVisibility(View.VISIBLE);
                // Hands the listener 1 when a relation existed at bind time and 0 otherwise. The
                // value is not updated until the next bind.
                bindFocusClick(data, focused ? 1 : 0);
            }
            topLayout.setVisibility(View.VISIBLE);
        }
        // Runs for every note, whether or not the header row was shown.
        bindButtons(data);
    }

    /**
     * 绑定学者
     *
     * @param data
     */
    private void bindScholar(RecommendData data) {
        OtherInfo other = data.getOther();
        // A null other gives an empty avatar URL, so the load falls back to the default drawable.
        String avUrl = other == null ? "" : other.getAvatar();
        String url = ImageUrls.toSquareUrl(avUrl, 120);
        ImageLoader2.load(topLayout.getContext(), url, avatar, R.drawable.bg_img_default);

        ResourceInfo info = data.getInfo();
        // field1 becomes the name. field2 fills the info line only when it is not blank, leaving
        // it hidden otherwise.
        String name = info == null ? "" : info.getField1();
        String desc = info == null ? "" : info.getField2();
        nameView.setText(name);
        if (!CommonUtils2.isBlank(desc)) {
            infoView.setText(desc);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理标题和内容文字颜色
     *
     * @param data
     */
    private void applyTextColors(RecommendData data) {
        // Without a filterCallback the title and summary colors are left as they are.
        if (filterCallback != null) {
            // When isAllowed returns true, the lighter color pair is used for both title and
            // summary; otherwise the darker pair is used.
            boolean readed = filterCallback.isAllowed(data);
            String titleColor = readed ? "#B1B2B3" : "#262626";
            titleView.setTextColor(Color.parseColor(titleColor));
            String contentColor = readed ? "#B1B2B3" : "#7D7E80";
            summaryView.setTextColor(Color.parseColor(contentColor));
        }
    }

    /**
     * 绑定话题
     *
     * @param data
     */
    private void bindTopic(final RecommendData data) {
        // Uses the cover as the avatar and the group as the name. No header click listener is
        // attached here.
        topLayout.setVisibility(View.VISIBLE);
        String avUrl = data.getCover();
        String url = ImageUrls.toSquareUrl(avUrl, 120);
        ImageLoader2.load(topLayout.getContext(), url, avatar, R.drawable.bg_img_default);

        ResourceInfo info = data.getInfo();
        String name = info == null ? "" : info.getGroup();
        nameView.setText(name);
    }

    /**
     * 绑定类型
     *
     * @param data
     */
    private void bindByType(final RecommendData data) {
        // The constant comes first in equals, so a null resource type falls through to the last
        // branch.
        if ("CHAPTER".equals(data.getResourceType())) {
            bindChapter(data);
        } else if ("JOUR".equals(data.getResourceType())) {
            bindJournal(data);
        } else if ("TOPIC".equals(data.getResourceType())) {
            bindTopic(data);
        } else if ("NOTE".equals(data.getResourceType())) {
            bindNote(data);
            sendResourceEvent(data); //推荐页仅处理知识卡片的Preload
        } else {
            // Any type other than the four handled here only gets info2 as content text.
            contentView.setText(data.getInfo2());
        }
        // Runs after the type binder for every type, including the fallback.
        bindTitleAndSummary(data);
    }


    /**
     * 绑定缩略图
     *
     * @param data
     */
    private void bindThumbs(final RecommendData data) {
        // A null or empty list hides the image layout.
        if (data.getThumb() == null || data.getThumb().isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            List<String> list = data.getThumb();
            // At most three images are passed on; for example, five thumbs become the first three.
            // subList returns a view over the original list, not a copy.
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
            imageLayout.setImages(list, data.getStyleType());
        }
    }


    @Override
    public void bindData(final RecommendData data) {
        // Resets every optional part before binding, so a reused holder shows nothing left from
        // its previous item.
        container.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        focusView.setVisibility(View.GONE);
        summaryView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        contentView.setText("");
        // setOnClickListener makes a view clickable again, so the header responds only when a
        // binder attaches a listener in this pass.
        topLayout.setClickable(false);
        // Default bottom strip: 28dp high, 7dp bottom margin, no top margin. bindButtons changes
        // it for notes.
        setBottomLayoutSize(28, 7, 0);

        // Null data leaves the whole card gone.
        if (data == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        // A 40dp oval avatar. The corner value is ignored because the avatar is oval. Journal and
        // note binders may override this.
        setAvatarSize(true, 40, 40, 0);
        setLeftMargin(nameView, 15);
        bindByType(data);
        // The delete icon forwards both the clicked view and the data to onRecommendViewClick.
        bindItemClick(deleteIcon, data);
    }


    /**
     * 绑定期刊
     *
     * @param data
     */
    public void bindJournal(final RecommendData data) {
        topLayout.setVisibility(View.VISIBLE);
        if (data.getScholarStyle() == 1) {
            bindScholar(data);
        } else {
            // Journals use a 34 by 45dp avatar with 2dp corners and a 9dp name margin.
            setLeftMargin(nameView, 9);
            setAvatarSize(false, 34, 45, 2);
            ResourceInfo info = data.getInfo();
            String journalTitle = info == null ? "" : info.getJournal();
            nameView.setText(journalTitle);
            // The default image is set first so it stays when no logo source is found below.
            avatar.setImageResource(R.drawable.bg_img_default);
            Resource resource = data.getResource();
            if (resource != null) {
                Object contents = resource.getContents();
                // A logo and an issue line are only available when the contents are a ResWeb with
                // a non-null source config.
                if (contents instanceof ResWeb) {
                    ResWeb web = (ResWeb) contents;
                    SourceConfig sourceConfig = web.getSourceConfig();
                    if (sourceConfig != null) {
                        String avUrl = sourceConfig.getSubjectLogo();
                        String url = ImageUrls.toSquareUrl(avUrl, 120);
                        ImageLoader2.load(topLayout.getContext(), url, avatar, R.drawable.bg_img_default);

                        String year = sourceConfig.getYear() == null ? "" : sourceConfig.getYear();
                        String duration = sourceConfig.getIssue() == null ? "" : sourceConfig.getIssue();
                        // The line is the year, the localized year word, a space, then the issue.
                        // The check uses year plus issue, so when both are null it is empty and
                        // the line stays hidden even though desc is not.
                        String desc = year + infoView.getContext().getString(R.string.string_commen_year) + " " + duration;
                        if (!CommonUtils2.isBlank(year + duration)) {
                            infoView.setText(desc);
                            infoView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        // The header click forwards to onRecommendSelected for both scholar and journal layouts.
        bindViewClick(topLayout, data);
    }

    /**
     * 设置头像大小
     *
     * @param isOval
     * @param wdp
     * @param hdp
     * @param cdp
     */
    private void setAvatarSize(boolean isOval, int wdp, int hdp, int cdp) {
        // Sizes are given in dp and converted to pixels. The corner radius is applied only when
        // the avatar is not oval.
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = ScreenUtils.dpToPx(avatar.getContext(), wdp);
        params.height = ScreenUtils.dpToPx(avatar.getContext(), hdp);
        avatar.setLayoutParams(params);
        avatar.setOval(isOval);
        if (!isOval) {
            avatar.setCornerRadius(ScreenUtils.dpToPx(avatar.getContext(), cdp));
        }
    }

    /**
     * 知识卡片：仅对他人创建的卡片做preload处理
     *
     * @param data
     */
    private void sendResourceEvent(RecommendData data) {
        // Preloads only when the current account has a puid and it differs from the creator's puid
        // compared as strings. For example, a creator puid of 0 is compared as "0".
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (CommonUtils2.isNotBlank(puid) && !StringUtils3.isEqual(data.getCreatorPuid() + "", puid)) {
            PreloadManager.getInstance().submitTask(new NotePreloadTask(data.getResourceId(), 0));
        }
    }

    private void bindItemClick(View v, final RecommendData data) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendViewClick(v, data);
                }
            }
        });
    }

    /**
     * 设置左侧间隔
     *
     * @param tv
     * @param px
     */
    private void setLeftMargin(TextView tv, float px) {
        // The cast requires the view's parent to be a RelativeLayout. The value goes through
        // dpToPx, so callers pass dp (9 or 15).
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        params.leftMargin = ScreenUtils.dpToPx(tv.getContext(), px);
        tv.setLayoutParams(params);
    }

    /**
     * 设置底部布局的大小
     *
     * @param hdp
     * @param mdp
     * @param tdp
     */
    private void setBottomLayoutSize(int hdp, int mdp, int tdp) {
        // The cast requires the bottom layout's parent to be a LinearLayout. The arguments are
        // height, bottom margin and top margin, all in dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                bottomLayout.getLayoutParams();
        params.height = ScreenUtils.dpToPx(bottomLayout.getContext(), hdp);
        params.bottomMargin = ScreenUtils.dpToPx(bottomLayout.getContext(), mdp);
        params.topMargin = ScreenUtils.dpToPx(bottomLayout.getContext(), tdp);
        bottomLayout.setLayoutParams(params);
    }

    private void bindViewClick(View v, final RecommendData data) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendSelected(data);
                }
            }
        });
    }

    /**
     * 绑定关注点击
     *
     * @param data
     * @param focused
     */
    private void bindFocusClick(final RecommendData data, final int focused) {
        // Forwards the focus state captured at bind time, 1 or 0, with the data.
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecommendPosition(data, focused);
                }
            }
        });
    }

    /**
     * 作者信息
     *
     * @param avatar
     * @param data
     */
    private void bindAuthorClick(View avatar, final RecommendData data) {
        // A creator puid of 0 removes any listener left from an earlier bind, so the avatar does
        // nothing when tapped.
        if (data.getCreatorPuid() == 0) {
            avatar.setOnClickListener(null);
            return;
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the creator's puid as a decimal string.
                    clickListener.onRecommendUrl(data.getCreatorPuid() + "");
                }
            }
        });
    }
}
