/*
 * Wraps the circle, contacts and dynamic-data endpoints of CircleApi behind a lazily created
 * singleton. Each request method builds its own API client for one base host and returns that
 * call's LiveData. Most calls that reply with SimpleData go through toResult, which reduces the
 * reply to a Resource2<Result> with status 1 or 0. Folder and list calls instead pass through
 * Transformations.map callbacks that change the reply in place: a result of 1 with no payload
 * becomes a failure, and an absent list becomes an empty one. createGroup uploads a multipart form
 * and hands the raw reply string to GroupJsonParser.
 */
package group.api.repo;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.text.TextUtils;

import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.Resource2;
import app.util2.ImageLoader2;

import com.fanzhou.to.TData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.fanzhou.loader.Data1;
import com.fanzhou.loader.Data2;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.google.gson.JsonSyntaxException;

import group.api.CircleApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Url;

public class GroupApiRepository {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile GroupApiRepository instance = null;

    public static GroupApiRepository getInstance() {
        if (instance == null) {
            synchronized (GroupApiRepository.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new GroupApiRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends uid, tuid, name and introduce to addCircleToFolder and returns the SimpleData reply
     * unmapped, so callers read its result and message fields themselves.
     */
    public LiveData<Resource2<SimpleData>> addGroupToList(String uid, String tuid, String name, String introduce){
        final CircleApi api = ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class);
        return api.addCircleToFolder(uid, tuid, name, introduce);
    }

    /**
     * Passes tuid before uid to setCircleAttention, the reverse of this method's parameter order;
     * toResult then reduces the reply to a status and message.
     */
    public LiveData<Resource2<Result>> changeStatus(String uid, String tuid, int status) {
        return toResult(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).setCircleAttention(tuid, uid, status));
    }

    /**
     * Forwards uid, tuid and puids to joinCircle in the same order and maps the reply through
     * toResult.
     */
    public LiveData<Resource2<Result>> joinGroup(String uid, String tuid, String puids) {
        return toResult(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).joinCircle(uid, tuid, puids));
    }

    /**
     * Issues the addPraise request for uid and id and maps its reply through toResult.
     */
    public LiveData<Resource2<Result>> loadHomeTopics(String uid, String id) {
        return toResult(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).addPraise(uid, id));
    }

    /**
     * Picks one of four endpoints. A null or empty key selects the pageSize variants and a
     * non-empty key selects the key variants; within each pair, the account's puid is used when
     * present, otherwise the uid argument. Example: key "" with an empty puid goes to
     * quitCircleById(uid, pageSize).
     */
    public LiveData<Resource2<Result>> loadGroupList(String uid, String pageSize, String key) {
        // Read on every call, so a change of account between calls takes effect; a non-empty puid
        // outranks the passed uid.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(puid)) {
                return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                        .create(CircleApi.class).quitCircle(puid, pageSize));
            } else {
                return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                        .create(CircleApi.class).quitCircleById(uid, pageSize));
            }
        } else {
            if (!TextUtils.isEmpty(puid)) {
                return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                        .create(CircleApi.class).leaveCircle(puid, key));
            } else {
                return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                        .create(CircleApi.class).quitCircleByBbsId(uid, key));
            }
        }
    }

    /**
     * A non-empty ptype is sent to setCircleTop and takes precedence; only when ptype is null or
     * empty is tyue sent to setCircleTopById.
     */
    public LiveData<Resource2<Result>> modifyGroup(String uid, String tyue, String ptype) {
        if (!TextUtils.isEmpty(ptype)) {
            return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).setCircleTop(uid, ptype));
        } else {
            return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).setCircleTopById(uid, tyue));
        }
    }

    /**
     * A non-empty tuid selects createCircleFolderByName(tuid, ptype), otherwise
     * createUserCircleFolder(uid, ptype); both replies pass through the same in-place check.
     */
    public LiveData<Resource2<Data1<CreatedGroupFolder>>> createFolder(String uid, String tuid, String ptype){
        if(!TextUtils.isEmpty(tuid)){
            return Transformations.map(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).createCircleFolderByName(tuid, ptype), new Function<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> apply(Resource2<Data1<CreatedGroupFolder>> input) {
                    // A reply that says result 1 but carries no folder becomes a failure. Its
                    // result is set to 0, and its error message is the app's text for a JSON
                    // syntax error, so observers never see success with null data. Loading and
                    // error resources pass through unchanged, and the same object is returned
                    // rather than a copy.
                    if (input.isSuccess() && input.data != null && input.data.getResult() == 1 && input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    }
                    return input;
                }
            });
        } else {
            return Transformations.map(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).createUserCircleFolder(uid, ptype), new Function<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> apply(Resource2<Data1<CreatedGroupFolder>> input) {
                    // Same downgrade as the tuid branch, applied to the createUserCircleFolder
                    // reply.
                    if (input.isSuccess() && input.data != null && input.data.getResult() == 1 && input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    }
                    return input;
                }
            });
        }
    }

    /**
     * Sends uid and tuid to cancelPraise and maps the reply through toResult.
     */
    public LiveData<Resource2<Result>> loadTopics(String uid, String tuid) {
        return toResult(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).cancelPraise(uid, tuid));
    }

    /**
     * Sends uid and tuid to quitCircleToCreator and maps the reply through toResult.
     */
    public LiveData<Resource2<Result>> loadHomeGroupList(String uid, String tuid) {
        return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class).quitCircleToCreator(uid, tuid));
    }

    /**
     * Forwards mouidsAndName as the third argument of joinCircleByBbsId; the reply goes through
     * toResult.
     */
    public LiveData<Resource2<Result>> quitGroup(String uid, String tuid, String mouidsAndName) {
        return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class).joinCircleByBbsId(uid, tuid, mouidsAndName));
    }

    /**
     * Fetches one page from getCircleListByCategory, passing start and pageSize through unchanged;
     * the callback normalizes the Data2 page before observers see it.
     */
    public LiveData<Resource2<Data2<Group>>> loadJoinedGroups(String uid, String tuid, int start, int pageSize) {
        return Transformations.map(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).getCircleListByCategory(uid, tuid, start, pageSize), new Function<Resource2<Data2<Group>>, Resource2<Data2<Group>>>() {
            @Override
            public Resource2<Data2<Group>> apply(Resource2<Data2<Group>> input) {
                // Only successful replies with result 1 are touched. A missing page becomes a
                // result-0 failure with the JSON-syntax message, while a page with a null list
                // gets an empty list, so callers can iterate without null checks.
                if (input.isSuccess() && input.data != null && input.data.getResult() == 1) {
                    if (input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    } else if (input.data.getData().getList() == null) {
                        input.data.getData().setList(new ArrayList<Group>());
                    }
                }
                return input;
            }
        });
    }

    /**
     * Renames folder tuid to deletePuid (GroupFolderEditorActivity.renameFolder goes through here). Returned raw, not
     * through toResult, so callers see SimpleData directly.
     */
    public LiveData<Resource2<SimpleData>> removeFolder(String uid, String tuid, String deletePuid) {
        // Passes the three strings to renameCircleFolder in the same order on the legacy host.
        return ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).renameCircleFolder(uid, tuid, deletePuid);
    }

    /**
     * The uid argument is the only value sent to getDynamicInfo, on its own host; the reply gets
     * the same page normalization as loadJoinedGroups.
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicData(@Url String uid) {
        return Transformations.map(ApiClients.createInterceptedRequest("https://circle2.example/")
                .create(CircleApi.class).getDynamicInfo(uid), new Function<Resource2<Data2<DynamicDataInfo>>, Resource2<Data2<DynamicDataInfo>>>() {
            @Override
            public Resource2<Data2<DynamicDataInfo>> apply(Resource2<Data2<DynamicDataInfo>> input) {
                if (input.isSuccess() && input.data != null && input.data.getResult() == 1) {
                    if (input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    } else if (input.data.getData().getList() == null) {
                        input.data.getData().setList(new ArrayList<DynamicDataInfo>());
                    }
                }
                return input;
            }
        });
    }

    /**
     * Sends uid and tuid to deleteCircleFolder and maps the reply through toResult.
     */
    public LiveData<Resource2<Result>> loadMembers(String uid, String tuid) {
        return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class).deleteCircleFolder(uid, tuid));
    }

    /**
     * Converts a SimpleData stream into Result resources state by state, so screens can check a
     * single status field instead of the raw result code.
     */
    private LiveData<Resource2<Result>> toResult(final LiveData<Resource2<SimpleData>> liveData) {
        return Transformations.map(liveData, new Function<Resource2<SimpleData>, Resource2<Result>>() {
            @Override
            public Resource2<Result> apply(Resource2<SimpleData> input) {
                // Loading carries no data, so any partial SimpleData is dropped.
                if (input.isLoading()) {
                    return Resource2.loading(null);
                }
                if (input.isSuccess()) {
                    Result result = new Result();
                    // A success with null data still yields a success, but with a Result whose
                    // status and message were never set.
                    if (input.data != null) {
                        // Only exactly 1 counts as success. Example: result 1 with msg "ok" gives
                        // status 1 and message "ok"; result 2 gives status 0 and the errorMsg
                        // text.
                        if (input.data.getResult() == 1) {
                            result.setStatus(1);
                            result.setMessage(input.data.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(input.data.getErrorMsg());
                        }
                    }
                    return Resource2.success(result);
                }
                // Any other state is an error; its throwable and message are kept and the data is
                // null.
                return Resource2.error(input.error, input.message, null);
            }
        });
    }

    /**
     * A non-empty puids is sent to cancelCircleTopByBbsId(uid, puids); otherwise tuid goes to
     * cancelCircleTop(uid, tuid).
     */
    public LiveData<Resource2<Result>> searchGroups(String uid, String tuid, String puids) {
        if (!TextUtils.isEmpty(puids)) {
            return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).cancelCircleTopByBbsId(uid, puids));
        } else {
            return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).cancelCircleTop(uid, tuid));
        }
    }

    /**
     * Forwards type unchanged to setCircleActivityVisible and maps the reply through toResult.
     */
    public LiveData<Resource2<Result>> changeRole(String uid, String tuid, int type) {
        return toResult(ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class).setCircleActivityVisible(uid, tuid, type));
    }

    /**
     * Sends vid to updateCircleSort keyed by the account puid when that is non-empty, otherwise to
     * updateCircleSortByUid keyed by uid; the SimpleData reply is returned without toResult.
     */
    public LiveData<Resource2<SimpleData>> removeList(String uid, String vid){
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (!TextUtils.isEmpty(puid)) {
            return ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).updateCircleSort(puid, vid);
        } else {
            return ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).updateCircleSortByUid(uid, vid);
        }
    }

    public LiveData<Resource2<Result<Group>>> createGroup(String uid,
                                                                          String puids,
                                                                          String createName,
                                                                          String deptids,
                                                                          String filePath){
        // The uids, eps_name and deptids parts are always added, in that order; the server
        // receives puids under the uids key.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uids", puids)
                .addFormDataPart("eps_name", createName)
                .addFormDataPart("deptids", deptids);

        // The file part is optional: a null or empty path, or a path whose file does not exist,
        // leaves it out and the form is sent without it.
        if(!TextUtils.isEmpty(filePath)){
            //检查文件是否存在
            File photoFile = new File(filePath);
            if(photoFile.exists()) {
                // Sent as generic binary under the field name file, with the file's own name as
                // the part's filename.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), photoFile);
                builder.addFormDataPart("file", photoFile.getName(), fileBody);
            }
        }

        MultipartBody requestBody = builder.build();
        // Unlike the other calls, this builds the client by hand so that connect and read timeouts
        // can be set to the largest int. The endpoint replies with a raw String rather than a
        // parsed bean.
        return Transformations.map(ApiClients.interceptedBuilder()
                .connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://circle-legacy.example/")
                .create(CircleApi.class).uploadCircleImage(uid, requestBody), new Function<Resource2<String>, Resource2<Result<Group>>>() {
            @Override
            public Resource2<Result<Group>> apply(Resource2<String> input) {
                if(input.isLoading()){
                    return Resource2.loading(null);
                } else if(input.isSuccess()){
                    // GroupJsonParser decides the status from the body. A transport success whose
                    // body is unparseable still becomes a success resource, carrying a Result with
                    // no group.
                    Result<Group> result = GroupJsonParser.parseGroup(input.data);
                    return Resource2.success(result);
                } else {
                    return Resource2.error(input.error, input.message, null);
                }
            }
        });
    }


    /**
     * Posts the caller's params map unchanged to addCircleForChat and returns its TData reply
     * without mapping.
     */
    public LiveData<Resource2<TData<Group>>> createGroupByMap(Map<String, String> params) {
        return ApiClients.createInterceptedRequest("https://circle.example/")
                .create(CircleApi.class).addCircleForChat(params);
    }

    /**
     * A non-empty tuid selects createSubCircleFolder(tuid, name, pid), otherwise
     * createCircleFolder(uid, name, pid); both replies get the same result-1-without-data
     * downgrade as createFolder.
     */
    public LiveData<Resource2<Data1<CreatedGroupFolder>>> renameFolder(String uid,
                                                                           String tuid,
                                                                           String name,
                                                                           String pid){
        if(!TextUtils.isEmpty(tuid)){
            return Transformations.map(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).createSubCircleFolder(tuid, name, pid), new Function<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> apply(Resource2<Data1<CreatedGroupFolder>> input) {
                    if (input.isSuccess() && input.data != null && input.data.getResult() == 1 && input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    }
                    return input;
                }
            });
        } else {
            return Transformations.map(ApiClients.createInterceptedRequest("https://circle.example/")
                    .create(CircleApi.class).createCircleFolder(uid, name, pid), new Function<Resource2<Data1<CreatedGroupFolder>>, Resource2<Data1<CreatedGroupFolder>>>() {
                @Override
                public Resource2<Data1<CreatedGroupFolder>> apply(Resource2<Data1<CreatedGroupFolder>> input) {
                    if (input.isSuccess() && input.data != null && input.data.getResult() == 1 && input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    }
                    return input;
                }
            });
        }
    }


    /**
     * 加载部门数据
     */
    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> getDepartmentInfo(String uid, String vid) {
        // Calls bindDeptCircle with uid and vid on the contacts host; unlike the folder calls, the
        // Data1 reply gets no null-data check.
        return ApiClients.createInterceptedRequest("https://contacts.example/")
                .create(CircleApi.class).bindDeptCircle(uid, vid);
    }

    /**
     * Passes all six arguments to searchCircleList in order; the reply gets the same page
     * normalization as loadJoinedGroups.
     */
    public LiveData<Resource2<Data2<Group>>> loadGroupPage(String uid, String tuid, String personUid, int start, int pageSize, int order) {
        return Transformations.map(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).searchCircleList(uid, tuid, personUid, start, pageSize, order), new Function<Resource2<Data2<Group>>, Resource2<Data2<Group>>>() {
            @Override
            public Resource2<Data2<Group>> apply(Resource2<Data2<Group>> input) {
                if (input.isSuccess() && input.data != null && input.data.getResult() == 1) {
                    if (input.data.getData() == null) {
                        input.data.setResult(0);
                        input.data.setErrorMsg(ImageLoader2.getErrorMessage(AppManager.getInstance().getApp(),
                                new JsonSyntaxException("")));
                    } else if (input.data.getData().getList() == null) {
                        input.data.getData().setList(new ArrayList<Group>());
                    }
                }
                return input;
            }
        });
    }

    /**
     * Passes tuid before uid to setCircleFolderTop, along with direct, and maps the reply through
     * toResult.
     */
    public LiveData<Resource2<Result>> loadMessages(String uid, String tuid, int direct){
        return toResult(ApiClients.createInterceptedRequest("https://circle-legacy.example/")
                .create(CircleApi.class).setCircleFolderTop(tuid, uid, direct));
    }

}
