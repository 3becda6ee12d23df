/*
 * Turns JSON returned by page scripts into AttDom lists, converting each placeholder rectangle
 * from dp to pixels with scaleBounds. parseAttachmentsAsync runs parseDoms on a worker thread and
 * posts the result. parseBounds is the synchronous variant for position updates and does not parse
 * an attachment payload. parseDoms, parseBounds and parseAttachment catch any Throwable. The list
 * parsers return what they have collected, and parseAttachment returns null.
 */
package app.attachment.layer;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.bean.AttDom;
import com.google.gson.reflect.TypeToken;

import app.lifecycle.AppManager;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;
import app.speech.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentParser {

    public static LiveData<List<AttDom>> parseAttachmentsAsync(final String valueJson) {
        final MutableLiveData<List<AttDom>> mutableLiveData = new MutableLiveData<>();
        // A new thread per call; the list is delivered through postValue, so observers receive it
        // on the main thread.
        new Thread(() -> {
            List<AttDom> doms = parseDoms(valueJson);
            mutableLiveData.postValue(doms);
        }).start();

        return mutableLiveData;
    }

    public static List<AttDom> parseDoms(String valueJson) {
        List<AttDom> newAttDomList = new ArrayList<AttDom>();
        try {
            TypeToken typeToken = new TypeToken<ArrayList<AttDom>>() {
            };
            List<AttDom> attDomList = GsonProvider.fromJson(valueJson, typeToken.getType());
            if (attDomList != null) {
                for (AttDom attDom : attDomList) {
                    // Entries with a blank attachment string are skipped before any conversion.
                    if (CommonUtils2.isBlank(attDom.getAttStr())) {
                        continue;
                    }
                    attDom.setDomBounds(scaleBounds(attDom.getDomBounds()));
                    attDom.setAttachment(parseAttachment(attDom.getAttStr()));
                    // An entry is kept only when its attachment string parsed to a non-null
                    // Attachment.
                    if (attDom.getAttachment() != null) {
                        newAttDomList.add(attDom);
                    }
                }
            }
        } catch (Throwable throwable) {
            // A failure partway through keeps what was collected: if the third of five entries
            // throws, the accepted entries among the first two are returned.
            throwable.printStackTrace();
        }

        return newAttDomList;
    }


    public static Attachment parseAttachment(String attachmentJsonStr) {
        try {
            TypeToken token = new TypeToken<Attachment>() {
            };
            return GsonProvider.fromJson(attachmentJsonStr, token.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null means the string could not be parsed.
        return null;
    }

    /*
    解析附件 dom 的位置信息，并转换成像素
     */
    public static List<AttDom> parseBounds(String boundJson) {
        List<AttDom> attDomList = new ArrayList<AttDom>();
        try {
            TypeToken typeToken = new TypeToken<ArrayList<AttDom>>() {
            };
            List<AttDom> doms = GsonProvider.fromJson(boundJson, typeToken.getType());
            if (doms != null) {
                for (AttDom attDom : doms) {
                    // Unlike parseDoms, every entry is kept and only its bounds are converted.
                    attDom.setDomBounds(scaleBounds(attDom.getDomBounds()));
                    attDomList.add(attDom);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return attDomList;
    }

    /**
     * All four values go through dpToPx with the application context; width and height are cast to
     * float first.
     */
    public static AttDOMRect scaleBounds(AttDOMRect attDOMRect) {
        AppManager appManager = AppManager.getInstance();
        Application application = appManager.getApp();
        return new AttDOMRect(
                ScreenUtils.dpToPx(application, attDOMRect.getX()),
                ScreenUtils.dpToPx(application, attDOMRect.getY()),
                ScreenUtils.dpToPx((Context) application, (float) attDOMRect.getWidth()),
                ScreenUtils.dpToPx((Context) application, (float) attDOMRect.getHeight()));
    }


}
