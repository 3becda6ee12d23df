/*
 * Builds network requests for attendance statistics. Each public method creates a new
 * AttendanceApi client and returns the LiveData of Resource2 that wraps the decoded reply. Replies
 * are decoded in one of three ways: through createRequest's own conversion, by a converter that
 * Gson-decodes the whole body, or by a converter that passes the body to parseData, which pulls
 * out the string under the "data" key before decoding it. Query values come from the caller's
 * ASQueryParams, and fetchType and flag are passed through unchanged. No state is kept between
 * calls, so the methods may be called in any order on the shared instance from getInstance.
 */
package app.attendance.stats;

import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.elnoren.mobile.wifi.apiresponse.DailyCountResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.wifi.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.wifi.apiresponse.DepartmentResponse;
import com.elnoren.mobile.wifi.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.wifi.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.wifi.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.wifi.bean.ASQueryParams;
import com.elnoren.mobile.wifi.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.wifi.bean.LeaveParams;
import com.elnoren.mobile.wifi.bean.LeaveTypeParams;
import com.elnoren.mobile.wifi.bean.OutParams;
import com.elnoren.mobile.wifi.bean.OvertimeParams;
import com.elnoren.mobile.wifi.bean.UserCountParams;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.wifi.attendance.AttendanceApi;
import json.gson.GsonProvider;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the shared instance and any separately constructed one behave the same.
 */
public class AttendanceRepository2 {

    public AttendanceRepository2() {

    }

    /**
     * INSTANCE is created when this nested class is first initialized, normally through
     * getInstance. JVM class initialization is thread-safe, so only one holder instance is built.
     */
    public static class InstanceHolder {
        public static final AttendanceRepository2 INSTANCE = new AttendanceRepository2();

        public static AttendanceRepository2 getInstance() {
            return INSTANCE;
        }
    }

    public static AttendanceRepository2 getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 部门选择
     */
    public LiveData<Resource2<DepartmentResponse>> getDepartments(ASQueryParams params) {
        // Uses interceptedBuilder and a different base URL from every other method here. The whole
        // body is decoded as DepartmentResponse, so the reply must match that type at the top
        // level rather than under a "data" key.
        return ApiClients.interceptedBuilder().converter(new ResponseConverter<DepartmentResponse>() {
            @Override
            public DepartmentResponse convert(ResponseBody v) throws IOException {
                // ResponseBody.string() reads and consumes the body, so each converter may read it
                // only once per response.
                String data = v.string();
                return GsonProvider.fromJson(data, DepartmentResponse.class);
            }
        }).baseUrl("https://directory.example/")
                .create(AttendanceApi.class)
                .getManagedDepartments(params.getDeptId(), params.getUid(), params.getPageSize());
    }

    /**
     * 日统计
     */
    public LiveData<Resource2<DailyCountResponse>> getDailyCount(ASQueryParams params) {
        // No converter is set because createRequest supplies its own conversion. The fixed string
        // "officeApp" goes just before the enc value, where the sign-based calls below pass
        // params.getSign().
        return ApiClients.createRequest("https://attendance.example").create(AttendanceApi.class)
                .getDailyCounts(params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), params.getUid(), "officeApp", params.getEnc());
    }

    /**
     * 月统计
     */
    public LiveData<Resource2<MonthlyCountResponse>> getMonthlyCount(ASQueryParams params) {
        // The argument order differs from getDailyCount: deptId comes first and sign replaces the
        // fixed string. Any edit must follow the AttendanceApi declaration, not the neighbouring
        // calls.
        return ApiClients.createRequest("https://attendance.example").create(AttendanceApi.class)
                .getMonthlyTotalCount(params.getDeptId(), params.getDate(), params.getOrgId(),
                        params.getUid(), params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * Daily punch list. This call adds params.getDuty() and passes fetchType and flag straight to
     * the endpoint.
     */
    public LiveData<Resource2<DailyDetailsResponse>> getDailyDetails(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.createRequest("https://attendance.example").create(AttendanceApi.class)
                .getDailyPunchList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getDuty(), params.getOrgId(), flag, params.getUid(), "officeApp", params.getEnc());
    }

    public LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnPunched(int fetchType, int flag, ASQueryParams params) {
        // Uses builder() rather than interceptedBuilder(), and the converter decodes the full body
        // as DailyUnPunchedResponse.
        return ApiClients.builder().converter(new ResponseConverter<DailyUnPunchedResponse>() {
            @Override
            public DailyUnPunchedResponse convert(ResponseBody v) throws IOException {
                String data = v.string();
                return GsonProvider.fromJson(data, DailyUnPunchedResponse.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getDailyUnpunchedList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getDuty(), params.getOrgId(), flag, params.getUid(), "officeApp", params.getEnc());
    }

    /**
     * Daily go-out list. If the body is empty, is not a JSON object, or has no "data" key,
     * parseData returns null and the converter passes that null on instead of throwing.
     */
    public LiveData<Resource2<OutParams>> getOutCount(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<OutParams>() {
            @Override
            public OutParams convert(ResponseBody v) throws IOException {
                // The cast is needed because parseData returns Object. It holds because parseData
                // decodes with the same class that is passed to it.
                return (OutParams) parseData(v.string(), OutParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getDailyGooutList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), flag, params.getUid(), params.getSign(), params.getEnc());
    }

    /**
     * Same pattern as getOutCount, against the daily overtime list endpoint, with the "data" value
     * decoded into OvertimeParams.
     */
    public LiveData<Resource2<OvertimeParams>> getOvertimeCount(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<OvertimeParams>() {
            @Override
            public OvertimeParams convert(ResponseBody v) throws IOException {
                return (OvertimeParams) parseData(v.string(), OvertimeParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getDailyOvertimeList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), flag, params.getUid(), params.getSign(), params.getEnc());
    }

    /**
     * Same pattern again for the daily leave list, decoding the "data" value into LeaveParams.
     */
    public LiveData<Resource2<LeaveParams>> getLeaveDetails(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<LeaveParams>() {
            @Override
            public LeaveParams convert(ResponseBody v) throws IOException {
                return (LeaveParams) parseData(v.string(), LeaveParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getDailyLeaveList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), flag, params.getUid(), params.getSign(), params.getEnc());
    }

    /**
     * latelist chooses between the monthly late list and the monthly early list. Both get the same
     * arguments, with params.getMonth() where the daily calls use getDate().
     */
    public LiveData<Resource2<LateEarlyListResponse>> getLateEarlyList(boolean latelist, int fetchType,
                                                                       int flag, ASQueryParams params) {

        // The client is built once and used by both branches, because both decode the whole body
        // into LateEarlyListResponse.
        AttendanceApi attendanceApi = ApiClients.builder().converter(new ResponseConverter<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse convert(ResponseBody v) throws IOException {
                String data = v.string();
                return GsonProvider.fromJson(data, LateEarlyListResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class);
        if (latelist) {
            return attendanceApi
                    .getMonthlyLateList(fetchType, params.getDateTime(), params.getDeptId(),
                            params.getMonth(), params.getOrgId(), flag, params.getUid(),
                            "officeApp", params.getEnc());
        } else {
            return attendanceApi
                    .getMonthlyEarlyList(fetchType, params.getDateTime(), params.getDeptId(),
                            params.getMonth(), params.getOrgId(),
                            flag, params.getUid(), "officeApp", params.getEnc());
        }
    }

    /**
     * Picks one of four endpoints. isDailyEntry chooses the daily date-based list or the monthly
     * month-based count, and latelist then chooses late or early. For example, isDailyEntry true
     * with latelist false calls getDailyEarlyList.
     */
    public LiveData<Resource2<LateEarlyListResponse>> getLateEarly(boolean latelist, int fetchType,
                                                                   int flag, ASQueryParams params) {

        AttendanceApi attendanceApi = ApiClients.builder().converter(new ResponseConverter<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse convert(ResponseBody v) throws IOException {
                String data = v.string();
                return GsonProvider.fromJson(data, LateEarlyListResponse.class);
            }
        }).baseUrl("https://attendance.example").create(AttendanceApi.class);
        // Both daily paths return, so the monthly code below runs only when isDailyEntry is false.
        if (params.isDailyEntry()) {
            if (latelist) {
                return attendanceApi
                        .getDailyLateList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                                params.getOrgId(), flag, params.getUid(),
                                "officeApp", params.getEnc());
            } else {
                return attendanceApi
                        .getDailyEarlyList(fetchType, params.getDate(), params.getDateTime(), params.getDeptId(),
                                params.getOrgId(), flag, params.getUid(),
                                "officeApp", params.getEnc());
            }
        }
        if (latelist) {
            return attendanceApi
                    .getMonthlyLateCount(fetchType, params.getDateTime(), params.getDeptId(),
                            params.getMonth(), params.getOrgId(), flag, params.getUid(),
                            "officeApp", params.getEnc());
        } else {
            return attendanceApi
                    .getMonthlyEarlyCount(fetchType, params.getDateTime(), params.getDeptId(),
                            params.getMonth(), params.getOrgId(), flag, params.getUid(),
                            "officeApp", params.getEnc());
        }
    }

    /**
     * Daily leave types. No fetchType or flag is sent, and the "data" value is decoded into
     * LeaveTypeParams.
     */
    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypes(ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams convert(ResponseBody v) throws IOException {
                return (LeaveTypeParams) parseData(v.string(), LeaveTypeParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getDailyLeaveTypes(params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), params.getUid(), params.getSign(), params.getEnc());
    }

    /**
     * Monthly attendance days. getUserCountMonthly and getUserCountSummary send the same arguments
     * to the go-out count and overtime user count endpoints and decode into UserCountParams the
     * same way.
     */
    public LiveData<Resource2<UserCountParams>> getUserCount(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody v) throws IOException {
                return (UserCountParams) parseData(v.string(), UserCountParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyAttendDays(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), params.getOrgId(), flag, params.getUid(),
                        params.getSign(), params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCountMonthly(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody v) throws IOException {
                return (UserCountParams) parseData(v.string(), UserCountParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyGooutCount(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), params.getOrgId(), flag, params.getUid(),
                        params.getSign(), params.getEnc());
    }

    /**
     * Monthly leave user list. No orgId is sent here, in getOutDetails or in
     * getOvertimeStatistics, unlike the other monthly calls.
     */
    public LiveData<Resource2<BaseStatisticsDataParams>> getLeaveStatistics(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<LeaveParams>() {
            @Override
            public LeaveParams convert(ResponseBody v) throws IOException {
                return (LeaveParams) parseData(v.string(), LeaveParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyLeaveUserList(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), flag, params.getUid(), params.getSign(),
                        params.getEnc());
    }

    /**
     * Monthly go-out list, with the "data" value decoded into OutParams.
     */
    public LiveData<Resource2<BaseStatisticsDataParams>> getOutDetails(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<BaseStatisticsDataParams>() {
            @Override
            public OutParams convert(ResponseBody v) throws IOException {
                return (OutParams) parseData(v.string(), OutParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyGooutList(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), flag, params.getUid(), params.getSign(),
                        params.getEnc());
    }

    /**
     * Monthly overtime user count, decoded like getUserCount.
     */
    public LiveData<Resource2<UserCountParams>> getUserCountSummary(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody v) throws IOException {
                return (UserCountParams) parseData(v.string(), UserCountParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyOvertimeUserCount(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), params.getOrgId(), flag, params.getUid(),
                        params.getSign(), params.getEnc());
    }

    /**
     * Monthly overtime list, with the "data" value decoded into OvertimeParams.
     */
    public LiveData<Resource2<BaseStatisticsDataParams>> getOvertimeStatistics(int fetchType, int flag, ASQueryParams params) {
        return ApiClients.builder().converter(new ResponseConverter<OvertimeParams>() {
            @Override
            public OvertimeParams convert(ResponseBody v) throws IOException {
                return (OvertimeParams) parseData(v.string(), OvertimeParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyOvertimeList(fetchType, params.getDateTime(), params.getDeptId(),
                        params.getMonth(), flag, params.getUid(), params.getSign(),
                        params.getEnc());
    }

    /**
     * type is passed as given, together with the date rather than the month. This call sends no
     * fetchType or flag.
     */
    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypeDetail(ASQueryParams params, int type) {
        return ApiClients.builder().converter(new ResponseConverter<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams convert(ResponseBody v) throws IOException {
                return (LeaveTypeParams) parseData(v.string(), LeaveTypeParams.class);
            }
        }).baseUrl("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyLeaveTypeCount(params.getDate(), params.getDateTime(), params.getDeptId(),
                        params.getOrgId(), type, params.getUid(), params.getSign(), params.getEnc());
    }

    /**
     * Paged per-user monthly leave counts. pageno and pageSize are forwarded without checks, and
     * createRequest's own conversion produces the LeaveTypeResponse.
     */
    public LiveData<Resource2<LeaveTypeResponse>> getLeaveTypeResponse(ASQueryParams params,
                                                                       int type, int pageno,
                                                                       int pageSize) {
        return ApiClients.createRequest("https://attendance.example")
                .create(AttendanceApi.class)
                .getMonthlyLeaveCountForUser(params.getDeptId(), params.getUid(),
                        params.getOrgId(), params.getMonth(), pageno, pageSize,
                        type, params.getDateTime(), params.getSign(), params.getEnc());
    }

    /**
     * Unwraps a JSON envelope. It parses data as a JSON object, takes the value under "data" as a
     * string and Gson-decodes that string into clz. For example, the body {"data":{"total":3}}
     * yields the string {"total":3}, which is then decoded into clz.
     */
    private Object parseData(String data, Class<?> clz) {
        // TextUtils.isEmpty is true for both null and "", so a missing body returns null before
        // any parsing.
        if (TextUtils.isEmpty(data)) return null;
        String dataJson;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when the key is absent, and the catch below turns
            // that into a logged stack trace and a null result.
            dataJson = jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Decoding runs outside the try block, so the catch guards only the envelope parse, not
        // this Gson step.
        return GsonProvider.fromJson(dataJson, clz);
    }
}
