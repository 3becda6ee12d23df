/*
 * Works out punch slots from an attendance schedule and merges fetched punch records into per-slot
 * lists. Scheduled times are parsed into longs. Even indexes are handled as start-of-work slots
 * and odd ones as off-work slots, and windows, midpoints and the current slot are computed from
 * them. Rule records are built one per scheduled time. Fetched records are then copied into the
 * slot named by their 1-based seq, and each slot keeps its own setting time and status.
 */
package app.welvatix;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.AttendanceRules;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.google.common.collect.Lists;

import app.media.ListUtils;
import app.net.http2.StringUtils3;

import java.util.List;

public class PunchRecordUtils {

    @Deprecated
    public static boolean isPunchAllowed(AttendanceRules rules, int index) {
        if (index % 2 != 0) {
            return true;
        }
        if (rules.getPunchBeforeTime() <= 0 || System.currentTimeMillis() + rules.getPunchBeforeTime() * 60 * 1000 >= parseTimeStrings(rules.getPunchTimeArray())[index]) {
            return true;
        }
        return false;
    }

    public static boolean isPunchPending(AttendanceRules rules, int index) {
        // True only for an odd slot whose show status is 1 and whose formatted time is still
        // ahead.
        if (index % 2 == 0) {
            return false;
        }
        long[] times = parseTimeStringsFormatted(rules.getPunchTimeArray());
        long now = TimeUtils.now();
        if (rules.getPunchShowStatus() != 1 || now >= times[index]) {
            return false;
        }
        return true;
    }

    public static boolean isPunchOverdue(AttendanceRules rules, int index) {
        // Mirror of isPunchPending: true only for an even slot whose show status is 1 and whose
        // formatted time has passed.
        if (index % 2 != 0) {
            return false;
        }
        long[] times = parseTimeStringsFormatted(rules.getPunchTimeArray());
        long now = TimeUtils.now();
        if (rules.getPunchShowStatus() != 1 || now <= times[index]) {
            return false;
        }
        return true;
    }

    public static long[] parseTimeStringsFormatted(String[] times) {
        long[] result = new long[times.length];
        for (int i = 0; i < times.length; i++) {
            result[i] = TimeUtils.parseFormattedTime(times[i]);
        }
        return result;
    }

    /**
     * Returns lastPunchIndex when now lies in that slot's window, otherwise -1; null rules or an
     * out-of-range index also give -1. The four offsets are minute values from PunchPrefs, and a
     * non-numeric value makes parseInt throw.
     */
    public static int getCurrentPunchIndex(Context context, AttendanceRules rules, int lastPunchIndex) {
        if (rules == null) {
            return -1;
        }
        long[] times = parseTimeStrings(rules.getPunchTimeArray());
        long advance = Integer.parseInt(PunchPrefs.getWorkStartTime(context)) * 60 * 1000;
        long postpone = Integer.parseInt(PunchPrefs.getWorkEndTime(context)) * 60 * 1000;
        long clockOffBefore = Integer.parseInt(PunchPrefs.getOffWorkStartTime(context)) * 60 * 1000;
        long clockOffAfter = Integer.parseInt(PunchPrefs.getOffWorkEndTime(context)) * 60 * 1000;
        long now = System.currentTimeMillis();
        if (lastPunchIndex < 0 || lastPunchIndex > times.length - 1) {
            return -1;
        }
        // Even slot window runs from advance before to postpone after the scheduled time; a 9:00
        // slot with 30 and 60 minutes allows 8:30 to 10:00.
        if (lastPunchIndex % 2 == 0 && now >= times[lastPunchIndex] - advance && now <= times[lastPunchIndex] + postpone) {
            return lastPunchIndex;
        }
        // Odd slot window adds both off-work offsets to the scheduled time, so an 18:00 slot with
        // 0 and 120 minutes runs from 18:00 to 20:00.
        if (lastPunchIndex % 2 == 0 || now < times[lastPunchIndex] + clockOffBefore || now > times[lastPunchIndex] + clockOffAfter) {
            return -1;
        }
        return lastPunchIndex;
    }

    /**
     * Copies the punch outcome onto beUpdated in place and returns it. Unlike copyFullRecordFields
     * it leaves enc, punchBeforeTime, settingTime, uname, rate and status untouched, so a rule
     * record keeps its scheduled time and status.
     */
    public static PunchRecord copyBasicRecordFields(PunchRecord beUpdated, PunchRecord update) {
        beUpdated.setDuty(update.getDuty());
        beUpdated.setId(update.getId());
        beUpdated.setAutomatic(update.getAutomatic());
        beUpdated.setClockinLngLat(update.getClockinLngLat());
        beUpdated.setClockinAddress(update.getClockinAddress());
        beUpdated.setWifiMac(update.getWifiMac());
        beUpdated.setUpdatetime(update.getUpdatetime());
        beUpdated.setInserttime(update.getInserttime());
        beUpdated.setDevice(update.getDevice());
        beUpdated.setWifiName(update.getWifiName());
        beUpdated.setPicture(update.getPicture());
        beUpdated.setObjectId(update.getObjectId());
        beUpdated.setMsign(update.getMsign());
        beUpdated.setDeptId(update.getDeptId());
        beUpdated.setRemark(update.getRemark());
        beUpdated.setClockinDate(update.getClockinDate());
        beUpdated.setSeq(update.getSeq());
        beUpdated.setValid(update.getValid());
        beUpdated.setCode(update.getCode());
        beUpdated.setUid(update.getUid());
        beUpdated.setPunchResult(update.getPunchResult());
        beUpdated.setAbnormalPunchTime(update.getAbnormalPunchTime());
        beUpdated.setPunchSchedule(update.getPunchSchedule());
        beUpdated.setPunchGroupId(update.getPunchGroupId());
        return beUpdated;
    }

    public static long[] parseTimeStrings(String[] times) {
        long[] result = new long[times.length];
        for (int i = 0; i < times.length; i++) {
            result[i] = TimeUtils.parseTime(times[i]);
        }
        return result;
    }

    /**
     * Gives the halfway point between each pair of neighbouring times, one fewer than the input;
     * 1000, 3000, 4000 gives 2000, 3500. A single time gives an empty array, and an empty input
     * throws NegativeArraySizeException.
     */
    public static long[] computeMidpoints(long[] times) {
        long[] results = new long[(times.length - 1)];
        int i = 0;
        while (i < results.length) {
            results[i] = ((times[i + 1] - times[i]) / 2) + times[i];
            i++;
        }
        return results;
    }

    public static PunchRecord copyFullRecordFields(PunchRecord beUpdated, PunchRecord update) {
        beUpdated.setDuty(update.getDuty());
        beUpdated.setId(update.getId());
        beUpdated.setAutomatic(update.getAutomatic());
        beUpdated.setClockinLngLat(update.getClockinLngLat());
        beUpdated.setClockinAddress(update.getClockinAddress());
        beUpdated.setWifiMac(update.getWifiMac());
        beUpdated.setUpdatetime(update.getUpdatetime());
        beUpdated.setInserttime(update.getInserttime());
        beUpdated.setDevice(update.getDevice());
        beUpdated.setWifiName(update.getWifiName());
        beUpdated.setPicture(update.getPicture());
        beUpdated.setObjectId(update.getObjectId());
        beUpdated.setMsign(update.getMsign());
        beUpdated.setDeptId(update.getDeptId());
        beUpdated.setRemark(update.getRemark());
        beUpdated.setClockinDate(update.getClockinDate());
        beUpdated.setSeq(update.getSeq());
        beUpdated.setValid(update.getValid());
        beUpdated.setCode(update.getCode());
        beUpdated.setUid(update.getUid());
        beUpdated.setEnc(update.getEnc());
        beUpdated.setPunchBeforeTime(update.getPunchBeforeTime());
        beUpdated.setSettingTime(update.getSettingTime());
        beUpdated.setUname(update.getUname());
        beUpdated.setRate(update.getRate());
        beUpdated.setStatus(update.getStatus());
        beUpdated.setPunchResult(update.getPunchResult());
        beUpdated.setAbnormalPunchTime(update.getAbnormalPunchTime());
        beUpdated.setPunchSchedule(update.getPunchSchedule());
        beUpdated.setPunchGroupId(update.getPunchGroupId());
        return beUpdated;
    }

    /**
     * Returns the first index whose time is still ahead, and times.length once the last one has
     * passed. It returns -1 for an empty array or when now equals the last time exactly. The clock
     * is read afresh on each check.
     */
    public static int findNextPunchIndex(long[] times) {
        for (int i = 0; i < times.length; i++) {
            if (System.currentTimeMillis() < times[i]) {
                return i;
            }
            if (i == times.length - 1 && System.currentTimeMillis() > times[i]) {
                return times.length;
            }
        }
        return -1;
    }

    public static String getPunchTimeText(String punchTime, int currentSeq) {
        // currentSeq is 1-based: with "09:00,18:00" and seq 2 the second time is formatted, while
        // seq 0 or one past the list gives an empty string.
        if (currentSeq < 0 || StringUtils3.isBlank(punchTime)) {
            return "";
        }
        int currentIndex = currentSeq - 1;
        String[] times = punchTime.split(",");
        if (currentIndex >= 0 && currentIndex <= times.length - 1) {
            return TimeUtils.formatTime(times[currentIndex]);
        }
        return "";
    }

    /**
     * One placeholder record per scheduled time, carrying only the show status and setting time.
     */
    public static List<PunchRecord> buildRecordsFromRules(AttendanceRules data) {
        List<PunchRecord> result = Lists.newArrayList();
        for (int i = 0; i < data.getPunchTimeArray().length; i++) {
            PunchRecord record = new PunchRecord();
            record.setStatus(data.getPunchShowStatus());
            record.setSettingTime(data.getPunchTimeArray()[i]);
            result.add(record);
        }
        return result;
    }

    /**
     * Each record gets one formatted time plus the whole unsplit string.
     */
    public static List<PunchRecord> buildRecordsFromString(String punchTimeString) {
        List<PunchRecord> result = Lists.newArrayList();
        for (String time : punchTimeString.split(",")) {
            PunchRecord record = new PunchRecord();
            record.setSettingTime(TimeUtils.formatTime(time));
            record.setPunchTimeStr(punchTimeString);
            result.add(record);
        }
        return result;
    }

    public static void mergeRecord(List<PunchRecord> ruleRecords, PunchRecord punchRecord) {
        if (!ListUtils.isEmpty(ruleRecords) && !ObjectUtils.isNull(punchRecord)) {
            // seq is 1-based; a seq outside the list leaves it unchanged.
            int currentSeq = punchRecord.getSeq() - 1;
            if (currentSeq >= 0 && currentSeq <= ruleRecords.size() - 1) {
                ruleRecords.set(currentSeq, copyBasicRecordFields(ruleRecords.get(currentSeq), punchRecord));
            }
        }
    }

    /**
     * Index of the last record with a nonzero clock-in date, or -1 when none has one; unclocked
     * records after it do not matter.
     */
    public static int findLastClockedIndex(List<PunchRecord> list) {
        int clockedIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getClockinDate() != 0) {
                clockedIndex = i;
            }
        }
        return clockedIndex;
    }

    /**
     * Returns {type, slot}, where type is 1 for an even slot and 2 for an odd one, the values of
     * PUNCH_IN_CODE and PUNCH_OUT_CODE. The slot starts as the number of midpoints already passed.
     * With times A, B, C it is 0 before the A-B midpoint, 1 between the midpoints and 2 after the
     * B-C one.
     */
    public static int[] computePunchState(String[] punchTimeArray, List<PunchRecord> records) {
        int[] result = new int[2];
        int seq = findNextPunchIndex(computeMidpoints(parseTimeStrings(punchTimeArray)));
        // -1 arises from a single scheduled time or from now falling exactly on the last midpoint,
        // and falls back to slot 0.
        if (seq != -1) {
            int clockedIndex = findLastClockedIndex(records);
            if (clockedIndex != -1) {
                // A clock-in in the last slot pins the slot to the last index; otherwise a
                // clock-in at or beyond the time-based slot moves it to the next slot. Example:
                // three times, now before the first midpoint (slot 0) and last clock-in at index
                // 0, so the slot becomes 1.
                if (clockedIndex + 1 >= punchTimeArray.length) {
                    seq = punchTimeArray.length - 1;
                } else if (clockedIndex >= seq) {
                    seq = clockedIndex + 1;
                }
            }
        } else {
            seq = 0;
        }
        result[0] = (seq + 1) % 2 != 0 ? 1 : 2;
        result[1] = seq;
        return result;
    }

    public static void mergeRecords(List<PunchRecord> ruleRecords, List<PunchRecord> punchRecords) {
        if (!ListUtils.isEmpty(punchRecords)) {
            // Records are applied in list order, so a later record with the same seq overwrites
            // what an earlier one copied.
            for (int i = 0; i < punchRecords.size(); i++) {
                PunchRecord record = punchRecords.get(i);
                int currentSeq = record.getSeq() - 1;
                if (currentSeq >= 0 && currentSeq <= ruleRecords.size() - 1) {
                    ruleRecords.set(currentSeq, copyBasicRecordFields(ruleRecords.get(currentSeq), record));
                }
            }
        }
    }

    public static void mergeRecordsWithSeq(String punchTimeString, List<PunchRecord> ruleRecords, List<PunchRecord> punchRecords) {
        if (!ListUtils.isEmpty(punchRecords)) {
            String[] times = punchTimeString.split(",");
            for (int i = 0; i < punchRecords.size(); i++) {
                PunchRecord record = punchRecords.get(i);
                // With two punch times, a record with seq 4 is placed by the number of punch records
                int currentSeq = (times.length != 2 || record.getSeq() != 4) ? record.getSeq() : punchRecords.size();
                int index = currentSeq - 1;
                if (index >= 0 && index <= ruleRecords.size() - 1) {
                    ruleRecords.set(index, copyBasicRecordFields(ruleRecords.get(index), record));
                }
            }
        }
    }
}
