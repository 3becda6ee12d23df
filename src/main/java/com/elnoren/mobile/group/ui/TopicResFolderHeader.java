/*
 * Shows a collapsible header of folder rows above a topic list: the wrapper layout starts at zero
 * height, and bindFolderList rebuilds one row per folder Resource and then expands it to wrap its
 * content. Each row's name comes from FolderInfoHelper, and GroupAuth decides whether the edit and
 * delete buttons appear and whether the row can slide. Taps on a row, its edit button or its
 * delete button go to the listener set through setOnTopicResFolderListener, with the Resource and
 * its row; that listener must be set before any row is tapped.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.Resource;

import e.app.mobile.folder.FolderInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicResFolderHeader extends LinearLayout {
    /**
     * Receives the three row actions; each call carries the folder Resource and the row view it
     * was tapped on.
     */
    public interface OnTopicFolderListener {
        void onFolderOpen(Resource res, TopicFolderListItem item );
        void onFolderDelete(Resource res, TopicFolderListItem item);
        void onFolderEdit(Resource res, TopicFolderListItem item);
    }
    public Context context;
    public LinearLayout folderLayout;
    public LinearLayout itemsContainer;
    public LayoutInflater layoutInflater;
    public RelativeLayout rootLayout;
    public View placeholderView;
    public TopicFolderListItem folderItem;
    public OnTopicFolderListener folderListener;
    public static ArrayList<TopicFolderListItem> folderItems = new ArrayList<>();

    public TopicResFolderHeader(Context context) {
        super(context);
        initView(context);
    }

    public void setOnTopicResFolderListener(OnTopicFolderListener listener) {
        folderListener = listener;
    }

    /**
     * Both constructors end here, and the header is added with zero height so nothing shows until
     * bindFolderList finds folders.
     */
    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        layoutInflater = LayoutInflater.from(this.context);
        folderLayout = (LinearLayout) layoutInflater.inflate(R.layout.header_group_res_folder, null);
        itemsContainer = folderLayout.findViewById(R.id.ll_items);
        // bindFolderList later reads these LinearLayout params back and casts them from
        // folderLayout.getLayoutParams(), so the cast holds.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(folderLayout, layoutParams);
    }

    public TopicResFolderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Rebuilds every row from scratch on each call. A null or empty list collapses the header to
     * zero height. A null auth clears the old rows but keeps whatever height the header had
     * before. For three folders, three rows are added and only the first hides its divider.
     */
    public void bindFolderList(List<Resource> folders, GroupAuth auth){
        itemsContainer.removeAllViews();
        if( folders == null || folders.isEmpty() ){
            LayoutParams layoutParams = (LayoutParams) folderLayout.getLayoutParams();
            layoutParams.height = 0;
            folderLayout.setLayoutParams(layoutParams);
            return;
        }
        if(auth == null){
            return;
        }
        for (int i = 0; i < folders.size(); i++) {
            final Resource resource = folders.get(i);
            // folderItem is a field, so the click listeners below use a final local copy to keep
            // the row they belong to.
            folderItem = (TopicFolderListItem) layoutInflater.inflate(R.layout.item_topiclist_folder, null);
            final TopicFolderListItem rowItem = folderItem;
            View line = folderItem.findViewById(R.id.line);
            // The divider separates a row from the one above it, so the first row has none.
            if(i == 0){
                line.setVisibility(View.GONE);
            }else{
                line.setVisibility(View.VISIBLE);
            }
            TextView tvName = folderItem.findViewById(R.id.tv_name);
            ImageView ivFolder = folderItem.findViewById(R.id.ivFolder);
            TextView delButton = folderItem.findViewById(R.id.tv_topicfolder_delete);
            TextView updateButton = folderItem.findViewById(R.id.tv_topicfolder_updata);
            // Both buttons and the red tag start hidden, and auth shows only what it permits.
            delButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            ImageView ivRedTag = folderItem.findViewById(R.id.ivRedTag);
            ivRedTag.setVisibility(GONE);
            View mainView = folderItem.findViewById(R.id.mainview);
            ivFolder.setImageResource(R.drawable.group_res_collection);
            tvName.setText(FolderInfoHelper.getFolderInfo(resource).getFolderName());
            // Sliding is on when at least one action is allowed; with modify 1 and delete 0 only
            // the edit button shows, but the row can still slide.
            if(auth.getModifyDataFolder() == 1 || auth.getDelDataFolder() == 1) {
                if(auth.getModifyDataFolder() == 1) {
                    updateButton.setVisibility(VISIBLE);
                }
                if(auth.getDelDataFolder() == 1) {
                   delButton.setVisibility(VISIBLE);
                }
                folderItem.setCanSlide(true);
            }else{
                folderItem.setCanSlide(false);
            }
            mainView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onFolderOpen(resource, rowItem);
                }
            });
            delButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onFolderDelete(resource, rowItem);
                }
            });
            updateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    folderListener.onFolderEdit(resource, rowItem);
                }
            });
            itemsContainer.addView(folderItem);
        }
        // Any non-empty list expands the header back to its content height, which undoes an
        // earlier collapse.
        LayoutParams layoutParams = (LayoutParams) folderLayout.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        folderLayout.setLayoutParams(layoutParams);
    }

}
