package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAnnouncement;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.scholarship.ui.BookDetailActivity;
import com.fanzhou.widget.PullToRefreshListView;

import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;
import app.util2.ImageUrls;
import app.api.ApiUrls2;
import app.main.module.content.data.TopicDataHelper;
import app.group.TopicStateBus;
import app.base.BaseFragment;
import e.g.u.v0.groupdb.TopicListCacheDao;
import e.g.u.v0.topicutil.TopicReplyMenu;
import app.main.module.group.task.GroupShowPicHelper;
import app.choice.BackHandler;
import app.recent.RecentManager;
import app.main.module.share.helper.TopicHelper;
import app.user.profile.UserNameChecker;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class TopicSubListFragment extends BaseFragment implements BackHandler {
    public static String forwardLabel = "转发";
    public static final int TYPE_ALL = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int LIST_TYPE_FOLDER = 2;
    public static final int REQUEST_CODE_THREE = 3;
    public static final int REQUEST_CODE_NINE = 9;
    public static final int REQUEST_CODE_SHARE_TOPIC = 0xFFA7;
    public static final int REQUEST_PROFILE = 0xFFA9;
    public static final int FROM_TOPIC_LIST = 0x0004;
    public TopicListFooter footer;
    public GroupPraise groupPraise;
    public PullToRefreshListView listView;
    public TopicHelper topicHelper;
    public TopicSubListAdapter adapter;
    public View headerView;
    public View emptyView;
    public LinearLayout headerContainer;
    public ImageView groupHeadImage;
    public boolean isLoading;
    public boolean isRefreshing;
    public RelativeLayout contentLayout;
    public ImageView errorImage;
    public TextView hintText;
    public String keyword;
    public int listType;
    public TopicFolder currentFolder;
    public boolean batchEditing;
    public OperationAuth operationAuth;
    public TopicFolder parentFolder;
    public View loadingView;
    public LinearLayout footerLayout;
    public View contentView;
    public View bottomView;
    public TopicDataHelper topicDataHelper;
    public ChapterDiscuss chapterDiscuss;
    public TopicFolder fixedFolder;
    public int fromType;
    public TopicListCacheDao cacheManager2;
    public Activity activity;
    public Bundle arguments;
    public Group group;
    public LoaderManager loaderManager;
    public boolean isGroupLoaded;
    public View rootView;
    public Button leftButton;
    public TextView titleView;
    public Button bottomButton;
    public Button actionButton;
    public ArrayList<Topic> topics = new ArrayList<>();
    public ArrayList<Topic> allTopics = new ArrayList<>();
    public ArrayList<Topic> deletedTopics = new ArrayList<>();
    public List<Topic> cachedTopics = new ArrayList<>();
    public boolean isEditMode = false;
    public List<Topic> recentTopics = new ArrayList<>();
    public boolean hideRight = false;
    public int selectedIndex = -1;
    public List<Group> groupList = new ArrayList<>();
    public List<Topic> pendingTopics = new ArrayList<>();
    public List<TopicFolder> currentFolders = new ArrayList<>();
    public int cachePage = 0;
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    /**
     * Handles refresh messages on the thread the handler belongs to, so adapter updates happen
     * there.
     */
    public class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 0;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REFRESH:
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                    TopicSubListFragment.getAdapter(TopicSubListFragment.this).notifyDataSetChanged();
                default:
            }
        }
    }

    public DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // These ids are loader ids. This runs in the background, so each handler must not
            // touch views directly.
            switch (id) {
                case 1:
                    TopicSubListFragment.handleGroupInfoResult(TopicSubListFragment.this, result);
                    break;
                case 2:
                    TopicSubListFragment.handleCountResult(TopicSubListFragment.this, result);
                    break;
                case 3:
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case 6:
                    TopicSubListFragment.handleContextResult(TopicSubListFragment.this, context, result);
                    break;
                case 9:
                    TopicSubListFragment.handleTopicPageResult(TopicSubListFragment.this, result);
                    break;
                case 65313:
                    DataParser.parseObject(TopicSubListFragment.this.getActivity(), result, GroupAnnouncement.class);
                    TopicSubListFragment.handleTopicPageResult(TopicSubListFragment.this, result);
                    break;
                case 65315:
                    DataParser.parseResultStatus(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), result);
                    break;
                case 65316:
                    DataParser.parseResultStatus(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), result);
                    break;
                default:
                    break;
            }
        }
    };
    public TopicSubListAdapter.TopicActionListener topicActionListener = new TopicSubListAdapter.TopicActionListener() {
        @Override
        public void onTopicItemClick(Topic topic, View view) {
            if (!TopicSubListFragment.isBatchMode(TopicSubListFragment.this)) {
                // Outside batch mode, quick repeated taps are throttled so a topic is not opened
                // twice.
                if (!CommonUtils2.isDefaultClickThrottled()) {
                    TopicSubListFragment.openTopicFor(TopicSubListFragment.this, topic);
                }
            } else {
                // In batch mode a tap toggles the row's checkbox through the holder stored in the
                // view tag; rows without a tag are ignored.
                if (view.getTag() == null) {
                    return;
                }

                TopicSubListAdapter.Holder holder = (TopicSubListAdapter.Holder) view.getTag();
                CheckBox checkBox = holder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                holder.checkBox.isChecked();
            }
        }

        @Override
        public void onShareClick(Topic topic) {
            TopicSubListFragment.shareTopic(TopicSubListFragment.this, topic);
        }

        @Override
        public boolean isTopicChecked(Topic topic) {
            return TopicSubListFragment.this.selectedTopics.contains(topic);
        }

        @Override
        public UserFlower getTopicFlower(Topic topic) {
            UserFlower flower = TopicSubListFragment.getUserFlower(TopicSubListFragment.this, topic.getCreate_puid());
            return flower;
        }

        @Override
        public boolean isTopicSelected(Topic topic) {
            boolean selected = false;
            // A topic counts as selected when its id matches any fixed topic; a null topic or an
            // empty fixed list gives false.
            if (TopicSubListFragment.this.fixedTopics != null && TopicSubListFragment.this.fixedTopics.size() > 0 && topic != null) {
                for (int i = 0; i < TopicSubListFragment.this.fixedTopics.size(); ++i) {
                    if (((Topic) TopicSubListFragment.this.fixedTopics.get(i)).getId() == topic.getId()) {
                        selected = true;
                        break;
                    }
                }
            }

            return selected;
        }

        @Override
        public void onReplyClick(Topic topic) {
            TopicSubListFragment.openLastReplyFor(TopicSubListFragment.this, topic, true);
        }

        @Override
        public void onTopicMore(Topic topic) {
            TopicSubListFragment.updateTopicsWithFlag(TopicSubListFragment.this, "" + topic.getCreaterId(), false);
        }

        @Override
        public void onPraiseClick(Topic topic) {
            TopicSubListFragment.showTopicContent(TopicSubListFragment.this, topic);
        }

        @Override
        public CourseGroupClassItem getCourseGroupClass() {
            return TopicSubListFragment.getCourseGroupClassItem(TopicSubListFragment.this);
        }

        @Override
        public void onTopicChecked(Topic topic, boolean checked) {
            if (checked) {
                if (topic != null) {
                    TopicSubListFragment.this.selectedTopics.add(topic);
                    TopicSubListFragment.getParcelableCache(TopicSubListFragment.this).addTopic(topic);
                }
            } else if (topic != null && TopicSubListFragment.this.selectedTopics != null && TopicSubListFragment.this.selectedTopics.size() > 0) {
                // Selected topics are matched by id, not by identity, so a different object for
                // the same topic is still removed from the selection and the cache.
                for (int i = 0; i < TopicSubListFragment.this.selectedTopics.size(); ++i) {
                    if (((Topic) TopicSubListFragment.this.selectedTopics.get(i)).getId() == topic.getId()) {
                        Topic selected = (Topic) TopicSubListFragment.this.selectedTopics.get(i);
                        TopicSubListFragment.this.selectedTopics.remove(selected);
                        TopicSubListFragment.getParcelableCache(TopicSubListFragment.this).removeTopic(selected);
                    }
                }
            }

            TopicSubListFragment.refreshSelection(TopicSubListFragment.this);
        }

        @Override
        public void onLastReplyClick(Topic topic) {
            TopicSubListFragment.openLastReplyFor(TopicSubListFragment.this, topic, true);
        }

        @Override
        public void onUserClick(String userId) {
            TopicSubListFragment.this.openUserInfo(userId);
        }

        @Override
        public void onTopicLongClick(View view, View anchor, Topic topic) {
            TopicSubListFragment.showTopicItem(TopicSubListFragment.this, view, anchor, topic);
        }

        @Override
        public void onAttachmentLongClick(View view, Topic topic, Attachment attachment) {
            TopicSubListFragment.showTopicMenuFor(TopicSubListFragment.this, view, topic, attachment);
        }
    };
    public GroupShowPicHelper.OnShowPicChangedListener showPicListener = new GroupShowPicHelper.OnShowPicChangedListener() {
        @Override
        public void onShowPicChanged(String groupId, int showPic) {
            // Events that arrive after the fragment is finishing are dropped, and only changes for
            // this group's id are applied.
            if (TopicSubListFragment.this.isFinishing()) {
                return;
            }
            if (StringUtils3.isEqual(groupId, TopicSubListFragment.getGroup(TopicSubListFragment.this).getId())) {
                TopicSubListFragment.getGroup(TopicSubListFragment.this).setShowPic(showPic);
                TopicSubListFragment.refreshIntroduceImage(TopicSubListFragment.this);
            }
        }
    };
    public List<Topic> fixedTopics = new ArrayList<>();
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();

    public static String getKeyword(TopicSubListFragment fragment) {
        return fragment.keyword;
    }

    private void openBookDetail() {
        try {
            // The group's sinfo is parsed as JSON for dxid and d; a missing key gives an empty
            // string, and parse errors are caught and only logged.
            JSONObject sinfo = new JSONObject(this.group.getSinfo());
            String dxid = sinfo.optString("dxid");
            String d = sinfo.optString("d");
            Intent intent = new Intent();
            intent.putExtra(BookDetailActivity.KEY_FROM, 7);
            intent.putExtra(BookDetailActivity.KEY_DXID, dxid);
            intent.putExtra(BookDetailActivity.KEY_D, d);
            intent.setClass(this.activity, BookDetailActivity.class);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void refreshPage(TopicSubListFragment fragment) {
        fragment.scrollListToTop();
    }

    private void openGroupMission() {
        Intent intent = new Intent(this.getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", this.group);
        this.startActivity(intent);
    }

    public static void reloadFolders(TopicSubListFragment fragment) {
        fragment.submitAndFinish();
    }

    private void openProfileEditor() {
        Intent intent = new Intent(this.activity, GroupProfileEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", this.group);
        intent.putExtras(bundle);
        // 65451 is the request code used when the profile editor result comes back.
        this.startActivityForResult(intent, 65451);
    }

    public static View getEmptyView(TopicSubListFragment fragment) {
        return fragment.emptyView;
    }

    private void showFolderPicker() {
        List<String> operations = this.buildOperationList();
        final TopicReplyMenu menu = new TopicReplyMenu();
        menu.initMenuWithOrder(this.activity, operations, this.replyOrder);
        // The menu is anchored to the bottom button with bottom-end gravity and an 8 dp horizontal
        // offset.
        menu.showAsDropDown(this.bottomButton, 8388693, DisplayUtils.dp2px(this.activity, 8.0F), 0);
        menu.setListener(new TopicReplyMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(String item) {
                menu.dismiss();
                TopicSubListFragment.dispatchFolderAction(TopicSubListFragment.this, item);
            }
        });
    }

    public static PullToRefreshListView getListView(TopicSubListFragment fragment) {
        return fragment.listView;
    }

    private synchronized void togglePraise() {
        // togglePraise returns early if the group has no id or no praise data was loaded, and it
        // is synchronized so two quick taps do not run it at once.
        if (StringUtils3.isEmpty(this.group.getId())) {
            return;
        }
        if (this.groupPraise == null) {
            ToastUtils2.showToast(this.activity, "接口中还没有加点赞的数据噢");
            return;
        }
        // Loader 1 is destroyed before the praise request starts.
        this.loaderManager.destroyLoader(1);
        this.loadingView.setVisibility(View.VISIBLE);
        // The praise toggles: a current state of 0 sends 1 to add a praise, and any other state
        // sends -1 to cancel it.
        int action = this.groupPraise.getIsPraise() == 0 ? 1 : -1;

        String url = ApiUrls2.addOrCancelCirclePraise(this.group.getId(), AccountManager.getInstance().getAccount().getUid(), action, 0);
        TopicStateBus.getInstance().notifyChanged(true, NotifyFrom.TOPICLIST);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        this.loaderManager.initLoader(65330, bundle, new PraiseLoaderCallback());
    }

    public static LinearLayout getLoadingLayout(TopicSubListFragment fragment) {
        return fragment.footerLayout;
    }

    private void openSupermarket() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        this.activity.sendBroadcast(intent);
    }

    public static void togglePraiseStatic(TopicSubListFragment fragment) {
        fragment.togglePraise();
    }

    private void openMapViewer() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        this.activity.sendBroadcast(intent);
    }

    public static List getFixedTopics(TopicSubListFragment fragment) {
        return fragment.fixedTopics;
    }

    private void confirmCancelOperation() {
        CustomerDialog dialog = new CustomerDialog(this.activity);
        dialog.setMessageText("此群聊需要被邀请人同意才能加入,确定发送群聊？");
        // Confirming hides the bottom view before the dialog is dismissed; cancelling only closes
        // the dialog.
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                TopicSubListFragment.hideBottomView(TopicSubListFragment.this);
                dialogInterface.dismiss();
            }
        }).setCancelButton("取消", (DialogInterface.OnClickListener) null).show();
    }

    public static List getSelectedTopics(TopicSubListFragment fragment) {
        return fragment.selectedTopics;
    }

    private void updateShareButton() {
        // hideRight overrides every other rule and always hides the bottom button.
        if(hideRight){
            this.bottomButton.setVisibility(View.GONE);
        }else if (this.isJoined()) {
            if (this.canAddMember(this.group)) {
                final List<String> operations = this.buildOperationList();
                // A single operation equal to the forward label gets the share icon and a direct
                // action; otherwise the menu icon is used, and it is hidden when there are no
                // operations.
                if (operations.size() == 1 && StringUtils3.isEqual(operations.get(0), forwardLabel)) {
                    this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                    this.bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicSubListFragment.refreshFolders(TopicSubListFragment.this);
                        }
                    });
                    this.bottomButton.setVisibility(View.VISIBLE);
                } else {
                    this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
                    this.bottomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TopicSubListFragment.refreshHeader(TopicSubListFragment.this);
                        }
                    });
                    if (!operations.isEmpty()) {
                        this.bottomButton.setVisibility(View.VISIBLE);
                    } else {
                        this.bottomButton.setVisibility(View.GONE);
                    }
                }
            } else if (!this.isDeptGroup(this.group) && !this.isListEmpty()) {
                this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                this.bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TopicSubListFragment.refreshFolders(TopicSubListFragment.this);
                    }
                });
                this.bottomButton.setVisibility(View.VISIBLE);
            } else {
                this.bottomButton.setVisibility(View.GONE);
            }
        } else if (this.isListEmpty()) {
            this.bottomButton.setVisibility(View.GONE);
        } else {
            this.bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
            this.bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicSubListFragment.refreshFolders(TopicSubListFragment.this);
                }
            });
            this.bottomButton.setVisibility(View.VISIBLE);
        }

    }

    public static void refreshHandlerMessage(TopicSubListFragment fragment) {
        fragment.openTopicSearch();
    }

    private void updateSelectedCount() {
        // This method does nothing outside batch editing, so the button keeps whatever state
        // updateShareButton gave it.
        if (this.batchEditing) {
            boolean noGroups = this.groupList.isEmpty();
            if (this.pendingTopics != null && this.pendingTopics.size() > 0) {
                this.selectedTopics.addAll(this.pendingTopics);
            }

            if (this.currentFolders != null && this.currentFolders.size() > 0) {
                this.selectedFolders.addAll(this.currentFolders);
            }

            if (this.fixedTopics != null && this.fixedTopics.size() > 0) {
                this.selectedTopics.addAll(this.fixedTopics);
            }

            if (this.fixedFolders != null && this.fixedFolders.size() > 0) {
                this.selectedFolders.addAll(this.fixedFolders);
            }

            // Both lists are rebuilt from pending, current and fixed items on every call, so
            // duplicates are removed here; without this the count would grow each time the button
            // is refreshed.
            this.selectedTopics = removeDuplicateTopics(this.selectedTopics);
            this.selectedFolders = removeDuplicateFolders(this.selectedFolders);
            // The done button is disabled only when nothing at all is chosen, with no topics, no
            // folders and no groups.
            if (this.selectedTopics.isEmpty() && this.selectedFolders.isEmpty() && noGroups) {
                this.bottomButton.setEnabled(false);
                this.bottomButton.setText(this.getString(R.string.comment_done));
                this.bottomButton.setTextColor(-6710887);
            } else {
                // The count shown is topics plus folders plus groups. For example, 2 topics, 1
                // folder and 3 groups shows "(6)".
                int count = this.selectedTopics.size() + this.selectedFolders.size();
                if (this.groupList != null && this.groupList.size() > 0) {
                    count += this.groupList.size();
                }

                this.bottomButton.setEnabled(true);
                this.bottomButton.setText(this.getString(R.string.comment_done) + "(" + count + ")");
                this.bottomButton.setTextColor(-16737793);
            }

            this.bottomButton.setVisibility(View.VISIBLE);
        }

    }

    public static Button getNewTopicButton(TopicSubListFragment fragment) {
        return fragment.actionButton;
    }

    private void updateNewTopicButton() {
        if (this.isJoined()) {
            this.actionButton.setText("");
            this.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            this.actionButton.setBackgroundResource(0);
            // The new-topic button shows only for joined users whose operation auth has add equal
            // to 1.
            if (this.operationAuth != null && this.operationAuth.getAdd() == 1) {
                this.actionButton.setVisibility(View.VISIBLE);
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Creating a topic first needs a complete user name; if the check fails,
                        // nothing else happens, including the scroll.
                        if (!UserNameChecker.requireCompleteUserName(TopicSubListFragment.this.getContext(), false)) {
                            return;
                        }

                        TopicSubListFragment.setScrollPosition(TopicSubListFragment.this, 1);
                        TopicSubListFragment.createTopic(TopicSubListFragment.this);
                    }

                });
            } else {
                this.actionButton.setVisibility(View.GONE);
            }
        } else {
            this.actionButton.setVisibility(View.GONE);
        }

    }

    public static View getLoadingView(TopicSubListFragment fragment) {
        return fragment.loadingView;
    }

    private void loadCachedTopics() {
        this.cachePage = 0;
        // Cache pages are keyed by account puid, group id, page number and folder uuid; this
        // always reads page 0, so currentFolder must be non-null here.
        GroupInTopicCache cache = this.cacheManager2.getCacheWithFolder(AccountManager.getInstance().getAccount().getPuid(), this.group.getId(), "" + this.cachePage, this.currentFolder.getFolder_uuid());
        // Without cached content, the empty hint is shown and the content and bottom views are
        // hidden, so the screen is not left blank.
        if (cache != null) {
            this.applyTopicData(cache.getCacheContent());
        } else {
            this.updateEmptyHint();
            this.contentView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.bottomView.setVisibility(View.GONE);
        }

    }

    public static void openSupermarketStatic(TopicSubListFragment fragment) {
        fragment.openSupermarket();
    }

    private void bindGroup() {
        if ((this.group.getGroupAuth() == null)) {
            this.group.setGroupAuth(new GroupAuth());
        }

        // Only groups whose dept id is below 9000 are recorded in the recent list; higher ids are
        // shown but not remembered.
        if (this.group.getDeptId() < 9000) {
            RecentManager.getInstance().addGroup(this.getActivity(), this.group);
        }

        this.isGroupLoaded = true;
        this.adapter.setGroup(this.group);
        if (this.currentFolder == null) {
            this.setHeaderTitle(this.group.getName());
        } else {
            this.titleView.setText(this.currentFolder.getName());
        }

        // Action views are updated before the list loads, so the share and new-topic buttons
        // reflect the group that was just bound; updateActionViews does nothing while batch
        // editing.
        this.updateActionViews();
        this.showIntroduceImage();
        // bindGroup sets isGroupLoaded and the adapter's group first, because the list load and
        // its rows read them.
        this.loadTopicList(false);
    }

    public static void openMapViewerStatic(TopicSubListFragment fragment) {
        fragment.openMapViewer();
    }

    private void showIntroduceImage() {
        // The header is shown only when showPic is 1 and the group has at least one intro image,
        // and only the first image is used.
        if (this.group.getShowPic() == 1) {
            List<String> introduceImgList = this.group.getIntroduceImgList();
            if (introduceImgList != null && !introduceImgList.isEmpty()) {
                final int width = DisplayUtils.getScreenWidth(this.getActivity());
                // The header image is kept at a 72:25 width-to-height ratio. For example, a 1080
                // px wide screen gives a height of 1080 * 25 / 72 = 375 px.
                final int height = width * 25 / 72;
                // The same sized URL is used for loading and for the full-screen viewer, so the
                // viewer opens the image that was shown.
                final String imageUrl = ImageUrls.buildSizedUrl(introduceImgList.get(0), width, height);
                ImageLoader2.loadImage(this.getActivity(), imageUrl, this.groupHeadImage);
                ViewGroup.LayoutParams layoutParams = this.groupHeadImage.getLayoutParams();
                layoutParams.height = height;
                this.groupHeadImage.setLayoutParams(layoutParams);
                this.groupHeadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> urls = new ArrayList<>();
                        urls.add(imageUrl);
                        TopicImageViewerActivity.launchWithUrls(TopicSubListFragment.getHostActivity(TopicSubListFragment.this), urls, 0);
                    }
                });
                // The long-press save action is attached only when the group auth allows changing
                // the shown picture; otherwise no long-click listener is set here.
                if (this.group.getGroupAuth().getModifyShowPic() == 1) {
                    this.groupHeadImage.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            TopicSubListFragment.this.saveIntroImage(imageUrl);
                            return true;
                        }
                    });
                }

                this.headerContainer.setVisibility(View.VISIBLE);
            } else {
                this.headerContainer.setVisibility(View.GONE);
            }
        } else {
            this.headerContainer.setVisibility(View.GONE);
        }

    }

    public static int getSelectedIndex(TopicSubListFragment fragment) {
        return fragment.selectedIndex;
    }

    private void updateActionViews() {
        if (!this.batchEditing) {
            this.updateShareButton();
            this.updateNewTopicButton();
        }
    }

    public static TopicReplyOrder getReplyOrder(TopicSubListFragment fragment) {
        return fragment.replyOrder;
    }
}
