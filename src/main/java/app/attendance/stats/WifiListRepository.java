/*
 * Sends Wi-Fi data to the attendance service and works out which scanned networks it does not yet
 * know. requestOffice and postOfficeRequest both call addDeptWifi with the resolved fid and the
 * current account's puid. postOfficeRequest relays the result through its own MediatorLiveData.
 * scanAndUpload fetches the server's list and compares it with local scan results inside its
 * response converter. toResponse and filterNewScans then keep only the networks whose BSSID the
 * server does not list and whose SSID is non-empty.
 */
package app.attendance.stats;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.mobile.wifi.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.wifi.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.mobile.wifi.bean.WiFiListBean;
import com.elnoren.study.account.AccountManager;

import app.network.ApiClients;
import app.network.Resource2;
import app.network.converter.ResponseConverter;
import app.media.ListUtils;
import app.welvatix.WelvaTixHelper;
import app.punch.daily.WfwFidResolver;
import app.wifi.attendance.AttendanceApi;
import app.log.Logger;
import json.JsonParser;
import app.net.http2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class WifiListRepository {
    private static final String LOG_TAG = "";
    private static WifiListRepository instance;

    public static WifiListRepository getInstance() {
        if (instance == null) {
            synchronized (WifiListRepository.class) {
                if (instance == null) {
                    instance = new WifiListRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the current account at call time, so an account must be signed in. The client is given
     * connect and read timeouts of 50000.
     */
    public LiveData<Resource2<WiFiBaseResponse>> requestOffice(String encode, String sign, String datatime) {
        return ApiClients.builder()
                .connectTimeout(50000L)
                .readTimeout(50000L)
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .addDeptWifi(encode, String.valueOf(WfwFidResolver.resolveFid()), "officeApp",
                        AccountManager.getInstance().getCurrentAccount().getPuid(), sign, datatime);
    }

    /**
     * Issues the same request as requestOffice but returns a MediatorLiveData, to which the caller
     * can add further sources.
     */
    public MediatorLiveData<Resource2<WiFiBaseResponse>> postOfficeRequest(String encode, String sign, String datatime) {
        final MediatorLiveData<Resource2<WiFiBaseResponse>> result = new MediatorLiveData<>();
        LiveData<Resource2<WiFiBaseResponse>> wiFiBaseResponseLiveData =
                ApiClients.builder()
                        .connectTimeout(50000L)
                        .readTimeout(50000L)
                        .baseUrl("https://support.office.example")
                        .create(AttendanceApi.class)
                        .addDeptWifi(encode, String.valueOf(WfwFidResolver.resolveFid()), "officeApp",
                                AccountManager.getInstance().getCurrentAccount().getPuid(), sign, datatime);
        result.addSource(wiFiBaseResponseLiveData, new Observer<Resource2<WiFiBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<WiFiBaseResponse> response) {
                // postValue hands the value to the main thread later; if several values arrive
                // before it runs, only the last one is delivered.
                result.postValue(response);
            }
        });
        return result;
    }

    /**
     * If scans is null or empty, the converter reads the device's scan results through
     * WelvaTixHelper when the response arrives, not when the call is made.
     */
    public LiveData<Resource2<WiFiListBeanResponse>> scanAndUpload(final Context context, String encode, final List<ScanResult> scans) {
        return ApiClients.builder()
                .responseConverter(new ResponseConverter<WiFiListBeanResponse>() {
                    @Override
                    public WiFiListBeanResponse convert(ResponseBody body) throws IOException {
                        String raw = body.string();
                        List<ScanResult> originData = ListUtils.isEmpty(scans) ? WelvaTixHelper.getScanResults(context) : scans;
                        WiFiListBeanResponse response = JsonParser.getInstance().fromJson(raw, WiFiListBeanResponse.class);
                        // The returned response carries only the networks that filterNewScans
                        // keeps, not the server's own list.
                        return toResponse(response.getData().getWifiList(), originData);
                    }
                })
                .connectTimeout(50000L)
                .readTimeout(50000L)
                .baseUrl("https://support.office.example")
                .create(AttendanceApi.class)
                .fetchWifiListByUrl(encode);
    }

    /**
     * Builds a fresh response whose only content is the filtered list.
     */
    private WiFiListBeanResponse toResponse(List<WiFiBean> wiFiBeans, List<ScanResult> mScanList) {
        List<WiFiBean> newWiFi = filterNewScans(wiFiBeans, mScanList);
        WiFiListBeanResponse response = new WiFiListBeanResponse();
        WiFiListBean data = new WiFiListBean();
        data.setWifiList(newWiFi);
        response.setData(data);
        return response;
    }

    /**
     * Example: scans A and B, where the server lists A's address in a different letter case. A
     * matches and is removed, and only B becomes a WiFiBean, provided its SSID is non-empty.
     */
    private List<WiFiBean> filterNewScans(List<WiFiBean> wiFiBeans, List<ScanResult> mScanList) {

        List<WiFiBean> wiFiBeanList = new ArrayList<>();
        try {
            List<ScanResult> origianlScanResults;
            // No copy is made, so removeAll below changes the caller's list, which in
            // scanAndUpload may be the scans passed in.
            origianlScanResults = mScanList;
            if (ListUtils.isEmpty(origianlScanResults)) {
                // With no scans there is nothing to compare, so an empty list is returned.
                return wiFiBeanList;
            }
            List<ScanResult> matchedScanResults = new ArrayList<>();

            //删除MAC地址相同的扫描结果

            //判断已有的WiFi列表是否为空
            if (!ListUtils.isEmpty(wiFiBeans)) {
                for (int i = 0; i < origianlScanResults.size(); i++) {
                    //将扫描的结果与已有的WiFi列表循环比对
                    for (int j = 0; j < wiFiBeans.size(); j++) {
                        // Server addresses are compared with the normalized BSSID, ignoring case,
                        // so they must match the form normalizeMacAddress produces.
                        if (wiFiBeans.get(j).getWifiMacAddressString().equalsIgnoreCase
                                (WelvaTixHelper.normalizeMacAddress(origianlScanResults.get(i).BSSID))) {
                            matchedScanResults.add(origianlScanResults.get(i));
                        }
                    }
                }
            }
            if (!ListUtils.isEmpty(matchedScanResults)) {
                origianlScanResults.removeAll(matchedScanResults);
            }

            for (int i = 0; i < origianlScanResults.size(); i++) {
                ScanResult result = origianlScanResults.get(i);
                WiFiBean wiFiBean = new WiFiBean();

                // Scans with an empty SSID are skipped. The stored MAC is the raw BSSID, not the
                // normalized form used for matching.
                if (!StringUtils3.isEmpty(result.SSID)) {
                    wiFiBean.setWifiName(result.SSID);
                    wiFiBean.setWifiMacAddress(result.BSSID);
                    wiFiBeanList.add(wiFiBean);
                }

            }
        } catch (Exception e) {
            // On any exception, whatever entries were built so far are returned, possibly none.
            Logger.error(LOG_TAG, Log.getStackTraceString(e));
        }
        return wiFiBeanList;

    }


}
