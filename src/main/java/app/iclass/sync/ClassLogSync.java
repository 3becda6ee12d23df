/*
 * Keeps per-session log records in a local table keyed by account and unique id, then sends one
 * id's records as a JSON array to a course API and deletes them once the server reply calls for
 * it. saveLog adds rows for the id held in uniqueId. uploadPendingLogs walks the stored ids one at
 * a time, first uploading an audio or video file to cloud storage when the records point to one
 * and adding a log with the returned object id. uploadResource, uploadDalneTiaFile and uploadVoice
 * send one id's logs on demand and react to the server status with toasts, retry dialogs, deletion
 * or a save to the cloud disk. The shared uploading flag, the lazily created classOptionDao and
 * the current uniqueId live on the one object returned by getInstance.
 */
package app.iclass.sync;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.misavio.model.IClassOption;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import course.api.CourseApi;
import app.cloud.upload.DalneTiaRepository;
import app.cloud.upload.UploadListener;
import cloud.belrafen.upload.CloudUploadManager;
import app.course.list.ResourceCatalog;
import app.resource.table.ClassOptionDao;
import app.network.ApiClients;
import app.reader.net.ActivityUtils;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.widget.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassLogSync {

    /**
     * The single shared object; the flag, dao and session id below are shared only when callers go
     * through getInstance.
     */
    public static ClassLogSync instance;
    /**
     * Created on first use by saveLog, uploadPendingLogs, hasPendingLogs, processPendingLogs or
     * clearPendingLog; uploadResource and uploadDalneTiaFile use it without creating it, so one of
     * those must have run first.
     */
    public ClassOptionDao classOptionDao;
    /**
     * Id of the session whose logs saveLog records; while it is null or empty saveLog stores
     * nothing, and both result handlers set it to empty after an HTTP 200 reply, so later logs are
     * dropped until a new id is set.
     */
    public String uniqueId;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance; the retry dialogs go through it, so that thread needs a Looper.
     */
    public Handler handler = new Handler();
    /**
     * Guards uploadResource and uploadDalneTiaFile against a second concurrent submit; every path
     * that ends an attempt must reset it, including clearPendingLog.
     */
    public boolean uploading = false;

    /**
     * Double check: the unlocked test skips locking once the object exists, and the locked test
     * stops two threads that both saw null from each creating one.
     */
    public static ClassLogSync getInstance() {
        if (instance == null) {
            synchronized (ClassLogSync.class) {
                if (instance == null) {
                    instance = new ClassLogSync();
                }
            }
        }
        return instance;
    }

    public void saveLog(Context context, String logData) {
        if (classOptionDao == null) {
            classOptionDao = new ClassOptionDao(context);
        }
        // Returns after the dao is ready but before inserting, so with no current session id the
        // log is dropped rather than stored under an empty id.
        if (StringUtils3.isEmpty(uniqueId)) {
            return;
        }
        // Each call adds one row stamped with the current account puid and the current time; that
        // insert time becomes the log's timestamp when it is sent.
        IClassOption ic = new IClassOption();
        ic.setUserId(AccountManager.getInstance().getAccount().getPuid());
        ic.setUniqueId(uniqueId);
        ic.setInsertTime(System.currentTimeMillis());
        ic.setLogData(logData);
        classOptionDao.insert(ic);
    }


    public void uploadPendingLogs(Context context) {
        // Switches to the application context, which is then passed into the asynchronous upload
        // callbacks chained from here.
        context = context.getApplicationContext();
        if (classOptionDao == null) {
            classOptionDao = new ClassOptionDao(context);
        }
        List<String> uniqueIds = classOptionDao.queryUniqueIds();
        // No stored ids means nothing to send; otherwise the ids are handled one at a time, each
        // finished id removed from this list before the next.
        if (uniqueIds.isEmpty()) {
            return;
        }
        processPendingLogs(context, uniqueIds);

    }

    public boolean hasPendingLogs(Context context) {
        context = context.getApplicationContext();
        if (classOptionDao == null) {
            classOptionDao = new ClassOptionDao(context);
        }
        List<String> uniqueIds = classOptionDao.queryUniqueIds();
        // True when at least one session id still has stored rows.
        return uniqueIds.size() > 0;
    }

    private void processPendingLogs(Context context, List<String> uniqueIds) {
        if (classOptionDao == null) {
            classOptionDao = new ClassOptionDao(context);
        }
        // Only the first id is handled here; clearAndContinue and onUploadResult remove it from
        // the list and call back in for the next, so the list is consumed from the front.
        String uniqueId = uniqueIds.get(0);
        try {
            // Only the current account's rows for this id are read; when there are none nothing
            // happens and the remaining ids are not visited.
            List<IClassOption> optionList = classOptionDao.queryLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            if (!CommonUtils2.isAnyCollectionEmpty(optionList)) {
                // With three or more rows the second row picks the path; for example rows [type
                // 100, type 3 with audioName, type 200] give size 3 and type 3 at index 1, so the
                // audio file is uploaded first.
                if (optionList.size() > 2) {//多条记录，按第二条记录的类型处理
                    IClassOption classOption2 = optionList.get(1);
                    JSONObject jsonObject = new JSONObject(classOption2.getLogData());
                    int type = jsonObject.optInt("type");
                    if (type == 3 || jsonObject.has("audioName")) {
                        //录音
                        uploadAudioLog(context, uniqueId, uniqueIds, optionList);
                    } else if (type == 4 || jsonObject.has("videoName")) {
                        //视频
                        uploadVideoLog(context, uniqueId, uniqueIds, optionList);
                    } else {
                        sendLogsToServer(context, uniqueIds, uniqueId, optionList);
                    }
                } else {//记录不多于两条，直接删除
                    // The id's rows are deleted without being sent and the next id is taken.
                    clearAndContinue(context, uniqueId, uniqueIds);
                }
            }
        } catch (Exception e) {
            // A parse or database error, such as a row whose logData is not JSON, ends the pass
            // with this id's rows still stored.
            e.printStackTrace();
        }
    }

    private void sendLogsToServer(Context context, List<String> uniqueIds, String uniqueId, List<IClassOption> optionList) throws JSONException {
        // Each stored JSON log is copied into the array with its insert time added as timestamp,
        // in the order the dao returned them.
        JSONArray jsonArray = new JSONArray();
        if (optionList != null && !optionList.isEmpty()) {
            for (IClassOption classOption : optionList) {
                String log = classOption.getLogData();
                JSONObject jsonObject = new JSONObject(log);
                jsonObject.put("timestamp", classOption.getInsertTime());
                jsonArray.put(jsonObject);
            }
        }

        String content = jsonArray.toString();
        // Posts the array for the current account together with the md5 of the unique id, the
        // value 2 and the label 速课; only a successful HTTP response reaches onUploadResult.
        ApiClients.createInterceptedRequest("https://api.example/")
                .create(CourseApi.class)
                .createVClass(AccountManager.getInstance().getAccount().getPuid(),
                        ((Md5Utils) null).md5(uniqueId),
                        2,
                        "速课",
                        content)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        if (response.isSuccessful()) {
                            String json = response.body();
                            onUploadResult(context, response.code(), json, uniqueIds, optionList, uniqueId);
                        }
                    }

                    // Nothing is deleted here, so on a failed call this id's rows stay in the
                    // table.
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {

                    }
                });
    }

    public static File getStorageDir(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        // Falls back to the app's internal files directory when the external storage root does not
        // exist.
        if (dir.exists()) {
            return dir;
        } else {
            return context.getFilesDir();
        }
    }

    private void uploadVideoLog(Context context, String uniqueId, List<String> uniqueIds, List<IClassOption> optionList) throws JSONException {
        if (CommonUtils2.isAnyCollectionEmpty(optionList)) return;
        String voiceName = "";
        for (IClassOption option : optionList) {
            JSONObject jsonObject = new JSONObject(option.getLogData());

            // The first row with a top-level videoName key is used, but the name itself is read
            // from the JSON object stored as a string under that row's data key.
            if (jsonObject.has("videoName")) {
                JSONObject jsonObject2 = new JSONObject(jsonObject.optString("data"));
                voiceName = jsonObject2.optString("videoName");
                break;
            }
        }
        // No name found means no file to send, so the id's rows are deleted and the next id is
        // taken.
        if (CommonUtils2.isEmpty(voiceName)) {
            clearAndContinue(context, uniqueId, uniqueIds);
            return;
        }
        String voicePath = getVoicePath(context, voiceName);
        // getVoicePath returns the voice directory plus a slash and the name, so the path is never
        // empty here; uploadVoiceFile is what checks that the file exists.
        if (!StringUtils3.isEmpty(voicePath))
            uploadVoiceFile(context, new File(voicePath), uniqueIds, uniqueId, optionList);
    }

    private void showSaveFailDialog(Activity activity, String uniqueId, DalneTiaFile1 file) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The dialog task runs on the handler's thread; nothing is posted once the activity is
        // destroyed.
        handler.post(new SaveFailTask(this, activity, uniqueId, file));
    }

    private IClassOption buildLogOption(String uniqueId, String log) {
        // Built like saveLog's row but returned without inserting, so it lives only in the list it
        // is added to.
        IClassOption option = new IClassOption();
        option.setUserId(AccountManager.getInstance().getAccount().getPuid());
        option.setUniqueId(uniqueId);
        option.setInsertTime(System.currentTimeMillis());
        option.setLogData(log);
        return option;
    }

    private void showResourceSaveFailDialog(Activity activity, String courseId, String uniqueId, Resource resource) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        handler.post(new ResourceSaveFailTask(this, activity, uniqueId, courseId, resource));
    }

    private void uploadMicroCourseToCloud(final Activity activity, ResMicroCourse microCourse, String message, boolean early, DalneTiaFile1 file) {
        Resource resource = buildMicroCourseResource(microCourse);
        // The micro course is wrapped as a catalog resource and handed with the file to
        // DalneTiaRepository; the callback toasts success only for status 1 and failure for any
        // other status.
        DalneTiaRepository.getInstance(activity).saveFile(activity, resource, file, new DalneTiaRepository.ResultCallback2() {
            @Override
            public void onResult(int status, String message) {
                if (status == 1) {
                    ToastUtils2.showToast(activity, "速课保存到云盘成功");
                } else {
                    ToastUtils2.showToast(activity, "速课保存到云盘失败");
                }
            }
        });
    }

    private String buildMicroCourseLog(ResMicroCourse microCourse) {
        String result = "";
        try {
            Resource res = new Resource();
            // Same catalog id, name, key and content as buildMicroCourseResource.
            res.setCataid("100000026");
            res.setCataName(ResourceCatalog.cataNames.get("100000026"));
            res.setKey(microCourse.getUuid());
            res.setContent(JsonParser.getInstance().toJson(microCourse));

            List<Resource> list = new ArrayList<>();
            list.clear();
            list.add(res);
            // The one-element resource list is serialized and stored as the string value of
            // selectInfo, so a reader has to parse that value a second time.
            String log = JsonParser.getInstance().toJson(list);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", log);
            result = jsonObject.toString();
        } catch (Exception e) {
            // On any error the empty string is returned rather than a partial log.
            e.printStackTrace();
        }
        return result;
    }

    public static String buildDataLog(String courseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 100 marks the row that onMicroCourseResult and onDalneTiaResult expect first;
            // data is left out when courseId is empty.
            jsonObject.put("type", 100);
            if (!CommonUtils2.isEmpty(courseId)) {
                jsonObject.put("data", courseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String buildStatusLog() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A bare type 200 log; uploadVoice stores it right after the type 3 file log.
            jsonObject.put("type", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static final String voiceDir = "/voice/";

    public static File getVoiceFile(String puid, Context context) {
        // For example puid 123 gives the folder Android/data/<package>/123/voice/ under
        // getStorageDir's root; the leading slash is resolved under that root by the File
        // constructor.
        String path = "/Android/data/" + context.getPackageName() + "/";
        path = path + puid + voiceDir;
        return new File(getStorageDir(context), path);
    }

    private void uploadAudioLog(Context context, String uniqueId, List<String> uniqueIds, List<IClassOption> optionList) throws JSONException {
        if (CommonUtils2.isAnyCollectionEmpty(optionList)) return;
        String voiceName = "";
        for (IClassOption option : optionList) {
            JSONObject jsonObject = new JSONObject(option.getLogData());
            // Same lookup as uploadVideoLog but on audioName: the key is tested on the row and the
            // name read from its nested data string.
            if (jsonObject.has("audioName")) {
                JSONObject jsonObject2 = new JSONObject(jsonObject.optString("data"));
                voiceName = jsonObject2.optString("audioName");
                break;
            }
        }
        // Without a name the id's rows are discarded and the chain moves on.
        if (CommonUtils2.isEmpty(voiceName)) {
            clearAndContinue(context, uniqueId, uniqueIds);
            return;
        }
        String voicePath = getVoicePath(context, voiceName);
        if (!StringUtils3.isEmpty(voicePath))
            uploadVoiceFile(context, new File(voicePath), uniqueIds, uniqueId, optionList);
    }

    private void uploadVoiceFile(Context context, File voiceFile, List<String> uniqueIds, String uniqueId, List<IClassOption> optionList) {
        // A missing or non-regular file discards this id's rows, since the recording they refer to
        // can no longer be sent.
        if (voiceFile == null || !voiceFile.isFile()) {
            clearAndContinue(context, uniqueId, uniqueIds);
        } else {
            // The result is forwarded whatever its status; onDalneTiaUploaded proceeds only when
            // it carries a DalneTiaFile1 with an object id.
            CloudUploadManager.getInstance().uploadFile(voiceFile, new UploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int sentBytes, int totalBytes) {

                }

                @Override
                public void onResult(Result result) {
                    onDalneTiaUploaded(context, optionList, uniqueId, uniqueIds, result);
                }
            });
        }
    }

    private void onDalneTiaUploaded(Context context, List<IClassOption> optionList, String uniqueId, List<String> uniqueIds, Result result) {
        try {
            // Any other data type throws on this cast and is caught below, leaving the rows
            // stored.
            DalneTiaFile1 file = (DalneTiaFile1) result.getData();
            if (file != null && !CommonUtils2.isBlank(file.getObjectId())) {
                // The new type 3 row with the object id is added only to the in-memory list, not
                // the table, and is sent with the stored rows using the current time as its
                // timestamp.
                optionList.add(buildLogOption(uniqueId, buildDalneTiaLog(file)));
                sendLogsToServer(context, uniqueIds, uniqueId, optionList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildDalneTiaLog(DalneTiaFile1 file) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Type 3 matches the audio test in processPendingLogs; data holds the inner object
            // with logType 0, fileType 1 and objectId as a JSON string, not as a nested object.
            jsonObject.put("type", 3);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("logType", 0);
            jsonObject2.put("fileType", 1);
            jsonObject2.put("objectId", file.getObjectId());
            jsonObject.put("data", jsonObject2.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    private void onUploadResult(Context context, int code, String json, List<String> uniqueIds, List<IClassOption> optionList, String uniqueId) {
        // Only HTTP 200 is parsed; DataParser fills a Result typed for ResMicroCourse from the
        // body, and its status decides what happens next.
        if (code == 200) {
            try {
                Result result = new Result();
                result.setRawData(json);
                DataParser.parseObject(context, result, ResMicroCourse.class);
                if (result.getStatus() == 1) {
                    // Status 1 deletes this id's rows and resets uploading; the chain moves to the
                    // next id only when the reply also carried data.
                    clearPendingLog(context, uniqueId);
                    if (result.getData() != null) {
                        uniqueIds.remove(uniqueId);
                        if (!uniqueIds.isEmpty()) {
                            processPendingLogs(context, uniqueIds);
                        }
                    }
                } else {
                    //保存失败
                    uploading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadResource(Activity activity, String uniqueId, String courseId, Resource resource) {
        // Drops the call while another submit is in flight; both callbacks below reset the flag.
        if (uploading) return;
        uploading = true;
        try {
            // Reads the same rows and builds the same array as sendLogsToServer, but hands the
            // reply to onMicroCourseResult instead of the background chain.
            List<IClassOption> optionList = classOptionDao.queryLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            JSONArray jsonArray = new JSONArray();
            if (optionList != null && !optionList.isEmpty()) {
                for (IClassOption classOption : optionList) {
                    String log = classOption.getLogData();
                    JSONObject jsonObject = new JSONObject(log);
                    jsonObject.put("timestamp", classOption.getInsertTime());
                    jsonArray.put(jsonObject);
                }
            }
            String content = jsonArray.toString();
            ApiClients.createInterceptedRequest("https://api.example/")
                    .create(CourseApi.class)
                    .createVClass(AccountManager.getInstance().getAccount().getPuid(),
                            ((Md5Utils) null).md5(uniqueId),
                            2,
                            "速课",
                            content)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                            // Reset before handling, so the flag is clear whatever
                            // onMicroCourseResult does next.
                            uploading = false;
                            if (response.isSuccessful()) {
                                String json = response.body();
                                onMicroCourseResult(activity, response.code(), json, optionList, courseId, uniqueId, resource);
                            }

                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            uploading = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry path for cloud disk saves; uploading stays set on success until onDalneTiaResult
     * clears it.
     */
    public void uploadDalneTiaFile(Activity activity, String uniqueId, DalneTiaFile1 file) {
        if (uploading) return;
        uploading = true;
        try {
            List<IClassOption> optionList = classOptionDao.queryLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            JSONArray jsonArray = new JSONArray();
            if (optionList != null && !optionList.isEmpty()) {
                for (IClassOption classOption : optionList) {
                    String log = classOption.getLogData();
                    JSONObject jsonObject = new JSONObject(log);
                    jsonObject.put("timestamp", classOption.getInsertTime());
                    jsonArray.put(jsonObject);
                }
            }
            String content = jsonArray.toString();
            ApiClients.createInterceptedRequest("https://api.example/")
                    .create(CourseApi.class)
                    .createVClass(AccountManager.getInstance().getAccount().getPuid(),
                            ((Md5Utils) null).md5(uniqueId),
                            2,
                            "速课",
                            content)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                            if (response.isSuccessful()) {
                                String json = response.body();
                                onDalneTiaResult(activity, response.code(), json, optionList, uniqueId, file);
                            } else {
                                uploading = false;
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            // A network failure resets the flag and shows the throwable's message.
                            uploading = false;
                            ToastUtils2.showToast(activity, t.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDalneTiaResult(Activity activity, int code, String json, List<IClassOption> optionList, String uniqueId, DalneTiaFile1 file) {
        // Null at this point, so the course id is always read from the first row's data.
        String dataCourseId = null;
        try {
            if (code == 200) {
                // Clearing the session id stops saveLog from adding more rows for this session.
                setUniqueId("");
                Result result = new Result();
                result.setRawData(json);
                DataParser.parseObject(activity, result, ResMicroCourse.class);
                // The first stored row decides the outcome; an empty list throws here and is
                // caught below.
                String log = optionList.get(0).getLogData();
                JSONObject jsonObject = new JSONObject(log);
                int type = jsonObject.optInt("type", -1);
                // Type 100 is the row buildDataLog produces; any other first row means the rows
                // are just deleted.
                if (type == 100) {
                    if (StringUtils3.isEmpty(dataCourseId)) {
                        // data is read as a JSON object string with a courseId key; a missing data
                        // falls back to {} and gives an empty id.
                        String data = jsonObject.optString("data", "{}");
                        JSONObject jsonObject2 = new JSONObject(data);
                        dataCourseId = jsonObject2.optString("courseId");
                    }
                    if (result.getStatus() == 1) {
                        clearPendingLog(activity, uniqueId);
                        if (result.getData() != null) {
                            ResMicroCourse microCourse = ((ResMicroCourse) result.getData());
                            if (StringUtils3.isEmpty(result.getMessage())) {
                                // A reply without a message gets 保存成功 as its default before it is
                                // passed on.
                                result.setMessage("保存成功");
                            }
                            if (!CommonUtils2.isEmpty(dataCourseId)) {
                                onMicroCourseSaved(activity, microCourse, dataCourseId, "", false);
                            }
                            // The course is saved to the cloud disk as well, even when no course
                            // id was found.
                            uploadMicroCourse(activity, microCourse, result.getMessage(), true, file);
                        }
                    } else {
                        // Status -1 keeps the rows and frees the flag so another submit can start;
                        // any other status deletes the rows.
                        if (result.getStatus() == -1) {
                            uploading = false;
                            ToastUtils2.showToast(activity, result.getMessage());
                        } else {
                            clearPendingLog(activity, uniqueId);
                            ToastUtils2.showToast(activity, result.getMessage());
                        }
                    }
                } else {
                    clearPendingLog(activity, uniqueId);
                }
            } else {
                uploading = false;
                // A non-200 reply keeps the rows and posts the retry dialog with the same file.
                showSaveFailDialog(activity, uniqueId, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMicroCourseSaved(Context context, ResMicroCourse microCourse, String dataCourseId, String message, boolean early) {
    }

    private void onMicroCourseResult(Activity activity, int code, String json, List<IClassOption> optionList, String courseId, String uniqueId, Resource resource) {
        try {
            if (code == 200) {
                setUniqueId("");
                Result result = new Result();
                result.setRawData(json);
                DataParser.parseObject(activity, result, ResMicroCourse.class);
                String log = optionList.get(0).getLogData();
                JSONObject jsonObject = new JSONObject(log);
                int type = jsonObject.optInt("type", -1);
                if (type == 100) {
                    // A non-empty courseId argument wins; only an empty one is replaced from the
                    // first row's data.
                    if (StringUtils3.isEmpty(courseId)) {
                        String data = jsonObject.optString("data", "{}");
                        JSONObject jsonObject2 = new JSONObject(data);
                        courseId = jsonObject2.optString("courseId");
                    }
                    String dataCourseId = courseId;
                    if (result.getStatus() == 1) {
                        clearPendingLog(activity, uniqueId);
                        if (result.getData() != null) {
                            ResMicroCourse microCourse = ((ResMicroCourse) result.getData());
                            // saveMicroCourse goes no further unless the course id is non-empty.
                            saveMicroCourse(activity, microCourse, dataCourseId, result.getMessage(), true, resource);
                        }
                    } else {
                        // Status -1 keeps the rows; the flag was already cleared in the response
                        // callback.
                        if (result.getStatus() == -1) {
                            ToastUtils2.showToast(activity, result.getMessage());
                        } else {
                            clearPendingLog(activity, uniqueId);
                            ToastUtils2.showToast(activity, result.getMessage());
                        }
                    }
                } else {
                    clearPendingLog(activity, uniqueId);
                }
            } else {
                // A non-200 reply keeps the rows and posts the resource retry dialog.
                showResourceSaveFailDialog(activity, courseId, uniqueId, resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadMicroCourse(Activity activity, ResMicroCourse microCourse, String message, boolean early, DalneTiaFile1 file) {
        uploadMicroCourseToCloud(activity, microCourse, message, early, file);
    }

    private void saveMicroCourse(Context context, ResMicroCourse microCourse, String dataCourseId, String message, boolean early, Resource resource) {
        // An empty course id ends the save here.
        if (StringUtils3.isEmpty(dataCourseId)) {
            return;
        }
        onMicroCourseSaved(context, microCourse, dataCourseId, message, early);
    }

    private Resource buildMicroCourseResource(ResMicroCourse microCourse) {
        Resource res = new Resource();
        res.setCataid("100000026");
        res.setCataName(ResourceCatalog.cataNames.get("100000026"));
        res.setKey(microCourse.getUuid());
        res.setContent(JsonParser.getInstance().toJson(microCourse));
        return res;
    }

    public void clearPendingLog(Context context, String uniqueId) {
        // Reset first, so each branch that deletes rows also ends the current submit, even if the
        // delete below fails.
        uploading = false;
        if (classOptionDao == null) {
            classOptionDao = new ClassOptionDao(context.getApplicationContext());
        }
        try {
            // Deletes only the current account's rows for this id.
            classOptionDao.deleteLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check for an unfinished classroom live could not reach the server: the logs kept for
     * classroom lives stay and are sent now as far as they can be.
     */
    public void onLiveCheckFailed(Context context) {
        uploadPendingLogs(context);
    }

    private void clearAndContinue(Context context, String uniqueId, List<String> uniqueIds) {
        // Deletes this id's rows, removes it from the work list in place and recurses on the next
        // id.
        clearPendingLog(context, uniqueId);
        uniqueIds.remove(uniqueId);
        if (!uniqueIds.isEmpty()) {
            processPendingLogs(context, uniqueIds);
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void uploadVoice(Activity activity, String uniqueId, DalneTiaFile1 file, AttVoice voice) {
        // A missing path and a path that is not a regular file both give the 录音文件不存在 toast and
        // send nothing.
        if (StringUtils3.isEmpty(voice.getLocal_Path())) {
            ToastUtils2.showToast(activity, "录音文件不存在");
            return;
        }
        File voiceFile = new File(voice.getLocal_Path());
        if (!voiceFile.isFile()) {
            ToastUtils2.showToast(activity, "录音文件不存在");
            return;
        }

        CloudUploadManager.getInstance().uploadFile(voiceFile, new UploadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int sentBytes, int totalBytes) {

            }

            @Override
            public void onResult(Result result) {
                try {
                    // Only status 1 with a non-blank object id continues; other outcomes show a
                    // toast and store nothing.
                    if (result.getStatus() == 1) {
                        DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                        if (data != null && !CommonUtils2.isBlank(data.getObjectId())) {
                            // Both rows go through saveLog, which keys them by the current session
                            // id field rather than the uniqueId argument; they are written before
                            // uploadDalneTiaFile queries the table, so they are sent only when the
                            // two ids match.
                            getInstance().saveLog(activity, buildDalneTiaLog(data));
                            getInstance().saveLog(activity, buildStatusLog());
                            uploadDalneTiaFile(activity, uniqueId, file);
                        } else {
                            ToastUtils2.showToast(activity, "录音文件上传失败");
                        }
                    } else {
                        ToastUtils2.showToast(activity, result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors, including a failed cast of the result data, are shown as a toast.
                    ToastUtils2.showToast(activity, e.getMessage());
                }
            }
        });
    }

    private String getVoicePath(Context context, String voiceName) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Uses the account name as the folder when the puid is empty and creates the directory if
        // needed, so the returned path lies in an existing folder whether or not the file exists.
        File parent = getVoiceFile(TextUtils.isEmpty(puid) ? AccountManager.getInstance().getAccount().getName() : puid, context);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return parent + "/" + voiceName;
    }
}
