/*
 * Lets the user pick people or groups from the search list and submit them to a course class,
 * either directly or as an application with a message. onCreateView reads the class, course,
 * verification flag and member type from the arguments. onMembersSelected stores the selection and
 * either opens VerifyMessagePopup or submits at once. submitMemberRequest turns the selection into
 * form parameters, and postMembers sends them to the apply URL when verification is needed or to
 * the add URL otherwise. parseResult finishes activity with RESULT_OK on success, while failed
 * requests offer a retry that reuses the stored selection.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.R;
import com.fanzhou.loader.Result;

import app.api.ApiUrls2;
import app.base.popup.PopupManager;
import app.contacts.select.SearchMemberFragment;
import app.misavio.ServerUrls;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.network.ApiClients;
import app.network.Resource2;
import app.network.request.RequestBuilder;
import app.verify.VerifyBodyParser;
import app.verify.VerifyCallback;
import course.api.CourseApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMemberFragment extends SearchMemberFragment {
    /**
     * Created anew each time verification is needed and stays null when it never is, which is why
     * every use checks for null.
     */
    protected VerifyMessagePopup memberPicker;

    /**
     * Request code for the member detail page started in onMemberClick; onActivityResult acts only
     * on this code.
     */
    public final static int REQUEST_WEB_VIEWER = 0xFFF2;

    /**
     * Last selection from onMembersSelected, kept so the popup's submit and the retry dialog can
     * resend the same members.
     */
    private List<ChooseMember> members;
    private String classId;
    private String courseId;
    /**
     * Chooses between the apply and add endpoints, decides whether a message and group ids are
     * sent, and decides what retry does.
     */
    private boolean needVerification;

    /**
     * Passed through unchanged as the memberType request parameter.
     */
    private int memberType;

    /**
     * Called at the start of parseResult, before the result code is checked, so it fires for both
     * success and failure replies that have a body.
     */
    private OnCompleteListener completeListener;

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Each call builds a new popup and replaces any earlier one. Cancel does nothing; submit sends
     * the stored members with the typed text as msgContent.
     */
    private void setupMemberPicker() {
        memberPicker = new VerifyMessagePopup(this);
        memberPicker.show(rootView, new VerifyMessagePopup.OnMessageListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSubmit(String msg) {
                submitMemberRequest(msg, members);
            }
        });
    }

    /**
     * Returns null when the info is null or has no puid, and the caller then skips that member;
     * any JSON error also yields null. The puid is sent under the key uid.
     */
    private JSONObject buildMemberJson(ContactPersonInfo memberInfo) {
        if (memberInfo == null || StringUtils3.isEmpty(memberInfo.getPuid())) return null;

        try {
            JSONObject memberJson = new JSONObject();
            memberJson.put("uid", memberInfo.getPuid());
            memberJson.put("uname", memberInfo.getUname());
            memberJson.put("name", memberInfo.getName());
            memberJson.put("email", memberInfo.getEmail());
            memberJson.put("phone", memberInfo.getPhone());
            return memberJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A person is added only when the return is successful and its Intent carries a "data"
        // bundle holding a "personal" entry; if any piece is missing the method returns silently.
        if (requestCode == REQUEST_WEB_VIEWER
                && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle == null) return;

            ContactPersonInfo personalInfo = bundle.getParcelable("personal");
            if (personalInfo == null) return;
            // The person joins the current selection, and the selected list is redrawn to show it.
            addSelectedPerson(personalInfo);
            refreshSelected();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Expects arguments to be set, as newInstance does; missing keys fall back to null, false
        // and 0.
        Bundle bundle = getArguments();
        classId = bundle.getString("classId");
        courseId = bundle.getString("courseId");
        needVerification = bundle.getBoolean("needVerification");
        memberType = bundle.getInt("memberType");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * With verification, retry reopens the existing popup so the message can be sent again;
     * without it, the stored members are resubmitted directly. The dialog is registered with
     * PopupManager after it is shown.
     */
    public void showRetryDialog(String msg) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessageText(msg)
                .setConfirmButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (needVerification) {
                            if (memberPicker != null) {
                                memberPicker.reopen();
                            }
                        } else {
                            submitMembers(members);
                        }
                    }
                }).setCancelButton("取消", null);
        dialog.show();
        PopupManager.getInstance().register(dialog);
    }

    public static InviteMemberFragment newInstance(Bundle bundle) {
        InviteMemberFragment fragment = new InviteMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMemberClick(String memberName, final String memberuid) {
        // Opens the member detail page. The page's result comes back through onActivityResult as
        // an added person.
        WebViewerParams param = new WebViewerParams();
        // The detail URL combines this fragment's class and course ids with the clicked member's
        // uid.
        param.setUrl(ApiUrls2.fetchStuDetailUrl(classId, courseId, memberuid));
        param.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", param);
        getActivity().startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    @Override
    public void setupSearchEdit(EditText editText) {
        editText.setHint("输入邮箱/手机号/学号");
    }

    @Override
    public void onMembersSelected(List<ChooseMember> chooseMembers) {
        // Stored before branching because the popup's submit and the retry dialog read it later.
        members = chooseMembers;
        if (needVerification) {
            setupMemberPicker();
        } else {
            submitMembers(chooseMembers);
        }
    }

    /**
     * Direct path with no message. msgContent is added only when needVerification is true, so this
     * empty text is not sent on the add URL.
     */
    public void submitMembers(List<ChooseMember> chooseMembers) {
        submitMemberRequest("", chooseMembers);
    }

    /**
     * Personal entries become JSON objects, and group entries are gathered separately; entries of
     * any other member type are ignored. Any exception is printed and nothing is posted.
     */
    public void submitMemberRequest(String extra, List<ChooseMember> chooseMembers) {
        try {
            JSONArray memberArray = new JSONArray();
            List<ChooseMember> groups = new ArrayList<>();
            StringBuilder groupIds = new StringBuilder();
            for (ChooseMember chooseMember : chooseMembers) {
                if (chooseMember.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
                    JSONObject memberJson = buildMemberJson(chooseMember.getPersonal());
                    if (memberJson != null) {
                        memberArray.put(memberJson);
                    }
                } else if (chooseMember.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP
                        .ordinal()) {
                    groups.add(chooseMember);
                }
            }

            // Group ids are joined only when verification is needed, separated by commas with no
            // trailing comma: groups 7 and 9 give "7,9". Without verification the collected groups
            // are not sent.
            if (needVerification) {
                for (int i = 0; i < groups.size(); i++) {
                    ChooseMember group = groups.get(i);
                    groupIds.append(group.getGroup().getId() + (i < groups.size() - 1 ?
                            "," : ""));
                }
            }

            // Sent as a JSON string such as {"memberInfo":[...]}; the array stays empty if no
            // person qualified.
            JSONObject memberInfo = new JSONObject();
            memberInfo.put("memberInfo", memberArray);
            String infoString = memberInfo.toString();

            HashMap<String, Object> params = new HashMap<>();
            params.put("classId", classId);
            params.put("courseId", courseId);
            params.put("memberType", memberType);
            params.put("needVerification", needVerification);
            if (needVerification) {
                params.put("msgContent", extra);
            }
            params.put("memberInfo", infoString);

            // Added only when at least one group id was joined.
            if (!StringUtils3.isEmpty(groupIds.toString())) {
                params.put("groupIds", groupIds);
            }
            // extra and the original list are passed along so that a verification step can resend
            // the identical request.
            postMembers(extra, chooseMembers, params, needVerification ? ApiUrls2
                    .getApplyMemberUrl() : ApiUrls2.getAddMemberUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parser keeps the raw response body in Result instead of parsing it, and parseResult
     * reads it later. When VerifyBodyParser calls onVerified, submitMemberRequest runs again with
     * the same message and members and builds a fresh request.
     */
    private void postMembers(final String extra, final List<ChooseMember> chooseMembers,
                             HashMap<String, Object> params, String url) {
        new RequestBuilder()
                .withParser(new VerifyBodyParser<Result>(getContext(), this, new VerifyCallback() {
                    @Override
                    public void onVerified() {
                        submitMemberRequest(extra, chooseMembers);
                    }
                }) {
                    @Override
                    public Result parseText(String content) throws IOException {
                        Result result = new Result<>();
                        result.setRawData(content);
                        return result;
                    }
                })
                .withClient(ApiClients.ClientHolder.defaultClient, ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .postResultByUrl(url, params)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> listResource2) {
                        // Loading shows the spinner; success and error both hide it before
                        // handling the reply.
                        if (listResource2.isLoading()) {
                            showLoading();
                        } else if (listResource2.isSuccess()) {
                            hideLoading();
                            // The popup is told that the request finished before the body is
                            // checked, even when the body is empty.
                            if (memberPicker != null) {
                                memberPicker.onComplete();
                            }
                            Result result = listResource2.data;

                            // An empty body counts as a failure and offers a retry. Network errors
                            // reach the isError branch, which also offers a retry.
                            if (!StringUtils3.isEmpty(result.getRawData())) {
                                parseResult(result);
                            } else {
                                String msg = result.getMessage();
                                ToastUtils2.showMessage(activity, msg);
                                showRetryDialog(msg);
                            }
                        } else if (listResource2.isError()) {
                            hideLoading();
                            showRetryDialog("网络请求失败");
                        }
                    }
                });
    }

    /**
     * Expects the raw body to be JSON. A result of 1 means success: the optional msg is shown, the
     * popup is dismissed and activity finishes with RESULT_OK. A missing result reads as 0 and,
     * like any other value, shows errorMsg if present and leaves the screen open. Invalid JSON
     * shows an error toast.
     */
    private void parseResult(Result result) {
        try {
            if (completeListener != null) {
                completeListener.onComplete();
            }
            JSONObject json = new JSONObject(result.getRawData());
            if (json.optInt("result") == 1) {
                String msg = json.optString("msg");
                if (!StringUtils3.isEmpty(msg)) {
                    ToastUtils2.showMessage(activity, msg);
                }
                if (memberPicker != null) {
                    memberPicker.dismiss();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                String msg = json.optString("errorMsg");
                if (!StringUtils3.isEmpty(msg)) {
                    ToastUtils2.showMessage(activity, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showMessage(activity, ImageLoader2.getErrorMessage(activity, e));
        }
    }

    /**
     * Must be set before a reply with a body arrives, or parseResult skips the callback.
     */
    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
