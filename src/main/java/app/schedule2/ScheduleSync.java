package app.schedule2;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.mobileoa.schedule.LabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.PushLabelActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleActionParm;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLabelInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;
import com.elnoren.mobile.mobileoa.schedule.ServerLabelData;
import com.elnoren.mobile.mobileoa.schedule.ServerScheduleData;
import com.elnoren.study.account.AccountManager;

import app.util2.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.network.ApiClients;
import course.api.TodoApi;
import json.gson.GsonProvider;
import com.android.common.utils.CommonUtils;
import app.media.ListUtils;
import app.net.util.NumberUtils;
import app.net.http2.StringUtils3;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Holds only static methods, so there is no shared in-memory state; all state lives in the DAO
 * tables and in SharedPrefs.
 */
public class ScheduleSync {
    /**
     * Zero plays three roles below: the synced doType that rows are reset to, the clientSource of
     * every request body, and the flag argument of addTodo.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * Sends one schedule as a form request and, if the server accepts it, stores the returned
     * server id against the local cid.
     */
    public static void uploadSchedule(final Context context,final ScheduleInfo schedule){
        // The same timestamp string is both signed and sent with the request, so the two values
        // must come from this one variable.
        String date = System.currentTimeMillis() + "";
        String account = schedule.getAccount();
        String encrypt = TodoSignUtil.sign(date, account);
        // The schedule travels as its full Gson JSON, alongside its cid, the account twice (once
        // as a field and once as the signing account) and the current user's puid.
        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).addTodo(schedule.getCid() + "", new Gson().toJson(schedule), DEFAULT_FLAG + "", schedule.getAccount(), 0 + "", encrypt, date, account, AccountManager.getInstance().getCurrentAccount().getPuid());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    // An empty body is treated as no answer; the local row stays as it was.
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    if (null != scheduleAPIResult&&scheduleAPIResult.getResult()==1) {
                        // On this endpoint the data field is the new server id, for example "57"
                        // becomes sid 57 for this cid.
                        int id = NumberUtils.toInt((Object) scheduleAPIResult.getData());
                        ScheduleDao.getInstance(context).updateScheduleSid(schedule.getCid(),id);
                        // The doType is reset only after the sid is stored, so a row is never
                        // marked synced without its server id.
                        ScheduleDao.getInstance(context).updateDoType(schedule.getCid(), DEFAULT_FLAG);
                    }
                }
            }

            // A network failure is ignored here, and the local row keeps its old sid and doType.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Removes a schedule, going to the server only when the row has a server id; the local row is
     * deleted after the server confirms.
     */
    public static void deleteSchedule(final Context context,final ScheduleInfo schedule){
        if (null == schedule) {
            return;
        }
        // A sid of 0 means the server never saw this schedule, so deleting the local row is enough
        // and no request is made.
        if(schedule.getSid()==0){
            ScheduleDao.getInstance(context).deleteScheduleById(schedule.getCid());
            return;
        }
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(schedule.getAccount());
        scheduleActionParm.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        scheduleActionParm.setClientSource(DEFAULT_FLAG);
        List<ServerScheduleData> todos = new ArrayList<>();
        ServerScheduleData serverScheduleData = new ServerScheduleData();
        serverScheduleData.setId(schedule.getSid());
        serverScheduleData.setContent(new Gson().toJson(schedule));
        serverScheduleData.setIsFinished(schedule.getDonestate());
        todos.add(serverScheduleData);
        scheduleActionParm.setTodos(todos);

        String date = System.currentTimeMillis() + "";
        String account = schedule.getAccount();
        String encrypt = TodoSignUtil.sign(date, account);

        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).deleteTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),new Gson().toJson(scheduleActionParm)),encrypt,date,account);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    // The local row is removed only on result 1; any other result or a failure
                    // leaves it in place.
                    if (null != scheduleAPIResult&&scheduleAPIResult.result==1) {//删除成功
                        ScheduleDao.getInstance(context).deleteScheduleById(schedule.getCid());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the edited schedule under its current sid and, on result 1, marks the local row as
     * synced again.
     */
    public static void updateSchedule(final Context context,final ScheduleInfo schedule){
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(schedule.getAccount());
        scheduleActionParm.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        scheduleActionParm.setClientSource(DEFAULT_FLAG);
        List<ServerScheduleData> todos = new ArrayList<>();
        ServerScheduleData serverScheduleData = new ServerScheduleData();
        // The server id picks the row to change, and the content carries the whole edited schedule
        // as JSON.
        serverScheduleData.setId(schedule.getSid());
        serverScheduleData.setContent(new Gson().toJson(schedule));
        serverScheduleData.setIsFinished(schedule.getDonestate());
        todos.add(serverScheduleData);
        scheduleActionParm.setTodos(todos);

        String date = System.currentTimeMillis() + "";
        String account = schedule.getAccount();
        String encrypt = TodoSignUtil.sign(date, account);

        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).editTodo(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),new Gson().toJson(scheduleActionParm)),encrypt,date,account);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    if (null != scheduleAPIResult&&scheduleAPIResult.result==1) {//修改成功
                        // Only the doType is reset because the sid does not change on an edit.
                        ScheduleDao.getInstance(context).updateDoType(schedule.getCid(), DEFAULT_FLAG);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Sends one label and, on success, stores its server id locally and reports that id to the
     * caller.
     */
    public static void uploadLabel(final Context context, final ScheduleLabelInfo label, final SyncCallback callback){
        if (null == label) {
            return;
        }
        String date = System.currentTimeMillis() + "";
        String account = label.getAccount();
        String encrypt = TodoSignUtil.sign(date, account);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The call is built unconditionally, so the null start value is always replaced before
        // enqueue.
        Call<String> call = null;
        call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).addLabel(label.getCid() + "",new Gson().toJson(label),label.getLabelname(),label.getAccount(),"0",encrypt,date,account,puid);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    if (null != scheduleAPIResult&&scheduleAPIResult.result==1) {//添加成功
                        // Here the data field is itself a JSON object, so it is parsed a second
                        // time to read the server id.
                        ServerLabelData serverLabelData = GsonProvider.fromJson(scheduleAPIResult.data, ServerLabelData.class);
                        ScheduleDao.getInstance(context).updateLabelSid(label.getCid(),serverLabelData.getId());
                        ScheduleDao.getInstance(context).updateLabelDoTypeById(label.getCid(),0);
                        // The callback gets the new server id and is called straight from the
                        // response callback, without the main-thread Handler post used by
                        // pushLabels and pullData.
                        callback.onProgress(serverLabelData.getId());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Sends every schedule of the account that the DAO lists with a pending doType as one batch,
     * then writes the server ids back by client id.
     */
    public static void pushSchedules(final Context context, final String account, ScheduleCallback callback){
        List<ScheduleInfo> schedules = ScheduleDao.getInstance(context).listSchedulesWithDoType(account);
        // Nothing pending means no request; the callback is not called on this path.
        if(ListUtils.isEmpty(schedules)){
            return;
        }
        ScheduleActionParm scheduleActionParm = new ScheduleActionParm();
        scheduleActionParm.setAccount(account);
        scheduleActionParm.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        scheduleActionParm.setClientSource(DEFAULT_FLAG);
        List<ServerScheduleData> todos = new ArrayList<>();
        // Each entry carries its doType and cid so that the server can answer with a list that
        // maps each cid back to a server id.
        for (int i = 0; i< schedules.size(); i++){
            ServerScheduleData serverScheduleData = new ServerScheduleData();
            serverScheduleData.setDoType(schedules.get(i).getDoType());
            serverScheduleData.setContent(new Gson().toJson(schedules.get(i)));
            serverScheduleData.setcId(schedules.get(i).getCid());
            // A doType of 1 sends id 0 whatever sid is stored, for example a row with doType 1
            // goes up with id 0, while a row with doType 2 and sid 57 goes up with id 57.
            serverScheduleData.setId(schedules.get(i).getDoType()==1?0:schedules.get(i).getSid());
            serverScheduleData.setIsFinished(schedules.get(i).getDonestate());
            todos.add(serverScheduleData);
        }
        scheduleActionParm.setTodos(todos);

        String date = System.currentTimeMillis() + "";
        String encrypt = TodoSignUtil.sign(date, account);

        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).pushTodos(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),new Gson().toJson(scheduleActionParm)),encrypt,date,account);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    if (null != scheduleAPIResult&&scheduleAPIResult.getResult()==1) {//操作成功
                        // The data field holds a JSON array of ServerScheduleData, parsed with a
                        // TypeToken so that Gson keeps the element type.
                        List<ServerScheduleData> serverScheduleDatas = (List<ServerScheduleData>) GsonProvider.fromJson(scheduleAPIResult.getData(), new TypeToken<List<ServerScheduleData>>() {
                        }.getType());

                        for (int i = 0; i < serverScheduleDatas.size(); i++) {
                            // Rows are matched by the cid the server echoes back, so a cid that is
                            // no longer in the local table simply updates nothing.
                            ScheduleDao.getInstance(context).updateScheduleSid(serverScheduleDatas.get(i).getcId(), serverScheduleDatas.get(i).getId());
                            ScheduleDao.getInstance(context).updateDoType(serverScheduleDatas.get(i).getcId(),0);
                        }
                        // After the per-row updates, the DAO resets the remaining doTypes of the
                        // account in one call.
                        ScheduleDao.getInstance(context).resetScheduleDoTypes(account);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * 删除标签
     * @return 已经完成删除动作
     */
    public static boolean deleteLabel(final Context context, final ScheduleLabelInfo label){
        // Loads the label's schedules by label name and account before any local change; the same
        // list is reused in every callback below.
        final List<ScheduleInfo> schedules = ScheduleDao.getInstance(context).listLabelSchedules(label.getLabelname(),label.getAccount());
        if(!ListUtils.isEmpty(schedules)) {
            for (int i = 0; i < schedules.size(); i++) {
                // Each schedule's label id and name are cleared in the table first, so they lose
                // the label even if the server request later fails.
                ScheduleDao.getInstance(context).updateScheduleLabel(schedules.get(i).getCid(), 0, "");
            }
        }
        int doType = ScheduleDao.getInstance(context).getLabelDoType(label.getCid());
        // A label with doType 1 and no server id exists only on this device, so a local delete
        // finishes the job and returns true.
        if(doType == 1&& label.getSid() ==0 ){
            ScheduleDao.getInstance(context).deleteLabelById(label.getCid());
            return true;
        }
        // A synced label (server id set, not new) is marked with doType 3 before the request, so
        // the value 3 stays on the row if the request does not succeed.
        if(doType != 1&& label.getSid() !=0){
            ScheduleDao.getInstance(context).updateLabelDoTypeById(label.getCid(),3);
        }
        // When offline, the method stops after the local changes and returns true, so the caller
        // cannot tell an offline delete from a finished one.
        boolean isOnline = CommonUtils.isNetworkConnected(context);
        if(!isOnline){//离线时修改相应字段
            if(!ListUtils.isEmpty(schedules)) {
                for (int i =0;i<schedules.size();i++){
                    // Only schedules whose doType is 0 are moved to 2, so a schedule that already
                    // has a pending change keeps its own doType.
                    if(ScheduleDao.getInstance(context).getScheduleDoTypeById(schedules.get(i).getCid())==DEFAULT_FLAG){
                        ScheduleDao.getInstance(context).updateDoType(schedules.get(i).getCid(),2);
                    }
                }
            }
            return true;
        }
        LabelActionParm labelActionParm = new LabelActionParm();
        // The request names the label by its server id; the label name is not sent in this body.
        labelActionParm.setId(label.getSid());
        labelActionParm.setAccount(label.getAccount());
        labelActionParm.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        labelActionParm.setClientSource(DEFAULT_FLAG);
        List<ServerScheduleData> serverScheduleDatas = new ArrayList<>();
        if(!ListUtils.isEmpty(schedules)) {
            for (int i = 0; i < schedules.size(); i++) {
                // Schedules that already have a pending change are left out and go up later with
                // their own push.
                if(ScheduleDao.getInstance(context).getScheduleDoTypeById(schedules.get(i).getCid())!=DEFAULT_FLAG){//删除的todos是要上传标签为空的todo
                    continue;
                }
                ServerScheduleData serverScheduleData = new ServerScheduleData();
                serverScheduleData.setId(schedules.get(i).getSid());
                // These in-memory objects were loaded before the table update above and still
                // carry the old label, so they are cleared here before being serialized.
                schedules.get(i).setLableId(0);
                schedules.get(i).setLable("");
                serverScheduleData.setContent(new Gson().toJson(schedules.get(i)));
                serverScheduleData.setClientSource(DEFAULT_FLAG);
                serverScheduleData.setIsFinished(schedules.get(i).getDonestate());
                serverScheduleDatas.add(serverScheduleData);
            }
        }
        labelActionParm.setTodos(serverScheduleDatas);
        String date = System.currentTimeMillis() + "";
        String account = label.getAccount();
        String encrypt = TodoSignUtil.sign(date, account);
        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).deleteLabel(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),new Gson().toJson(labelActionParm)),encrypt,date,account);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(response.body(), ScheduleServerResult.class);
                    // On result 1 the local label row is deleted; the schedules sent with it were
                    // updated on the server in the same request.
                    if (null != scheduleAPIResult&&scheduleAPIResult.result==1) {//操作成功
                        ScheduleDao.getInstance(context).deleteLabelById(label.getCid());
                        if(!ListUtils.isEmpty(schedules)) {
                            for (int i =0;i<schedules.size();i++){
                                // The doType is set to the 0 it already has, for rows whose doType
                                // is 0 at this point.
                                if(ScheduleDao.getInstance(context).getScheduleDoTypeById(schedules.get(i).getCid())==DEFAULT_FLAG){
                                    ScheduleDao.getInstance(context).updateDoType(schedules.get(i).getCid(),DEFAULT_FLAG);
                                }
                            }
                        }
                    }else if (null != scheduleAPIResult){
                        // Result 0 marks the affected schedules with doType 2 so that their
                        // cleared label can go up with a later push.
                        if(scheduleAPIResult.result==0){
                            if(!ListUtils.isEmpty(schedules)) {
                                for (int i =0;i<schedules.size();i++){
                                    if(ScheduleDao.getInstance(context).getScheduleDoTypeById(schedules.get(i).getCid())==DEFAULT_FLAG){
                                        ScheduleDao.getInstance(context).updateDoType(schedules.get(i).getCid(),2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure takes the same path as result 0 and marks the synced schedules
                // with doType 2.
                if(!ListUtils.isEmpty(schedules)) {
                    for (int i =0;i<schedules.size();i++){
                        if(ScheduleDao.getInstance(context).getScheduleDoTypeById(schedules.get(i).getCid())==DEFAULT_FLAG){
                            ScheduleDao.getInstance(context).updateDoType(schedules.get(i).getCid(),2);
                        }
                    }
                }
            }
        });
        // False means the delete now depends on the enqueued request, whose outcome only shows in
        // the DAO tables.
        return false;
    }

    /**
     * Sends every label of the account that the DAO lists with a pending doType as one batch, then
     * posts onSuccess to the main thread.
     */
    public static void pushLabels(final Context context, final String account, final ScheduleCallback callback){
        // The Handler is bound to the main looper so that the success callback runs on the UI
        // thread.
        final Handler handler = new Handler(context.getMainLooper());
        List<ScheduleLabelInfo> labels = ScheduleDao.getInstance(context).listLabelsWithDoType(account);
        // With nothing to push, onSuccess is called at once on the caller's thread, not through
        // the Handler.
        if(ListUtils.isEmpty(labels)){
            callback.onSuccess();
            return;
        }
        PushLabelActionParm labelActionParm = new PushLabelActionParm();
        labelActionParm.setAccount(account);
        labelActionParm.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
        labelActionParm.setClientSource(DEFAULT_FLAG);
        if(!ListUtils.isEmpty(labels)) {
            List<ServerLabelData> serverScheduleDatas = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                ServerLabelData label = new ServerLabelData();
                label.setDoType(labels.get(i).getDoType());
                label.setcId(labels.get(i).getCid());
                // As in pushSchedules, a doType of 1 sends id 0 instead of the stored sid.
                label.setId(labels.get(i).getDoType()==1?0:labels.get(i).getSid());
                label.setContent(new Gson().toJson(labels.get(i)));
                label.setLabelName(labels.get(i).getLabelname());
                serverScheduleDatas.add(label);
            }
            labelActionParm.setLabels(serverScheduleDatas);
        }
        String date = System.currentTimeMillis() + "";
        String encrypt = TodoSignUtil.sign(date, account);
        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/")
                .create(TodoApi.class).pushLabels(RequestBody.create(MediaType.parse("text/json; charset=utf-8"),new Gson().toJson(labelActionParm)),encrypt,date,account);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    if (null != scheduleAPIResult&&scheduleAPIResult.getResult()==1) {//推送成功
                        List<ServerLabelData> serverLabelDatas = (List<ServerLabelData>) GsonProvider.fromJson(scheduleAPIResult.getData(), new TypeToken<List<ServerLabelData>>() {
                        }.getType());

                        for (int i = 0; i < serverLabelDatas.size(); i++) {
                            // Unlike pushSchedules, the returned labels are matched by name and
                            // account and not by cid, so the pairing depends on names being unique
                            // per account.
                            ScheduleDao.getInstance(context).updateLabelSidByName(serverLabelDatas.get(i).getLabelName(),account,serverLabelDatas.get(i).getId());
                            ScheduleDao.getInstance(context).updateLabelDoTypeByName(serverLabelDatas.get(i).getLabelName(),account,0);
                            // updateLabelIdByLabel also receives the label name, server id and
                            // account, after the label row's own sid and doType are set.
                            ScheduleDao.getInstance(context).updateLabelIdByLabel(serverLabelDatas.get(i).getLabelName(),serverLabelDatas.get(i).getId(),account);
                        }
                        // The remaining label doTypes of the account are reset before the caller
                        // is told about success.
                        ScheduleDao.getInstance(context).resetLabelDoTypes(account);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    public static void pullData(final Context context, final String account, final ScheduleCallback callback){
        // The pull time is stored per account, and a missing entry gives "0", so the first pull
        // for an account asks from time 0.
        String pullFlag = SharedPrefs.getString(context,account+"-SchedulePullFlag","0");
        final Handler handler=new Handler(context.getMainLooper());
        String date = System.currentTimeMillis() + "";
        String encrypt = TodoSignUtil.sign(date, account);
        // All request values go into the query string of a full URL, and fetchRaw sends the
        // request to that URL.
        String url = "https://todo.example/interface/synchrodata/pulldata?modifyTime="+pullFlag+"&account="+account+"&todo_enc="+
                encrypt+"&todo_time="+date+"&todo_acount="+account+"&puid="+ AccountManager.getInstance().getCurrentAccount().getPuid();
        Call<String> call = ApiClients.createInterceptedRequest("https://todo.example/").create(TodoApi.class).fetchRaw(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String json = response.body();
                    if(StringUtils3.isEmpty(json)){
                        return;
                    }
                    ScheduleServerResult scheduleAPIResult = GsonProvider.fromJson(json, ScheduleServerResult.class);
                    // Any result other than 1 or 0 calls neither callback method.
                    if (null != scheduleAPIResult&&scheduleAPIResult.getResult()==1) {//拉取成功
                        String data = scheduleAPIResult.getData();
                        String todos = "";
                        String labels = "";
                        // If the response has no pullTime, 0 is stored, which makes the next pull
                        // start from time 0 again.
                        long pullTimer = 0;
                        try {//搜索todos,labels,拉取时间
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("todos")) {
                                todos = jsonObject.getString("todos");
                            }
                            if (jsonObject.has("labels")) {
                                labels = jsonObject.getString("labels");
                            }
                            if (jsonObject.has("pullTime")) {
                                pullTimer = jsonObject.getLong("pullTime");
                            }
                            // The new pull time is saved before any row is merged, so a row that
                            // fails to merge below is not asked for again by the next pull.
                            SharedPrefs.putString(context,account+"-SchedulePullFlag",pullTimer+"");
                        } catch (Exception e) {
                        }
                        List<ServerScheduleData> serverScheduleDatas = (List<ServerScheduleData>) GsonProvider.fromJson(todos, new TypeToken<List<ServerScheduleData>>() {
                        }.getType());
                        for (int i =0;serverScheduleDatas != null && i<serverScheduleDatas.size();i++){
                            // Each row has its own try, so one bad row is skipped without stopping
                            // the rest.
                            try {
                                if (!StringUtils3.isEmpty(serverScheduleDatas.get(i).getContent())) {
                                    ScheduleInfo schedule = new ScheduleInfo();
                                    // The server copy is rebuilt from its JSON content and then
                                    // given the server id, because the stored content may not hold
                                    // it.
                                    schedule = GsonProvider.fromJson(serverScheduleDatas.get(i).getContent(), ScheduleInfo.class);
                                    schedule.setSid(serverScheduleDatas.get(i).getId());
                                    // Local schedules are found by server id, so a row that was
                                    // never uploaded cannot match a pulled one.
                                    boolean hasData = ScheduleDao.getInstance(context).hasScheduleWithSid(serverScheduleDatas.get(i).getId());
                                    ScheduleInfo scheduleLocal = ScheduleDao.getInstance(context).getScheduleBySid(serverScheduleDatas.get(i).getId());
                                    // A new server row is added through ScheduleManager and then
                                    // marked doType 0 so that the next push does not send it back.
                                    if (!hasData&&serverScheduleDatas.get(i).getIsDeleted()==0) {
                                        ScheduleInfo schedule1 = ScheduleManager.getInstance(context).addSchedule(context, schedule);
                                        ScheduleDao.getInstance(context).updateDoType(schedule1.getCid(),0);
                                    }else if(hasData&&serverScheduleDatas.get(i).getIsDeleted()==1){
                                        // A server delete of a known row is applied through
                                        // ScheduleManager.
                                        ScheduleManager.getInstance(context).deleteSchedule(context,scheduleLocal);
                                    }else if(hasData&&serverScheduleDatas.get(i).getIsDeleted()==0&&scheduleLocal.getDoType()==0&&serverScheduleDatas.get(i).getDoType()==2){//修改
                                        // The server edit is written only when the local row has
                                        // no pending change (doType 0) and the server marks its
                                        // row doType 2; the local cid is kept so that the row is
                                        // overwritten in place.
                                        schedule.setCid(scheduleLocal.getCid());
                                        ScheduleManager.getInstance(context).updateSchedule(schedule);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        List<ServerLabelData> serverLabelDatas = (List<ServerLabelData>) GsonProvider.fromJson(labels, new TypeToken<List<ServerLabelData>>() {
                        }.getType());
                        for (int i =0;serverLabelDatas != null && i<serverLabelDatas.size();i++){
                            try {
                                if (!StringUtils3.isEmpty(serverLabelDatas.get(i).getContent())) {
                                    ScheduleLabelInfo label = new ScheduleLabelInfo();
                                    label = GsonProvider.fromJson(serverLabelDatas.get(i).getContent(), ScheduleLabelInfo.class);
                                    label.setSid(serverLabelDatas.get(i).getId());
                                    boolean hasData = ScheduleDao.getInstance(context).labelExists(account,serverLabelDatas.get(i).getLabelName());
                                    ScheduleLabelInfo localLabel = ScheduleDao.getInstance(context).getLabelByName(serverLabelDatas.get(i).getLabelName(),account);
                                    if (!hasData&&serverLabelDatas.get(i).getIsDeleted()==0) {
                                        int labelId = ScheduleDao.getInstance(context).insertLabel(label);
                                        // The doType is reset on the id returned by insertLabel,
                                        // so the inserted row starts as synced.
                                        ScheduleDao.getInstance(context).updateLabelDoTypeById(labelId,0);
                                    }else if(hasData&&serverLabelDatas.get(i).getIsDeleted()==1){//删除标签
                                        // A local label with doType 1 has not been sent yet, so
                                        // the server delete is not applied to it.
                                        if(localLabel.getDoType()==1){//本地新建的标签未拉取到服务器
                                            continue;
                                        }
                                        ScheduleDao.getInstance(context).deleteLabel(localLabel,account);
                                    }else if(hasData&&serverLabelDatas.get(i).getIsDeleted()==0){//修改
                                        // For a label that exists on both sides, only its server
                                        // id is refreshed; the local content is kept.
                                        ScheduleDao.getInstance(context).updateLabelSidByName(serverLabelDatas.get(i).getLabelName(),account,serverLabelDatas.get(i).getId());
                                        ScheduleDao.getInstance(context).updateLabelIdByLabel(serverLabelDatas.get(i).getLabelName(),serverLabelDatas.get(i).getId(),account);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Success is posted after both loops, even if some rows were skipped by
                        // their catch blocks.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } else if (null != scheduleAPIResult&&scheduleAPIResult.getResult()==0) {//拉取失败
                        // Result 0 from the server is reported as a failure on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure is also reported as a failure on the main thread, and the
                // saved pull time stays as it was.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }
}
