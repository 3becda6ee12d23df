/*
 * Saves a resource sent by a web page into the current user's collection. execute filters the call
 * first: repeated taps are dropped, guests are sent to login, and an incomplete user name stops
 * it. handleSubscribe then parses the JSON param into a Resource and takes one of three paths.
 * Cataid 100000002 is written to CourseResourceCache. Other resources go to ResourceCollector,
 * either straight away with ignoreFolder 1 or after the user picks a cloud folder. Outcomes reach
 * the page through triggerEvent and toasts, and the WebClient loading indicator is toggled around
 * the save.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.cloud.upload.CloudChooseHelper;
import app.course.list.MyCourseManager;
import app.course.list.ResourceCollector;
import app.resource.table.CourseResourceCache;
import app.net.http2.StringUtils3;
import json.JsonParser;
import app.chat.mediapick.BaseProtocol;
import app.user.profile.UserNameChecker;
import app.widget.ToastUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SUBSCRIBE_RES")
public class SubscribeResAction extends BaseProtocol {
    public SubscribeResAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String param) {
        // Repeated taps within the throttle window for this protocol name are dropped, so one tap
        // cannot start two saves.
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        if (!UserNameChecker.requireCompleteUserName(activity, false)) {
            return;
        }

        handleSubscribe(param);
    }

    private void chooseFolder(final String param) {
        // Only onChosen continues the save, and it hands on the chosen target rather than its
        // parent; cancelling ends the flow with no event sent to the page.
        CloudChooseHelper.launch(getActivity(), new CloudChooseHelper.FolderChooseCallback() {
            @Override
            public void onChosen(DalneTiaFile1 target, DalneTiaFile1 parentFolder) {
                openCloudFile(target, param);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void handleSubscribe(String param) {
        DalneTiaFile1 dalneTiaFile1 = null;

        boolean collectionFolderOnly = false;
        int ignoreFolder = 0;
        Resource resource = null;
        // The same param text is read twice: once as a JSONObject for the flags, with both
        // defaulting to 0 when absent, and once through JsonParser into a Resource.
        try {
            JSONObject paramsJson = new JSONObject(param);
            ignoreFolder = paramsJson.optInt("ignoreFolder", 0);
            collectionFolderOnly = paramsJson.optInt("collectionFolder", 0) == 1;
            resource = JsonParser.getParser().fromJson(param, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed parse ends here quietly, and the page receives no event or toast.
        if (resource == null) {
            return;
        }

        // Cataid 100000002 skips both the own-account check and the folder step and goes straight
        // to the local cache.
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            saveCourseResource(resource);
            return;
        }

        Object contents = resource.getContents();
        // The author puid is compared only when the contents deserialised as an AppInfo with
        // otherConfigs; a match drops the request without any toast or event.
        if (contents instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) contents;
            if (appInfo.getOtherConfigs() != null && StringUtils3.isEqual(appInfo.getOtherConfigs().getAuthorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                return;// 如果是自己的公众号，就不收藏
            }
        }

        // With ignoreFolder equal to 1 the picker is skipped and a new DalneTiaFile1 with resid
        // "0" is passed as the target; any other value, including the default 0, opens the picker.
        if (ignoreFolder == 1) {
            dalneTiaFile1= new DalneTiaFile1();
            dalneTiaFile1.setResid("0");
            openCloudFile(dalneTiaFile1, param);
            return;
        }

        chooseFolder(param);
    }

    private void openCloudFile(DalneTiaFile1 dalneTiaFile1, String data) {
        // ResourceCollector receives the original JSON text and the target folder, reports
        // progress through onLoading and reports the outcome through onResult.
        ResourceCollector.openResourceFile(getActivity(), data, dalneTiaFile1, new ResourceCollector.ActionCallback() {
            @Override
            public void onLoading(String taskKey, String taskMsg) {
                // A blank progress message shows no indicator; a non-blank one is shown with the
                // flag set to true.
                if (!StringUtils3.isBlank(taskMsg)) {
                    client.showLoading(taskMsg, true);
                }
            }

            @Override
            public void onResult(String taskKey, Result result) {
                // The result can arrive after the client or activity is gone, so the callback
                // stops before it touches either.
                if (client == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                client.hideLoading();

                // Status 1 counts as success and only shows a toast, with no event to the page.
                // Any other status sends {"status":0} to the page and toasts the result's own
                // message.
                if (result.getStatus() == 1) {
                    try {
                        ToastUtils2.showToast(getActivity(), activity.getResources().getString(R.string.subscribe_to_my_collection));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 0);
                        triggerEvent(jsonObject.toString());
                        ToastUtils2.showToast(getActivity(), result.getMessage(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * The cpi is taken from the contents when they are a Course, Clazz or FolderInfo, and stays ""
     * otherwise. Together with the uid, cataid and key it forms the existence check, so an already
     * cached resource is left alone and the page gets no event.
     */
    private void saveCourseResource(Resource resource) {
        if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
            CourseResourceCache cache = CourseResourceCache.getInstance(getActivity());
            String cpi = "";
            Object contents = resource.getContents();
            if (contents instanceof Course) {
                cpi = ((Course) contents).cpi;
            } else if (contents instanceof Clazz) {
                cpi = ((Clazz) contents).cpi;
            } else if (contents instanceof FolderInfo) {
                cpi = ((FolderInfo) contents).getCpi();
            }
            if (!cache.exists(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(), resource.getKey(), cpi)) {
                // Only a new entry is stamped with the owner uid and inserted. After that the
                // course list is refetched, the page is told status 1, and web fragments are
                // refreshed with 1.
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                cache.insertResource(resource);
                MyCourseManager.getInstance().fetchMyCourses(getFragment().getContext(), getFragment());
                // For example, key "abc" gives {"key":"abc", "cataid":"100000002", "status":1}.
                String data = String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", resource.getKey(), resource.getCataid(), 1);
                triggerEvent(data);

                WebViewerUtil.getInstance().refreshFragments(1);
            }
        }

    }
}
