/*
 * Lets a web page pick a country calling code. handle opens NationalCodeActivity from the fragment
 * with REQUEST_NATIONAL_CODE. onActivityResult reads the chosen NationalCode parcelable from the
 * returned extras and replies with its URL-encoded country name, phone code and pinyin as JSON.
 * The country name is taken in Chinese or English depending on isChineseLocale.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

@Protocol(name = "CLIENT_INTERNATIONAL_PHONE")
public class InternationalPhoneProtocol extends BaseProtocol {

    /**
     * Request code that ties the picker's result back to this protocol in onActivityResult.
     */
    public static final int REQUEST_NATIONAL_CODE = 43680;

    public InternationalPhoneProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String data) {
        NationalCodeActivity.start(getFragment(), REQUEST_NATIONAL_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result before this protocol filters for its own request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_NATIONAL_CODE) {
            // A cancelled picker or a missing result intent sends nothing back to the page.
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    NationalCode nationalCode = bundle.getParcelable("nationalCode");
                    String countryName = isChineseLocale(getActivity())
                                         ? nationalCode.getZh()
                                         : nationalCode.getEn();

                    String phoneCode = nationalCode.getCode();
                    // A null pinyin is replaced with an empty string so the JSON field is not
                    // null.
                    String countryPinyin = null == nationalCode.getPinyin()
                                           ? ""
                                           : nationalCode.getPinyin();
                    try {
                        JSONObject jsonObj = new JSONObject();
                        // URLEncoder with UTF-8 turns spaces into plus signs and non-ASCII letters
                        // into percent escapes, so the page must decode the name; for example,
                        // United Kingdom becomes United+Kingdom.
                        jsonObj.put("countryName ", URLEncoder.encode(countryName, "UTF-8"));
                        jsonObj.put("phoneCode", phoneCode);
                        jsonObj.put("countryPinyin", countryPinyin);

                        // Errors while building or encoding the reply are printed, and no reply is
                        // sent.
                        sendResult(jsonObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("")) {
            return true;
        }
        return false;
    }
}
