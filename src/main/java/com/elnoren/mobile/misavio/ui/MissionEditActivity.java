/*
 * Lets a user batch-edit mission attachments grouped under mission groups: select, delete, move to
 * another group, drag to reorder, and add or edit groups. The list arrives through TempDataCache
 * under "data", and the same list object is handed back through that cache to MissonGroupActivity
 * for editing and moving. Changes made locally (drag, move, delete) set changed, and the back
 * press then submits the whole group order to the server. Network calls go through DataLoader: the
 * response is parsed in onCompleteInBackground, then dispatchLoaderResult applies it to the views.
 * Each loader is destroyed before it is started again, so the fixed ids can be reused.
 */
package com.elnoren.mobile.misavio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.misavio.MissionListData;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.mobeta.android.dslv.DragSortListView;

import app.misavio.settings.ApiUrls;
import app.lifecycle.BaseActivity;
import app.attachment.AttachmentParser;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.iclass.sync.TempDataCache;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissionEditActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener, DataLoader.OnCompleteListener {
     /**
      * Loader ids for the three server calls. dispatchLoaderResult and onCompleteInBackground both
      * switch on these values, so each value must stay distinct.
      */
     public static final int LOADER_SUBMIT_ID = 12432;
     public static final int LOADER_ATTACHMENT_ID = 12433;
     public static final int LOADER_MISSION_LIST_ID = 12434;
     /**
      * Request codes for the group screens. onActivityResult matches on them, so they must differ
      * from each other.
      */
     public static final int REQUEST_CREATE_GROUP = 20737;
     public static final int REQUEST_EDIT_GROUP = 20738;
     public static final int REQUEST_MOVE_GROUP = 20739;
 
     public LoaderManager loaderManager;
 
     /**
      * Flattened by the adapter into one list: each group header row is followed by its attachment
      * rows. drop, removeItemAt and findItemAt walk the list in that same order.
      */
     public ArrayList<MissionListData> missionLists;
 
     public Course course;
     public Clazz clazz;
     public Group group;
     /**
      * Passed to the adapter and to the task-list URL when reloading.
      */
     public int status;
     public int position;
     /**
      * Set by drag, move and delete. When it is true, a back press submits the list instead of
      * just finishing.
      */
     public boolean changed = false;
 
     public View loadingView;
     public Button leftButton;
     public Button rightButton;

    public DragSortListView listView;
     /**
      * When 0, the course is used and the task URLs are chosen; any other value uses the group and
      * the group sort URL.
      */
     public int type;
    public MissionEditAdapter adapter;
 
     public Button delete;
     public Button move;
     public View editToolbar;

    /**
     * Membership is tested with contains and remove, so it depends on Attachment equality.
     * isAllSelected compares its size with allAttachments.
     */
    public List<Attachment> selectedAttachments = new ArrayList<>();
    /**
     * Flat copy of every attachment in missionLists. It is rebuilt by refreshAllAttachments and
     * used as the source for select-all.
     */
    public List<Attachment> allAttachments = new ArrayList<>();
    public TextView tvTitle;
    public Button btnLeft2;//全选

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_edit);
        loaderManager = getSupportLoaderManager();
        // If "args" is present, the list is taken from the shared cache, not from the bundle. A
        // missing cache entry starts an empty list.
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            Object o = TempDataCache.getInstance().get("data");
            if (o == null) {
                missionLists = new ArrayList<>();
            } else {
                missionLists = (ArrayList<MissionListData>) o;
            }
            course = bundle.getParcelable("course");
            clazz = bundle.getParcelable("clazz");
            group = bundle.getParcelable("group");
            status = bundle.getInt("status");
            position = bundle.getInt("position");
            type = bundle.getInt("type");
        }

        initViews();
        // Runs after initViews, so the refreshButtons call inside initViews sees an empty
        // allAttachments. That is harmless because nothing is selected yet.
        refreshAllAttachments();
    }

    /**
     * 初始化view
     */
    private void initViews() {

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        btnLeft2 = (Button) findViewById(R.id.btnLeft2);
        btnLeft2.setOnClickListener(this);
        btnLeft2.setVisibility(View.VISIBLE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.mission_batch_edit));

        loadingView = findViewById(R.id.viewLoading);


        listView = (DragSortListView) findViewById(R.id.list_view);
        adapter = new MissionEditAdapter(this, missionLists, status);
        // The adapter asks this listener for each row's checked state and reports toggles back.
        // The selection lives in this activity, so it survives adapter refreshes.
        adapter.setSelectionListener(new MissionEditAdapter.SelectionListener() {
            @Override
            public boolean isSelected(Attachment attachment) {
                return selectedAttachments.contains(attachment);
            }

            @Override
            public void onSelectionChanged(boolean checked, Attachment attachment) {
                if (checked) {
                    selectedAttachments.add(attachment);
                } else {
                    selectedAttachments.remove(attachment);
                }
                refreshButtons();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // Restores the scroll position passed in through "position".
        listView.setSelection(position);
        listView.setDragEnabled(true);
        listView.setDropListener(this);

        editToolbar = findViewById(R.id.edit_toolbar);
        delete = (Button) findViewById(R.id.btn_delete);
        delete.setOnClickListener(this);
        move = (Button) findViewById(R.id.btn_move);
        move.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setText("新建分组");
        refreshButtons();
    }

    /**
     * Greys out and disables move and delete while nothing is selected. It also switches the
     * select-all button between its select and cancel labels, and hides that button when there are
     * no groups.
     */
    private void refreshButtons() {
        if (selectedAttachments == null || selectedAttachments.isEmpty()) {
            move.setClickable(false);
            delete.setClickable(false);
            move.setTextColor(Color.parseColor("#999999"));
            delete.setTextColor(Color.parseColor("#999999"));
            move.setBackgroundColor(0);
            delete.setBackgroundColor(0);
        } else {
            move.setClickable(true);
            delete.setClickable(true);
            move.setTextColor(0xffffffff);
            delete.setTextColor(0xffffffff);
            move.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            delete.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
        if (missionLists.isEmpty()) {
            btnLeft2.setVisibility(View.GONE);
        } else {
            if (isAllSelected()) {
                btnLeft2.setText(getString(R.string.public_cancel_select_all));
                btnLeft2.setTextColor(Color.parseColor("#0099FF"));
                btnLeft2.setVisibility(View.VISIBLE);
            } else {
                btnLeft2.setText(getString(R.string.public_select_all));
                btnLeft2.setTextColor(Color.parseColor("#0099FF"));
                btnLeft2.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isAllSelected() {
        // Compares sizes only. For example, 3 selected out of 3 attachments gives true, and 0 of 0
        // gives false, so an empty list never reads as all-selected.
        return !selectedAttachments.isEmpty() && !allAttachments.isEmpty() && selectedAttachments.size() == allAttachments.size();
    }

    private void refreshAllAttachments() {
        allAttachments.clear();
        for (MissionListData data : missionLists) {
            if (data != null && data.getMissionList() != null && !data.getMissionList().isEmpty()) {
                allAttachments.addAll(data.getMissionList());
            }
        }
    }

     /**
      * Passes the course when type is 0, and the group otherwise. The new group comes back in
      * REQUEST_CREATE_GROUP.
      */
     private void openCreateGroup() {
         Intent intent = new Intent(this, CreateMissonGroupActivity.class);
         Bundle bundle = new Bundle();
         if (type == 0) {
             bundle.putParcelable("course", course);
         } else {
             bundle.putParcelable("group", group);
         }
         bundle.putInt("type", type);
         intent.putExtras(bundle);
         startActivityForResult(intent, REQUEST_CREATE_GROUP);
     }
 
     private void openEditGroup() {
         Bundle args = new Bundle();
         // Mode 1 opens the group screen for editing. The live missionLists is shared through the
         // cache, not copied into the intent.
         args.putInt("mode", 1);
         args.putParcelable("course", course);
         args.putInt("type", 0);
         TempDataCache.getInstance().put("data", missionLists);
         Intent intent = new Intent(this, MissonGroupActivity.class);
         intent.putExtra("args", args);
         startActivityForResult(intent, REQUEST_EDIT_GROUP);
     }
 
     /**
      * Does nothing without a selection. The cast to ArrayList holds because the field is created
      * as an ArrayList. Mode 0 tells the group screen to move the cached attachments.
      */
     private void openMoveGroup() {
         if (selectedAttachments.isEmpty()) {
             return;
         }
         changed = true;
         Bundle args = new Bundle();
         args.putInt("mode", 0);
         TempDataCache.getInstance().put("data", missionLists);
         TempDataCache.getInstance().put("attachments", (ArrayList<Attachment>) selectedAttachments);
         args.putParcelable("course", course);
         args.putInt("type", 0);
         Intent intent = new Intent(this, MissonGroupActivity.class);
         intent.putExtra("args", args);
         startActivityForResult(intent, REQUEST_MOVE_GROUP);
     }
 
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == REQUEST_CREATE_GROUP) {
             if (resultCode == RESULT_OK && data != null) {
                 MissionGroup missionGroup = data.getParcelableExtra("data");
                 if (missionGroup != null) {
                     //刷新view
                     MissionListData missionListData = new MissionListData();
                     missionListData.setMissionGroup(missionGroup);
                     // A new group is appended with no attachments, then the list scrolls to its
                     // end.
                     missionLists.add(missionListData);
                     adapter.notifyDataSetChanged();
                     listView.setSelection(adapter.getCount());
                 }
             }
         } else if (requestCode == REQUEST_EDIT_GROUP) {
             if (resultCode == RESULT_OK && data != null) {
                 ArrayList<MissionGroup> removeGroups = data.getParcelableArrayListExtra("removeGroup");
                 ArrayList<Attachment> removeMissions = data.getParcelableArrayListExtra("removeMission");
                 removeGroupsAndAttachments(removeGroups, removeMissions);
             }
         } else if (requestCode == REQUEST_MOVE_GROUP) {
             // After a move, the local list is not patched. The selection is dropped and the whole
             // list is reloaded from the server.
             if (resultCode == RESULT_OK) {
                 selectedAttachments.clear();
                 reloadAttachmentInfo();
             }
         }
     }

     /**
      * Puts the removed missions back into the first group's list, then drops every group whose id
      * matches one in removeGroups. This assumes missionLists has at least one entry with a
      * non-null mission list.
      */
     private void removeGroupsAndAttachments(List<MissionGroup> removeGroups, List<Attachment> removeMission) {

         missionLists.get(0).getMissionList().addAll(removeMission);
         //添加移除的和移动的
         Iterator<MissionListData> iterator = missionLists.iterator();
         // The iterator's remove is used because removing from missionLists inside a for-each loop
         // would throw ConcurrentModificationException.
         while (iterator.hasNext()) {
             MissionListData next = iterator.next();
             MissionGroup missionGroup = next.getMissionGroup();
             boolean isContain = false;
             for (MissionGroup removeGroup : removeGroups) {
                 if (StringUtils3.isEqual(removeGroup.getId(), missionGroup.getId())) {
                     isContain = true;
                     break;
                 }
             }

             if (isContain) {
                 iterator.remove();
             }
         }
         //刷新list
         adapter.notifyDataSetChanged();

     }

     @Override
     public void onBackPressed() {
       // The screen closes only when the submit succeeds (see handleSubmitResult). A failed submit
       // keeps the user here.
       if (changed) {
             submitMissionList();
         } else {
             finish();
         }
     }
 
     @Override
     public void onClick(View v) {
         int id = v.getId();
         if (id == R.id.btnLeft) {
              onBackPressed();
         } else if (id == R.id.btnRight) {
              openCreateGroup();
         } else if (id == R.id.btn_delete) {
             // Deletion runs only after the dialog's confirm button is pressed. Cancel does
             // nothing.
             CustomerDialog dialog = new CustomerDialog(this);
             dialog.setMessageRes(R.string.activity_delete_message)
                     .setConfirmButton(R.string.common_delete,
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     deleteSelectedAttachments();
                                 }
                             }).setCancelButton(R.string.dialog_cancel_button, null);
             dialog.show();
         } else if (id == R.id.btn_move) {
             openMoveGroup();
         } else if (id == R.id.btnLeft2) {//全选
             // Toggles between select-all and none. The adapter is notified so every checkbox
             // redraws from isSelected.
             if (isAllSelected()) {
                 selectedAttachments.clear();
                 adapter.notifyDataSetChanged();
             } else {
                 selectedAttachments.clear();
                 selectedAttachments.addAll(allAttachments);
                 adapter.notifyDataSetChanged();
             }
             refreshButtons();
         }
     }

     public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             Object object = parent.getItemAtPosition(position);
             // Only attachment rows respond to a tap, by flipping their checkbox; group header
             // rows are ignored.
             if (object instanceof Attachment) {
                 CheckBox cbSelector = (CheckBox) view.findViewById(R.id.cb_selector);
                 cbSelector.setChecked(!cbSelector.isChecked());
             }
         }
     };
     public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> parent, View view, int visiblePosition, long id) {
             Object object = parent.getItemAtPosition(visiblePosition);
             // A long press on a group header opens the group edit screen. Returning false leaves
             // the event unconsumed.
             if (object instanceof MissionGroup) {
                 openEditGroup();
             }
 
             return false;
         }
     };
 
     /**
      * The request is sent as a loader; a successful result clears the selection and reloads the
      * list in handleAttachmentDeleteResult.
      */
     private void deleteSelectedAttachments() {
         if (selectedAttachments.isEmpty()) {
             return;
         }
         changed = true;
         loaderManager.destroyLoader(LOADER_ATTACHMENT_ID);
         Bundle bundle = new Bundle();
         try {
             String attachmentIds = buildAttachmentIds();
             String apiUrl = "";
             // The URL is built only when type is 0; other types send an empty apiUrl.
             if (type == 0) {
                 apiUrl = ApiUrls.batchSetDelUrl(attachmentIds);
             }
             bundle.putString("apiUrl", apiUrl);
             loaderManager.initLoader(LOADER_ATTACHMENT_ID, bundle, new MissionLoaderCallbacks(null));
             loadingView.setVisibility(View.VISIBLE);
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
 
     /**
      * Joins the aid values of type-15 attachments with commas, e.g. aids 5, 7 give "5,7". Other
      * types are skipped.
      */
     private String buildAttachmentIds() {
         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < selectedAttachments.size(); i++) {
             Attachment att = selectedAttachments.get(i);
             if (att.getAttachmentType() == 15) {
                 if (sb.length() > 0) {
                     sb.append(",");
                 }
                 sb.append(att.getAtt_chat_course().getAid() + "");
             }
         }
         return sb.toString();
     }
 
     /**
      * Builds {"data":[{"plantid":groupId,"aid":"5,7"},...]} in the current list order, so the
      * array order and each aid string carry the new sort order. A group with no attachments sends
      * an empty aid. Returns null if JSON building fails.
      */
     private JSONObject buildSavePayload() {
         try {
             JSONObject object = new JSONObject();
             JSONArray array = new JSONArray();
             for (MissionListData data : missionLists) {
                 JSONObject entry = new JSONObject();
                 MissionGroup group = data.getMissionGroup();
                 String id = group.getId();
                 ArrayList<Attachment> attachments = (ArrayList<Attachment>) data.getMissionList();
                 StringBuilder builder = new StringBuilder();
                 if (attachments != null && !attachments.isEmpty()) {
                     for (int i = 0; i < attachments.size(); i++) {
                         Attachment attachment = attachments.get(i);
                         // The last aid gets no trailing comma. For example, aids 5 and 7 give
                         // "5,7".
                         if (i == attachments.size() - 1) {
                             builder.append(attachment.getAtt_chat_course().getAid() + "");
                         } else {
                             builder.append(attachment.getAtt_chat_course().getAid() + ",");
                         }
                     }
                 }
                 entry.put("plantid", id);
                 entry.put("aid", builder.toString());
                 array.put(entry);
             }
             object.put("data", array);
             return object;
         } catch (JSONException e) {
             e.printStackTrace();
         }
         return null;
     }
 
     private void reloadAttachmentInfo() {
         loaderManager.destroyLoader(LOADER_MISSION_LIST_ID);
         Bundle bundle = new Bundle();
         // Uses an empty class id when no clazz was passed. The account's puid is included in the
         // URL.
         String key = ApiUrls.taskListUrl(course.id, clazz == null ? "" : clazz.id, AccountManager.getInstance().getAccount().getPuid(), status, 0, "", course.role);
 
         bundle.putString("apiUrl", key);
         loaderManager.initLoader(LOADER_MISSION_LIST_ID, bundle, new MissionLoaderCallbacks(null));
         loadingView.setVisibility(View.VISIBLE);
     }
 
     private void submitMissionList() {
         loaderManager.destroyLoader(LOADER_SUBMIT_ID);
         Bundle bundle = new Bundle();
         HashMap<String, String> params = new HashMap<>();
         try {
             JSONObject object = buildSavePayload();
             // The payload is sent as the "data" form field; MissionLoaderCallbacks passes the
             // params to the loader as fieldsMap.
             params.put("data", object.toString());
             String key = "";
             if (type == 0) {
                 key = String.format(ApiUrls.taskMoveActiveSortUrl());
             } else {
                 key = String.format(ApiUrls.groupMoveActiveSortUrl());
             }
             bundle.putString("apiUrl", key);
             loaderManager.initLoader(LOADER_SUBMIT_ID, bundle, new MissionLoaderCallbacks(params));
         } catch (Exception e) {
             e.printStackTrace();
         }
         loadingView.setVisibility(View.VISIBLE);
     }
 
     // List positions count each group header followed by its attachments
     @Override
     public void drop(int from, int to) {
        // The screen is marked changed even when the drop lands where it started.
        changed = true;
        if (from == to) {
            return;
        }
        // Nothing may go above the first group header, so a drop at position 0 is refused.
        if (to == 0) {
            return;
        }
        // The row at from is read as an Attachment before anything is removed, because removal
        // shifts the positions.
        Attachment fromAttachment = (Attachment) adapter.getItem(from);
        for (int i = 0, flag = 0; i < missionLists.size(); i++) {
            // The drop target is a header row. Moving down (from=1 to=3) removes a1 and puts it
            // first in B, giving A[a2] and B[a1,b1]. Moving up (from=4 to=3) appends b1 to the
            // previous group, giving A[a1,a2,b1] and B[].
            if (flag == to) {
                removeItemAt(from);
                MissionListData listData = null;
                if (i == 0 || from < to) {
                    listData = missionLists.get(i);
                } else {
                    listData = missionLists.get(i - 1);
                }
                List<Attachment> missionAttachments = listData.getMissionList();
                if (missionAttachments == null) {
                    missionAttachments = new ArrayList<>();
                }
                if (i == 0 || from < to) {
                    missionAttachments.add(0, fromAttachment);
                } else {
                    missionAttachments.add(missionAttachments.isEmpty() ? 0 : missionAttachments.size(), fromAttachment);
                }

                listData.setMissionList(missionAttachments);
                 break;
             }
            flag++;
            List<Attachment> missionList = missionLists.get(i).getMissionList();
            if (missionList != null) {
                for (int j = 0; j < missionList.size(); j++) {
                    // The drop target is an attachment row. Both owners are looked up before
                    // removeItemAt, which shifts the positions. For from=1 to=4, A differs from B,
                    // so a1 goes in after b1, giving B[b1,a1]. Within one group, for from=1 to=3
                    // in A[a1,a2,a3], removal gives [a2,a3], and add(2) gives [a2,a3,a1].
                    if (flag == to) {
                        MissionListData from1 = findItemAt(from);
                        MissionListData to1 = findItemAt(to);
                        removeItemAt(from);
                        if (from < to) {
                            if (from1 == to1) {
                                missionList.add(j, fromAttachment);
                            } else {
                                missionList.add(j + 1, fromAttachment);
                            }
                        } else {
                            missionList.add(j, fromAttachment);
                        }
                        adapter.notifyDataSetChanged();
                        refreshButtons();
                        return;
                    }
                    flag++;
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshButtons();
    }

    /**
     * Uses the same header-then-attachments numbering as drop. A header position removes the whole
     * group, and an attachment position removes only that attachment.
     */
    private void removeItemAt(int position) {
        for (int i = 0, flag = 0; i < missionLists.size(); i++) {
            if (flag == position) {
                missionLists.remove(i);
                return;
            }
            flag++;
            List<Attachment> missionList = missionLists.get(i).getMissionList();
            if (missionList != null) {
                for (int j = 0; j < missionList.size(); j++) {
                    if (flag == position) {
                        missionList.remove(j);
                         return;
                     }
                    flag++;
                }
            }
         }
     }

     /**
      * Returns the group whose header or attachment is at that flattened position. Returns null
      * when the position is past the end.
      */
     private MissionListData findItemAt(int position) {
         for (int i = 0, flag = 0; i < missionLists.size(); i++) {
             if (flag == position) {
                 return missionLists.get(i);
             }
             flag++;
             List<Attachment> missionList = missionLists.get(i).getMissionList();
             if (missionList != null) {
                 for (int j = 0; j < missionList.size(); j++) {
                     if (flag == position) {
                         return missionLists.get(i);
                     }
                     flag++;
                 }
             }
         }
         return null;
     }
 
     @Override
     public void onCompleteInBackground(final Context context, final int id, final Result result) {
         switch (id) {
             // Submit and delete responses share one parse because both read only "status" and
             // "messages".
             case LOADER_SUBMIT_ID:
             case LOADER_ATTACHMENT_ID:
                 parseSubmitResult(result);
                 break;
             case LOADER_MISSION_LIST_ID:
                 parseMissionListResult(result);
                 break;
             default:
                 break;
         }
     }
 
     /**
      * Copies the server's status and message into the Result for the handlers. An empty body
      * leaves the Result unchanged.
      */
     private void parseSubmitResult(Result result) {
         String jsonData = result.getRawData();
         if (StringUtils3.isEmpty(jsonData)) {
             return;
         }
         try {
             JSONObject object = new JSONObject(jsonData);
             int status = object.optInt("status");
             String message = object.optString("messages");
             result.setStatus(status);
             result.setMessage(message);
         } catch (JSONException e) {
             e.printStackTrace();
         }
     }
 
     private void parseMissionListResult(Result result) {
         String jsonData = result.getRawData();
         if (StringUtils3.isBlank(jsonData)) {
             return;
         }
         try {
             JSONObject object = new JSONObject(jsonData);
             int status = object.optInt("status");
             // "message" holds the attachments as a flat array and "taskList" holds the groups.
             // They are joined by buildMissionListData.
             JSONArray messageArr = object.optJSONArray("message");
             JSONArray taskArr = object.optJSONArray("taskList");
             List<Attachment> attachment = new ArrayList<>();
             List<MissionGroup> groups = new ArrayList<>();
             if (messageArr != null) {
                 attachment = AttachmentParser.parseAttachmentList(messageArr.toString());
             }
             if (taskArr != null && taskArr.length() > 0) {
                 for (int i = 0; i < taskArr.length(); i++) {
                     JSONObject groupObj = taskArr.getJSONObject(i);
                     groups.add(JsonParser.getInstance().fromJson(groupObj.toString(), MissionGroup.class));
                 }
             }
             List<MissionListData> datas = buildMissionListData(attachment, groups);
            result.setStatus(status);
             result.setData(datas);
         } catch (JSONException e) {
             e.printStackTrace();
         }
     }
 
     /**
      * Each group receives the attachments whose planId equals the group id, in the order the
      * server sent them. An attachment matching no group is left out, and groups keep the server's
      * order.
      */
     private List<MissionListData> buildMissionListData(List<Attachment> attachment, List<MissionGroup> groups) {
         List<MissionListData> missionData = new ArrayList<>();
         for (MissionGroup group : groups) {
             MissionListData listData = new MissionListData();
             listData.setMissionGroup(group);
             List<Attachment> att = new ArrayList<>();
             for (Attachment attachment1 : attachment) {
                 AttChatCourse course = attachment1.getAtt_chat_course();
                 if (course != null && StringUtils3.isEqual(group.getId(), course.getPlanId())) {
                     att.add(attachment1);
                 }
             }
            listData.setMissionList(att);
             missionData.add(listData);
         }
         return missionData;
     }
 
     /**
      * params is null for the delete and reload calls, and holds the form fields for the submit
      * call.
      */
     public class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
         public HashMap<String, String> params;
 
         public MissionLoaderCallbacks(HashMap<String, String> params) {
             this.params = params;
         }
 
         @Override
         public Loader<Result> onCreateLoader(int id, Bundle args) {
             // The params are stored as "fieldsMap" in the same args bundle that carries apiUrl,
             // and that bundle goes to the DataLoader.
             args.putSerializable("fieldsMap", params);
             DataLoader loader = new DataLoader(MissionEditActivity.this, args);
             loader.setOnCompleteListener(MissionEditActivity.this);
             return loader;
         }
 
         @Override
         public void onLoadFinished(Loader<Result> loader, Result result) {
             // Destroying the finished loader lets the next initLoader with the same id start a
             // new request instead of returning this cached result.
             loaderManager.destroyLoader(loader.getId());
             loadingView.setVisibility(View.GONE);
            dispatchLoaderResult(loader, result);
         }
 
 
         @Override
         public void onLoaderReset(Loader<Result> loader) {
 
         }
     }
 
     private void dispatchLoaderResult(Loader<Result> loader, Result result) {
         switch (loader.getId()) {
             case LOADER_SUBMIT_ID:
                 handleSubmitResult(loader, result);
                 break;
             case LOADER_ATTACHMENT_ID:
                 handleAttachmentDeleteResult(loader, result);
                 break;
             case LOADER_MISSION_LIST_ID:
                 handleMissionListLoaded(loader, result);
                 break;
             default:
                 break;
         }
     }
 
     private void handleMissionListLoaded(Loader<Result> loader, Result result) {
         // A status of 1 is treated as success. The server list replaces the local one in place,
         // so the adapter, which holds the same list object, sees it. allAttachments is rebuilt
         // before the buttons are refreshed.
         if (result.getStatus() == 1) {
             List<MissionListData> datas = (List<MissionListData>) result.getData();
             missionLists.clear();
             missionLists.addAll(datas);
            refreshAllAttachments();
             adapter.notifyDataSetChanged();
             refreshButtons();
         }
     }
 
     /**
      * On success, RESULT_OK is returned to the caller and the screen closes. On failure, only the
      * server message is shown.
      */
     private void handleSubmitResult(Loader<Result> loader, Result result) {
         if (result.getStatus() == 1) {
             ToastUtils2.showText(this, result.getMessage());
             setResult(RESULT_OK);
             finish();
         } else {
             ToastUtils2.showText(this, result.getMessage());
 
         }
     }
 
     private void handleAttachmentDeleteResult(Loader<Result> loader, Result result) {
         // After a successful delete, the list is fetched again from the server instead of
         // removing the rows locally.
         if (result.getStatus() == 1) {
         selectedAttachments.clear();
             ToastUtils2.showText(this, result.getMessage());
             reloadAttachmentInfo();
         } else {
             ToastUtils2.showText(this, result.getMessage());
         }
     }
 }
