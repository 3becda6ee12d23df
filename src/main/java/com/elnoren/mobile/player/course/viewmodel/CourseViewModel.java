/*
 * Holds the state of one course-video screen and turns it into network requests and local play
 * records. loadVideoInfo parses a video on an io thread and stores it in the video field, which
 * most other methods read, several without a null check, so it must be set before they run.
 * loadInitData fills testItems, which findTestItemAt scans as playback ticks. reportProgress
 * builds a signed progress URL and skips repeats within the same second and drag state. Resume and
 * start positions come from a stored CoursePlayRecord, falling back to values on the video, and
 * savePlayRecord writes records asynchronously.
 */
package com.elnoren.mobile.player.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import app.util2.SafeRunner;
import app.util2.ThrowingRunnable;
import app.verify.VerifyCallback;
import app.video.cache.VideoLoader;
import app.video.cache.VideoParser;
import app.common.media.encrypt.VideoEncryptManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import org.json.JSONObject;

public class CourseViewModel extends AndroidViewModel {

    public CourseVideo video;
    /**
     * Whole second last examined by findTestItemAt. It starts at 0.0, so times 0–999 ms return
     * null on the first call.
     */
    public double lastSecond; // 上一秒
    /**
     * loadInitData refills this same list in place, and getTestItems hands out this instance.
     */
    public List<TestItem> testItems = new ArrayList<>();    // 测试项
    public MutableLiveData<Result> resultLiveData = new MutableLiveData<>();

    /**
     * Second and drag flag of the last report attempt. reportProgress skips a call when both
     * match.
     */
    public int lastReportSecond;
    public int dragState;

    public VideoLoader repository = new VideoLoader();

    public CourseViewModel(@NonNull Application application) {
        super(application);
    }

    public CourseVideo getVideo() {
        return video;
    }

    public int getReportIntervalMs() {
        // Seconds to milliseconds, e.g. 30 becomes 30000. This requires video to be set.
        return getVideo().getReportTimeInterval() * 1000;
    }

    public List<TestItem> getTestItems() {
        return testItems;
    }

    public LiveData<Result> getResult() {
        return resultLiveData;
    }

    public LiveData<Result> loadByMid(Context context, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        String mid = getVideo().getMid();
        return repository.loadSubtitle(context, mid, lifecycleOwner, verifyCallback);
    }

    public void loadInitData(Context context, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        String url = video.getInitDataUrl();
        // With no init URL, a status-1 result with no data is posted, and testItems keep their
        // previous contents.
        if (StringUtils3.isEmpty(url)) {
            Result result = new Result();
            result.setStatus(1);
            resultLiveData.setValue(result);
        } else {
            repository.loadVideoInfo(context, url, lifecycleOwner, verifyCallback)
                    .observe(lifecycleOwner, new Observer<Result>() {
                        @Override
                        public void onChanged(@Nullable Result result) {
                            // setValue dispatches to active observers at once, so they run before
                            // testItems is refilled below.
                            resultLiveData.setValue(result);
                            if (result != null && result.getStatus() == 1) {
                                // Data on a status-1 result is taken as a List<TestItem>. Null
                                // data leaves the previous items in place.
                                List<TestItem> testItemList = (List<TestItem>) result.getData();
                                if (testItemList != null) {
                                    testItems.clear();
                                    testItems.addAll(testItemList);
                                }
                            }
                        }
                    });
        }
    }

    public TestItem findTestItemAt(int timeMs) {
        List<TestItem> testItems = getTestItems();
        if (testItems == null || testItems.isEmpty()) {
            return null;
        }
        // timeMs / 1000 is already integer division, so floor only widens it, e.g. 12750 ms
        // becomes 12.0.
        double currentSecond = Math.floor(timeMs / 1000);
        if (lastSecond == currentSecond) { // 避免同一秒弹出
            return null;
        }
        lastSecond = currentSecond;
        for (TestItem ti : testItems) {
            // A start time of 0 is written back as 1, so a test at 0 fires at second 1, and the
            // item itself is changed.
            if (ti.startTime == 0) {
                ti.startTime = 1;
            }
            // Matches the single second [startTime, startTime + 1), e.g. startTime 12 matches
            // second 12 only. The first match in list order wins.
            if (currentSecond >= ti.startTime && currentSecond < ti.startTime + 1) {
                return ti;
            }
        }
        return null;
    }

    /**
     * Returns "" when no video is loaded or the JSON cannot be built.
     */
    public String buildProgressJson() {
        if (video == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("objectId", video.getObjectid());
            object.put("courseId", video.getCourseId());
            object.put("classId", video.getClazzId());
            object.put("chapterId", video.getKnowledgeId());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void reportTestAnswer(Context context, TestItem currentTest, List<String> answers, String classId,
                                 LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        if (currentTest == null || currentTest.memberinfo == null) {
            return;
        }
        StringBuilder strB = new StringBuilder();
        // Joins answers with commas and drops the trailing one, e.g. ["A","C"] gives "A,C". A null
        // or empty list leaves answerContent empty.
        if (answers != null && !answers.isEmpty()) {
            for (String answer : answers) {
                strB.append(answer).append(",");
            }
            strB.deleteCharAt(strB.length() - 1);
        }
        String url = currentTest.errorReportUrl + "?memberinfo=" + currentTest.memberinfo +
                "&eventid=" + currentTest.resourceId +
                "&answerContent=" + strB.toString() +
                "&classid=" + classId +
                "&view=json";
        // Nothing here waits for or reads the response.
        repository.reportPlayTime(context.getApplicationContext(), url, lifecycleOwner, verifyCallback);
    }

    /**
     * Every skip path returns a fresh MutableLiveData that never receives a value, so callers see
     * no result rather than an error.
     */
    public LiveData<Result> reportProgress(Context context, int currentTime, int dragState, int duration,
                                           String role, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        CourseVideo video = getVideo();
        if (video == null) {
            return new MutableLiveData<>();
        }
        String reportUrl = video.getReportUrl();
        if (currentTime < 0) {
            currentTime = 0;
        }
        // Only the "student" role reports, and only when the video has a report URL.
        if (!isReportable(video, role)) {
            return new MutableLiveData<>();
        }
        int currentSecond = currentTime / 1000;
        // E.g. calls at 5200 ms and 5900 ms with the same dragState: the second one is skipped. A
        // change of dragState within the same second still reports.
        if (currentSecond == lastReportSecond && dragState == this.dragState) {
            return new MutableLiveData<>();
        }
        // Both fields update before the request is sent, so a failed request cannot be repeated by
        // an identical call in the same second.
        lastReportSecond = currentSecond;
        this.dragState = dragState;
        String _playingTime = "" + currentSecond;
        // When dragState is 1, playingTime becomes "<duration seconds>-<current second>", e.g. a
        // duration of 90500 ms at second 42 gives "90-42".
        if (dragState == 1) {
            if (duration < 0) {
                duration = 0;
            }
            _playingTime = (duration / 1000) + "-" + _playingTime;
        }

        // Clip range defaults to "0_<duration>". It becomes vbegin_vend, e.g. "10_300", when
        // vbegin >= 0 and vend > 0.
        int fduration = video.getDuration();
        String _start_end = "0_" + fduration;
        if (video.getVbegin() >= 0 && video.getVend() > 0) {
            _start_end = video.getVbegin() + "_" + video.getVend();
        }

        String userid = AccountManager.getInstance().getAccount().getPuid();

        String jobid = video.getJobid();
        if (jobid == null) {
            jobid = "";
        }

        // signature over the reported values
        StringBuilder _sbD = new StringBuilder();
        // Times enter this string in milliseconds (second 42 as 42000), but they go into the URL
        // in seconds. Any value changed in the URL must change here too, or enc no longer covers
        // the sent values.
        _sbD.append("[");
        _sbD.append(video.getClazzId());
        _sbD.append("][");
        _sbD.append(userid);
        _sbD.append("][");
        _sbD.append(jobid);
        _sbD.append("][");
        _sbD.append(video.getObjectid());
        _sbD.append("][");
        _sbD.append(currentSecond * 1000);
        _sbD.append("][");
        _sbD.append("YOUR_ENC_SALT");
        _sbD.append("][");
        _sbD.append(fduration * 1000);
        _sbD.append("][");
        _sbD.append(_start_end);
        _sbD.append("]");

        String enc = BookUtils.sign(_sbD.toString());

        // jobid in the URL uses the same value as the signature, so a null jobid is sent as "".
        String url = reportUrl + (String.format("?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s"
                        + "&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d" + "&enc=%s&rt=%s&dtype=Video&view=json",
                video.getOtherInfo(), _playingTime, fduration, jobid, _start_end, video.getClazzId(),
                video.getObjectid(), userid, dragState, enc, video.getRt()));

        return repository.request(context, url, lifecycleOwner, verifyCallback);
    }

    public boolean isReportable(CourseVideo _curVideo, String role) {
        if (StringUtils3.isEmpty(_curVideo.getReportUrl())) {
            return false;
        }
        return StringUtils3.isEqual("student", role);
    }

    public LiveData<Result> fetchByUrl(Context context, String url, LifecycleOwner lifecycleOwner, VerifyCallback verifyCallback) {
        return repository.request(context, url, lifecycleOwner, verifyCallback);
    }

    public LiveData<Map<String, Object>> loadPlayInfo(String videoUrl) {
        MutableLiveData liveData = new MutableLiveData();
        // Checks encryption and resolves the playable path off the main thread, then posts the map
        // on the main thread. On failure, the original URL is posted as an unencrypted path.
        Observable.create((ObservableOnSubscribe<Map<String, Object>>) emitter -> {
            boolean encrypt = VideoEncryptManager.getInstance().isEncrypted(videoUrl);
            String videoPath = videoUrl;
            if (encrypt) {
                videoPath = VideoEncryptManager.getInstance().getDecryptedPath(videoUrl);
            }
            Map<String, Object> result = new HashMap<>();
            result.put("isEncrypt", encrypt);
            result.put("videoPath", videoPath);
            emitter.onNext(result);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Map<String, Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Map<String, Object> value) {
                        liveData.setValue(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Map<String, Object> fallback = new HashMap<>();
                        fallback.put("isEncrypt", false);
                        fallback.put("videoPath", videoUrl);
                        liveData.setValue(fallback);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return liveData;
    }

    /**
     * Errors are swallowed, so on failure the returned LiveData never gets a value. A null from
     * parseVideo also ends up there, because RxJava 2 rejects null items.
     */
    public LiveData<CourseVideo> loadVideoInfo(String videoId, String bookId) {
        MutableLiveData liveData = new MutableLiveData();
        Observable.create((ObservableOnSubscribe<CourseVideo>) emitter -> {
            CourseVideo courseVideo = VideoParser.parseVideo(videoId, bookId);
            emitter.onNext(courseVideo);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<CourseVideo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CourseVideo value) {
                        // The field is assigned before initVideo, because the save path reads
                        // getVideo().
                        CourseViewModel.this.video = value;
                        initVideo(value);
                        liveData.setValue(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return liveData;
    }

    private void initVideo(CourseVideo value) {
        if (value.getPlayTime() == 0 && value.getHeadOffset() == 0) {
            savePlayRecord(getApplication().getApplicationContext(), 0, 0);
        }
    }

    /**
     * Uses the record's playingTime, else the video's playTime in ms. If 1 s or less remains,
     * playback restarts at 0, e.g. a duration of 600000 with 599500 played gives 0.
     */
    public long computeResumePosition(Context context, CoursePlayRecord record, long duration) {
        long result = playingTimeOf(record);
        if (result <= 0) {
            result = video.getPlayTime() * 1000;
        }
        if (duration <= 0) {
            duration = video.getDuration() * 1000;
        }
        long remianTime = duration - result;
        if (remianTime <= 1000) {
            result = 0;
        }
        return result >= 0 ? result : 0;
    }

    private long playingTimeOf(CoursePlayRecord record) {
        return record == null ? 0 : record.getPlayingTime();
    }

    private long maxPlayedTimeOf(CoursePlayRecord record) {
        return record == null ? 0 : record.getMaxPlayedTime();
    }

    public CoursePlayRecord queryPlayRecord(Context context) {
        String userId = AccountManager.getInstance().getAccount().getPuid();
        // Records are keyed by chapter (knowledge id), account puid and object id.
        return repository.queryRecord(context, video.getKnowledgeId(), userId, video.getObjectid());
    }

    /**
     * Takes the larger of the head offset in ms and the record's maxPlayedTime, clamped to [0,
     * duration ms], e.g. offset 5 s with 120000 played and a 100 s video gives 100000.
     */
    public int computeStartPosition(Context context, CoursePlayRecord record) {
        int result = video.getHeadOffset() * 1000;
        long maxTime = maxPlayedTimeOf(record);
        if (result < maxTime) {
            result = (int) maxTime;
        }
        if (result < 0) {
            result = 0;
        }
        if (result > video.getDuration() * 1000) {
            result = video.getDuration() * 1000;
        }
        return result;
    }

    public CoursePlayRecord createPlayRecord(CourseVideo video, long playingTime, int maxPlayedTime) {
        String userId = AccountManager.getInstance().getAccount().getPuid();
        long insertTime = System.currentTimeMillis();
        CoursePlayRecord playRecord = new CoursePlayRecord();
        playRecord.setVideoId(video.getObjectid());
        playRecord.setChapterId(video.getKnowledgeId());
        playRecord.setPuid(userId);
        playRecord.setPlayingTime(playingTime);
        playRecord.setMaxPlayedTime(maxPlayedTime);
        // Duration is stored in milliseconds, and insertTime is the current wall-clock time in ms.
        playRecord.setDuration(video.getDuration() * 1000);
        playRecord.setInsertTime(insertTime);
        playRecord.setVideoName(video.getTitle());
        return playRecord;
    }

    public void savePlayRecord(Context context, int playingTime, int maxPlayedTime) {
        if (playingTime <= 0) { //初始化起始时间是0，不保存到数据库
            return;
        }
        CourseVideo video = getVideo();
        CoursePlayRecord playRecord = createPlayRecord(video, playingTime, maxPlayedTime);
        // The save is subscribed with no consumer and its disposable is not kept, so nothing
        // observes completion or failure.
        repository.saveRecordAsync(context, playRecord).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Runs on a new thread inside SafeRunner, and deletes only when encrypt is true and the
     * directory exists.
     */
    public void clearTempFile(boolean encrypt) {
        new Thread() {
            @Override
            public void run() {
                SafeRunner.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        String videoDir = Environment.getExternalStorageDirectory() + "/.temp/a1b2c3d4e5f6g7h8j9k0x";
                        File videoFile = new File(videoDir);
                        if (videoFile.exists() && encrypt) {
                            VideoEncryptManager.getInstance().clearCache(videoDir);
                        }
                    }
                });

            }
        }.start();
    }

    public boolean hasDoubleSpeed() {
        CourseVideo curVideo = video;
        if (curVideo == null) {
            return false;
        }
        // False without a video. Any value that StringUtils3 doesn't treat as equal to "0" enables
        // double speed.
        return !StringUtils3.isEqual("0", curVideo.getDoubleSpeed());
    }
}
