package topic.body;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.CateBean;
import com.elnoren.mobile.group.bean.CommentValudateBean;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupCircleHead;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.fanzhou.R;
import com.fanzhou.widget.CircleImageView;

import app.contacts.ContactManager;
import app.group.select.GroupNavigator;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class CommentValidateAdapter extends BaseAdapter {
    public ValidateActionListener actionListener;

    public interface ValidateActionListener {
        public void onResult(CommentValudateBean bean, int position);

        public void onDetailClick(CommentValudateBean bean);

        public void onContentClick(CommentValudateBean bean);

        public void onResultCode(CommentValudateBean bean, int position);

        public void onOperate(int type, CommentValudateBean bean);

        public void onOperateCode(CommentValudateBean bean, int position);

        public void onUserClick(CommentValudateBean bean);

        void onGroupClick(CommentValudateBean bean);
    }


    public ArrayList<CommentValudateBean> items = new ArrayList<>();
    public ArrayList<CateBean> cates = new ArrayList<>();
    public Context context;
    public ContactManager flowerManager;
    public List<UserFlower> flowers = new ArrayList<>();
    public List<AttactionItem> attentions = new ArrayList<>();
    public List<View> swipeItems = new ArrayList<>();
    public int itemIconWidth;
    public int itemIconHeight;
    public int defaultAvatarRes = R.drawable.default_content_center;
    public int pendingState = 0;
    public CommentValudateBean pendingBean;
    public int actionType = 0;


    public CommentValidateAdapter() {
    }

    public CommentValidateAdapter(ArrayList<CommentValudateBean> bb, ArrayList<CateBean> cc, List<UserFlower> ff, Context cc0, List<AttactionItem> aa) {
        items = bb;
        cates = cc;
        flowers = ff;
        attentions = aa;
        flowerManager = ContactManager.getInstance(cc0);
        context = cc0;
        itemIconWidth = cc0.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_width);
        itemIconHeight = cc0.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.validate_itemicon_height);
    }

    public static ValidateActionListener getActionListener(CommentValidateAdapter adapter) {
        return adapter.actionListener;
    }

    public static Context getContext(CommentValidateAdapter adapter) {
        return adapter.context;
    }

    public static void disableItemClicks(CommentValidateAdapter adapter, ViewHolder viewHolder) {
        adapter.disableClicks(viewHolder);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, com.elnoren.mobile.R.layout.item_commentvalidatemsg, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (viewHolder == null) {
            return convertView;
        }
        attachSwipeListener(convertView);

        final CommentValudateBean bean = items.get(position);
        sanitizeBean(bean);

        this.resetItemView(viewHolder);
        ViewHolder.getOrganizationView(viewHolder).setText("");
        bindReplyClick(viewHolder, bean);

        // 按消息分类绑定
        int cateId = bean.getCataid();
        if (cateId == 2) {
            bindIncoming(bean, viewHolder);
        } else if (cateId == 1) {
            bindDirectStatus(bean, viewHolder);
        } else if (cateId == 3) {
            bindOutgoing(bean, viewHolder);
        } else if (cateId == 4) {
            bindWechat(bean, viewHolder);
        } else if (cateId == 5) {
            bindFriend(bean, viewHolder);
        } else if (cateId == 6) {
            bindGroupRequest(bean, viewHolder);
        }
        return convertView;
    }

    private void bindWechatHeader(final CommentValudateBean bean, ViewHolder viewHolder) {
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_wechat);
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.GONE);
        disableClicks(viewHolder);
        if (bean.getMsg() == null)
            bean.setMsg("");

        ViewHolder.getWechatAvatar(viewHolder).setImageResource(defaultAvatarRes);

        ViewHolder.getWechatRoundView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> logos = new ArrayList<>();
            logos.add(bean.getSenderlogo());
            ViewHolder.getWechatAvatar(viewHolder).setPhotoList(logos);
        } else if (bean.getLogos() != null) {
            ViewHolder.getWechatAvatar(viewHolder).setPhotoList(bean.getLogos());
        }

        ViewHolder.getWechatAvatar(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onUserClick(bean);
                }
            }
        });

        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onOperate(bean.getSender(), null);
            }
        });
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        if (StringUtils3.isEmpty(bean.getGname())) {
            ViewHolder.getRequestContentView(viewHolder).setVisibility(View.GONE);
        } else {
            ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestContentView(viewHolder).setText(bean.getGname());
            ViewHolder.getRequestContentView(viewHolder)
                    .setTextColor(Color.parseColor("#0099FF"));

            ViewHolder.getRequestContentView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onGroupClick(bean);
                }
            });
        }

        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.GONE);//内容不显示
    }


    private void bindFriend(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.INVISIBLE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAttachmentAvatarView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getAttentionLayout(viewHolder).setVisibility(View.VISIBLE);
        disableClicks(viewHolder);

        if (bean.getMsg() == null)
            bean.setMsg("");


        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getAttachmentAvatarView(viewHolder), R.drawable.icon_user_head_portrait);
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getAttachmentAvatarView(viewHolder), R.drawable.icon_user_head_portrait);
        }
        ViewHolder.getAttachmentAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onOperate(bean.getSender(), bean);
                }
            }
        });
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        String teacherName = flowerManager.getRemarkOrDefaultByPuid(bean.getSender() + "",
                bean.getSendername());
        ViewHolder.getAuthorView(viewHolder).setText(teacherName);
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onOperate(bean.getSender(), bean);
                }
            }
        });
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }

        bindFlowerCount(bean, viewHolder);

        //绑定关注信息
        int type = getAttentionState(bean.getSender() + "");
        bindFocusClick(viewHolder, type, bean);
        bindFocusButton(viewHolder, type);

        int imgWidth = ViewHolder.getUserLeftLayout(viewHolder).getWidth();
        int layoutWidth = ViewHolder.getUserInfoLayout(viewHolder).getWidth();
        int imgRoomWidth = DisplayUtils.dpToPx(context, 14.0F);
        if (imgWidth + imgRoomWidth > layoutWidth) {
            ViewGroup.LayoutParams linearParams = ViewHolder.getUserLeftLayout(viewHolder).getLayoutParams();
            linearParams.width = layoutWidth - imgRoomWidth;
            ViewHolder.getUserLeftLayout(viewHolder).setLayoutParams(linearParams);
        }
    }

    //绑定微服务信息内容
    private void bindMicroservice(final CommentValudateBean bean, final ViewHolder viewHolder) {
        disableClicks(viewHolder);
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> logos = new ArrayList<>();
            logos.add(bean.getSenderlogo());
            ViewHolder.getAvatarView(viewHolder).setImage(logos);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatarView(viewHolder).setImage(bean.getLogos());
        }

        if (bean.getMsg() == null)
            bean.setMsg("");

        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_microservice);

        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("未知");
        }
        ViewHolder.getAuthorView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validatemsg_microservice));

        ViewHolder.getStatisView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        //显示已读标记
        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }
    }


    private void bindWechatNotice(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content));
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);

    }

    private void bindWechatApply(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply));
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);

    }

    //绑定课程消息信息
    private void bindCourseContent(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getOrganizationView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestTimeView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_course_content));
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestFromView(viewHolder).setText(": " + bean.getGname());

        ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
        if (!StringUtils3.isEmpty(bean.getMsg())) {
            ViewHolder.getRequestContentView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_CourseRequestInfo) + bean.getMsg());
            ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        }

        ViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (actionListener != null)
                        actionListener.onDetailClick(bean);
                }
            }
        });

        ViewHolder.getRequestFromView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (actionListener != null)
                        actionListener.onDetailClick(bean);
                }
            }
        });
    }

    //清除视图信息内容
    public void resetItemView(ViewHolder viewHolder) {
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(null);
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(null);
        ViewHolder.getAvatarView(viewHolder).setOnClickListener(null);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(viewHolder).setOnClickListener(null);
        ViewHolder.getWechatRoundView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(viewHolder).setOnClickListener(null);

        ViewHolder.getButton2View(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        ViewHolder.getButton2View(viewHolder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getButton2View(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        ViewHolder.getContainerLayout(viewHolder).setOnClickListener(null);
        ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAttachmentAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAttentionLayout(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(viewHolder).setTextColor(Color.parseColor("#FF333333"));
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);

        ViewHolder.getRequestTimeView(viewHolder).setVisibility(View.VISIBLE);
    }

    private void bindDirectStatus(final CommentValudateBean bean, final ViewHolder viewHolder) {
        this.bindFriendHeader(bean, viewHolder);
        if (bean.getMsgtype() == 3) {
            ViewHolder.getRequestContentView(viewHolder).setText((bean.getMsg()));
            ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
            ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        } else {
            if (bean.getStatus() == 0) {
                bindAcceptButtons(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                bindAccepted(viewHolder);
            } else if (bean.getStatus() == -1) {
                bindRefused(viewHolder);
            }else if(bean.getStatus() == 4){
                ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
                ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getRequestContentView(viewHolder).setText((bean.getMsg()));
            }
        }
        bindFlowerCount(bean, viewHolder);
    }

    private void bindOutgoing(final CommentValudateBean bean, final ViewHolder viewHolder) {
        this.bindCommonHeader(bean, viewHolder);
        if (bean.getMsgtype() == 2) {
            bindApplyRequest(bean, viewHolder, false);

            if (bean.getStatus() == 0) {
                bindAcceptButtons(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                bindRefused(viewHolder);
            } else if (bean.getStatus() == 1) {
                ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
                bindAccepted(viewHolder);
            } else if (bean.getStatus() == 2) {
                ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
                bindAccepted(viewHolder);
            } else if (bean.getStatus() == -2) {
                bindRefused(viewHolder);
            }
            bindFlowerCount(bean, viewHolder);
        } else if (bean.getMsgtype() == 1) {
            this.bindCourseContent(bean, viewHolder);

            if (bean.getStatus() == 3) {
                ViewHolder.getAvatarView(viewHolder).setOnClickListener(null);
                this.bindDismissed(viewHolder);
            } else if (bean.getStatus() == 0) {
                this.bindAcceptButtons(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                this.bindAccepted(viewHolder);
                ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startUserInfoActivity(bean.getSender());
                    }

                });
            } else if (bean.getStatus() == -1) {
                bindRefused(viewHolder);
            }
            bindFlowerCount(bean, viewHolder);
        } else if (bean.getMsgtype() == 3) {
            bindLogoContent(bean, viewHolder);
        } else if (bean.getMsgtype() == 4) {
            bindFinished(bean, viewHolder);
        }
    }

    //绑定申请类型信息
    private void bindApplyRequest(final CommentValudateBean bean, ViewHolder viewHolder, boolean haslink) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatarView(viewHolder), R.drawable.icon_user_head_portrait);

            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatarView(viewHolder), R.drawable.icon_user_head_portrait);
            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        }
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        String statisTxt = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor) + bean.getGname();
        if (haslink) {
            int idxs = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
            SpannableString ss = new SpannableString(statisTxt);
            ss.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    GroupNavigator.openTopicListWithValidation(context, bean.getGid() + "", null, null, bean.getId() + "");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099FF"));
                    ds.setUnderlineText(false);
                }
            }, idxs, idxs + bean.getGname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ViewHolder.getRequestView(viewHolder).setText(ss);
            ViewHolder.getRequestView(viewHolder).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ViewHolder.getRequestView(viewHolder).setText(statisTxt);
        }

        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder)
                .setText(context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo) + bean.getMsg());//申请人信息
    }

    private void bindAccepted(final ViewHolder viewHolder) {
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accepted));
        ViewHolder.getButtonView(viewHolder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getButtonView(viewHolder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getButtonView(viewHolder).setVisibility(View.VISIBLE);
    }

    //group
    private void bindGroupHeader(final CommentValudateBean bean, ViewHolder viewHolder) {
        disableClicks(viewHolder);
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> logos = new ArrayList<>();
            logos.add(bean.getSenderlogo());
            ViewHolder.getAvatarView(viewHolder).setImage(logos);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatarView(viewHolder).setImage(bean.getLogos());
        }

        if (bean.getMsg() == null)
            bean.setMsg("");

        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_group);
        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("未知");
        }

        ViewHolder.getAuthorView(viewHolder).setText(bean.getName());

        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserInfoActivity(bean.getSender());
            }
        });

        ViewHolder.getStatisView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }

    }

    private void bindGroupInvite(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserInfoActivity(bean.getSender());
            }
        });
        ViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserInfoActivity(bean.getSender());
            }
        });

        ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_group_content));
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestFromView(viewHolder).setText(bean.getName());
        String requestInfo = StringUtils3.isBlank(bean.getMsg())
                || bean.getMsg().equals("null")
                ? "邀请语:" + context.getString(com.elnoren.mobile.R.string.validate_listview_Null)
                : "邀请语:" + bean.getMsg();
        ViewHolder.getRequestContentView(viewHolder).setText(requestInfo);

        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
    }

    private void bindGroupRequest(final CommentValudateBean bean, ViewHolder viewHolder) {
        this.bindMicroservice(bean, viewHolder);

        if (bean.getMsgtype() == 2) {
            bindApplyRequestAlt(bean, viewHolder, true);
            if (bean.getStatus() == 3) {
                ViewHolder.getAvatarView(viewHolder).setOnClickListener(null);
                this.bindDismissed(viewHolder);
            } else if (bean.getStatus() == 0) {
                this.bindAcceptButtons(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                this.bindRefused(viewHolder);
            } else if (bean.getStatus() == 1) {
                this.bindAccepted(viewHolder);
            } else if (bean.getStatus() == 2) {
                this.bindAccepted(viewHolder);
            } else if (bean.getStatus() == -2) {
                this.bindRefused(viewHolder);
            }
        } else if (bean.getMsgtype() == 1) {
            this.bindGroupInviteText(bean, viewHolder);
            if (bean.getStatus() == 3) {
                this.bindDismissed(viewHolder);
            } else if (bean.getStatus() == 0) {
                this.bindAcceptButtons(bean, viewHolder);
                bindEmpty(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                this.bindAccepted(viewHolder);
            } else if (bean.getStatus() == -1) {
                this.bindRefused(viewHolder);
            }
        } else if (bean.getMsgtype() == 3) {
            bindLogoRequest(bean, viewHolder);
        } else if (bean.getMsgtype() == 4) {
            bindGroupNotice(bean, viewHolder);
        }
    }

    private void bindApplyRequestAlt(final CommentValudateBean bean, ViewHolder viewHolder, boolean haslink) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatarView(viewHolder), R.drawable.icon_user_head_portrait);

            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatarView(viewHolder), R.drawable.icon_user_head_portrait);
            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        }
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        String statisTxt = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor) + bean.getGname();
        if (haslink) {
            int idxs = context.getString(com.elnoren.mobile.R.string.validate_listview_Applyfor).length();
            SpannableString ss = new SpannableString(statisTxt);
            ss.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    GroupNavigator.openTopicListWithValidation(context, bean.getGid() + "", null, null,
                            bean.getId() + "");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099FF"));
                    ds.setUnderlineText(false);
                }
            }, idxs, idxs + bean.getGname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ViewHolder.getRequestView(viewHolder).setText(ss);
            ViewHolder.getRequestView(viewHolder).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ViewHolder.getRequestView(viewHolder).setText(statisTxt);
        }

        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder)
                .setText(context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo) + bean.getMsg());//申请人信息
    }

    private void bindEmpty(final CommentValudateBean bean, final ViewHolder viewHolder) {
    }

    //好友信息
    private void bindFriendHeader(final CommentValudateBean bean, ViewHolder viewHolder) {
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_firend);
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        disableClicks(viewHolder);
        if (bean.getMsg() == null)
            bean.setMsg("");

        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);
        }
        ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onOperate(bean.getSender(), bean);
                }
            }
        });
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("未知");
        }
        ViewHolder.getAuthorView(viewHolder).setText(bean.getSendername());
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onOperate(bean.getSender(), bean);
                }
            }
        });
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestContentView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_RequestInfo) + bean.getMsg());
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);

        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }

    }

    private void bindLogoContent(final CommentValudateBean bean, ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);

            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);
            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        }
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getDisposetime()));

        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        bindFlowerCount(bean, viewHolder);
    }

    private void bindFinished(final CommentValudateBean bean, ViewHolder viewHolder) {
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (actionListener != null)
                        actionListener.onDetailClick(bean);
                }
            }
        });
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getDisposetime()));
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0 && bean.getStatus() != -1 && bean.getStatus() != -2) {
                    if (actionListener != null)
                        actionListener.onDetailClick(bean);
                }
            }
        });
    }

    private void bindIncoming(final CommentValudateBean bean, final ViewHolder viewHolder) {
        this.bindGroupHeader(bean, viewHolder);

        if (bean.getMsgtype() == 2) {
            bindApplyRequestAlt(bean, viewHolder, true);
            if (bean.getStatus() == 3) {
                ViewHolder.getAvatarView(viewHolder).setOnClickListener(null);
                this.bindDismissed(viewHolder);
                this.bindNameSpan(bean, viewHolder);
            } else if (bean.getStatus() == 0) {
                this.bindAcceptButtons(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                this.bindRefused(viewHolder);
            } else if (bean.getStatus() == 1) {
                this.bindAccepted(viewHolder);
            } else if (bean.getStatus() == 2) {
                this.bindAccepted(viewHolder);
            } else if (bean.getStatus() == -2) {
                this.bindRefused(viewHolder);
            }

            bindFlowerCount(bean, viewHolder);
        } else if (bean.getMsgtype() == 1) {
            this.bindGroupInvite(bean, viewHolder);
            if (bean.getStatus() == 3) {
                this.bindDismissed(viewHolder);
                this.bindNameSpan(bean, viewHolder);
            } else if (bean.getStatus() == 0) {
                this.bindAcceptButtons(bean, viewHolder);
                this.bindNameSpan(bean, viewHolder);
                this.bindEmpty(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                this.bindAccepted(viewHolder);
                this.bindNameSpan(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                this.bindRefused(viewHolder);
                this.bindNameSpan(bean, viewHolder);
            }

            bindFlowerCount(bean, viewHolder);
        } else if (bean.getMsgtype() == 3) {
            bindLogoRequest(bean, viewHolder);
        } else if (bean.getMsgtype() == 4) {
            bindGroupNotice(bean, viewHolder);
        }
    }

    private void bindGroupNotice(final CommentValudateBean bean, ViewHolder viewHolder) {
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());

        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getDisposetime()));

        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getRequestContentView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupNavigator.openTopicListByIds(context, bean.getGid() + "", "", bean.getGname());
            }
        });

        ViewHolder.getAuthorView(viewHolder).setOnClickListener(null);
        ViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupNavigator.openTopicListByIds(context, bean.getGid() + "", "", bean.getGname());
            }
        });
    }

    private void bindLogoRequest(final CommentValudateBean bean, final ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ImageLoader2.displayImage(context, bean.getSenderlogo(), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);

            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        } else if (bean.getLogos() != null && !bean.getLogos().isEmpty()) {
            ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getAvatarView(viewHolder).setVisibility(View.GONE);
            ImageLoader2.displayImage(context, bean.getLogos().get(0), ViewHolder.getUserAvatarView(viewHolder), defaultAvatarRes);

            ViewHolder.getUserAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        }

        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getDisposetime()));

        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestContentView(viewHolder).setText(bean.getMsg());
        ViewHolder.getRequestContentView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupNavigator.openTopicListByIds(context, bean.getGid() + "", "", bean.getGname());
            }
        });

        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserInfoActivity(bean.getSender());
            }
        });

        bindFlowerCount(bean, viewHolder);
    }

    //绑定群组信息姓名
    public void bindNameSpan(CommentValudateBean bean, ViewHolder viewHolder) {

        String name = bean.getName();
        if (name != null) {

            SpannableString ss = new SpannableString(name);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestFromView(viewHolder).setText(ss);

            ViewHolder.getRequestFromView(viewHolder).setOnClickListener(new GroupTitleClickListener(this, bean, viewHolder));
        }
    }


    public void bindGroupTitle(final CommentValudateBean bean, String txt, ViewHolder viewHolder) {

        if (txt != null) {
            SpannableString ss = new SpannableString(txt);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                    0, bean.getSendername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF333333")),
                    bean.getSendername().length(), txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestFromView(viewHolder).setText(ss);
            ViewHolder.getRequestFromView(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUserInfoActivity(bean.getSender());
                }
            });
        }

    }

    private void bindGroupInviteText(final CommentValudateBean bean, final ViewHolder viewHolder) {
        ViewHolder.getOrganizationView(viewHolder).setText(bean.getFname());
        ViewHolder.getRequestTimeView(viewHolder).setText(ImageLoader2.formatTime(bean.getSendtime()));
        ViewHolder.getRequestView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getAvatarView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_group_wfwmang));
        ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
        bindGroupTitle(bean, bean.getSendername() + "邀请你加入" + bean.getName(), viewHolder);
        ViewHolder.getRequestContentView(viewHolder).setVisibility(View.GONE);//内容不显示
    }

    private void bindGroupName(final CommentValudateBean bean, ViewHolder viewHolder) {
        String gname = bean.getGname();
        if (StringUtils3.isEmpty(gname)) {
            return;
        }
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.VISIBLE);
        String show = ": " + gname;
        SpannableString ss = new SpannableString(show);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                1, show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ViewHolder.getRequestFromView(viewHolder).setText(ss);
        ViewHolder.getRequestFromView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onGroupClick(bean);
                }
            }
        });
    }

    private void bindWechat(final CommentValudateBean bean, ViewHolder viewHolder) {
        this.bindWechatHeader(bean, viewHolder);
        if (bean.getMsgtype() == 3) {
            bindWechatNotice(bean, viewHolder);
        } else if (bean.getMsgtype() == 1) {
            ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content));
            if (bean.getStatus() == 0) {
                bindAcceptButtons(bean, viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                bindAccepted(viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                bindRefused(viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == 4) {
                ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
                ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == 3) {
                bindDismissed(viewHolder);
            }
        } else if (bean.getMsgtype() == 2) {
            ViewHolder.getRequestView(viewHolder).setVisibility(View.VISIBLE);
            ViewHolder.getRequestView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_wechat_content_apply));
            ViewHolder.getWechatAvatar(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onOperate(bean.getSender(), null);
                    }
                }
            });
            if (bean.getStatus() == 0) {
                bindAcceptButtons(bean, viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == 1) {
                bindAccepted(viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == -1) {
                bindRefused(viewHolder);
                bindGroupName(bean, viewHolder);
            } else if (bean.getStatus() == 4) {
                ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
                ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
                ViewHolder.getButtonView(viewHolder).setVisibility(View.GONE);
            } else if (bean.getStatus() == 3) {
                bindDismissed(viewHolder);
            }
        } else if (bean.getMsgtype() == 4) {
            bindWechatApply(bean, viewHolder);
        }
        bindFlowerCount(bean, viewHolder);
    }

    private void bindFlowerCount(CommentValudateBean bean, ViewHolder holder) {
        UserFlower flower = findFlower(bean.getSender() + "");
        if (flower != null) {
            ViewHolder.getStatisView(holder).setData(flower.getCount(), buildAccount(bean));
            ViewHolder.getStatisView(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getStatisView(holder).setVisibility(View.GONE);
        }
    }

    private UserFlower findFlower(String puid) {
        for (int i = 0; i < flowers.size(); i++) {
            if (StringUtils3.isEqual(flowers.get(i).getPuid(), puid)) {
                return flowers.get(i);
            }
        }
        return null;
    }

    private Account buildAccount(CommentValudateBean bean) {
        if (bean == null) {
            return null;
        }
        Account account = new Account();
        if (bean.getMsgtype() == 0) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 2) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 3) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getCataid() == 1) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getMsgtype() == 1) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        } else if (bean.getCataid() == 4) {
            account.setPuid(bean.getSender() + "");
            account.setName(bean.getSendername());
        }
        return account;
    }

    private void bindAcceptButtons(final CommentValudateBean bean, final ViewHolder viewHolder) {
        enableClicks(viewHolder);
        ViewHolder.getButtonView(viewHolder).setVisibility(View.VISIBLE);

        ViewHolder.getButtonView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuse));
        ViewHolder.getButtonView(viewHolder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getButtonView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getButtonView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    disableClicks(viewHolder);
                    actionListener.onOperateCode(bean, -1);
                }
            }

        });

        ViewHolder.getButton2View(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getButton2View(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Accept));
        ViewHolder.getButton2View(viewHolder).setTextColor(Color.parseColor("#FF0099FF"));
        ViewHolder.getButton2View(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_btn_common_border_white_with3dp);
        ViewHolder.getButton2View(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    disableClicks(viewHolder);
                    actionListener.onResultCode(bean, 1);
                }
            }
        });
        ViewHolder.getAttentionLayout(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    disableClicks(viewHolder);
                    actionListener.onResultCode(bean, 1);
                }
            }
        });
    }

    private void bindRefused(final ViewHolder viewHolder) {
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Refuseed));
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getButtonView(viewHolder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getButtonView(viewHolder).setVisibility(View.VISIBLE);
    }

    private void bindDismissed(final ViewHolder viewHolder) {
        ViewHolder.getButtonView(viewHolder).setText(context.getString(com.elnoren.mobile.R.string.validate_listview_Dissmissed));
        ViewHolder.getCateListView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getButtonView(viewHolder).setTextColor(Color.parseColor("#FF999999"));
        ViewHolder.getButtonView(viewHolder).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        ViewHolder.getButtonView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getButton2View(viewHolder).setVisibility(View.GONE);
    }

    public void enableClicks(ViewHolder viewHolder) {
        ViewHolder.getButton2View(viewHolder).setClickable(true);
        ViewHolder.getButtonView(viewHolder).setClickable(true);
    }

    private void disableClicks(ViewHolder viewHolder) {
        ViewHolder.getButton2View(viewHolder).setClickable(false);
        ViewHolder.getButtonView(viewHolder).setClickable(false);
    }

    private void bindReplyClick(ViewHolder viewHolder, final CommentValudateBean bean) {
        if (actionListener != null) {
            ViewHolder.getDeleteView(viewHolder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    actionListener.onContentClick(bean);
                }
            });
        }
    }

    private void bindCommonHeader(final CommentValudateBean bean, final ViewHolder viewHolder) {
        disableClicks(viewHolder);
        ViewHolder.getAvatarView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getWechatAvatar(viewHolder).setVisibility(View.GONE);
        ViewHolder.getUserAvatarView(viewHolder).setVisibility(View.GONE);
        if (bean.getMsg() == null)
            bean.setMsg("");

        if (!TextUtils.isEmpty(bean.getSenderlogo())) {
            List<String> logos = new ArrayList<>();
            logos.add(bean.getSenderlogo());
            ViewHolder.getAvatarView(viewHolder).setImage(logos);
        } else if (bean.getLogos() != null) {
            ViewHolder.getAvatarView(viewHolder).setImage(bean.getLogos());
        }
        ViewHolder.getRequestFromView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getCateListView(viewHolder).setVisibility(View.VISIBLE);
        ViewHolder.getCateListView(viewHolder).setText(bean.getCataname());
        ViewHolder.getCateListView(viewHolder).setBackgroundResource(com.elnoren.mobile.R.drawable.bg_validate_course);
        ViewHolder.getAuthorView(viewHolder).setText(bean.getName());
        ViewHolder.getAuthorView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startUserInfoActivity(bean.getSender());
            }
        });
        ViewHolder.getStatisView(viewHolder).setVisibility(View.GONE);

        ViewHolder.getAdminView(viewHolder).setVisibility(View.GONE);
        ViewHolder.getContainerLayout(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.getStatus() != 0
                        && bean.getStatus() != -1
                        && bean.getStatus() != -2) {
                    if (actionListener != null)
                        actionListener.onDetailClick(bean);
                }
            }
        });

        if (bean.getIsread() == 0) {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getReadIcon(viewHolder).setVisibility(View.GONE);
        }
    }

    private void bindFocusButton(ViewHolder viewHolder, int type) {

        switch (type) {
            case 1:
                ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(viewHolder).setText(R.string.pcenter_contents_addFocus);
                ViewHolder.getAttachmentButton(viewHolder).setBackgroundResource(R.drawable.blue_btn_border_5);
                ViewHolder.getAttachmentButton(viewHolder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            case 2:
                ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(viewHolder).setText(R.string.pcenter_contents_RemoveFocus);
                ViewHolder.getAttachmentButton(viewHolder).setBackgroundResource(R.drawable.gray_btn_border_5);
                ViewHolder.getAttachmentButton(viewHolder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 3:
                ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(viewHolder).setText(R.string.pcenter_contents_focus_each);
                ViewHolder.getAttachmentButton(viewHolder).setBackgroundResource(R.drawable.gray_btn_border_5);
                ViewHolder.getAttachmentButton(viewHolder).setTextColor(Color.parseColor("#FF999999"));
                break;
            case 4:
                ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getAttachmentButton(viewHolder).setText(R.string.pcenter_contents_addFocus);
                ViewHolder.getAttachmentButton(viewHolder).setBackgroundResource(R.drawable.blue_btn_border_5);
                ViewHolder.getAttachmentButton(viewHolder).setTextColor(Color.parseColor("#FF0099FF"));
                break;
            default:
                ViewHolder.getAttachmentButton(viewHolder).setVisibility(View.GONE);
                break;
        }
    }

    private int getAttentionState(String puid) {

        for (int i = 0; i < attentions.size(); i++) {
            if (attentions.get(i).getPuid().equals(puid)) {
                return attentions.get(i).getState();
            }
        }
        return 0;
    }

    private void bindFocusClick(ViewHolder viewHolder, final int type, final CommentValudateBean bean) {

        ViewHolder.getAttachmentButton(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onResult(bean, type);
                    pendingBean = bean;
                    // 记录操作后的关注状态
                    switch (type) {
                        case 1:
                            pendingState = 3;
                            break;
                        case 2:
                            pendingState = 4;
                            break;
                        case 3:
                            pendingState = 1;
                            break;
                        case 4:
                            pendingState = 2;
                            break;
                    }
                }
            }
        });

        ViewHolder.getAttentionLayout(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onResult(bean, type);
                    pendingBean = bean;
                    switch (type) {
                        case 1:
                            pendingState = 3;
                            break;
                        case 2:
                            pendingState = 4;
                            break;
                        case 3:
                            pendingState = 1;
                            break;
                        case 4:
                            pendingState = 2;
                            break;
                    }
                }
            }
        });
    }

    public void setActionListener(ValidateActionListener listener) {
        actionListener = listener;
    }

    private void sanitizeBean(CommentValudateBean bean) {
        if (bean.getCataid() != 4 && StringUtils3.isEmpty(bean.getGname())) {
            bean.setGname("");
        }
        if (StringUtils3.isEmpty(bean.getName())) {
            bean.setName("");
        }
        if (StringUtils3.isEmpty(bean.getReceivename())) {
            bean.setReceivename("");
        }
        if (StringUtils3.isEmpty(bean.getSendername())) {
            bean.setSendername("");
        }
    }

    public void applyPendingState() {
        if (pendingBean == null) {
            return;
        }
        for (int i = 0; i < attentions.size(); i++) {
            if (attentions.get(i).getPuid().equals("" + pendingBean.getSender())) {
                attentions.get(i).setState(pendingState);
                pendingBean.setIsread(1);
                return;
            }
        }
        pendingState = 0;
        pendingBean = null;
    }

    public void updateAttentionState(AttactionItem item, int state) {
        for (int i = 0; i < attentions.size(); i++) {
            if (attentions.get(i).getPuid().equals(item.getPuid())) {
                attentions.get(i).setState(state);
                break;
            }
        }
    }

    private void startUserInfoActivity(int puid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("puid", puid + "");
        context.startActivity(intent);
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    private void attachSwipeListener(View item) {

        if (!(item instanceof SwipeLeftDeleteItem)) {
            return;
        }

        SwipeLeftDeleteItem swipeLeftDeleteItem = (SwipeLeftDeleteItem) item;

        swipeLeftDeleteItem.setOnSwipeListener(new SwipeLeftDeleteItem.OnSwipeListener() {
            @Override
            public void onSwipeStart(SwipeLeftDeleteItem mSwipeView) {
                for (View view : swipeItems) {
                    ((SwipeLeftDeleteItem) view).close(true);
                }
            }

            @Override
            public void onShown(SwipeLeftDeleteItem view) {
                swipeItems.add(view);
            }

            @Override
            public void onHidden(SwipeLeftDeleteItem view) {
                swipeItems.remove(view);
            }

            @Override
            public void onDeleted(SwipeLeftDeleteItem mSwipeView) {

            }
        });
    }

    public static class ViewHolder {

        public final RelativeLayout containerLayout;
        public CircleImageView attachmentAvatarView;
        public TextView attachmentButton;
        public RelativeLayout userLeftLayout;
        public RelativeLayout userInfoLayout;

        public ImageView readIcon;
        public GroupAvatar avatar;
        public TextView authorView;
        public TextView requestView;
        public TextView requestContentView;
        public TextView requestFromView;
        public TextView requestTimeView;
        public TextView organizationView;
        public TextView cateListView;
        public final CircleImageView userAvatarView;
        public StatisUserDataView statisView;
        public TextView buttonView;
        public TextView button2View;
        public final TextView adminView;
        public final TextView deleteView;
        public LinearLayout attachOtherLayout;
        public RelativeLayout imgRoomLayout;
        public final GroupCircleHead wechatAvatar;
        public final View wechatRoundView;

        public ViewHolder(View convertView) {
            containerLayout = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            attachmentAvatarView = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivAttachmentUserAvatar);
            attachmentButton = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.btnAttachment);
            avatar = (GroupAvatar) convertView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
            userAvatarView = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivUserAvatar);
            wechatAvatar = (GroupCircleHead) convertView.findViewById(com.elnoren.mobile.R.id.ivWeChatAvatar);
            wechatRoundView = convertView.findViewById(com.elnoren.mobile.R.id.ivWechatRound);
            readIcon = (ImageView) convertView.findViewById(com.elnoren.mobile.R.id.tvCircleRead);
            authorView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvAuthor);
            statisView = (StatisUserDataView) convertView.findViewById(com.elnoren.mobile.R.id.statisDataView);
            organizationView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvOrganization);
            requestTimeView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvRequestTime);
            requestView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvRequest);
            cateListView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvCateList);
            requestContentView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvRequestContent);
            buttonView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.button);
            button2View = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.button2);
            attachOtherLayout = (LinearLayout) convertView.findViewById(com.elnoren.mobile.R.id.linearl_attention);
            adminView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvAdmin);
            deleteView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvDelete);
            requestFromView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tvRequestFrom);

            userLeftLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlUserLeft);
            userInfoLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlUserInfo);
            imgRoomLayout = (RelativeLayout) convertView.findViewById(com.elnoren.mobile.R.id.rlImgRoom);

        }

        public static TextView getOrganizationView(ViewHolder viewHolder) {
            return viewHolder.organizationView;
        }

        public static ImageView getReadIcon(ViewHolder viewHolder) {
            return viewHolder.readIcon;
        }

        public static RelativeLayout getContainerLayout(ViewHolder viewHolder) {
            return viewHolder.containerLayout;
        }

        public static TextView getAttachmentButton(ViewHolder viewHolder) {
            return viewHolder.attachmentButton;
        }

        public static CircleImageView getAttachmentAvatarView(ViewHolder viewHolder) {
            return viewHolder.attachmentAvatarView;
        }

        public static LinearLayout getAttentionLayout(ViewHolder viewHolder) {
            return viewHolder.attachOtherLayout;
        }

        public static TextView getRequestFromView(ViewHolder viewHolder) {
            return viewHolder.requestFromView;
        }

        public static TextView getRequestTimeView(ViewHolder viewHolder) {
            return viewHolder.requestTimeView;
        }

        public static TextView getCateListView(ViewHolder viewHolder) {
            return viewHolder.cateListView;
        }

        public static TextView getRequestView(ViewHolder viewHolder) {
            return viewHolder.requestView;
        }

        public static TextView getAdminView(ViewHolder viewHolder) {
            return viewHolder.adminView;
        }

        public static TextView getDeleteView(ViewHolder viewHolder) {
            return viewHolder.deleteView;
        }

        public static TextView getButtonView(ViewHolder viewHolder) {
            return viewHolder.buttonView;
        }

        public static RelativeLayout getUserLeftLayout(ViewHolder viewHolder) {
            return viewHolder.userLeftLayout;
        }

        public static RelativeLayout getUserInfoLayout(ViewHolder viewHolder) {
            return viewHolder.userInfoLayout;
        }

        public static StatisUserDataView getStatisView(ViewHolder viewHolder) {
            return viewHolder.statisView;
        }

        public static CircleImageView getUserAvatarView(ViewHolder viewHolder) {
            return viewHolder.userAvatarView;
        }

        public static GroupAvatar getAvatarView(ViewHolder viewHolder) {
            return viewHolder.avatar;
        }

        public static TextView getAuthorView(ViewHolder viewHolder) {
            return viewHolder.authorView;
        }

        public static GroupCircleHead getWechatAvatar(ViewHolder viewHolder) {
            return viewHolder.wechatAvatar;
        }

        public static View getWechatRoundView(ViewHolder viewHolder) {
            return viewHolder.wechatRoundView;
        }

        public static TextView getRequestContentView(ViewHolder viewHolder) {
            return viewHolder.requestContentView;
        }

        public static TextView getButton2View(ViewHolder viewHolder) {
            return viewHolder.button2View;
        }
    }

}
