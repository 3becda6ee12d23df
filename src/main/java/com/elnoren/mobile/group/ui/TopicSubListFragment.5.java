package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.PullToRefreshListView;
import app.choice.BackHandler;
import app.live.player.LiveStatusFetcher;
import app.base.BaseFragment;
import app.api.ApiUrls2;
import app.group.GroupChangeListener;
import app.group.select.TopicManager;
import contact.repository.CacheManager;
import app.group.classid.ClassIdHelper;
import app.group.event.ChatRefreshEvent;
import app.iclass.sync.TempDataCache;
import app.cache.queue.LinkedQueue;
import app.net.http2.StringUtils3;
import app.net.http2.DisplayUtils;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Topic list screen for one group or folder: shows pinned topics above the regular list and
 * applies edits returned by child screens to both lists without a full reload where it can.
 */
public class TopicSubListFragment extends BaseFragment implements BackHandler {

	public static final int FROM_TOPIC_LIST = 4;

	public static final int REQUEST_CODE_TOPIC_DETAIL= 0XFF21;

	public static String groupChatLabel = "一键群聊";

	public Activity activity;
	public PullToRefreshListView listView;
	public TopicSubListAdapter adapter;

	public Group group;
	public View headerView;
	public TextView titleView;
	public Button actionButton;
	public ViewTopicListFooter footerView;
	public boolean needRefresh;
	public boolean allLoaded;
	public ArrayList<Topic> topics = new ArrayList<>();
	public ArrayList<Topic> allTopics = new ArrayList<Topic>();
	public ArrayList<Topic> deletedTopics = new ArrayList<Topic>();
	public boolean isLoading = false;
	public List<Topic> topTopics = new ArrayList<Topic>();
	public RefreshHandler handler = new RefreshHandler();
	public ArrayList<TopicFolder> folders = new ArrayList<TopicFolder>();
	public ArrayList<TopicFolder> folderList = new ArrayList<TopicFolder>();
	public int pendingCount = 0;
	public ArrayList<Topic> createdTopics = new ArrayList<Topic>();
	public int msgId = -1;


	public AdapterUpdateListener dataChangeListener = new AdapterUpdateListener();

	public int pageIndex = 0;
	public TopicListFooter footer;
	public GroupPraise groupPraise;

	public TopicFolder parentFolder;

	public TopicReplyOrder replyOrder = new TopicReplyOrder();


	public View emptyView;

	public LiveStatusFetcher attachmentManager;

	public GroupChangeListener groupNotifyListener = new GroupChangeListener() {

		@Override
		public void onGroupChanged(Group g, NotifyFrom from) {
			// Only changes that come from the group info screen replace the group held here.
			if (from == NotifyFrom.GROUPINFO) {
				group = g;
			}
		}
	};

	public List<Topic> fixedTopics = new ArrayList<>();
	public List<TopicFolder> fixedFolders = new ArrayList<>();

	private void openRankPage() {
		String rankUrl = group.getRankUrl();
		if (!StringUtils3.isEmpty(rankUrl)) {
			WebViewerParams params = new WebViewerParams();
			params.setUrl(rankUrl);
			params.setUseClientTool(0);
			Intent intent = new Intent(activity, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
			activity.startActivity(intent);
		}
	}

	public static void reloadTopics(TopicSubListFragment fragment) {

		fragment.loadTopicPage();

	}

	private void openBatchEdit() {
		// Pressing again while a batch edit is already open does nothing.
		if (batchEditing) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("folder", currentFolder);
		bundle.putParcelable("group", group);
		// The topic list is handed over through TempDataCache instead of the bundle. The list is
		// shared by reference, so changes made by the receiver also show up here.
		TempDataCache.getInstance().put("topicList", topics);
		bundle.putParcelable("courseGroupClassInfo", courseClassItem);
		BatchEditTopicFolderActivity.start(getActivity(), bundle);
	}

	public ArrayList<Topic> getChangedTopics() {
		return this.allTopics;
	}

	public ArrayList<Topic> getDeletedTopics() {
		return this.deletedTopics;
	}

	public Group getGroup() {
		return this.group;
	}

	public boolean batchEditing;
	public RelativeLayout contentLayout;
	public View contentView;
	public TopicFolder currentFolder;
	public TopicFolder currentFolder2;
	public CourseGroupClassItem courseClassItem;
	public int fromType;
	public LinkedQueue<Group> groupCache;

	public boolean isJoined() {
		return group != null && group.getStatus_join() == 1;
	}

	public boolean isAllLoaded() {
		return allLoaded;
	}

	public void loadTopicList() {
		if (StringUtils3.isEmpty(group.getId()) || getActivity() == null)
			return;

		// Loader 2 is destroyed before it is created again, so a new URL is used instead of the
		// previous loader's cached result.
		getLoaderManager().destroyLoader(2);
		emptyView.setVisibility(View.GONE);
		// Width of one grid item: the screen width minus 36 dp of margins, split in half. For
		// example, a 1080 px screen with 36 dp at 3x density gives (1080 - 108) / 2 = 486 px.
		int itemWidth = (DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(
				getActivity(), 36.0F)) / 2;
		Bundle bundle = new Bundle();
		int folderId = 0;
		if (currentFolder != null) {
			folderId = currentFolder.getId();
		}
		String url;
		// fromType 10 uses the opened-topic endpoint. This requires currentFolder to be set,
		// because its uuid is read without a null check.
		if (fromType == 10) {

			String folderuuid = currentFolder.getFolder_uuid();
			url = ApiUrls2.getOpenedTopTopicListUrl(group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(), itemWidth, 0, folderuuid,
					ClassIdHelper.buildKey(courseClassItem, 1));
		} else {
			String folderuuid = null;
			if (currentFolder != null
					&& !TextUtils.isEmpty(currentFolder.getFolder_uuid())) {
				folderuuid = currentFolder.getFolder_uuid();
			} else {
				folderuuid = "";
			}
			url = ApiUrls2.getTopTopicListUrl(group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(), "", itemWidth, 0,
					folderId, ClassIdHelper.buildKey(courseClassItem, 1), folderuuid);
		}

		bundle.putString("apiUrl", url);
		getLoaderManager().initLoader(2, bundle,
				new ResultLoaderCallback());
	}

	public void recordReadTime() {
		// Read time is recorded only when a folder is open. It is saved per group when there is no
		// second folder, and per folder otherwise.
		if (currentFolder == null)
			return;
		long currentTime = System.currentTimeMillis();
		if (currentFolder2 == null) {
			GroupManager.getInstance(activity).saveReadTime(activity, group.getId(), currentTime);
		} else {
			TopicManager.getInstance()
					.saveFolderUnread(activity, currentFolder2.getId() + "",
							group.getId(), "uid",
							currentTime);
		}
	};

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 65185 carries a single topic edited on the detail screen; the flags inside "args" decide
		// whether it was deleted, updated, pinned or unpinned, or needs a reload.
		if (requestCode == 65185 && data != null) {
			Bundle args = data.getBundleExtra("args");
			if (args != null) {
				Topic topic = args.getParcelable("topic");
				boolean isDeleted = args.getBoolean("isDeleted");
				boolean isUpdate = args.getBoolean("isUpdate");
				boolean isStrik = args.getBoolean("isStrik");
				ArrayList<Topic> moveList = args.getParcelableArrayList("moveList");
				boolean isFlush = args.getBoolean("isFulash");
				args.getParcelableArrayList("folderList");
				if (topic != null) {
					if (isDeleted) {
						deletedTopics.add(topic);
						// A deleted pinned topic is removed from the pinned list only, and the
						// method returns at once, so the regular list and the group's topic count
						// stay as they are.
						if (fromType != 1) {
							for (int i = 0; i < topTopics.size(); i++) {
								Topic t = topTopics.get(i);
								if (topic.getId() == t.getId()) {
									topTopics.remove(i);
									adapter.notifyDataSetChanged();
									return;
								}
							}
						}
						// The loop keeps running after a match, so every entry with this id is
						// removed; the index is not stepped back after a removal, so an entry
						// directly after a removed one is skipped.
						for (int i = 0; i < topics.size(); i++) {
							if (topics.get(i).getId() == topic.getId()) {
								topics.remove(i);
								// The count is clamped at zero so that a count that is already 0
								// stays 0 instead of going to -1.
								int topicCount = group.getTopic_Count() - 1;
								topicCount = topicCount < 0 ? 0
										: topicCount;
								group.setTopic_Count(topicCount);
								// When the last topic goes away, paging is switched off and the
								// empty layout replaces the content view.
								if (topics.isEmpty()) {
									footer.setLoadEnable(false);
									contentView.setVisibility(View.GONE);
									contentLayout
											.setVisibility(View.VISIBLE);
								}
							}
						}
						adapter.notifyDataSetChanged();
						return;
					}
					if (isUpdate) {
						boolean isChange = false;
						for (Topic t : topics) {
							if (t.getId() == topic.getId()) {
								isChange = true;
								t.setTitle(topic.getTitle());
								t.setContent(topic.getContent());
								t.setContent_imgs(topic.getContent_imgs());
								t.setAttachment(topic.getAttachment());
								t.setPhoto(topic.getPhoto());
								t.setLastReply(topic.getLastReply());
								t.setReply_count(topic.getReply_count());
								break;
							}
						}
						// Pinned copies are separate objects from the regular list entries, so
						// they only receive the new fields when the returned topic is still marked
						// top.
						if (topic.getTop() == 1) {
							for (Topic t : topTopics) {
								if (t.getId() == topic.getId()) {
									isChange = true;
									t.setTitle(topic.getTitle());
									t.setContent(topic.getContent());
									t.setContent_imgs(topic
											.getContent_imgs());
									t.setAttachment(topic.getAttachment());
									t.setPhoto(topic.getPhoto());
									t.setLastReply(topic.getLastReply());
									t.setReply_count(topic.getReply_count());
									break;
								}
							}
						}

						// A cached copy exists only for topics with a positive id; the whole cache
						// is cleared before the single entry is written back.
						if (topic.getId() > 0) {
							CacheManager.getInstance().clear();
							updateCachedTopic(topic);
						}

						if (isChange) {

							adapter.notifyDataSetChanged();
						}
						return;
					}
					// Plain return from the detail screen: only the reply count and the read count
					// are merged. The read count may only grow, so a smaller value sent back never
					// lowers it.
					boolean isChange = false;
					for (Topic t : topics) {
						if (t.getId() == topic.getId()) {
							if (t.getReply_count() != topic
									.getReply_count()) {
								isChange = true;
							}
							t.setReply_count(topic.getReply_count());
							if (topic.getReadPersonCount() > t
									.getReadPersonCount()) {
								isChange = true;
								t.setReadPersonCount(topic
										.getReadPersonCount());
							}
							break;
						}
					}
					for (Topic tp : topTopics) {
						if (tp.getId() == topic.getId()) {
							tp.setReply_count(topic.getReply_count());
							break;
						}
					}
					// isStrik means the pin state changed. A newly pinned topic goes to the head
					// of the pinned list, and only if it is not already there, so it is never
					// listed twice.
					if (isStrik) {
						if (topic.getTop() == 1) {
							for (int i = 0; i < topics.size(); i++) {
								Topic t = topics.get(i);
								if (t.getId() == topic.getId()) {
									boolean isContainTop = false;
									for (int j = 0; j < topTopics.size(); j++) {
										Topic temp = topTopics.get(j);
										if (temp.getId() == t.getId()) {
											isContainTop = true;
											break;
										}
									}

									if (!isContainTop) {
										topTopics.add(0, topic);
										t.setTop(1);
										adapter.notifyDataSetChanged();
										isChange = true;
									}
									break;
								}
							}
						} else {
							// With fromType 1, pinned topics are not kept in a separate list, so
							// unpinning only changes the flag on the regular entry.
							if (fromType == 1) {
								for (int i = 0; i < topics.size(); i++) {
									Topic t = topics.get(i);
									if (t.getId() == topic.getId()) {
										t.setTop(topic.getTop());
										isChange = true;
										break;
									}
								}
							} else {
								for (int i = 0; i < topTopics.size(); i++) {
									Topic t = topTopics.get(i);
									if (t.getId() == topic.getId()) {
										topTopics.remove(i);
										for (int j = 0; j < topics.size(); j++) {
											if (t.getId() == topics.get(j)
													.getId()) {
												Topic changeTopic = topics
														.get(j);
												changeTopic.setTop(0);
												break;
											}
										}
										isChange = true;
										break;
									}
								}
							}
						}
					}
					if (isChange) {
						adapter.notifyDataSetChanged();
						updateCachedTopic(topic);
					}

					// isFlush forces a full reload, which rebuilds both lists, so the move
					// handling below is skipped.
					if (isFlush) {
						needRefresh = true;
						refreshTopicList(true);
						return;
					}

					if (moveList != null && moveList.size() > 0) {
						for (int i = 0; i < moveList.size(); i++) {
							Topic tp = moveList.get(i);
							removeTopicById(tp.getId());
						}
					}
				}
			}
		} else if ((requestCode == 65026 || requestCode == 65451)
				&& data != null) {
			// Both 65026 and 65451 return a group under the "data" bundle, so 65451 results that
			// carry data are handled here, and the separate 65451 branch below only runs when data
			// is null.
			Bundle args = data.getBundleExtra("data");
			if (args != null) {
				boolean isQuit = args.getBoolean("isQuit", false);
				if (isQuit) {
					// If the user left the group while fragments remain on the back stack, the
					// activity stays open and isLoading is set to true.
					if (getFragmentManager().getBackStackEntryCount() > 0) {
						isLoading = true;
					} else {
						getActivity().finish();
					}
				}
				Group group = args.getParcelable("group");
				if (group != null) {
					this.group = group;
					// The title shows the folder name inside a folder and the group name at the
					// top level.
					if (currentFolder == null) {
						setHeaderTitle(this.group.getName());
					} else {
						titleView.setText(currentFolder.getName());
					}
					if (args.getBoolean("dataChanged")) {
						actionButton.setVisibility(View.GONE);
						listView.refresh();
					}
				}
			}
		} else if (requestCode == 65451) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle b = data.getBundleExtra("data");
				if (b == null) {
					return;
				}
				Group g = (Group) b.getParcelable("group");
				if (g != null) {
					this.group = g;
				}
			}
		} else if (requestCode == 65297) {
			if (resultCode == Activity.RESULT_OK) {
				// Here data is read without a null check, unlike the other branches.
				Bundle b = data.getBundleExtra("data");
				if (b == null) {
					return;
				}
				String groupChatId = b.getString("groupChatId");
				if (!StringUtils3.isBlank(groupChatId)) {
					group.setGroupChatId(groupChatId);
				}
			}
		} else if (requestCode == 65447 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				needRefresh = true;
				refreshTopicList(true);
			}
		} else if (requestCode == 65448 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int mFolderType = bundle.getInt("folderType");
					if (mFolderType == 1) {
						TopicFolder topicFolder = bundle
								.getParcelable("topicFolder");
						if (topicFolder != null) {
							for (TopicFolder folder : folders) {
								if ((folder.getId() + "").equals(topicFolder
										.getId() + "")) {
									folder.setName(topicFolder.getName());
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (requestCode == 65028 && resultCode == Activity.RESULT_OK) {
			openBookDetail();
		} else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();

		} else if (requestCode == 65450) {
			// 65450 uses custom result codes: 5 returns newly created topics and folders, 1
			// returns the pinned selection, and RESULT_OK closes this screen as well.
			if (data != null && resultCode == 5) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<Topic> flushList = bundle.getParcelableArrayList("needFulsh");
					createdTopics.addAll(flushList);
					int isNeedFlush = bundle.getInt("isNeedFulsh");
					bundle.getInt("folderCreateTopicCount");
					ArrayList<TopicFolder> newFolderList = bundle.getParcelableArrayList("folderList");
					if (newFolderList != null) {
						folderList.clear();
						folderList.addAll(newFolderList);
						adapter.notifyDataSetChanged();
					}
					// createdTopics only holds items between its addAll and the clear that
					// follows, so any created topic or an explicit flag triggers a reload.
					if (isNeedFlush == 1 || createdTopics.size() > 0) {
						needRefresh = true;
						refreshTopicList(true);
					}
					createdTopics.clear();
				}
			} else if (data != null && resultCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					List<Topic> topicList = bundle.getParcelableArrayList("selectTopicList");
					List<TopicFolder> topicFolderList = bundle.getParcelableArrayList("selectTopicFolderList");
					// An empty or missing selection clears the pinned topics or folders, so a
					// selection the user emptied also removes the old ones.
					if(topicList!=null&&topicList.size()>0){
						if(fixedTopics!=null&&fixedTopics.size()>0){
							fixedTopics.clear();
						}
						fixedTopics.addAll(topicList);
					}else{
						fixedTopics.clear();
					}
					if(topicFolderList!=null&&topicFolderList.size()>0){
						if(fixedFolders!=null&&fixedFolders.size()>0){
							fixedFolders.clear();
						}
						fixedFolders.addAll(topicFolderList);
					}else{
						fixedFolders.clear();
					}
					refreshFixedFolders();
				}
			}else if(resultCode==Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} else if (requestCode == 65449 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Topic delTopic = bundle
							.getParcelable("needFulsh");
					List<TopicFolder> folderlist = bundle
							.getParcelableArrayList("folderList");
					// The folder list is replaced only when the returned list is longer, so a
					// shorter or equal list leaves the current one in place.
					if (folderlist != null && folderlist.size() > folderList.size()) {
						folderList.clear();
						folderList.addAll(folderlist);
					}
					if (delTopic != null) {
						removeTopicById(delTopic.getId());
						createdTopics.add(delTopic);
						deletedTopics.add(delTopic);
					}
				}
			}
		} else if (requestCode == 36928) {

			if (resultCode == Activity.RESULT_OK) {
				listView.refresh();
			}
		}
		else if (requestCode == 65298 && data != null) {
			if (data.getLongExtra("TopicId", 0L) > 0L) {
				pageIndex++;
				CacheManager.getInstance().clear();
				recordReadTime();

				// The 800 ms delay posts the chat refresh after this result has been handled, not
				// from inside it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new ChatRefreshEvent());
					}
				}, 800L);
			}

		} else if (requestCode == 65027 && data != null) {
			Bundle args = data.getBundleExtra("args");
			if (args != null && topics != null) {
				// 65027 returns lists of deleted and changed topics. The changes are applied to a
				// copy of the current list, and the copy is swapped in at the end, so the adapter
				// is notified only once.
				ArrayList<Topic> deletedTopicList = (ArrayList<Topic>) args
						.getSerializable("deletedTopicList");
				ArrayList<Topic> changeTopicList = (ArrayList<Topic>) args
						.getSerializable("changedTopicList");
				List<Topic> listTemp = new ArrayList<>();
				listTemp.addAll(topics);
				if (deletedTopicList != null) {
					for (int i = 0; i < deletedTopicList.size(); i++) {
						Topic topic = deletedTopicList.get(i);
						for (int j = 0; j < listTemp.size(); j++) {
							if (topic.getId() == listTemp.get(j).getId()) {
								listTemp.remove(j);
								break;
							}
						}
						removeTopicFromList(topTopics, topic.getId());
					}
				}

				if (changeTopicList != null) {
					for (int i = 0; i < changeTopicList.size(); i++) {
						Topic topic = changeTopicList.get(i);
						for (int j = 0; j < listTemp.size(); j++) {
							Topic tp = listTemp.get(j);
							if (topic.getId() == tp.getId()) {
								tp.setReply_count(topic.getReply_count());
								tp.setTitle(topic.getTitle());
								tp.setContent(topic.getContent());
								tp.setContent_imgs(topic.getContent_imgs());
								tp.setChoice(topic.getChoice());

								// The praise count changes by one only when the praised flag
								// actually flips. For example, 0 to 1 turns 5 into 6, and 1 to 0
								// turns 5 into 4, never going below 0.
								if (tp.getIsPraise() == 0
										&& topic.getIsPraise() == 1) {
									tp.setPraise_count(tp.getPraise_count() + 1);
								} else if (tp.getIsPraise() == 1
										&& topic.getIsPraise() == 0) {
									int temp = tp.getPraise_count() - 1;
									temp = temp < 0 ? 0 : temp;
									tp.setPraise_count(temp);
								}
								tp.setIsPraise(topic.getIsPraise());
								int topValue = topic.getTop();
								int topValue2 = tp.getTop();
								// When a topic becomes pinned here, it is appended to the end of
								// the pinned list. This differs from the single-topic path, which
								// adds it to the head.
								if (topValue == 1 && topValue2 != 1) {
									tp.setTop(1);
									boolean isTemp = false;
									for (Topic temp : topTopics) {
										if (temp.getId() == topic.getId()) {
											isTemp = true;
										}
									}
									if (!isTemp) {
										topTopics.add(topic);
									}
								} else if (topValue != 1
										&& topValue2 == 1) {
									tp.setTop(0);
									removeTopicFromList(topTopics, topic.getId());
								}

								break;
							}
						}
					}
				}

				// Pinned entries are separate objects, so the changes are applied to them in a
				// second pass. Their pin state is already handled above.
				if (changeTopicList != null) {
					for (int i = 0; i < changeTopicList.size(); i++) {
						Topic topic = changeTopicList.get(i);
						for (int j = 0; j < topTopics.size(); j++) {
							Topic tp = topTopics.get(j);
							if (topic.getId() == tp.getId()) {
								tp.setReply_count(topic.getReply_count());
								tp.setTitle(topic.getTitle());
								tp.setContent(topic.getContent());
								tp.setContent_imgs(topic.getContent_imgs());

								if (tp.getIsPraise() == 0
										&& topic.getIsPraise() == 1) {
									tp.setPraise_count(tp.getPraise_count() + 1);
								} else if (tp.getIsPraise() == 1
										&& topic.getIsPraise() == 0) {
									int temp = tp.getPraise_count() - 1;
									temp = temp < 0 ? 0 : temp;
									tp.setPraise_count(temp);
								}
								tp.setIsPraise(topic.getIsPraise());
							}
						}
					}
				}

				topics.clear();
				topics.addAll(listTemp);
				adapter.notifyDataSetChanged();
				listTemp.clear();
				if (deletedTopicList != null) {
					deletedTopicList.clear();
				}
				if (changeTopicList != null) {
					changeTopicList.clear();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	};

}
