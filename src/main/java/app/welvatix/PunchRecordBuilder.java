/*
 * Builds the PunchRecord for a clock-in from PunchParams, the located position or a chosen POI,
 * Wi-Fi, device and account data, and one timestamp read per call. Both builders join the same
 * bracketed key=value fields in a fixed alphabetical order, append WelvaTixHelper.getMd5Tag() and
 * store the MD5 hex of that text as enc, so the values placed in the text must match those set on
 * the record. buildRecord keeps duty and seq from a copied record with a nonzero id;
 * buildRecordWithSeq works out duty and seq first and clears remark and objectId for normal
 * punches.
 */
package app.welvatix;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.PunchParams;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.mobile.wifi.bean.WiFiBean;
import com.elnoren.study.account.AccountManager;

import app.punch.daily.WfwFidResolver;
import app.util2.Md5Utils;

/**
 * 签到表单构建工具类
 * 用于构建用于签到请求的PunchRecord对象
 */
public class PunchRecordBuilder {

    /**
     * When PunchParams carries a record, its fields are copied first, so the id, duty and seq of
     * an existing punch flow into both the hashed text and the result; otherwise id stays 0 and
     * the id field is left out.
     */
    public static PunchRecord buildRecord(PunchParams punchParams, Context context) {
        PunchRecord queryRecord = new PunchRecord();
        if (punchParams.getPunchRecord() != null) {
            queryRecord = PunchRecordUtils.copyFullRecordFields(queryRecord, punchParams.getPunchRecord());
        }

        String address;
        String latLng;

        // A POI picked by search overrides the located position; the address is then the POI
        // address followed directly by its name with no separator.
        if (punchParams.getPoiInfo() == null) {
            address = WelvaTixHelper.getFullAddress(punchParams.getBdLocation());
            latLng = WelvaTixHelper.getLatLngString(punchParams.getBdLocation());
        } else {
            // 如果是poi搜索获取的地址信息
            address = punchParams.getPoiInfo().address + punchParams.getPoiInfo().name;
            latLng = WelvaTixHelper.formatPoiLatLng(punchParams.getPoiInfo());
        }

        String wifiName = "";
        String wifiMac = "";
        if (punchParams.isWelvaTix()) {
            // Wi-Fi is read only for Wi-Fi punches; otherwise both values stay empty and still
            // appear as [wifiMac=] and [wifiName=] in the hashed text.
            wifiName = WelvaTixHelper.getWifiNameOf(WelvaTixHelper.getCurrentWifiBean(context.getApplicationContext()));
            wifiMac = WelvaTixHelper.getWifiMacOf(WelvaTixHelper.getCurrentWifiBean(context.getApplicationContext()));
        }
        // Index 0 becomes msign, and indexes 1 and 2 form device as "1(2)", e.g. values X and Y
        // give X(Y); the array needs at least three entries.
        String deviceInfo[] = WelvaTixHelper.getDeviceInfo();

        // Read once, so inserttime, updatetime, clockinDate and the formatted datetime, which is
        // also hashed, all agree.
        long now = TimeUtils.now();
        String dataTime = TimeUtils.formatDateTime(now);

        StringBuilder builder = new StringBuilder();
        // objectId and remark are set before hashing because the text reads them back from
        // queryRecord.
        queryRecord.setObjectId(punchParams.getObjectId());

        queryRecord.setRemark(punchParams.getRemark());
        // Any change to field order, spelling or value formatting changes enc. With id 0 the duty
        // field is followed directly by [lngLat=...]; with id 7 it is followed by [id=7].
        String enc = Md5Utils.md5Hex(builder.append("[address=" + address + "]")
                .append("[automatic=" + 0 + "]")
                .append("[code=" + (punchParams.isAbnormalPunch() ? -1 : 0) + "]")
                .append("[datetime=" + dataTime + "]")
                .append("[deptId=" + WfwFidResolver.resolveFid() + "]")
                .append("[device=" + deviceInfo[1] + "(" + deviceInfo[2] + ")" + "]")
                .append("[duty=" + (queryRecord.getId() != 0 ? queryRecord.getDuty() : punchParams.getDuty()) + "]")
                .append(queryRecord.getId() != 0 ? "[id=" : "").append(queryRecord.getId() != 0 ? queryRecord.getId() : "").append(queryRecord.getId() != 0 ? "]" : "")
                .append("[lngLat=" + latLng + "]")
                .append("[msign=" + deviceInfo[0] + "]")
                .append("[objectId=" + queryRecord.getObjectId() + "]")
                .append("[remark=" + queryRecord.getRemark() + "]")
                .append("[seq=" + queryRecord.getSeq() + "]")
                .append("[sign=officeApp]")
                .append("[uid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + "]")
                .append("[wifiMac=" + wifiMac + "]")
                .append("[wifiName=" + wifiName + "]")
                .append(WelvaTixHelper.getMd5Tag()).toString());


        queryRecord.setWifiName(wifiName);
        queryRecord.setWifiMac(wifiMac);
        // Same duty choice as in the hashed text: a copied record with a nonzero id keeps its own
        // duty, otherwise the duty from punchParams is used.
        queryRecord.setDuty(queryRecord.getId() != 0 ? queryRecord.getDuty() : punchParams.getDuty());

        queryRecord.setClockinAddress(address);// 打卡时获取的定位的地址
        queryRecord.setClockinLngLat(latLng);

        queryRecord.setInserttime(now);
        queryRecord.setCode(punchParams.isAbnormalPunch() ? -1 : 0);
        queryRecord.setSeq(queryRecord.getSeq());
        queryRecord.setUpdatetime(now);
        queryRecord.setDeptId(String.valueOf(WfwFidResolver.resolveFid()));
        queryRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        queryRecord.setClockinDate(now);

        queryRecord.setDatetime(dataTime);
        queryRecord.setAutomatic(0);
        queryRecord.setEnc(enc);
        queryRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        queryRecord.setMsign(deviceInfo[0]);
        return queryRecord;
    }

    /**
     * An existing record counts only if its clockinDate is nonzero. Its duty is kept, and so is
     * its seq unless that seq is 0, e.g. stored seq 0 and parameter seq 2 give 2.
     */
    public static PunchRecord buildRecordWithSeq(PunchParams punchParams, Context context) {
        PunchRecord queryRecord = new PunchRecord();
        int duty;
        int seq;
        // 如果已有打卡记录，取记录里的数据
        if (punchParams.getPunchRecord() != null && punchParams.getPunchRecord().getClockinDate() != 0) {
            queryRecord = PunchRecordUtils.copyFullRecordFields(queryRecord, punchParams.getPunchRecord());
            duty = queryRecord.getDuty();
            seq = queryRecord.getSeq() == 0 ? punchParams.getSeq() : queryRecord.getSeq();
        } else {
            duty = punchParams.getDuty();
            seq = punchParams.getSeq();
        }

        String address;
        String latLng;

        if (punchParams.getPoiInfo() == null) {
            address = WelvaTixHelper.getFullAddress(punchParams.getBdLocation());
            latLng = WelvaTixHelper.getLatLngString(punchParams.getBdLocation());
        } else {
            // 如果是poi搜索获取的地址信息
            address = punchParams.getPoiInfo().address + punchParams.getPoiInfo().name;
            latLng = WelvaTixHelper.formatPoiLatLng(punchParams.getPoiInfo());
        }

        String wifiName = "";
        String wifiMac = "";
        if (punchParams.isWelvaTix()) {
            WiFiBean wiFiBean = WelvaTixHelper.getCurrentWifiBean(context.getApplicationContext());
            wifiName = WelvaTixHelper.getWifiNameOf(wiFiBean);
            wifiMac = WelvaTixHelper.getWifiMacOf(wiFiBean);
        }
        String deviceInfo[] = WelvaTixHelper.getDeviceInfo();

        long now = TimeUtils.now();
        String dataTime = TimeUtils.formatDateTime(now);

        StringBuilder builder = new StringBuilder();
        // For normal punches remark and objectId are blanked, so the hash holds [objectId=] and
        // [remark=]; abnormal punches take both from punchParams.
        if (punchParams.isAbnormalPunch()) {
            queryRecord.setRemark(punchParams.getRemark());
            queryRecord.setObjectId(punchParams.getObjectId());
        } else {
            queryRecord.setRemark("");
            queryRecord.setObjectId("");
        }
        // Here code comes from isShowIcon, and duty and seq are the locals worked out above; the
        // record below receives the same three values.
        String enc = Md5Utils.md5Hex(builder.append("[address=" + address + "]")
                .append("[automatic=" + 0 + "]")
                .append("[code=" + (punchParams.isShowIcon() ? -1 : 0) + "]")
                .append("[datetime=" + dataTime + "]")
                .append("[deptId=" + WfwFidResolver.resolveFid() + "]")
                .append("[device=" + deviceInfo[1] + "(" + deviceInfo[2] + ")" + "]")
                .append("[duty=" + duty + "]")
                .append(queryRecord.getId() != 0 ? "[id=" : "").append(queryRecord.getId() != 0 ? queryRecord.getId() : "").append(queryRecord.getId() != 0 ? "]" : "")
                .append("[lngLat=" + latLng + "]")
                .append("[msign=" + deviceInfo[0] + "]")
                .append("[objectId=" + queryRecord.getObjectId() + "]")
                .append("[remark=" + queryRecord.getRemark() + "]")
                .append("[seq=" + seq + "]")
                .append("[sign=officeApp]")
                .append("[uid=" + AccountManager.getInstance().getCurrentAccount().getPuid() + "]")
                .append("[wifiMac=" + wifiMac + "]")
                .append("[wifiName=" + wifiName + "]")
                .append(WelvaTixHelper.getMd5Tag()).toString());

        queryRecord.setWifiName(wifiName);
        queryRecord.setWifiMac(wifiMac);
        queryRecord.setDuty(duty);

        queryRecord.setClockinAddress(address);// 打卡时获取的定位的地址
        queryRecord.setClockinLngLat(latLng);

        queryRecord.setInserttime(now);
        queryRecord.setSeq(seq);
        queryRecord.setCode(punchParams.isShowIcon() ? -1 : 0);
        queryRecord.setUpdatetime(now);
        queryRecord.setDeptId(String.valueOf(WfwFidResolver.resolveFid()));
        queryRecord.setUid(AccountManager.getInstance().getCurrentAccount().getPuid());
        queryRecord.setClockinDate(now);


        queryRecord.setDatetime(dataTime);
        queryRecord.setAutomatic(0);
        queryRecord.setEnc(enc);
        queryRecord.setDevice(deviceInfo[1] + "(" + deviceInfo[2] + ")");
        queryRecord.setMsign(deviceInfo[0]);
        return queryRecord;
    }

}
