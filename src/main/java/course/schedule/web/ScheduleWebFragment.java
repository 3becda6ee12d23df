/*
 * Shows the course schedule in a web page and feeds it cached data over a JavaScript bridge. When
 * the page calls onLessonData, the fragment first pushes the curriculum and the chosen week's
 * lessons stored through ScheduleRepository. If the page asks for a reload, it then queries the
 * server with the stored curriculum and lesson codes. When the reply is valid, showForceDialog
 * writes the changed records and pushes the data again. jsCallbackName and currentWeekCode, set by
 * the page's call, are shared by every push.
 */
package course.schedule.web;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fanzhou.to.TData;
import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.network.Resource2;
import app.schedule.CourseScheduleManager;
import app.schedule.ScheduleApi;
import course.schedule.data.ScheduleRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleWebFragment extends WebAppViewerFragment {
    public ScheduleJsBridge jsBridge;
    public ScheduleRepository scheduleRepo;
    public CourseScheduleManager urlHelper;

    public String jsCallbackName;
    public String currentWeekCode;

    @Override
    public void setupWebClient() {
        super.setupWebClient();
        // Runs after the parent's setup so webClient already has its WebView for the bridge;
        // loadHtml also dereferences urlHelper, which is set here.
        getTitleScript();
    }

    @Override
    public void loadHtml(String html) {
        // The supplied html is ignored; the page always comes from the schedule URL.
        webClient.getWebView().loadUrl(urlHelper.getScheduleUrl());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void getTitleScript() {
        //初始化js交互和课表数据
        urlHelper = CourseScheduleManager.getInstance(getContext());
        jsBridge = new ScheduleJsBridge(webClient.getWebView(), getWeakHandler());
        scheduleRepo = ScheduleRepository.getInstance(getContext());
        jsBridge.setCallback(new ScheduleJsBridge.ScheduleJsCallback() {
            @Override
            public void onLessonData(String courseLessonImgUrl, String callbackName) {
                // Kept in a field because every later push, including the one after a server
                // refresh, calls back into the page under this name.
                jsCallbackName = callbackName;
                try {
                    JSONObject resultJo = new JSONObject(courseLessonImgUrl);
                    // optString gives an empty string when week is missing, which
                    // getFirstImageScript then replaces with the cached current week.
                    currentWeekCode = resultJo.optString("week");
                    String queryType = resultJo.optString("queryType");
                    int reload = resultJo.optInt("reload");
                    String requestUrl = resultJo.optString("requestUrl");
                    // Cached data goes to the page first, so it can render before any network
                    // reply. Only reload == 1 also queries the server, and a valid reply leads to
                    // a second push.
                    getFirstImageScript();
                    if (reload == 1) {
                        parseIntQuery(requestUrl, queryType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getFirstImageScript() {
        try {
            JSONObject returnJo = new JSONObject();
            // Builds {curriculum, lessonArray} from the current account's stored rows. Either key
            // is left out when its stored string is empty, so the page may receive {}.
            ScheduleInfo info = scheduleRepo.getScheduleInfo(AccountManager.getInstance().getCurrentAccount().getPuid());
            //将当前周数发送给web
            if (TextUtils.isEmpty(currentWeekCode) && info != null && !TextUtils.isEmpty(info.getCurrentWeek())) {
                currentWeekCode = info.getCurrentWeek();
            }
            WeekInfo weekInfo = scheduleRepo.getWeek(AccountManager.getInstance().getCurrentAccount().getPuid(), currentWeekCode);
            if (info != null && !TextUtils.isEmpty(info.getCurriculum())) {
                // Stored strings are re-parsed so they reach the page as nested JSON rather than
                // quoted text. A malformed stored string throws, and then nothing is sent.
                returnJo.put("curriculum", new JSONObject(info.getCurriculum()));
            }
            if (weekInfo != null && !TextUtils.isEmpty(weekInfo.getLesson())) {
                returnJo.put("lessonArray", new JSONArray(weekInfo.getLesson()));
            }
            // For callback name cb this runs cb({...}) in the page, with the JSON text as the
            // argument placed at %s.
            jsBridge.runScript(jsCallbackName + "(%s)", returnJo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务器请求最新的课表数据
     */
    private void parseIntQuery(String requestUrl, String type) {
        // The codes stored from the last reply are sent with the request; both are null when
        // nothing is cached yet.
        ScheduleInfo info = scheduleRepo.getScheduleInfo(AccountManager.getInstance().getCurrentAccount().getPuid());
        String curriculumCode = null;
        String lessonCode = null;
        if (info != null) {
            curriculumCode = info.getCurriculumCode();
            lessonCode = info.getLessonCode();
        }
        ApiClients.createInterceptedRequest("https://kb.campus.example/")
                .create(ScheduleApi.class)
                .getLessonSchedule(requestUrl, AccountManager.getInstance().getCurrentAccount().getPuid(), curriculumCode,
                        lessonCode, type)
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> result) {
                        // The observer follows this fragment's lifecycle. Only a successful
                        // response whose body has result 1 reaches showForceDialog.
                        if(result.isSuccess()){
                            TData<String> data = result.data;
                            if(data != null && data.getResult() == 1) {
                                showForceDialog(data.getData());
                            }
                        }
                    }
                });
    }

    /**
     * 处理请求成功返回的课表数据并保存
     */
    private void showForceDialog(String data) {
        // An empty body ends here without pushing anything to the page.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject resultJo = new JSONObject(data);
            int curriculumChangeFlag = resultJo.optInt("curriculumChangeFlag");
            String curriculumCode = resultJo.optString("curriculumCode");
            JSONObject curriculum = resultJo.optJSONObject("curriculum");
            int lessonChangeFlag = resultJo.optInt("lessonChangeFlag");
            String lessonCode = resultJo.optString("lessonCode");
            JSONObject allLessons = resultJo.optJSONObject("allLessons");
            // Starts from the cached record, or from a new one for the current puid, so a reply
            // that changes only lessons keeps the stored curriculum fields.
            ScheduleInfo info = scheduleRepo.getScheduleInfo(AccountManager.getInstance().getCurrentAccount().getPuid());
            if (info == null) {
                info = new ScheduleInfo();
                info.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            }
            // Curriculum fields change only when the server flags a change and sends a code. A
            // flagged reply without a curriculum object still updates the code, and currentWeek is
            // kept unless the new curriculum names one.
            if (curriculumChangeFlag == 1 && !TextUtils.isEmpty(curriculumCode)) {
                info.setCurriculumCode(curriculumCode);
                if (curriculum != null) {
                    info.setCurriculum(curriculum.toString());
                    String currentWeek = curriculum.optString("currentWeek");
                    if (!TextUtils.isEmpty(currentWeek)) {
                        info.setCurrentWeek(currentWeek);
                    }
                }
            }
            if (lessonChangeFlag == 1 && !TextUtils.isEmpty(lessonCode)) {
                info.setLessonCode(lessonCode);
                if (allLessons != null) {
                    // Each key of allLessons is a week, and its value, kept as JSON text, becomes
                    // that week's lesson row. For example, {"1":[...],"2":[...]} yields two
                    // WeekInfo rows for the current puid.
                    List<WeekInfo> weekInfos = new ArrayList<>();
                    Iterator<String> iterator = allLessons.keys();
                    while (iterator.hasNext()) {
                        String week = iterator.next();
                        WeekInfo weekInfo = new WeekInfo();
                        weekInfo.setWeek(week);
                        weekInfo.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
                        weekInfo.setLesson(allLessons.optString(week));
                        weekInfos.add(weekInfo);
                    }
                    // An empty allLessons object writes nothing, so older week rows stay in place.
                    if (!weekInfos.isEmpty()) {
                        scheduleRepo.saveWeekList(weekInfos);
                    }
                }
            }
            // The record is saved whenever either flag is 1, even if the code check skipped every
            // field update.
            if (curriculumChangeFlag == 1 || lessonChangeFlag == 1) {
                scheduleRepo.saveScheduleInfo(info);
            }
            // Pushes again with the same callback name and week, now reading the refreshed rows.
            getFirstImageScript();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
