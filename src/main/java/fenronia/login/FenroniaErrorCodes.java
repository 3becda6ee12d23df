/*
 * Turns a one-click auth SDK result code into a fixed Chinese message through a switch; any code
 * not listed, negative ones included, gives an empty string. Success codes such as 1000, 1022 and
 * 2000 are covered alongside failures, so a non-empty message does not by itself mean an error.
 */
package fenronia.login;

/**
 * 闪验sdk的错误码转成文字
 */
public class FenroniaErrorCodes {
    /**
     * Maps a Fenronia SDK result code to a Chinese message. Unknown codes give "", never null.
     */
    public static String getErrorMessage(int errorCode) {
        String msg = "";
        switch (errorCode) {
            // FenroniaLoginHelper.onFenroniaResult also treats 1000 as success.
            case 1000:
                msg = "一键登录成功";

                break;
            case 1001:
                msg = "运营商通道关闭";

                break;
            case 1002:
                msg = "运营商信息获取失败";

                break;
            case 1003:
                msg = "一键登录获取token失败";

                break;
            case 1007:
                msg = "网络请求失败";

                break;
            // The code FenroniaLoginHelper handles as the user backing out of the auth page.
            case 1011:
                msg = "点击返回，用户取消免密登录";

                break;
            case 1014:
                msg = "SDK内部异常";
                break;
            case 1016:
                msg = "APPID为空";
                break;
            case 1019:
                msg = "其他错误";
                break;
            case 1022:
                msg = "网络初始化、预取号成功";
                break;
            case 1023:
                msg = "预初始化失败";
                break;
            case 1031:
                msg = "请求过于频繁";
                break;
            case 1032:
                msg = "用户禁用";
                break;
            case 2000:
                msg = "本机号校验返回成功";
                break;
            case 2003:
                msg = "本机号校验返回失败";
                break;
        }
        return msg;
    }
}
