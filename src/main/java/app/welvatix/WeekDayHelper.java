/*
 * Converts between weekday codes and display text for attendance scheduling. Codes are the strings
 * "1" to "7", with 1 as Monday and 7 as Sunday, and several chosen days are joined by commas.
 * formatWeekDays turns a code string into localized labels through getWeekName or the same
 * per-code mapping. parseWeekBeans, getWorkWeekBeans and getWeekBeans build unselected WeekBean
 * lists. The date helpers use the same Monday-first numbering, except getDayOfWeekString, which
 * takes raw Calendar values where 1 is Sunday.
 */
package app.welvatix;

import android.content.Context;
import android.util.Log;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.WeekBean;

import app.log.Logger;
import app.net.http2.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekDayHelper {
  /**
   * Returns one comma-joined label string. A null, empty or comma-free input is treated as a
   * single code and goes to getWeekName, so "3" yields the Wednesday label and "" or an unknown
   * value yields the every-working-day label. That first branch catches every string without a
   * comma, so the two keyword comparisons below can only match keyword texts that themselves
   * contain a comma.
   */
  public static String formatWeekDays(Context ctx, String weekDays) {
    StringBuilder sb = new StringBuilder();
    // 已选在某个星期里做考勤
    if (StringUtils3.isEmpty(weekDays) || !weekDays.contains(",")) {
        // Null is passed on as an empty string because getWeekName calls equalsIgnoreCase on its
        // argument.
        sb.append(getWeekName(weekDays == null ? "" : weekDays, ctx));
    }
    else if (weekDays.equalsIgnoreCase(ctx.getResources().getString(R.string.working_day_text))) {
        sb.append(ctx.getResources().getString(R.string.every_working_day));
    }
    else if (weekDays.equalsIgnoreCase(ctx.getResources().getString(R.string.every_day_text))) {
        sb.append(ctx.getResources().getString(R.string.every_day));
    }
    else {
        // Example: "1,3" becomes the Monday label, a comma, then the Wednesday label. A token
        // outside "1".."7" adds no text but keeps its separator, so "1,9,3" gives
        // Monday,,Wednesday.
        String[] weeks = weekDays.split(",");
        // split drops trailing empty strings, so an input of only commas such as ",," gives an
        // empty array and the method returns an empty string.
        if (weeks.length > 0) {
            for (int i = 0; i < weeks.length; i++) {
                String week = weeks[i];
                if (week.equalsIgnoreCase("1")) {
                    sb.append(ctx.getResources().getString(R.string.every_mondays));
                }
                else if (week.equalsIgnoreCase("2")) {
                    sb.append(ctx.getResources().getString(R.string.every_tuesday));
                }
                else if (week.equalsIgnoreCase("3")) {
                    sb.append(ctx.getResources().getString(R.string.every_wednesday));
                }
                else if (week.equalsIgnoreCase("4")) {
                    sb.append(ctx.getResources().getString(R.string.every_thursday));
                }
                else if (week.equalsIgnoreCase("5")) {
                    sb.append(ctx.getResources().getString(R.string.every_friday));
                }
                else if (week.equalsIgnoreCase("6")) {
                    sb.append(ctx.getResources().getString(R.string.every_saturday));
                }
                else if (week.equalsIgnoreCase("7")) {
                    sb.append(ctx.getResources().getString(R.string.every_sunday));
                }
                // No separator follows the last token, but an unknown last token still leaves the
                // previous comma, as in "1,9".
                if (i != weeks.length - 1) {
                    sb.append(",");
                }
            }
        }
    }
    return sb.toString();
}

/**
 * Builds five unselected beans for Monday to Friday, with weekFlag 1 to 5 matching the codes that
 * getWeekName reads.
 */
public static List<WeekBean> getWorkWeekBeans(Context ctx) {
    List<WeekBean> weekBeans = new ArrayList<>();
    for (int i = 1; i <= 5; i++) {
        WeekBean bean = new WeekBean();
        bean.setSelect(0);
        bean.setWeekFlag(i);
        if (i == 1) {
            bean.setName(ctx.getResources().getString(R.string.every_mondays));
        } else if (i == 2) {
            bean.setName(ctx.getResources().getString(R.string.every_tuesday));
        } else if (i == 3) {
            bean.setName(ctx.getResources().getString(R.string.every_wednesday));
        } else if (i == 4) {
            bean.setName(ctx.getResources().getString(R.string.every_thursday));
        } else {
            bean.setName(ctx.getResources().getString(R.string.every_friday));
        }
        weekBeans.add(bean);
    }
    return weekBeans;
}


    /**
     * Turns a code string into unselected beans, one per comma-separated token. weekDays must not
     * be null, because contains is called on it directly.
     */
    public static List<WeekBean> parseWeekBeans(Context ctx, String weekDays) {
        List<WeekBean> weekBeans = new ArrayList<>();
        if (weekDays.contains(",")) {
            String[] weeks = weekDays.split(",");
            for (String week : weeks) {
                WeekBean weekBean = new WeekBean();
                weekBean.setSelect(0);
                // Integer.parseInt throws NumberFormatException for a non-numeric token, including
                // the blank one in "1,,2" or a padded " 2", so the whole call fails rather than
                // skipping that day. A numeric token outside 1..7 gets its flag but no name.
                weekBean.setWeekFlag(Integer.parseInt(week));
                if (week.equalsIgnoreCase("1")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_mondays));
                } else if (week.equalsIgnoreCase("2")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_tuesday));
                } else if (week.equalsIgnoreCase("3")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_wednesday));
                } else if (week.equalsIgnoreCase("4")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_thursday));
                } else if (week.equalsIgnoreCase("5")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_friday));
                } else if (week.equalsIgnoreCase("6")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_saturday));
                } else if (week.equalsIgnoreCase("7")) {
                    weekBean.setName(ctx.getResources().getString(R.string.every_sunday));
                }
                weekBeans.add(weekBean);
            }
        } else {
            // Without a comma the input is a single code. An unrecognized value, including an
            // empty string, still produces one bean with select 0 and no flag or name set.
            WeekBean weekBean = new WeekBean();
            weekBean.setSelect(0);

            if (weekDays.equalsIgnoreCase("1")) {
                weekBean.setWeekFlag(1);
                weekBean.setName(ctx.getResources().getString(R.string.every_mondays));
            } else if (weekDays.equalsIgnoreCase("2")) {
                weekBean.setWeekFlag(2);
                weekBean.setName(ctx.getResources().getString(R.string.every_tuesday));
            } else if (weekDays.equalsIgnoreCase("3")) {
                weekBean.setWeekFlag(3);
                weekBean.setName(ctx.getResources().getString(R.string.every_wednesday));
            } else if (weekDays.equalsIgnoreCase("4")) {
                weekBean.setWeekFlag(4);
                weekBean.setName(ctx.getResources().getString(R.string.every_thursday));
            } else if (weekDays.equalsIgnoreCase("5")) {
                weekBean.setWeekFlag(5);
                weekBean.setName(ctx.getResources().getString(R.string.every_friday));
            } else if (weekDays.equalsIgnoreCase("6")) {
                weekBean.setWeekFlag(6);
                weekBean.setName(ctx.getResources().getString(R.string.every_saturday));
            } else if (weekDays.equalsIgnoreCase("7")) {
                weekBean.setWeekFlag(7);
                weekBean.setName(ctx.getResources().getString(R.string.every_sunday));
            }

            weekBeans.add(weekBean);
        }
        return weekBeans;
    }


    /**
     * Maps one code to its label, and weekFlag must be non-null. Any other value, including an
     * empty string, falls through to the every-working-day label, which is what formatWeekDays
     * shows for empty input.
     */
    public static String getWeekName(String weekFlag, Context ctx) {
        if (weekFlag.equalsIgnoreCase("1")) {
            return ctx.getResources().getString(R.string.every_mondays);
        }
        if (weekFlag.equalsIgnoreCase("2")) {
            return ctx.getResources().getString(R.string.every_tuesday);
        }
        if (weekFlag.equalsIgnoreCase("3")) {
            return ctx.getResources().getString(R.string.every_wednesday);
        }
        if (weekFlag.equalsIgnoreCase("4")) {
            return ctx.getResources().getString(R.string.every_thursday);
        }
        if (weekFlag.equalsIgnoreCase("5")) {
            return ctx.getResources().getString(R.string.every_friday);
        }
        if (weekFlag.equalsIgnoreCase("6")) {
            return ctx.getResources().getString(R.string.every_saturday);
        }
        if (weekFlag.equalsIgnoreCase("7")) {
            return ctx.getResources().getString(R.string.every_sunday);
        }
        return ctx.getResources().getString(R.string.every_working_day);
    }

    /**
     * Same as getWorkWeekBeans but covers all seven days, with flag 7 for Sunday.
     */
    public static List<WeekBean> getWeekBeans(Context ctx) {
        List<WeekBean> weekBeans = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            WeekBean bean = new WeekBean();
            bean.setSelect(0);
            bean.setWeekFlag(i);
            if (i == 1) {
                bean.setName(ctx.getResources().getString(R.string.every_mondays));
            } else if (i == 2) {
                bean.setName(ctx.getResources().getString(R.string.every_tuesday));
            } else if (i == 3) {
                bean.setName(ctx.getResources().getString(R.string.every_wednesday));
            } else if (i == 4) {
                bean.setName(ctx.getResources().getString(R.string.every_thursday));
            } else if (i == 5) {
                bean.setName(ctx.getResources().getString(R.string.every_friday));
            } else if (i == 6) {
                bean.setName(ctx.getResources().getString(R.string.every_saturday));
            } else {
                bean.setName(ctx.getResources().getString(R.string.every_sunday));
            }
            weekBeans.add(bean);
        }
        return weekBeans;
    }

    /**
     * Parses a yyyy-MM-dd string in the default time zone and returns the short Chinese day name.
     * A parse failure or null input is caught, logged and yields an empty string.
     */
    public static String getChineseWeekDay(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            // Calendar numbers Sunday 1 through Saturday 7. This shifts to Monday-first codes, so
            // Monday (2) becomes 1 and Sunday (1) becomes 7.
            int weekFlag = calendar.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekFlag == 7) return "周日";
            else if (weekFlag == 6) return "周六";
            else if (weekFlag == 5) return "周五";
            else if (weekFlag == 4) return "周四";
            else if (weekFlag == 3) return "周三";
            else if (weekFlag == 2) return "周二";
            else if (weekFlag == 1) return "周一";
        } catch (Exception e) {
            Logger.error("WeekDayHelper", Log.getStackTraceString(e));
        }
        return "";
    }


    /** "周日" .. "周六" for a Calendar.DAY_OF_WEEK value (1 is Sunday). */
    public static String getDayOfWeekString(int dayOfWeek) {
        // Indexing by dayOfWeek - 1 maps Calendar's 1 to 周日, and 3 gives names[2], 周二. Unlike
        // getChineseWeekDay and getTodayWeekIndex, this takes raw Calendar values. Anything
        // outside 1..7 returns an empty string.
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        return dayOfWeek >= 1 && dayOfWeek <= 7 ? names[dayOfWeek - 1] : "";
    }

    /**
     * Returns today's Monday-first code (Monday 1 to Sunday 7) in the default time zone and
     * locale. The -1 start value survives only if DAY_OF_WEEK falls outside 1..7.
     */
    public static int getTodayWeekIndex() {
        Calendar cal = Calendar.getInstance();
        int weekIndex = -1;
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            weekIndex = 7;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            weekIndex = 1;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            weekIndex = 2;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            weekIndex = 3;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            weekIndex = 4;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            weekIndex = 5;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            weekIndex = 6;
        }
        return weekIndex;
    }
}
