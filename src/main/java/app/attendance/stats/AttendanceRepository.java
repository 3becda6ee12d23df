/*
 * Exposes the attendance endpoints of AttendanceApi as LiveData of Resource2 so callers can
 * observe each request. Every method builds a fresh client through ApiClients.builder() against
 * the same base URL. All methods except fetchCommon attach a converter that reads the body as text
 * and parses it with JsonParser into the expected response type. Request fields come from
 * ASQueryParams or PunchRecord, and the dateTime, sign and enc values are passed through
 * unchanged, so callers must fill them before calling. Apart from the singleton reference, no
 * state is kept between calls.
 */
package app.attendance.stats;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.wifi.apiresponse.CommonResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.wifi.apiresponse.PunchResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;

import app.network.Resource2;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.wifi.attendance.AttendanceApi;
import json.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Has no instance fields, so the one shared instance can serve every caller, and each call is
 * independent of the others.
 */
public class AttendanceRepository {

    private static AttendanceRepository instance;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads arriving
     * together still build only one.
     */
    public static AttendanceRepository getInstance() {
        if (instance == null) {
            synchronized (AttendanceRepository.class) {
                if (instance == null) {
                    instance = new AttendanceRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Sends face data and a token to matchFace. deptId and uid go through Integer.valueOf, so null
     * or non-numeric strings throw NumberFormatException in the caller's thread before the request
     * is issued.
     */
    public LiveData<Resource2<CommonResponse>> fetchCommonByParams(final ASQueryParams params, String data, String token) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<CommonResponse>() {
                    @Override
                    public CommonResponse convert(ResponseBody body) throws IOException {
                        // ResponseBody.string() reads the whole body into memory and can be
                        // consumed only once, so nothing else may read this body afterwards.
                        return JsonParser.getInstance().fromJson(body.string(), CommonResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .matchFace(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()), data, token, params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * No response converter is set here, so the builder's own conversion produces the
     * CommonResponse. deptId is forwarded as a string rather than parsed, so no number parsing
     * happens on this path.
     */
    public LiveData<Resource2<CommonResponse>> fetchCommon(final ASQueryParams params, String data, String token) {
        return ApiClients.builder()
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .validatePunch(params.getDeptId(), data, token, params.getDateTime(), params.getSign(), params.getEnc());
    }


    /**
     * deptId and uid go through Integer.parseInt, so both must be decimal integer strings. Every
     * other record field is passed by position, so this argument order must match the parameter
     * order of addPunchRecord in AttendanceApi.
     */
    public LiveData<Resource2<PunchResponse>> submitPunch(PunchRecord record) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<PunchResponse>() {
                    @Override
                    public PunchResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), PunchResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .addPunchRecord(Integer.parseInt(record.getDeptId()),
                        Integer.parseInt(record.getUid()),
                        record.getDevice(),
                        record.getMsign(),
                        record.getDuty(),
                        record.getSeq(),
                        record.getClockinAddress(),
                        record.getAutomatic(),
                        record.getCode(),
                        record.getRemark(),
                        record.getObjectId(),
                        record.getClockinLngLat(),
                        record.getWifiName(),
                        record.getWifiMac(),
                        record.getDatetime(),
                        record.getSign(),
                        record.getEnc());
    }

    /**
     * Adds no parameters of its own, so everything the endpoint needs must already be encoded into
     * urlEncoded.
     */
    public LiveData<Resource2<PunchRecordResponse>> fetchPunchRecords(String urlEncoded) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<PunchRecordResponse>() {
                    @Override
                    public PunchRecordResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), PunchRecordResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .getPunchRecordLiveByUrl(urlEncoded);
    }

    /**
     * deptId and uid stay strings here, so unlike the face and update calls, this path has no
     * number parsing that can throw.
     */
    public LiveData<Resource2<AttendanceRulesResponse>> fetchAttendanceRules(ASQueryParams params) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<AttendanceRulesResponse>() {
                    @Override
                    public AttendanceRulesResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), AttendanceRulesResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .getAttendanceRules(params.getDeptId(), params.getUid(), params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * Takes the same arguments as fetchCommonByParams but targets updateAttendance. deptId and uid
     * again pass through Integer.valueOf and must be numeric.
     */
    public LiveData<Resource2<CommonResponse>> updateAttendance(ASQueryParams params, String data, String token) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<CommonResponse>() {
                    @Override
                    public CommonResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), CommonResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .updateAttendance(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()), data, token, params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * Calls verifyFace without a token, while matchFace and updateAttendance both send one. deptId
     * and uid must be numeric strings.
     */
    public LiveData<Resource2<CommonResponse>> fetchAttendanceStatus(final ASQueryParams params, String data) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<CommonResponse>() {
                    @Override
                    public CommonResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), CommonResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .verifyFace(Integer.valueOf(params.getDeptId()), Integer.valueOf(params.getUid()), data, params.getDateTime(), params.getSign(), params.getEnc());
    }


    /**
     * Differs from submitPunch only in calling editPunchRecord and sending record.getId() right
     * after uid. The same parseInt rules apply to deptId and uid.
     */
    public LiveData<Resource2<PunchResponse>> submitPunchWithId(PunchRecord record) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<PunchResponse>() {
                    @Override
                    public PunchResponse convert(ResponseBody body) throws IOException {
                        return JsonParser.getInstance().fromJson(body.string(), PunchResponse.class);
                    }
                })
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .editPunchRecord(Integer.parseInt(record.getDeptId()),
                        Integer.parseInt(record.getUid()),
                        record.getId(),
                        record.getDevice(),
                        record.getMsign(),
                        record.getDuty(),
                        record.getSeq(),
                        record.getClockinAddress(),
                        record.getAutomatic(),
                        record.getCode(),
                        record.getRemark(),
                        record.getObjectId(),
                        record.getClockinLngLat(),
                        record.getWifiName(),
                        record.getWifiMac(),
                        record.getDatetime(),
                        record.getSign(),
                        record.getEnc());
    }
}
