package remind.db;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.List;

/**
 * The punch reminders of an account (table punch_remind); RemindDaoImpl is its Room implementation.
 */
public interface RemindDao {

    long insert(RemindInfo remindInfo);

    int update(RemindInfo remindInfo);

    int deleteByIdAndPuid(long remindId, String puid);

    RemindInfo getByIdAndPuid(long remindId, String puid);

    List<RemindInfo> getAllByPuid(String puid);
}
