/*
 * Runs band commands on a dedicated background thread and reports each outcome as a JSON string
 * through a callback. Callers first attach a band controller, which starts the thread and builds
 * the handler on its looper, then register a ResponseCallback and post integer command codes with
 * optional ExecutorData through dispatchCommand. CommandHandler checks the connection, stamps the
 * code into a fresh JSONObject and routes it to one private method. That method calls the
 * controller and fills in result, msg and data before sending the response. Firmware updates and
 * real-time heart rate keep reporting after their command returns: the update listener reuses the
 * command's JSONObject, and a HeartRateTask polls the controller on a pool thread until its flag
 * is set.
 */
package com.elnoren.mobile.webapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDeviceInfo;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDHeartRateRecord;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;
import com.landicorp.android.band.bean.LDSimpleSportData;
import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;
import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;

import app.log.Logger;
import app.net.http2.StringUtils3;
import json.JsonHelper;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RunCmdHandler extends HandlerThread {

    public static final String TAG = "RunCmdHandler";
    /**
     * Set by attachController. Command methods call it without their own null check because
     * handleMessage only dispatches after isConnected has confirmed it is non-null.
     */
    public LDBandControllerProxy bandController;
    /**
     * Null until attachController runs and again after quit. While it is null, dispatchCommand
     * drops commands without any response.
     */
    public CommandHandler commandHandler;
    /**
     * May stay null. In that case sendResponse discards every response and handleMessage skips the
     * disconnect notice.
     */
    public ResponseCallback callback;

    /**
     * Keys used in every response: cmd echoes the message code, result holds RESULT_SUCCESS or
     * RESULT_FAILURE, msg carries the failure text and data holds the serialized payload.
     */
    public static final String KEY_CMD = "cmd";
    public static final String KEY_MSG = "msg";
    public static final String KEY_RESULT = "result";
    public static final String KEY_DATA = "data";

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILURE = 0;

    /**
     * Clearing commandHandler first makes later dispatchCommand calls no-ops. Setting the
     * heart-rate task's flag then ends its polling loop, so it stops sending readings.
     */
    @Override
    public boolean quit() {
        commandHandler = null;
        if (heartRateTask != null) {
            heartRateTask.onCancelled();
        }
        return super.quit();
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    /**
     * Must run before any dispatch: start() runs the thread so that getLooper() returns its
     * looper, and the handler built on that looper runs every command serially on this thread. A
     * second call on the same instance would start the thread twice, which Thread rejects with an
     * exception.
     */
    public void attachController(LDBandControllerProxy controller) {
        this.bandController = controller;
        this.start();
        commandHandler = new CommandHandler(getLooper());
    }

    /**
     * onResponse gets each JSON response on the thread that produced it: the handler thread, the
     * heart-rate task's pool thread, or whichever thread the controller uses for firmware listener
     * callbacks.
     */
    public interface ResponseCallback {

        void onResponse(String data);

        /**
         * Called instead of any JSON response when a command arrives while the band is not
         * connected.
         */
        void onDisconnect();
    }

    public RunCmdHandler(String name) {
        super(name);
    }

    public RunCmdHandler(String name, int priority) {
        super(name, priority);
    }

    /**
     * Handles messages on the looper passed in; the no-argument constructor binds to the creating
     * thread's looper instead.
     */
    public class CommandHandler extends Handler {

        public CommandHandler() {

        }

        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A disconnected band produces only onDisconnect, with no response carrying the
            // command code.
            if (!isConnected()) {
                if (callback != null) {
                    callback.onDisconnect();
                }
                return;
            }
            // One response object per message; the chosen command method adds result, msg or data
            // to it.
            JSONObject js = new JSONObject();
            try {
                Bundle data = msg.getData();
                // cmd is written before the switch so that every response, including the generic
                // error in the catch below, carries the code. For example, a sport record reply
                // looks like {cmd:72,result:1,data:"..."}.
                js.put(KEY_CMD, msg.what);
                // A code with no matching case sends nothing back.
                switch (msg.what) {
                    case 65:
                        setPersonalInfo(data, js);
                        break;
                    case 66:
                        getPersonalInfo(js);
                        break;
                    case 67:
                        setSportGoals(data, js);
                        break;
                    case 68:
                        getSportGoals(js);
                        break;
                    case 69:
                        getEffectiveSportTags(js);
                        break;
                    case 70:
                        getEffectiveSleepTags(js);
                        break;
                    case 71:
                        getSimpleSportData(js);
                        break;
                    case 72:
                        getSportRecord(js, data);
                        break;
                    case 73:
                        getSleepRecord(js, data);
                        break;
                    case 80:
                        delSportRecord(js, data);
                        break;
                    case 81:
                        delSleepRecord(js, data);
                        break;
                    case 82:
                        getHeartRate2(js);
                        break;
                    case 83:
                        startRealTimeHeartRate(js);
                        break;
                    case 84:
                        getLocalHeartRateRecords(js);
                        break;
                    case 85:
                        clearHeartRateRecord(js);
                        break;
                    case 86:
                        stopRealTimeHeartRate(js);
                        break;
                    case 40960:
                        getBattery(js);
                        break;
                    case 40961:
                        getDeviceInfo(js);
                        break;
                    case 40962:
                        setSysTime(js);
                        break;
                    case 40963:
                        findBand(js);
                        break;
                    case 40964:
                        bindBand(js);
                        break;
                    case 40965:
                        restoreFactorySettings(js);
                        break;
                    case 40966:
                        updateFirmware(data, js);
                        break;
                    case 40967:
                        setDisplayOptionSwitch(data, js);
                        break;
                    case 40968:
                        getDisplayOptionSwitch(js);
                        break;
                    case 40969:
                        setRemind(data, js);
                        break;
                    case 40970:
                        getRemind(js);
                        break;
                    case 40971:
                        setAlarmClock(data, js);
                        break;
                    case 40972:
                        getAlarmClock(data, js);
                        break;
                    case 65285:
                        cancelCommand(js);
                        break;
                }
            } catch (Exception e) {
                try {
                    putError(js, "未知异常");
                    sendResponse(js);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    /**
     * getExecutorData already sends a response when the bundle or payload is missing, so a null
     * there just ends the method. A payload that lacks personal info gets its own failure
     * response.
     */
    private void setPersonalInfo(Bundle data, JSONObject js) {
        try {
            ExecutorData executorData = getExecutorData(data, js);
            if (executorData == null) {
                return;
            }
            LDPersonalInfo ldPersonalInfo = executorData.getLdPersonalInfo();
            if (ldPersonalInfo == null) {
                putError(js, "参数传递出错");
                sendResponse(js);
                return;
            }
            bandController.setPersonalInfo(ldPersonalInfo);
            putSuccess(js);
            sendResponse(js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The record is serialized with JsonParser and stored under data as a string, so clients
     * receive JSON nested inside a string field rather than an object.
     */
    private void getPersonalInfo(JSONObject js) throws JSONException {
        LDPersonalInfo ldPersonalInfo = bandController.getPersonalInfo();
        if (ldPersonalInfo == null) {
            putError(js, "没有取到数据");
            sendResponse(js);
            return;
        }
        putData(js, JsonParser.getInstance().toJson(ldPersonalInfo));
        putSuccess(js);
        sendResponse(js);
    }

    private void cancelCommand(JSONObject js) throws JSONException {
        bandController.cancelCommand();
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * The response reports only whether the controller accepted the start; the readings themselves
     * come from the polling task created below.
     */
    private void startRealTimeHeartRate(JSONObject js) throws JSONException {
        if (bandController.startRealTimeHeartRate()) {
            putSuccess(js);
            sendResponse(js);
        } else {
            putError(js, "操作失败");
            sendResponse(js);
        }
        // Stops and replaces any earlier task, so stopRealTimeHeartRate only has to stop the task
        // stored most recently.
        if (heartRateTask != null) {
            heartRateTask.onCancelled();
        }
        // Runs on the thread pool executor rather than AsyncTask's default serial executor, so its
        // long-running loop does not hold up other AsyncTasks queued in the process.
        heartRateTask = new HeartRateTask();
        heartRateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Catches every exception itself, so failures here are only printed and never reach the
     * handler's generic error response.
     */
    private void getDeviceInfo(JSONObject js) {
        try {
            LDDeviceInfo ldDeviceInfo = bandController.getDeviceInfo();
            if (ldDeviceInfo != null) {
                putSuccess(js);
                putData(js, JsonParser.getInstance().toJson(ldDeviceInfo));
                sendResponse(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level goes under its own battery key rather than data. As in getDeviceInfo, any
     * exception is caught here and only printed.
     */
    private void getBattery(JSONObject js) {
        try {
            int battery = bandController.getBattery();
            putSuccess(js);
            js.put("battery", battery);
            sendResponse(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the object to a string at call time. Later changes to the same object, like those
     * made by the firmware listener, only appear in later responses.
     */
    private void sendResponse(JSONObject js) {
        if (callback != null) {
            callback.onResponse(js.toString());
        }
    }

    /**
     * The result follows the controller's boolean; no data is returned.
     */
    private void clearHeartRateRecord(JSONObject js) throws JSONException {
        if (bandController.clearHeartRateRecord()) {
            putSuccess(js);
            sendResponse(js);
        } else {
            putError(js, "操作失败");
            sendResponse(js);
        }
    }

    /**
     * An empty list fails just like null. A non-empty list is serialized to a string under data.
     */
    private void getLocalHeartRateRecords(JSONObject js) throws JSONException {
        List<LDHeartRateRecord> localHeartRateRecord = bandController.getLocalHeartRateRecord();
        if (localHeartRateRecord != null && !localHeartRateRecord.isEmpty()) {
            js.put(KEY_DATA, JsonParser.getInstance().toJson(localHeartRateRecord));
            putSuccess(js);
            sendResponse(js);
        } else {
            putError(js, "获取参数出错");
            sendResponse(js);
        }
    }

    /**
     * Flags the polling task before asking the band to stop, so the loop ends at its next check
     * whether or not the band-side stop succeeds.
     */
    private void stopRealTimeHeartRate(JSONObject js) throws JSONException {
        if (heartRateTask != null) {
            heartRateTask.onCancelled();
        }
        if (bandController.stopRealTimeHeartRate()) {
            putSuccess(js);
            sendResponse(js);
        } else {
            putError(js, "操作失败");
            sendResponse(js);
        }
    }

    /**
     * Takes a single reading under the heartRate key, the same key the polling task uses. Here cmd
     * is this message's own code.
     */
    private void getHeartRate2(JSONObject js) throws JSONException {
        int heartRate = bandController.getHeartRate();
        js.put("heartRate", heartRate);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Reports success whenever the controller call returns without throwing.
     */
    private void findBand(JSONObject body) throws JSONException {
        bandController.findBand();
        putSuccess(body);
        sendResponse(body);
    }

    /**
     * Same pattern as findBand: success is reported once the controller call returns.
     */
    private void restoreFactorySettings(JSONObject js) throws JSONException {
        bandController.restoreFactorySettings();
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Both the alarm id and the record must be present; if either is null the command fails before
     * the band is touched.
     */
    private void setAlarmClock(Bundle data, JSONObject js) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        if (executorData.getLdAlarmClockRecord() == null || executorData.getLdAlarmIdEnum() == null) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            return;
        }
        LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum = executorData.getLdAlarmIdEnum();
        LDAlarmClockRecord ldAlarmClockRecord = executorData.getLdAlarmClockRecord();
        bandController.setAlarmClock(ldAlarmIdEnum, ldAlarmClockRecord);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Needs only the alarm id from the payload. The record read back is serialized with JsonHelper
     * rather than JsonParser.
     */
    private void getAlarmClock(Bundle data, JSONObject js) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        if (executorData.getLdAlarmIdEnum() == null) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            return;
        }
        LDAlarmClockRecord alarmClock = bandController.getAlarmClock(executorData.getLdAlarmIdEnum());
        if (alarmClock == null) {
            putError(js, "没有拿到数据");
            sendResponse(js);
            return;
        }
        putSuccess(js);
        putData(js, JsonHelper.getInstance().toJson(alarmClock));
        sendResponse(js);
    }

    /**
     * A null switch object from the controller is reported as a failure; otherwise it goes under
     * data, serialized with JsonHelper.
     */
    private void getDisplayOptionSwitch(JSONObject js) throws JSONException {
        LDDisplayOptionSwitch displayOptionSwitch = bandController.getDisplayOptionSwitch();
        if (displayOptionSwitch == null) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            return;
        }
        putSuccess(js);
        putData(js, JsonHelper.getInstance().toJson(displayOptionSwitch));
        sendResponse(js);
    }

    /**
     * The catch covers any exception and reports the same missing-parameter failure. If putError
     * in that catch throws a JSONException, it propagates to handleMessage's handler.
     */
    private void setDisplayOptionSwitch(Bundle data, JSONObject js) throws JSONException {
        try {
            ExecutorData executorData = getExecutorData(data, js);
            if (executorData == null) {
                return;
            }
            LDDisplayOptionSwitch displayOptionSwitch = executorData.getDisplayOptionSwitch();
            if (displayOptionSwitch == null) {
                putError(js, "没有拿到参数");
                sendResponse(js);
                return;
            }
            bandController.setDisplayOptionSwitch(displayOptionSwitch);
            putSuccess(js);
            sendResponse(js);
        } catch (Exception e) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getDisplayOptionSwitch for the reminder switches.
     */
    private void getRemind(JSONObject js) throws JSONException {
        LDReminderSwitch ldReminderSwitch = bandController.getRemind();
        if (ldReminderSwitch == null) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            return;
        }
        putSuccess(js);
        putData(js, JsonHelper.getInstance().toJson(ldReminderSwitch));
        sendResponse(js);
    }

    /**
     * Rejects a payload without reminder switches before calling the controller.
     */
    private void setRemind(Bundle data, JSONObject js) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        if (executorData.getLdReminderSwitch() == null) {
            putError(js, "没有拿到参数");
            sendResponse(js);
            return;
        }
        LDReminderSwitch ldReminderSwitch = executorData.getLdReminderSwitch();
        bandController.setRemind(ldReminderSwitch);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * The immediate success sent at the end is followed by listener responses on the same js
     * object. Their data holds an UpdateResult whose status is 1 during progress, 2 on error and 3
     * on completion.
     */
    private void updateFirmware(Bundle data, final JSONObject js) {
        try {
            ExecutorData executorData = getExecutorData(data, js);
            if (executorData == null || executorData.getDownloadDate() == null) {
                return;
            }
            // The payload's name is appended to a fixed directory prefix to build the file path
            // handed to the controller.
            String date = executorData.getDownloadDate().name;
            String address = executorData.getAddress();
            // An empty file name or address fails before the controller is called.
            if (StringUtils3.isEmpty(date) || StringUtils3.isEmpty(address)) {
                putError(js, "地址为空");
                sendResponse(js);
                return;
            }
            Logger.info(RunCmdHandler.class.getSimpleName(), "updateDate: filename:" + date);
            Logger.info(RunCmdHandler.class.getSimpleName(), "updateDate: address:" + address);
            // Shared by all three listener callbacks, so the last reported progress is kept in the
            // final report. For example, progress 40 followed by an error sends data
            // {progress:40,status:2}.
            final UpdateResult updateResult = new UpdateResult();
            bandController.updateFirmware(address, LakalaBandManager.BIND_DATE_DIR + date, new LDUpdateFirmwareListener() {
                @Override
                public void updateProgress(int i) {
                    Logger.info(RunCmdHandler.class.getSimpleName(), "updateDate: status:" + 1 + "\t progress:" + i);
                    updateResult.progress = i;
                    updateResult.status = 1;
                    // js is the command's own object, so cmd still holds the update command's code
                    // in every progress response.
                    try {
                        js.put("data", JsonHelper.getInstance().toJson(updateResult));
                        putSuccess(js);
                        sendResponse(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateError(int i) {
                    updateResult.status = 2;
                    Logger.info(RunCmdHandler.class.getSimpleName(), "updateDate: status:" + 2);
                    try {
                        js.put("data", JsonHelper.getInstance().toJson(updateResult));
                        putError(js, "更新出错");
                        sendResponse(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateComplete() {
                    updateResult.status = 3;
                    Logger.info(RunCmdHandler.class.getSimpleName(), "updateDate: status:" + 3);
                    try {
                        js.put("data", JsonHelper.getInstance().toJson(updateResult));
                        putSuccess(js);
                        sendResponse(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Means only that the update was handed to the controller; the actual outcome arrives
            // through the listener.
            putSuccess(js);
            sendResponse(js);
        } catch (JSONException e) {
            try {
                putError(js, "更新出错");
                sendResponse(js);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * The result follows the controller's boolean from the bind attempt.
     */
    private void bindBand(JSONObject js) throws JSONException {
        if (bandController.bindBand()) {
            putSuccess(js);
            sendResponse(js);
        } else {
            putError(js, "操作失败");
            sendResponse(js);
        }

    }

    /**
     * Checked for every message before dispatch; a null controller counts as disconnected.
     */
    private boolean isConnected() {
        return bandController != null && bandController.isDeviceConnect();
    }

    /**
     * Sends the device clock as read when the command is handled on this thread, not when it was
     * dispatched.
     */
    private void setSysTime(JSONObject js) {
        bandController.setSysTime(new Date());
        try {
            putSuccess(js);
            sendResponse(js);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The goal value is passed straight from the payload to the band; only the payload's presence
     * is checked.
     */
    private void setSportGoals(Bundle data, JSONObject js) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        bandController.setSportGoals(executorData.getSportGloas());
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * The value goes under the key sportGloas rather than data, so clients must read that key.
     */
    private void getSportGoals(JSONObject js) throws JSONException {
        int sportGloas = bandController.getSportGoals();
        js.put("sportGloas", sportGloas);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * The payload's day number is mapped through LDSleepDayEnum.fromValue. A value with no
     * matching constant yields null, and a parse failure is sent before the band is queried.
     */
    private void getSleepRecord(JSONObject js, Bundle data) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        LDSleepDayEnum ldSleepDayEnum = LDSleepDayEnum.fromValue(executorData.getDay());
        if (ldSleepDayEnum == null) {
            putError(js, "参数解析失败");
            sendResponse(js);
            return;
        }
        // A null record from the band is reported as empty data, not as a parse failure.
        LDSleepRecord sleepRecord = bandController.getSleepRecord(ldSleepDayEnum);
        if (sleepRecord == null) {
            putError(js, "获取数据为空");
            sendResponse(js);
            return;
        }
        putData(js, JsonParser.getInstance().toJson(sleepRecord));
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Same flow as getSleepRecord, using the sport day enum and record.
     */
    private void getSportRecord(JSONObject js, Bundle data) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        LDSportDayEnum ldSportDayEnum = LDSportDayEnum.fromValue(executorData.getDay());
        if (ldSportDayEnum == null) {
            putError(js, "参数解析失败");
            sendResponse(js);
            return;
        }
        LDSportRecord sportRecord = bandController.getSportRecord(ldSportDayEnum);
        if (sportRecord == null) {
            putError(js, "获取数据为空");
            sendResponse(js);
            return;
        }
        putData(js, JsonParser.getInstance().toJson(sportRecord));
        putSuccess(js);
        sendResponse(js);

    }

    /**
     * Reports a failure when the band returns no summary; otherwise the summary is serialized
     * under data.
     */
    private void getSimpleSportData(JSONObject js) throws JSONException {
        LDSimpleSportData simpleSportData = bandController.getSimpleSportData();
        if (simpleSportData == null) {
            putError(js, "没取到数据");
            sendResponse(js);
            return;
        }
        putData(js, JsonParser.getInstance().toJson(simpleSportData));
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Converts each enum back to its integer value. For example, two tags whose value() is 1 and 3
     * give data as the string [1,3]. A null or empty list counts as failure.
     */
    private void getEffectiveSleepTags(JSONObject js) throws JSONException {
        List<LDSleepDayEnum> effectiveSleepTagIndexs = bandController.getEffectiveSleepTagIndexs();
        if (effectiveSleepTagIndexs == null || effectiveSleepTagIndexs.isEmpty()) {
            putError(js, "没取到数据");
            sendResponse(js);
            return;
        }
        List<Integer> integers = new ArrayList<>();
        for (LDSleepDayEnum e : effectiveSleepTagIndexs) {
            integers.add(e.value());
        }
        putData(js, JsonParser.getInstance().toJson(integers));
        putSuccess(js);
        sendResponse(js);

    }

    /**
     * Same conversion as getEffectiveSleepTags, applied to sport day tags.
     */
    private void getEffectiveSportTags(JSONObject js) throws JSONException {
        List<LDSportDayEnum> effectiveSportTagIndexs = bandController.getEffectiveSportTagIndexs();
        if (effectiveSportTagIndexs == null || effectiveSportTagIndexs.isEmpty()) {
            putError(js, "没取到数据");
            sendResponse(js);
            return;
        }
        List<Integer> integers = new ArrayList<>();
        for (LDSportDayEnum e : effectiveSportTagIndexs) {
            integers.add(e.value());
        }
        putData(js, JsonParser.getInstance().toJson(integers));
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Firmware update report. The parcel constructor reads the fields in the same order
     * writeToParcel writes them, progress then status; changing one order without the other would
     * swap the two values.
     */
    public static class UpdateResult implements Parcelable{
        public int progress;
        public int  status;

        public UpdateResult(Parcel in) {
            progress = in.readInt();
            status = in.readInt();
        }

        public UpdateResult(){

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(progress);
            dest.writeInt(status);
        }


        /**
         * Required by Parcelable so the class can be rebuilt from a parcel, including typed arrays
         * through newArray.
         */
        public static final Creator<UpdateResult> CREATOR = new Creator<UpdateResult>() {
            @Override
            public UpdateResult createFromParcel(Parcel in) {
                return new UpdateResult(in   );
            }

            @Override
            public UpdateResult[]  newArray(int size) {
                return new  UpdateResult[size];
            }
        };
    }

    /**
     * Each day string is parsed as an integer and mapped to a sport day. The first unmappable
     * value fails the whole command before anything is deleted. A non-numeric entry, as in
     * ["1","x"], throws NumberFormatException, which handleMessage reports as its generic failure.
     */
    private void delSportRecord(JSONObject js, Bundle data) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        List<String> days = executorData.getDays();
        if (days == null || days.isEmpty()) {
            putError(js, "参数解析出错");
            sendResponse(js);
            return;
        }
        List<LDSportDayEnum> enums = new ArrayList<>();
        for (String day : days) {
            LDSportDayEnum dayEnum = LDSportDayEnum.fromValue(Integer.parseInt(day));
            if (dayEnum == null) {
                putError(js, "参数解析出错");
                sendResponse(js);
                return;
            }
            enums.add(dayEnum);
        }
        bandController.delSportRecord(enums);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Same parsing and all-or-nothing rule as delSportRecord, applied to sleep days.
     */
    private void delSleepRecord(JSONObject js, Bundle data) throws JSONException {
        ExecutorData executorData = getExecutorData(data, js);
        if (executorData == null) {
            return;
        }
        List<String> days = executorData.getDays();
        if (days == null || days.isEmpty()) {
            putError(js, "参数解析出错");
            sendResponse(js);
            return;
        }
        List<LDSleepDayEnum> enums = new ArrayList<>();
        for (String day : days) {
            LDSleepDayEnum dayEnum = LDSleepDayEnum.fromValue(Integer.parseInt(day));
            if (dayEnum == null) {
                putError(js, "参数解析出错");
                sendResponse(js);
                return;
            }
            enums.add(dayEnum);
        }
        bandController.delSleepRecord(enums);
        putSuccess(js);
        sendResponse(js);
    }

    /**
     * Queues the command for the handler thread, where commands run one at a time in arrival
     * order. The payload goes under the same data key that getExecutorData reads. A null payload
     * is stored as is, so getExecutorData reports it as a failure.
     */
    public void dispatchCommand(int command, ExecutorData data) {
        if (commandHandler != null) {
            Message message = Message.obtain();
            message.what = command;
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            message.setData(bundle);
            commandHandler.sendMessage(message);
        }
    }

    /**
     * Public counterpart of isConnected for callers outside the handler thread.
     */
    public boolean isDeviceConnected() {
        if (bandController != null) {
            return bandController.isDeviceConnect();
        }
        return false;
    }

    @Nullable
    private ExecutorData getExecutorData(Bundle data, JSONObject js) throws JSONException {
        if (data == null) {
            putError(js, "参数传递出错");
            sendResponse(js);
            return null;
        }
        ExecutorData executorData = data.getParcelable("data");
        if (executorData == null) {
            putError(js, "参数传递出错");
            sendResponse(js);
            return null;
        }
        return executorData;
    }

    /**
     * putError and putSuccess overwrite result rather than adding to it, so whichever runs last on
     * an object decides that object's result.
     */
    private void putError(JSONObject js, String msg) throws JSONException {
        js.put(KEY_RESULT, RESULT_FAILURE);
        js.put(KEY_MSG, msg);
    }

    private void putSuccess(JSONObject js) throws JSONException {
        js.put(KEY_RESULT, RESULT_SUCCESS);
    }

    /**
     * Stores the already-serialized string, so data is a JSON string, not a nested object.
     */
    private void putData(JSONObject js, String data) throws JSONException {
        js.put(KEY_DATA, data);
    }

    /**
     * Can be set or replaced at any time. sendResponse reads the field on every call, so later
     * responses go to the new callback.
     */
    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds only the most recent polling task; startRealTimeHeartRate, stopRealTimeHeartRate and
     * quit all flag this one.
     */
    public HeartRateTask heartRateTask;

    // Polls the band's heart rate and reports it until cancelled.
    public class HeartRateTask extends AsyncTask<Void, Void, Void> {

        /**
         * volatile, so a flag set on another thread is seen by the loop on the pool thread without
         * locking.
         */
        public volatile boolean cancelled = false;

        /**
         * Each pass builds a new response tagged with code 83, the start command's code, so
         * clients treat polled readings as replies to that command. A null controller skips the
         * read but keeps looping until the flag is set.
         */
        @Override
        public Void doInBackground(Void... params) {
            while (!cancelled) {
                if (bandController != null) {
                    try {
                        JSONObject js = new JSONObject();
                        int heartRate = bandController.getHeartRate();
                        js.put(KEY_CMD, 83);
                        js.put("heartRate", heartRate);
                        putSuccess(js);
                        sendResponse(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Sets the flag that the loop checks. This class calls it directly, and AsyncTask's own
         * cancellation path also reaches it.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }
    }

}
