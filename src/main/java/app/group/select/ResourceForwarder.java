/*
 * Forwards content the user picks into a folder of a group. showForwardMenu records the target
 * folder resource and shows a picker; its resource and note choices open selector screens. Their
 * selections return through resourceListener, which is registered with ResourceManager, or through
 * onActivityResult, which the host activity must forward here. The selections are converted to
 * Resource lists and posted by uploadResources on a background task. Progress reaches the
 * ForwardCallback as onForwardStart, then either onForwardSucceeded or onForwardFailed.
 */
package app.group.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.SelectNoteActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import json.JsonParser;
import app.net.http2.QueryStrings;
import app.api.ApiUrls2;
import app.base2.Codes;
import app.forward.ForwardBuilder;
import topic.body.ResourcePickerPopup;
import app.course.list.ResourceManager;
import app.net.util.HttpHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于将资源内容转发到小组中
 */
public class ResourceForwarder {
    /**
     * Application context taken from the activity; the background task uses it for string lookups
     * and for result parsing.
     */
    public final Context context;
    public final Group group;
    public final Account account;
    public ForwardBuilder resourceHelper;
    /**
     * Target folder set by showForwardMenu; uploadResources casts its contents to FolderInfo to
     * get the cfid, and both outcome callbacks report it back.
     */
    public Resource selectedResource;
    public ForwardCallback callback;
    /**
     * The host activity must pass results for these three codes to onActivityResult, which
     * branches on them.
     */
    public final static int REQ_OPEN_WEB = 0xaaaa;
    public final static int REQ_SELECT_CLOUD = 0xaaab;
    public final static int REQ_SELECT_NOTE = 0xaaac;

    /**
     * Selectors are started for result from this activity, so their results arrive in its
     * onActivityResult.
     */
    public Activity activity;

    /**
     * 转发资源数据的回调接口
     */
    public interface ForwardCallback {
        /**
         * Called on the calling thread, before the request is submitted.
         */
        void onForwardStart();

        void onForwardFailed(Resource resource, String reason);

        void onForwardSucceeded(Resource resource, List<Resource> resources);

        void onForwardFinish();
    }

    public ResourceForwarder(Group group, Account account, Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.group = group;
        this.account = account;
        this.resourceHelper = ForwardBuilder.getInstance();
    }

    /**
     * The resource must be recorded before the picker opens, because every later upload reads its
     * folder id.
     */
    public void showForwardMenu(final Context context, View anchor, final Resource resource) {
        selectedResource = resource;
        ResourcePickerPopup popup = new ResourcePickerPopup(context, anchor);
        popup.setListener(
                new ResourcePickerPopup.ResourcePickerListener() {
                    @Override
                    public void onResourceSelected() {
                        openResourceSelector(context);
                    }

                    @Override
                    public void onCloudSelected() {
                    }

                    @Override
                    public void onFileSelected() {
                    }

                    @Override
                    public void onNoteSelected() {
                        openNoteSelector();
                    }
                });
        popup.show();
    }

    /**
     * Opens the default page in the web viewer under REQ_OPEN_WEB; an OK result from it leads
     * onActivityResult to report onForwardFinish.
     */
    private void openWebViewer() {
        WebViewerParams viewerParams = new WebViewerParams();
        viewerParams.setUrl(ApiUrls2.defaultPageUrl());
        viewerParams.setUseClientTool(0);
        viewerParams.setToolbarType(0);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", viewerParams);
        activity.startActivityForResult(intent, REQ_OPEN_WEB);
    }

    /**
     * Opens note selection in choice mode, tagged as a forward; the chosen notes come back under
     * REQ_SELECT_NOTE in the extra "listSelectedNote".
     */
    private void openNoteSelector() {
        Intent it = new Intent(activity, SelectNoteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(Codes.EXTRA_FROM, Codes.CODE_FORWARD_NOTE);
        it.putExtras(bundle);
        activity.startActivityForResult(it, REQ_SELECT_NOTE);
    }

    /**
     * The selector is started without a result code, so the selection returns only through
     * resourceListener; that is why it is registered with ResourceManager before the screen
     * starts.
     */
    private void openResourceSelector(Context context) {
        Intent intent = ResourceSelectorFragment.createIntentWithFolderLimit(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                Integer.MAX_VALUE, 20);
        ResourceManager.getInstance().addCallback(resourceListener);
        context.startActivity(intent);
    }

    /**
     * 将选取的资源提交到小组的文件夹中
     *
     * @param resources 要提交到小组中的资源集合
     */
    private void uploadResources(List<Resource> resources) {
        // An upload needs a target folder, a group and an account; an empty list is not sent.
        if ((resources == null || !resources.isEmpty()) && selectedResource != null && group != null && account != null) {
            try {
                // Form fields: the owner is the group, the creator is the account's puid when that
                // is not blank, cfid is the target folder, and data is the resource list
                // serialized to JSON.
                final Map<String, String> params = new HashMap<>();
                params.put("ownertype", String.valueOf(1));
                params.put("ownerId", group.getId());
                if (!QueryStrings.isBlank(account.getPuid())) {
                    params.put("creatorId", account.getPuid());
                }
                // If the contents are not a FolderInfo, the cast throws and the outer catch only
                // prints it, so no request is sent and no callback fires.
                params.put("cfid", String.valueOf(((FolderInfo) selectedResource.getContents()).getCfid()));
                params.put("atTop", String.valueOf(0));
                params.put("data", JsonParser.getInstance().toJson(resources));
                final String url = ApiUrls2.insertRecsUrl();

                if (callback != null) {
                    callback.onForwardStart();
                }

                TaskExecutor.getInstance().submit(new BackgroundTask<Result>() {
                    @Override
                    public Result doInBackground() {
                        // The result starts as a failure (status 0) with a generic error message,
                        // so an empty response returns that failure unchanged.
                        Result readCloudDisks = new Result();
                        readCloudDisks.setStatus(0);
                        String errorMessage = context.getString(R.string.exception_data_get_error);
                        readCloudDisks.setMessage(errorMessage);
                        if (!QueryStrings.isEmpty(url) && params != null) {
                            try {
                                String result = HttpHelper.postForm(url, params);
                                if (QueryStrings.isEmpty(result)) {
                                    return readCloudDisks;
                                }
                                readCloudDisks.setRawData(result);
                                // The raw response is stored and handed to
                                // DataParser.parseResultStatus; onComplete then reads the status
                                // from this same Result.
                                DataParser.parseResultStatus(context, readCloudDisks);
                                return readCloudDisks;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return DataParser.processError(context, readCloudDisks, e, null);
                            }
                        } else {
                            String exception = context.getString(R.string.exception_url_is_empty);
                            return DataParser.processError(context, readCloudDisks, null, exception);
                        }
                    }
                }).observe(new TaskCallback<Result>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete(Result result) {
                        // Without a callback the outcome is dropped.
                        if (callback == null) {
                            return;
                        }

                        // Only status 1 counts as success; any other status reports failure with
                        // the result's message.
                        if (result.getStatus() == 1) {
                            callback.onForwardSucceeded(selectedResource, resources);
                        } else {
                            callback.onForwardFailed(selectedResource, result.getMessage());
                            return;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(ForwardCallback callback) {
        this.callback = callback;
    }

    /**
     * Each branch ignores results that are not RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_OPEN_WEB) {
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onForwardFinish();
                }
            }
        }else if(requestCode==REQ_SELECT_CLOUD){
            if (resultCode == Activity.RESULT_OK) {
                if(data==null){
                    return;
                }
                // Cloud selections arrive inside the "data" bundle under "selectedCloudList"; null
                // entries are skipped, and each file is converted using this forwarder's account.
                Bundle bundle=data.getBundleExtra("data");
                if(bundle==null){
                    return;
                }
                List<DalneTiaFile1> dalneTiaList = bundle.getParcelableArrayList("selectedCloudList");
                if(dalneTiaList!=null&&!dalneTiaList.isEmpty()){
                    List<Resource> resourceList=new ArrayList<>();
                    for (DalneTiaFile1 disk:dalneTiaList){
                        if(disk!=null){
                            resourceList.add(resourceHelper.dalneTiaToResource(disk,account));
                        }
                    }
                    if(!resourceList.isEmpty()){
                        uploadResources(resourceList);
                    }
                }

            }
        }else if(requestCode==REQ_SELECT_NOTE){
            if (resultCode == Activity.RESULT_OK) {
                List<Note> noteList = data.getParcelableArrayListExtra("listSelectedNote");
                List<Resource> resourceList=new ArrayList<>();
                if(noteList!=null&&!noteList.isEmpty()){
                    for (Note note:noteList){
                        // Each note is stamped with the uid, name and picture of AccountManager's
                        // current account, not the account given to the constructor.
                        NoteInfo noteInfo=NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if(note!=null){
                            Resource resource = resourceHelper.noteToResource(noteInfo, context);
                            resourceList.add(resource);
                        }

                    }
                    if(!resourceList.isEmpty()){
                        uploadResources(resourceList);
                    }
                }
            }
        }
    }

    /**
     * Called by ResourceManager when the selector finishes; a null or empty selection is ignored
     * and nothing is uploaded.
     */
    public ResourceManager.ResourceCallback resourceListener = new ResourceManager.ResourceCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resources) {
            if (resources == null || resources.isEmpty()) {
                return;
            }

            // 复制已选择的资源后清空原集合
            final List<Resource> selectedResources = new ArrayList<>();
            selectedResources.addAll(resources);
            resources.clear();
            uploadResources(selectedResources);
        }
    };
}
