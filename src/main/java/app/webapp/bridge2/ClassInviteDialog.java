/*
 * Handles a web page request to show a class invite dialog with a QR code and invite code.
 * `execute` parses the message, and only type 1 goes on. That path loads the class with
 * `fetchClazz`, stores it in `clazz`, requests the invite code with `requestInviteCode`, and
 * finally shows or reuses `inviteDialog`. `onActivityResult` later updates the dialog's class name
 * after the create-class screen returns. It relies on `clazz` and `inviteDialog` having been set
 * by an earlier run of that path.
 */
package app.webapp.bridge2;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.ui.CreateClassActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.course.data.CourseRepository;
import app.misavio.ServerUrls;
import app.course.data.dialog.InviteCodeDialog;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.net.http2.StringUtils3;
import json.JsonParser;
import course.api.CourseApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示二维码或者邀请码
 */
@Protocol(name = "CLIENT_SHOW_CUSTOMER_DIALOG")
public class ClassInviteDialog extends BaseProtocol {

    /**
     * Tags the create-class screen started by `openCreateClass`, so its result can be told apart
     * in `onActivityResult`.
     */
    public static final int REQUEST_CODE_CREATE_CLASS = 0x9308;

    public Activity activity;
    public InviteCodeDialog inviteDialog;
    /**
     * Holds the `type` of the latest message; `showQrCodeDialog` reads it when it builds a new
     * dialog.
     */
    public int dialogType;
    /**
     * Holds the class from the most recent load. The dialog setters and the name update in
     * `onActivityResult` read it.
     */
    public Clazz clazz;

    public ClassInviteDialog(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
    }

    private void fetchClazz(final String clazzId) {
        CourseRepository.loadClazz(activity, clazzId, getFragment(), new android.arch.lifecycle.Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                // A null class from the repository ends the flow with no request and no dialog.
                if (clazz == null) {
                    return;
                }
                ClassInviteDialog.this.clazz = clazz;
                requestInviteCode(clazz);
            }
        });
    }

    private CourseQrCode parseQrCode(String json) {
        // An empty body converts to null, and `onResponse` then shows nothing.
        if (StringUtils3.isEmpty(json))
            return null;
        CourseQrCode qrCode = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // Only the first element of `data` is used. For example,
            // `{"data":[{"inviteCode":"X"}]}` yields a `CourseQrCode` built from
            // `{"inviteCode":"X"}`, and an empty or missing array yields null.
            if (jsonArray != null && jsonArray.length() > 0) {
                String text = jsonArray.get(0).toString();
                qrCode = JsonParser.getInstance().fromJson(text, CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    private void handleShowDialog(String msg) {
        try {
            if (StringUtils3.isBlank(msg))
                return;
            JSONObject jsonObject = new JSONObject(msg);
            dialogType = jsonObject.optInt("type");
            // Any other type is parsed and then ignored.
            if (dialogType == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // If `data` is absent, `dataObj` is null; the call here throws and the catch
                // swallows it.
                String clazzId = dataObj.optString("clazzId");
                fetchClazz(clazzId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String msg) {
        handleShowDialog(msg);
    }

    private void requestInviteCode(final Clazz clazz) {

        String fields = "id,clazzId,inviteCode,cls2DBCUrl";
        // For a class id of 42, the query becomes
        // `gas/clsInviteCode?clazzid=42&fields=id,clazzId,inviteCode,cls2DBCUrl`, appended to the
        // same API base that is set on the builder.
        String url = String.format(ServerUrls.mooc1ApiUrl + "gas/clsInviteCode?clazzid=%s&fields=%s", clazz.id, fields);

        ApiClients.builder()
                .setConverter(new ResponseConverter<CourseQrCode>() {    //传入一个Converter对象
                    @Override
                    public CourseQrCode convert(ResponseBody responseBody) throws IOException {
                        return parseQrCode(responseBody.string());
                    }
                })
                .setBaseUrl(ServerUrls.mooc1ApiUrl)
                .create(CourseApi.class)
                .fetchQrCode(url)
                .enqueue(new Callback<CourseQrCode>() {
                       @Override
                       public void onResponse(Call<CourseQrCode> call, Response<CourseQrCode> response) {
                           // An unsuccessful response, or a body that parsed to null, shows no
                           // dialog.
                           if (response.isSuccessful() && response.body() != null) {
                               showQrCodeDialog(clazz.course, response.body());
                           }
                       }

                       // A failed request is dropped without any message.
                       @Override
                       public void onFailure(Call<CourseQrCode> call, Throwable t) {

                       }
                   }
                );
    }

    private void showQrCodeDialog(Course course, CourseQrCode qr) {
        // A hidden existing dialog is reused; its QR code, course, class id and name are
        // refreshed.
        if (inviteDialog != null && !inviteDialog.isShowing()) {
            inviteDialog.setQrCode(qr);
            inviteDialog.setCourseName(course.name);
            inviteDialog.setCourse(course);
            inviteDialog.setClazzId(clazz.id);
            inviteDialog.setClazzName(clazz.name);
            inviteDialog.show();
        } else {
            // A new dialog is built when there is none, or when the current one is still showing.
            // Only this path sets the non-class flag.
            inviteDialog = new InviteCodeDialog(activity);
            inviteDialog.setQrCode(qr);
            inviteDialog.setClazzId(clazz.id);
            inviteDialog.setClazzName(clazz.name);
            inviteDialog.setCourseName(course.name);
            inviteDialog.setCourse(course);
            // Only type 1 reaches this point, so the flag is false here.
            inviteDialog.setNonClassType(dialogType != 1);
            inviteDialog.show();
        }
    }

    private void openCreateClass(String schoolName, Course course, Clazz clazz) {
        // Passes the course id, class id and current class name to the create-class screen; the
        // title comes from a string resource.
        Intent intent = new Intent(activity, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", activity.getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult3(intent, REQUEST_CODE_CREATE_CLASS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create-class result under this request code is handled.
        if (requestCode == REQUEST_CODE_CREATE_CLASS && resultCode == Activity.RESULT_OK && data != null) {
            String newClassId = data.getStringExtra("clazzid");
            // The name is read from the "clazzname" extra.
            String newClassName = data.getStringExtra("clazzname");
            // The new name is applied only if it is non-blank and the returned id matches the
            // stored class, so a result for another class is ignored.
            if (!StringUtils3.isBlank(newClassName) && StringUtils3.isEqual(newClassId, clazz.id)) {
                clazz.name = newClassName;
                // Pushes the updated name into the existing dialog without showing it again.
                inviteDialog.setClazzId(clazz.id);
                inviteDialog.setClazzName(clazz.name);
            }
        }
    }
}
