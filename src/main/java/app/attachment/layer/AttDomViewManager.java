/*
 * Keeps a list of attachment DOM views and pushes attachment data and upload progress into the
 * video views among them. Callers register views with addView. Each update then walks the whole
 * list and changes every video view whose DOM content id equals the given id, ignoring case, so
 * duplicate ids all receive the change.
 */
package app.attachment.layer;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.webkit.layer.bean.AttDom;
import com.elnoren.webkit.layer.bean.AttVideoUploadInfo;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttDomViewManager {
    /**
     * Both update methods iterate this ArrayList, so adding or removing views during an update
     * makes the iterator throw ConcurrentModificationException.
     */
    public List<AttDomView> views = new ArrayList<>();

    public void addView(AttDomView view) {
        views.add(view);
    }

    public void reset() {
        clearViews();
    }

    public void clearViews() {
        views.clear();
    }

    /**
     * Returns early if any argument is null or empty. Non-video views, and views whose DOM or
     * content id is null, are skipped. The changed DOM is set back on its view.
     */
    public void updateAttachment(String cId, String attStr, Attachment attachment) {
        if (CommonUtils2.isEmpty(cId) || CommonUtils2.isEmpty(attStr) || attachment == null) {
            return;
        }
        if (views.isEmpty()) return;
        Iterator<AttDomView> iterator = views.iterator();
        while (iterator.hasNext()) {
            AttDomView view = iterator.next();
            if (view.getAttachmentView() instanceof AttVideoDomView) {
                AttVideoDomView videoView = (AttVideoDomView) view.getAttachmentView();
                AttDom attDom = videoView.getAttachmentDom();
                if (attDom == null || attDom.getCId() == null) continue;
                if (attDom.getCId().equalsIgnoreCase(cId)) {
                    attDom.setAttachment(attachment);
                    attDom.setAttStr(attStr);
                    videoView.setAttachmentDom(attDom);
                }
            }
        }
    }

    /**
     * The arguments are not checked here. A null cId matches nothing, because equalsIgnoreCase
     * returns false for null.
     */
    public void updateUploadInfo(String cId, long length, long size, int state, long timeTag) {
        if (views.isEmpty()) return;
        Iterator<AttDomView> iterator = views.iterator();
        while (iterator.hasNext()) {
            AttDomView view = iterator.next();
            if (view.getAttachmentView() instanceof AttVideoDomView) {
                AttVideoDomView videoView = (AttVideoDomView) view.getAttachmentView();
                AttDom attDom = videoView.getAttachmentDom();
                if (attDom == null || attDom.getCId() == null) continue;
                if (attDom.getCId().equalsIgnoreCase(cId)) {
                    AttVideoUploadInfo uploadInfo = new AttVideoUploadInfo(cId, length, size, state, timeTag);
                    videoView.setUploadInfo(uploadInfo);
                }
            }
        }
    }
}
