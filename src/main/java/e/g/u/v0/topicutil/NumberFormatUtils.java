/*
 * Turns counts into display strings, abbreviating values of ten thousand or more in units of 万
 * with at most one decimal.
 */
package e.g.u.v0.topicutil;

public class NumberFormatUtils {

    //大于等于一万时以“万”为单位显示，保留一位小数
    public static String formatCount(int count){
        String format = "";
        if (count >= 10000){
            // This is the thousands digit, that is, the first decimal of the 万 value. The value is
            // truncated, not rounded: 12345 gives 1.2万 and 30999 gives 3万.
            if ((count / 1000) %10 == 0){
                format = count / 10000 + "万";
            }
            else {
                format = (double)(count / 1000) / 10 +"万";
            }
        }
        else {
            format = count + "";
        }
        return format;
    }

    //格式化一个int类型数据
    public static String formatInt(int count){
        return count + "";
    }
}
