/*
 * Static entry points for adding, copying, moving and removing resources in the user's collection.
 * Most operations build request parameters, then start a DataLoadThread or a worker thread. They
 * update ResourceDao off the main thread, then post to the shared main-thread Handler to edit the
 * CollectionManager tree and call back. Callers use either ActionCallback, which carries the
 * resource JSON string, or ResultCallback2, which has onStart and onResult. Several methods only
 * forward to others with fixed arguments. deleteLocalCache and the two directory paths handle
 * downloaded zips and their unpacked folders.
 */
package app.course.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import json.JsonParser;
import app.lifecycle.AppInfo2;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.misavio.AppConstants;
import app.api.ApiUrls2;
import app.cloud.upload.CloudChooseHelper;
import app.cloud.upload.DalneTiaRepository;
import app.media.VideoUploadHelper;
import app.resource.table.ResourceDao;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCollector {
    /**
     * Both paths end with a separator, so a name appended to them forms a file path directly. With
     * "/" as separator, subscriptDir is baseDir + "/subscript/" and tempDir is subscriptDir +
     * "temp/".
     */
    public static final String subscriptDir;
    public static final String tempDir;
    /**
     * Bound to the main looper, so runnables posted from download threads run on the UI thread,
     * where the tree is edited and callbacks fire.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both methods receive the resource JSON the action started with, so a caller can tell which
     * item a loading state or result belongs to.
     */
    public interface ActionCallback {
        void onLoading(String resourceJson, String loadingMessage);

        void onResult(String resourceJson, Result result);
    }

    /**
     * onStart comes before work begins and onResult once per outcome. Network paths here call
     * onResult on the main thread, while immediate answers, such as an empty list or a parameter
     * failure, arrive on the calling thread.
     */
    public interface ResultCallback2 {
        void onResult(Result result);

        void onStart();
    }

    static {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(AppConstants.baseDir);
        stringBuilder.append(File.separator);
        stringBuilder.append("subscript");
        stringBuilder.append(File.separator);
        subscriptDir = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(subscriptDir);
        stringBuilder.append("temp");
        stringBuilder.append(File.separator);
        tempDir = stringBuilder.toString();
    }

    /**
     * Shared with the listeners and runnables of this package for returning to the main thread.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * With deleteOnServer true the item is deleted on the server; otherwise only the current user's
     * subscription to it is cancelled. onLoading fires before the request starts, so a loading UI
     * appears first.
     */
    public static void deleteResource(Context context, String resourceJson, String cataid, String key, String loadingMessage, boolean deleteOnServer, ActionCallback actionCallback) {
        // The uid is read only on the cancel branch; the delete URL needs just key and cataid.
        // Both branches share DeleteCompleteListener, which cleans local storage and posts the
        // result.
        DataLoadThread dataLoadThread = new DataLoadThread(context, 0, deleteOnServer ? ApiUrls2.deleteResources(key, cataid) : ApiUrls2.cancelSubscribeByKey(AccountManager.getInstance().getAccount().getUid(), cataid, key));
        dataLoadThread.setOnCompleteListener(new DeleteCompleteListener(actionCallback, resourceJson));
        if (actionCallback != null) {
            actionCallback.onLoading(resourceJson, loadingMessage);
        }
        dataLoadThread.loadData();
    }

    /**
     * Forwards unchanged to deleteResource; confirmAndRemove goes through this name.
     */
    public static void removeResource(Context context, final String resourceJson, String cataid, String key, String loadingMessage, boolean deleteOnServer, ActionCallback actionCallback) {
        deleteResource(context, resourceJson, cataid, key, loadingMessage, deleteOnServer, actionCallback);
    }

    /**
     * Forwards unchanged to copyResourcesToFolder, so mode handling, the empty-list shortcut and
     * the callbacks are the same.
     */
    public static void addResourcesWithAccount(Context context, Account account, int mode, Resource resource, String srcFolderName, List<Resource> allResources, List<Resource> resources, ResultCallback2 resultCallback2, String message, String failureMessage) {
        copyResourcesToFolder(context, account, mode, resource, srcFolderName, allResources, resources, resultCallback2, message, failureMessage);
    }

    /**
     * Forwards unchanged to collectFile.
     */
    public static void subscribeFile(Context context, DalneTiaFile1 dalneTiaFile1, Resource resource, ResultCallback2 resultCallback2) {
        collectFile(context, dalneTiaFile1, resource, resultCallback2);
    }

    /**
     * resourceJson is the resource JSON; "loadingMsg" and content._source_ are read from it, and a parse
     * failure falls back to source 0. The target folder must hold FolderInfo contents, or the cast
     * throws and the exception is only printed.
     */
    public static void addToCollection(final Context context, String resourceJson, Resource resource, final ActionCallback actionCallback) {
        int source;
        String loadingMessage = null;
        try {
            JSONObject json = new JSONObject(resourceJson);
            loadingMessage = json.optString("loadingMsg");
            // If content is missing, optJSONObject returns null and optInt throws, so source falls
            // back to 0 while loadingMessage keeps the value already read.
            source = json.optJSONObject("content").optInt("_source_", 0);
        } catch (Exception e) {
            e.printStackTrace();
            source = 0;
        }
        try {
            // optString gives an empty string for a missing loadingMsg, so this fixed default is
            // used only when resourceJson did not parse.
            if (loadingMessage == null) {
                loadingMessage = "正在添加";
            }
            HashMap params = new HashMap();
            params.put("uid", AccountManager.getInstance().getAccount().getUid());
            params.put("cfid", ((FolderInfo) resource.getContents()).getCfid() + "");
            params.put("source", source + "");
            // resinfo carries the full resource JSON. AddCompleteListener gets the folder and that
            // JSON so it can place the returned item in the folder.
            params.put("resinfo", resourceJson);
            params.put("version", AppInfo2.version);
            DataLoadThread dataLoadThread = new DataLoadThread(context, 0, ApiUrls2.addExternalSubscribe(), params);
            dataLoadThread.setOnCompleteListener(new AddCompleteListener(resource, actionCallback, resourceJson));
            // onLoading runs only after the parameters are built, so a failure above skips it and
            // no callback is made at all.
            if (actionCallback != null) {
                actionCallback.onLoading(resourceJson, loadingMessage);
            }
            dataLoadThread.loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode == 1 copies one resource (resources.get(0)) into the folder; any other mode makes the server
     * create a folder from srcFolderName and returns it with every item in resources placed under it.
     * An empty resources reports success at once without a request.
     */
    public static void copyResourcesToFolder(final Context context, final Account account, final int mode, final Resource resource, final String srcFolderName, final List<Resource> allResources, final List<Resource> resources, final ResultCallback2 resultCallback2, final String message, String failureMessage) {
        // An empty list returns at once on the calling thread, with the list itself as data and
        // the caller's message.
        if (resources.isEmpty()) {
            if (resultCallback2 != null) {
                Result result = new Result();
                result.setData(resources);
                result.setStatus(1);
                result.setMessage(message);
                resultCallback2.onResult(result);
            }
            return;
        }
        final Result errorResult = new Result();
        boolean failed = false;
        HashMap params = new HashMap();
        try {
            JSONArray entries = new JSONArray();
            for (Resource item : resources) {
                JSONObject entry = new JSONObject();
                entry.put("key", item.getKey());
                entry.put("cataid", item.getCataid());
                entry.put("content", item.getContent());
                // source is 0 for empty content and otherwise _source_ from the content JSON.
                // Content that does not parse throws and fails the whole batch before any request.
                entry.put("source", StringUtils3.isEmpty(item.getContent()) ? 0 : new JSONObject(item.getContent()).optInt("_source_"));
                entries.put(entry);
            }
            params.put("puid", account.getPuid());
            // srcFolderName is sent only when mode is 0.
            if (mode == 0) {
                params.put("srcFolderName", srcFolderName);
            }
            params.put("cfid", ((FolderInfo) resource.getContents()).getCfid() + "");
            params.put("data", entries.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // processError fills errorResult from the exception so the callback below can report
            // it.
            DataParser.processError(context, errorResult, e, null);
            failed = true;
        }
        // failed marks a failure while building the request; the prepared error result then goes
        // straight to the callback on the calling thread.
        if (!failed) {
            DataLoadThread dataLoadThread = new DataLoadThread(context, 0, ApiUrls2.addSubscribeBatch(), params);
            dataLoadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                public void onCompleteInBackground(final Context context, boolean isSuccess, int time, final Result result) {
                    if (isSuccess) {
                        // Mode 1 needs only the status. Other modes parse the reply into a
                        // Resource, which the branch below uses as the new folder.
                        if (mode == 1) {
                            DataParser.parseResultStatus(context, result);
                        } else {
                            DataParser.parseObject(context, result, Resource.class);
                        }
                    }
                    // This branch runs even when the request failed, so the posted runnable always
                    // reports to resultCallback2.
                    if (mode == 1) {
                        Resource source = resources.get(0);
                        // The copy carries only cataid, key and content of the source, so the
                        // source's own parent, cfid and order are not reused.
                        final Resource localCopy = new Resource();
                        localCopy.setCataid(source.getCataid());
                        localCopy.setKey(source.getKey());
                        localCopy.setContent(source.getContent());
                        if (result.getStatus() == 1) {
                            localCopy.setCfid(((FolderInfo) resource.getContents()).getCfid());
                            localCopy.setOwner(account.getUid());
                            localCopy.setUnitId(account.getFid());
                            // The order is set before insert, and both happen on this background
                            // thread, so the database row exists before the main-thread tree
                            // update.
                            localCopy.setOrder(ResourceDao.getInstance(context).getNextOrder());
                            ResourceDao.getInstance(context).insert(localCopy);
                        }
                        ResourceCollector.getMainHandler().post(new Runnable() {
                            public void run() {
                                if (result.getStatus() == 1) {
                                    // The tree is edited only on the main thread. Any same
                                    // cataid/key child is removed so the copy appears once, at the
                                    // front.
                                    Resource parent = CollectionManager.getInstance(context).findResource(resource.getCataid(), resource.getKey());
                                    if (parent != null) {
                                        if (parent.getSubResource() == null) {
                                            parent.setSubResource(new ArrayList());
                                        }
                                        Iterator it = parent.getSubResource().iterator();
                                        while (it.hasNext()) {
                                            Resource child = (Resource) it.next();
                                            if (StringUtils3.equal(child.getCataid(), localCopy.getCataid()) && StringUtils3.equal(child.getKey(), localCopy.getKey())) {
                                                it.remove();
                                            }
                                        }
                                        parent.getSubResource().add(0, localCopy);
                                        localCopy.setParent(parent);
                                        CollectionManager.getInstance(context).saveChanges();
                                    }
                                    // On success the caller receives the local copy as data in
                                    // place of whatever the status parse left there.
                                    result.setData(localCopy);
                                }
                                if (resultCallback2 != null) {
                                    resultCallback2.onResult(result);
                                }
                            }
                        });
                    } else {
                        // Folder case: the server's folder is stored first, then one child copy
                        // per resource is built under it.
                        Resource newFolder = null;
                        final List children = new ArrayList();
                        if (result.getStatus() == 1) {
                            newFolder = (Resource) result.getData();
                            newFolder.setOwner(account.getUid());
                            newFolder.setUnitId(account.getFid());
                            int nextOrder = ResourceDao.getInstance(context).getNextOrder();
                            newFolder.setOrder(nextOrder);
                            ResourceDao.getInstance(context).insert(newFolder);
                            // Children take the orders just below the folder's. With nextOrder 10
                            // and three resources, nextOrder becomes 6 and the loop gives 7, 8 and
                            // 9, while the folder keeps 10.
                            nextOrder -= resources.size() + 1;
                            for (Resource item : resources) {
                                Resource childCopy = new Resource();
                                childCopy.setOwner(account.getUid());
                                childCopy.setUnitId(account.getFid());
                                // newFolder must hold FolderInfo contents to supply the cfid each
                                // child is filed under.
                                childCopy.setCfid(((FolderInfo) newFolder.getContents()).getCfid());
                                childCopy.setCataid(item.getCataid());
                                childCopy.setKey(item.getKey());
                                childCopy.setContent(item.getContent());
                                nextOrder++;
                                childCopy.setOrder(nextOrder);
                                childCopy.setParent(newFolder);
                                children.add(childCopy);
                            }
                            // The children are written in one call after the folder row is
                            // inserted.
                            ResourceDao.getInstance(context).insertAll(children);
                        }
                        // The final copy lets the posted runnable read the folder. It stays null
                        // on failure, and the runnable then only reports the result.
                        final Resource savedFolder = newFolder;
                        ResourceCollector.getMainHandler().post(new Runnable() {
                            public void run() {
                                Resource existing;
                                if (result.getStatus() == 1) {
                                    // The children list is attached only here, on the main thread,
                                    // just before the folder enters the tree.
                                    savedFolder.setSubResource(children);
                                    Resource parent = CollectionManager.getInstance(context).findResource(resource.getCataid(), resource.getKey());
                                    if (parent != null) {
                                        if (parent.getSubResource() == null) {
                                            parent.setSubResource(new ArrayList());
                                        }
                                        Iterator it = parent.getSubResource().iterator();
                                        while (it.hasNext()) {
                                            existing = (Resource) it.next();
                                            if (StringUtils3.equal(existing.getCataid(), savedFolder.getCataid()) && StringUtils3.equal(existing.getKey(), savedFolder.getKey())) {
                                                it.remove();
                                            }
                                        }
                                        parent.getSubResource().add(0, savedFolder);
                                        savedFolder.setParent(parent);
                                        CollectionManager.getInstance(context).saveChanges();
                                    }
                                    result.setData(savedFolder);
                                }
                                if (resultCallback2 != null) {
                                    resultCallback2.onResult(result);
                                }
                            }
                        });
                    }
                }
            });
            dataLoadThread.loadData();
        } else if (resultCallback2 != null) {
            // On a parameter-building failure the error result is delivered synchronously and no
            // request is sent.
            resultCallback2.onResult(errorResult);
        }
    }

    /**
     * Saves the resource described by resourceJson into the given cloud folder. The _source_ read has no
     * effect beyond checking that the JSON parses.
     */
    public static void openResourceFile(final Activity activity, final String resourceJson, final DalneTiaFile1 dalneTiaFile1, final ActionCallback actionCallback) {
        String loadingMessage = null;
        try {
            JSONObject json = new JSONObject(resourceJson);
            loadingMessage = json.optString("loadingMsg");
            json.optJSONObject("content").optInt("_source_", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loadingMessage == null) {
            loadingMessage = "正在添加";
        }
        // The Resource parsed from the same JSON is returned as the result data whatever the
        // status.
        final Resource resource = JsonParser.getInstance().fromJson(resourceJson, Resource.class);
        if (actionCallback != null) {
            actionCallback.onLoading(resourceJson, loadingMessage);
        }
        // The status and message from DalneTiaRepository pass through unchanged to actionCallback.
        DalneTiaRepository.getInstance(activity).saveFile(activity, resource, dalneTiaFile1, new DalneTiaRepository.ResultCallback2() {
            public void onResult(int status, String message) {
                Result result = new Result();
                result.setMessage(message);
                result.setStatus(status);
                result.setData(resource);
                if (actionCallback != null) {
                    actionCallback.onResult(resourceJson, result);
                }
            }
        });
    }

    public static void confirmAndRemove(final Activity context, final String resourceJson, final ActionCallback actionCallback) {
        try {
            JSONObject json = new JSONObject(resourceJson);
            final String cataid = json.optString("cataid");
            final String key = json.optString("key");
            String content = json.optString("content");
            StringBuilder stringBuilder = new StringBuilder();
            // A missing loadingMsg falls back to a fixed cancel message; the empty append leaves
            // the text unchanged.
            stringBuilder.append(json.optString("loadingMsg", "正在取消"));
            stringBuilder.append("");
            final String loadingMessage = stringBuilder.toString();
            String message;
            boolean delete;
            // deleteOnServer is chosen as follows. For cataid 100000002, a key containing "tea"
            // deletes and any other key cancels. For 100000001, it deletes only when the content's
            // author puid equals the current user's. Every other item cancels. For example, cataid
            // 100000001 by another author gives delete false and the remove-from-collection
            // message.
            if (StringUtils3.equal(cataid, "100000002")) {
                if (!key.contains("tea")) {
                    message = "真的要退课吗(>_<)";
                    delete = false;
                } else {
                    message = "真的要删除课程吗(>_<)";
                    delete = true;
                }
            } else if (!StringUtils3.equal(cataid, "100000001") || !StringUtils3.equal(ResourceClassBridge.parseAuthorPuid(content), AccountManager.getInstance().getAccount().getPuid())) {
                message = context.getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                delete = false;
            } else {
                message = context.getString(R.string.something_xuexitong_isdeleteclloction, "(>_<)");
                delete = true;
            }
            final boolean deleteOnServer = delete;
            final CustomerDialog customerDialog = new CustomerDialog(context);
            customerDialog.setTitleText("提示");
            customerDialog.setMessageText(message);
            customerDialog.setCancelButton(context.getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    customerDialog.dismiss();
                }
            });
            // The request starts only on confirm; the cancel button just dismisses and no callback
            // is made.
            customerDialog.setConfirmButton(context.getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    customerDialog.dismiss();
                    ResourceCollector.removeResource(context, resourceJson, cataid, key, loadingMessage, deleteOnServer, actionCallback);
                }
            });
            customerDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void collectFile(final Context context, DalneTiaFile1 dalneTiaFile1, final Resource resource, final ResultCallback2 resultCallback2) {
        if (resultCallback2 != null) {
            // onStart fires before saveFile, so the caller can show progress while the repository
            // works.
            resultCallback2.onStart();
        }
        DalneTiaRepository.getInstance(context).saveFile(context, resource, dalneTiaFile1, new DalneTiaRepository.ResultCallback2() {
            public void onResult(int status, String message) {
                if (status == 1) {
                    if (resultCallback2 != null) {
                        Result result = new Result();
                        result.setData(resource);
                        result.setStatus(1);
                        result.setMessage(context.getResources().getString(R.string.subscribe_to_my_collection));
                        resultCallback2.onResult(result);
                    }
                } else {
                    // On failure the result keeps Result's default status and carries only the
                    // repository's message.
                    Result result = new Result();
                    result.setMessage(message);
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(result);
                    }
                }
            }
        });
    }

    public static void addResourceToCollection(Context context, final Resource resource, final Resource resource2, ResultCallback2 resultCallback2) {
        // With the network down the method returns without calling any callback, not even onStart.
        if (!ImageLoader2.isNetworkDown(context)) {
            final Context applicationContext = context.getApplicationContext();
            if (resultCallback2 != null) {
                resultCallback2.onStart();
            }
            final Result result = new Result();
            // Only the application context reaches the worker thread. resource2 is passed as the
            // first argument to AddToCollectRunnable and resource as the second.
            new Thread(new AddToCollectRunnable(resource2, resource, applicationContext, resultCallback2, result)).start();
        }
    }

    public static void collectResource(Context context, Resource resource, ResultCallback2 resultCallback2) {
        // Wraps the single resource in a list for collectResources.
        ArrayList resources = new ArrayList();
        resources.add(resource);
        collectResources(context, resources, resultCallback2);
    }

    public static void moveResourceToFolder(Context context, Resource resource, Resource resource2, ResultCallback2 resultCallback2) {
        ArrayList resources = new ArrayList();
        resources.add(resource2);
        // Wraps resource2 in a list and runs transferResources with mode 1 and no srcFolderName.
        transferResources(context, 1, resource, null, resources, resultCallback2);
    }

    public static void collectResources(Context context, List<Resource> list, ResultCallback2 resultCallback2) {
        Context applicationContext = context.getApplicationContext();
        if (resultCallback2 != null) {
            resultCallback2.onStart();
        }
        Result result = new Result();
        // Work moves to BatchSaveRunnable on a new thread. onStart has already run on the caller's
        // thread, and the fresh Result goes with it.
        new Thread(new BatchSaveRunnable(applicationContext, list, resultCallback2, result)).start();
    }

    public static void moveResourcesFromFolder(Context context, Resource resource, String srcFolderName, List<Resource> allResources, ResultCallback2 resultCallback2) {
        // Runs transferResources in mode 0, passing the source folder name along.
        transferResources(context, 0, resource, srcFolderName, allResources, resultCallback2);
    }

    public static void pickFolderAndCollect(Context context, final Resource resource, final ResultCallback2 resultCallback2) {
        if (!ImageLoader2.isNetworkDown(context)) {
            final Context applicationContext = context.getApplicationContext();
            CloudChooseHelper.launch(context, new CloudChooseHelper.FolderChooseCallback() {
                // The chosen folder is what gets saved into; col is not used. Cancelling the
                // chooser does nothing and no callback fires.
                public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 col) {
                    ResourceCollector.subscribeFile(applicationContext, folder, resource, resultCallback2);
                }

                public void onCancel() {
                }
            });
        }
    }

    public static void removeResources(Context context, List<Resource> list, ResultCallback2 resultCallback2) {
        // The copy keeps later changes to the caller's list from affecting the request or the
        // cleanup.
        final List<Resource> resources = new ArrayList<>();
        resources.addAll(list);
        try {
            JSONArray entries = new JSONArray();
            for (Resource resource : resources) {
                JSONObject entry = new JSONObject();
                entry.put("cataid", resource.getCataid());
                entry.put("key", resource.getKey());
                entries.put(entry);
            }
            // An empty list sends nothing and calls no callback, not even onStart.
            if (entries.length() != 0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("data", entries.toString());
                if (resultCallback2 != null) {
                    resultCallback2.onStart();
                }
                DataLoadThread dataLoadThread = new DataLoadThread(context, 0, ApiUrls2.cancelSubscribeByUid(AccountManager.getInstance().getAccount().getUid()), params);
                final ResultCallback2 resultCallback22 = resultCallback2;
                dataLoadThread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
                    public void onCompleteInBackground(final Context context, boolean isSuccess, int time, final Result result) {
                        if (isSuccess) {
                            DataParser.parseResultStatus(context, result);
                        }
                        if (result.getStatus() == 1) {
                            // Database rows are deleted on the background thread before posting.
                            // Downloaded files are removed only for items with cataid 100000001
                            // whose author puid is the current user's.
                            ResourceDao.getInstance(context).deleteAll(resources);
                            Iterator it = resources.iterator();
                            while (it.hasNext()) {
                                Resource resource = (Resource) it.next();
                                if (StringUtils3.equal(resource.getCataid(), "100000001") && StringUtils3.equal(ResourceClassBridge.parseAuthorPuid(resource.getContent()), AccountManager.getInstance().getAccount().getPuid())) {
                                    ResourceCollector.deleteLocalCache(resource.getCataid(), resource.getKey());
                                }
                            }
                        }
                        ResourceCollector.getMainHandler().post(new Runnable() {
                            public void run() {
                                // The caller is told before the tree is edited and saved, so the
                                // tree change follows onResult.
                                if (resultCallback22 != null) {
                                    resultCallback22.onResult(result);
                                }
                                if (result.getStatus() == 1) {
                                    Iterator it;
                                    Resource root = CollectionManager.getInstance(context).getRoot();
                                    if (!(root.getSubResource() == null || root.getSubResource().isEmpty())) {
                                        // This is the same walk as in BatchSyncRunnable. Per
                                        // resource, the first child with equal cataid and key is
                                        // removed, and only children with cataid 100000017 are
                                        // descended into.
                                        for (Resource resource : resources) {
                                            boolean found = false;
                                            // breadth-first search through the root and its folders
                                            Queue arrayDeque = new ArrayDeque();
                                            arrayDeque.add(root);
                                            while (arrayDeque.size() != 0) {
                                                List subResource = ((Resource) arrayDeque.poll()).getSubResource();
                                                if (subResource != null) {
                                                    it = subResource.iterator();
                                                    while (it.hasNext()) {
                                                        Resource child = (Resource) it.next();
                                                        if (StringUtils3.equal(child.getCataid(), resource.getCataid()) && StringUtils3.equal(child.getKey(), resource.getKey())) {
                                                            it.remove();
                                                            found = true;
                                                            break;
                                                        } else if (StringUtils3.equal(child.getCataid(), "100000017")) {
                                                            arrayDeque.add(child);
                                                        }
                                                    }
                                                    if (found) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    CollectionManager.getInstance(context).saveChanges();
                                }
                            }
                        });
                    }
                });
                dataLoadThread.loadData();
            }
        } catch (Exception e) {
            // Exceptions while building the request are only printed; no callback is made.
            e.printStackTrace();
        }
    }

    // Deletes the unpacked folder and the downloaded zip of a resource.
    public static void deleteLocalCache(String cataid, String key) {
        // Only cataid 100000001 has files here. With key "x_42" the name part is "42", giving
        // tempDir + "42.zip" and subscriptDir + "42".
        if (StringUtils3.equal(cataid, "100000001") && key != null) {
            String substringAfterUnderline = substringAfterUnderline(key);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(tempDir);
            stringBuilder.append(substringAfterUnderline);
            stringBuilder.append(".zip");
            File zipFile = new File(stringBuilder.toString());
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(subscriptDir);
            stringBuilder2.append(substringAfterUnderline);
            File unpackedDir = new File(stringBuilder2.toString());
            // Each delete is skipped when the resolved path lies outside its directory, as a name
            // part with ".." segments would make it.
            if (unpackedDir.exists() && isWithinDir(subscriptDir, unpackedDir)) {
                VideoUploadHelper.deleteRecursively(unpackedDir);
            }
            if (zipFile.exists() && isWithinDir(tempDir, zipFile)) {
                zipFile.delete();
            }
        }
    }

    /**
     * Both paths are resolved with getCanonicalPath, and file must lie strictly below dir. dir
     * itself fails because of the added separator, and an IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "abc_12_x" gives "12_x". With no underscore, text is returned unchanged. A null text throws on
     * indexOf before the null check is reached.
     */
    public static String substringAfterUnderline(String text) {
        int indexOf = text.indexOf("_");
        return (indexOf == -1 || text == null) ? text : text.substring(indexOf + 1);
    }

    /**
     * Items with cataid "100000017" are always left out. If nothing remains, the call reports
     * success with that message and sends no request.
     */
    public static void transferResources(Context context, int mode, Resource resource, String srcFolderName, List<Resource> allResources, ResultCallback2 resultCallback2) {
        Context applicationContext = context.getApplicationContext();
        // The message is the result text for the empty case and is also passed to
        // FilterDuplicatesRunnable.
        String message = mode == 1 ? applicationContext.getResources().getString(R.string.subscribe_to_my_collection) : "你已收藏了全部资源";
        List resources = new ArrayList();
        // Entries with cataid 100000017 are dropped into a new list, yet FilterDuplicatesRunnable
        // receives both the filtered list and the original allResources.
        for (Resource item : allResources) {
            if (!StringUtils3.equal(item.getCataid(), "100000017")) {
                resources.add(item);
            }
        }
        if (resources.isEmpty()) {
            if (resultCallback2 != null) {
                Result result = new Result();
                result.setData(resources);
                result.setStatus(1);
                result.setMessage(message);
                resultCallback2.onResult(result);
            }
            return;
        }
        new Result();
        // onStart fires only when work remains, after the empty check has returned its own result.
        if (resultCallback2 != null) {
            resultCallback2.onStart();
        }
        new Thread(new FilterDuplicatesRunnable(applicationContext, resources, mode, resource, srcFolderName, allResources, resultCallback2, message)).start();
    }
}
