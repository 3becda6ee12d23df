/*
 * Shows one folder's conversations, with a right-hand text button that clears the folder's red
 * points and a popup menu of folder actions. As in the batch-edit fragment, loadConversations only
 * posts a GroupHolderB event, and the sticky main-thread subscriber updateMessageInFolder fills
 * the list from the FolderCacheSearcher it receives. folderCache is the state shared between that
 * subscriber, refreshClearButton, which enables the button, and the click and menu handlers, which
 * pass it to the red-point clearing calls. The folder id "SYSTEM_MSG_FOLDER" selects the system
 * variant of clearing and turns off the folder-adding flag of the menu. openBatchEdit hands the
 * same folder on to ConversationFolderFragment.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.CreateConversationFolderActivity;
import com.elnoren.mobile.chat.ui.MoveConversationFolderActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;

import app.base.popup.PopupManager;
import app.lifecycle.FragmentLauncher;
import chat.redpacket.ui.NotePopupMenu2;
import app.base2.Codes;
import app.net.http2.DisplayUtils;
import e.g.u.chat.model2.FolderCacheSearcher;
import e.g.u.chat.model2.GroupHolderB;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationFolderSettingsFragment extends ConversationFolderBaseFragment {

    public ConversationFolderManager.FolderCache folderCache;

    public ConversationFolder folder;

    /**
     * These overrides are empty and do not call super, so the base class's handling of these
     * callbacks is replaced by nothing here.
     */
    @Override
    public void updateConversation(GroupHolderB eventListener) {

    }

    @Override
    public void onConversationLongClick(ConversationInfo folderInfo) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void initManager() {
        // folderManager is the ConversationFolderManager singleton for this activity.
        folderManager = ConversationFolderManager.getInstance(activity);
    }

    @Override
    public void onReload(String query) {
        // folderManager is also fetched here when still null, so onActivityResult, which calls
        // refreshConversation on it, has a manager after a reload.
        if (folderManager == null) {
            folderManager = ConversationFolderManager.getInstance(activity);
        }
        // The list itself does not change here; it changes only when updateMessageInFolder
        // receives a FolderCacheSearcher in response to the event posted by loadConversations.
        setLoading(false);
        refreshHeader();
        loadConversations();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setVisibility(View.VISIBLE);
        // folder is already set here, because onAttach runs before onActivityCreated in the
        // fragment lifecycle.
        titleView.setText(folder.getName());

        rightLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        // The right button is turned into a plain text button, with no background colour and no
        // drawables, labelled with the clear-red-point string.
        rightButton.setBackgroundColor(0);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setText(com.elnoren.mobile.R.string.clear_red_point);
        headerView.setVisibility(View.GONE);

        emptyText.setText(com.elnoren.mobile.R.string.no_cotent);
        // While folderCache is still null, this leaves the button grey and unclickable.
        refreshClearButton();

        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        folder = bundle.getParcelable("folder");
    }

    @Override
    public boolean openBatchEdit() {
        // The folder goes in under "folder", the argument that ConversationFolderFragment.onAttach
        // reads.
        Bundle bundle = new Bundle();
        bundle.putInt(Codes.EXTRA_FROM, Codes.FROM_MESSAGE_FOLDER);
        bundle.putParcelable("folder", folder);
        FragmentLauncher.startFragment(getContext(), ConversationFolderFragment.class, bundle);
        return true;
    }

    @Override
    public void onClick(View view) {
        // The right button clears red points for the current folderCache, which is the system
        // variant for the system message folder; any other view falls back to the base handler.
        if (view == rightButton) {
            if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                clearSystemRedPoint(folderCache);
            } else {
                clearRedPoint(folderCache);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onMoveConversation(ConversationInfo conversation) {
        // Type 21 conversations carry a FolderCache as their tag object, so the action opens the
        // folder editor for that cache's folder instead of the move screen.
        if (conversation.getType() == 21) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversation.getTagObj();
            if (folderCache != null) {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folderCache.folder);
                startActivity(intent);
            }
            listView.closeItemMenu();
        } else {
            // Other conversations go to the move screen with this folder's id as the source.
            // Because it is started without a request code, onActivityResult is not called for it.
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversation);
            intent.putExtra("curFolderId", folder.getId());
            startActivity(intent);
        }
        listView.closeItemMenu();
    }

    @Override
    public void onTitleClick(View convertView) {

    }

    @Override
    public void showMoreMenu(View convertView) {
        NotePopupMenu2 menu = new NotePopupMenu2();
        menu.setListener(new NotePopupMenu2.MenuActionListener() {
            @Override
            public void onConversation() {
                startConversation();
            }

            @Override
            public void onNewFolder() {

            }

            @Override
            public void onClearRedPoint() {
                // Opens the folder creator with this folder's id as "pid".
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE_FOLDER);
                intent.putExtra("pid", folder.getId());
                startActivity(intent);
            }

            @Override
            public void onBatchEdit() {
                // Opens the notice editor, marked as coming from the message folder.
                Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                intent.putExtra(Codes.EXTRA_FROM, Codes.FROM_MESSAGE_FOLDER);
                startActivity(intent);
            }

            @Override
            public void onAddFolder() {
                // Does the same red-point clearing as the right button.
                if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                    clearSystemRedPoint(folderCache);
                } else {
                    clearRedPoint(folderCache);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        // Passed to createMenu; true only outside the system folder and while the folder level is
        // below 5. For example, level 4 gives true and level 5 gives false.
        boolean canAddFolder = !"SYSTEM_MSG_FOLDER".equals(folder.getId()) && folder.getLevel() < 5;
        PopupWindow popupWindow = menu.createMenu(activity, canAddFolder);
        // Anchored at the top right of the window, 8dp in from the right edge and 64dp down from
        // the top.
        popupWindow.showAtLocation(convertView, Gravity.TOP | Gravity.RIGHT,
                DisplayUtils.dp2px(activity, 8), DisplayUtils.dp2px(activity, 64));
        PopupManager.getInstance().addPopup(popupWindow);
    }

    @Override
    public void loadConversations() {
        EventBus.getDefault().post(new GroupHolderB());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 is handled here: a returned conversation is refreshed in
        // folderManager and the list is reloaded. Any other code goes to the base class.
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ConversationInfo conversationInfo = data.getParcelableExtra("conversationInfo");
                    if (conversationInfo != null) {
                        folderManager.refreshConversation(conversationInfo);
                        loadConversations();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateMessageInFolder(FolderCacheSearcher searcher) {
        // Without a folder there is no id to look up a cache with, so the event is ignored.
        if (folder == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        folderCache = searcher.findFolderCache(folder.getId());
        if (folderCache != null) {
            // The sorted copy is kept in tempConversations, apart from the cache's own list.
            tempConversations = new ArrayList<>();
            tempConversations.addAll(folderCache.conversionInfoList);
            conversationManager.sortConversations(tempConversations);
            conversations.clear();
            conversations.addAll(tempConversations);
        } else {
            conversations.clear();
        }
        adapter.notifyDataSetChanged();
        // An empty list shows the empty view and hides load-more. Otherwise paging is turned off
        // and loadComplete is posted through handler to run 10 ms later.
        if (conversations == null || conversations.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.hideLoadMore();
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setHasMoreData(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.loadComplete(true, null);
                }
            }, 10);
        }
        // Run again after every update, because folderCache may now point to a different cache or
        // be null.
        refreshClearButton();
        // The refresh indicator is stopped here only when loadTask is null.
        if (loadTask == null) {
            listView.stopRefresh();
        }
    }

    public void refreshClearButton() {
        // Enabled (blue and clickable) only when the folder has at least one conversation and has
        // either unread messages or a nonzero red-point status. For example, 3 conversations with
        // unReadCount 0 and redPointStatus 0 leave the button grey.
        if (folderCache != null && folderCache.conversionInfoList != null &&
                !folderCache.conversionInfoList.isEmpty() &&
                (folderCache.unReadCount > 0 || folderCache.redPointStatus != 0)) {
            rightButton.setTextColor(0xFF0099FF);
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(0xFFB3B3B3);
            rightButton.setClickable(false);
        }
    }

}
