package app.video.upload;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.google.gson.reflect.TypeToken;

import app.base2.BaseManager;
import app.util2.SharedPrefs;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SendLimiter extends BaseManager {
    private static final String SEND_LIMIT_KEY = "msg_send_limit_key";
    private static SendLimiter instance;
    private long[] sendTimes = new long[6];
    private int index;
    private ArrayList<SendRecord> records;
    private volatile boolean limited;
    private Timer timer = new Timer();

    public SendLimiter(Context context) {
        super(context);
        loadRecords();
    }

    public static SendLimiter getInstance(Context context) {
        if (instance == null) {
            instance = new SendLimiter(context.getApplicationContext());
        }
        return instance;
    }

    private void loadRecords() {
        if (records == null) {
            records = new ArrayList<>();
            String data = SharedPrefs.get(context, SEND_LIMIT_KEY, "");
            Type type = new TypeToken<ArrayList<SendRecord>>() {
            }.getType();
            ArrayList<SendRecord> jsonRecords = JsonParser.getInstance().fromJson(data, type);
            if (jsonRecords != null) {
                records.addAll(jsonRecords);
            }
        }
    }

    private void saveRecords() {
        String json = JsonParser.getInstance().toJson(records);
        SharedPrefs.put(context, SEND_LIMIT_KEY, json);
    }

    private void addRecord(String uid, long time) {
        if (records == null) {
            return;
        }
        for (SendRecord record : records) {
            if (StringUtils3.isEqual(uid, record.getUid())) {
                record.setSendTime(time);
                saveRecords();
                return;
            }
        }
        SendRecord record = new SendRecord(uid, time);
        records.add(record);
        saveRecords();
    }

    private long getLastSendTime(String uid) {
        if (records == null) {
            return 0;
        }
        for (SendRecord record : records) {
            if (StringUtils3.isEqual(uid, record.getUid())) {
                return record.getSendTime();
            }
        }
        return 0;
    }

    public boolean isSendLimited() {
        if (limited) {
            return true;
        }
        //记录最近发送的6条消息的发送时间
        //如果6条消息的发送时间小于1000毫秒就会采取禁言1分钟的措施
        //并且记录当前账号禁言时间
        //如果在禁言且未到解禁时间禁止发送
        long now = System.currentTimeMillis();
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();
        long lastSendTime = getLastSendTime(uid);
        if (lastSendTime == 0 || now - lastSendTime >= 60000L) {
            sendTimes[index % 6] = now;
            index++;
            if (index < 6) {
                limited = false;
            } else {
                long deltaTime = now - sendTimes[(index - 6) % 6];
                if (deltaTime < 1000) {
                    addRecord(uid, now);
                    limited = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            limited = false;
                        }
                    }, 60000L);
                } else {
                    limited = false;
                }
            }
        } else {
            limited = true;
            long endTime = lastSendTime + 60000L;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    limited = false;
                }
            }, endTime - now);
        }
        return limited;
    }

    public class SendRecord {
        private String uid;
        private long sendTime;

        public SendRecord(String uid, long time) {
            this.uid = uid;
            this.sendTime = time;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public long getSendTime() {
            return sendTime;
        }

        public void setSendTime(long sendTime) {
            this.sendTime = sendTime;
        }

        public String getUid() {
            return uid;
        }

    }
}
