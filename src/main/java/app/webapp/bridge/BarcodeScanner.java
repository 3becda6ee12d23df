/*
 * Bridges a web page's barcode scan request to the native scan screen and reports the outcome back
 * to the page. execute hands the raw message to startScanner, which reads optional config flags,
 * builds ScanOptions and launches the scanner under REQUEST_CODE_SCAN. onActivityResult matches
 * that code and sends either the scanned text or a cancel flag through sendResult.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.scan.ScanOptions;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.qr.QrUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_BARCODE_SCANNER")
public class BarcodeScanner extends BaseProtocol {

    public final static int REQUEST_CODE_SCAN = 1;

    public BarcodeScanner(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // String.valueOf turns a missing extra into the text "null", and JSONObject.quote
                // adds quotes and escapes, so a scan of abc sends {"message" : "abc"}.
                sendResult(String.format("{\"message\" : %s}", JSONObject.quote(String.valueOf(data.getStringExtra("SCAN_RESULT")))));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel sends {"cancelFlag" : "1"}; any other result code sends nothing to the
                // page.
                sendResult(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }
    }

    @Override
    public void execute(String msg) {
        startScanner(msg);
    }

    public void startScanner(String msg) {
        //是否可以从相册中识别图片
        int albumUnable = 1;
        //是否可以手动输入条码
        int inputUnable = 1;

        // A value of 1 means the feature is off. Both stay off when the message is empty or
        // malformed, but a config object lacking a key gives optInt's 0 and turns that feature on.
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                JSONObject config = jsonObject.optJSONObject("config");
                if (null != config) {
                    inputUnable = config.optInt("inputUnable");
                    albumUnable = config.optInt("albumUnable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the exact value 1 disables a feature; 0, 2 or any other number enables it.
        ScanOptions options = new ScanOptions.Builder()
                .inputEnabled(inputUnable != 1)
                .albumEnabled(albumUnable != 1)
                .build();
        QrUtils.startScanActivity(getFragment(), REQUEST_CODE_SCAN, options);
    }
}
