/*
 * Prepares rich-text editor HTML for local display and for upload, and writes attachment data back
 * into stored drafts. Each HTML method parses the fragment with Jsoup, walks the img elements and
 * rewrites their src. Inline base64 data is written to a file named from a digest of the whole
 * data URI. Remote images are matched to NoteImage records by objectid, url or local path through
 * NoteImageDao, and local files are either mapped to an already uploaded server url or sent
 * through BitmapUploader; the body is then serialized again with pretty printing off. Image
 * downloads are posted to the main-looper handler as ImageDownloadTask, whose ImageLoadTarget
 * copies the result on the shared executor, and EventBus posts NoteImageHolder and
 * NoteImagePositionHolder so listeners learn about new codes and images that could not be shown.
 */
package app.editor.html;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;

import app.common.storage.PathUtils;
import json.JsonParser;
import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import editor.cache.EditorDataDraftStore;
import editor.cache.EditorDataStore;
import editor.holder.NoteImageHolder;
import editor.holder.NoteImagePositionHolder;
import app.attachment.UploadCallback;
import app.base2.BaseManager;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.cache2.NoteImageDao;
import app.media.BitmapUploader;
import app.media.ImageUtils;
import app.registry.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds one lazily created instance and a handler bound to the main looper, which starts voice and
 * video uploads and image downloads.
 */
public class CommonHtmlEditorManager extends BaseManager {
    public static CommonHtmlEditorManager instance;
    /**
     * Shared by every instance; ImageLoadTarget reaches it through getExecutor to run
     * CopyImageTask.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Main-looper handler: upload registrations and the ImageDownloadTask posted by
     * cacheImagesAndGetHtml run through it.
     */
    public Handler handler;

    public CommonHtmlEditorManager(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public static CommonHtmlEditorManager getInstance(Context context) {
        if (null == instance) {
            // The application context is stored, so the single instance does not hold on to an
            // activity passed in by a caller.
            instance = new CommonHtmlEditorManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues uploads for voice (type 26) and video (type 29) attachments that still need one and
     * returns true if at least one was queued. A null data, a null or empty list, or a list of
     * other types returns false. Each queued upload carries the token as its id, and the callback
     * is registered just before the upload starts.
     */
    public boolean uploadPendingAttachments(final EditorData data, final String token, final UploadCallback callback) {
        if (null == data)
            return false;
        boolean hasAtt = false;
        List<Attachment> attachments = data.getAttachmentList();
        if (attachments != null && !attachments.isEmpty()) {
            hasAtt = false;
            for (final Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    // A non-empty objectId2 or an empty local path means nothing to upload here,
                    // and the local path is nulled in both cases so the attachment keeps no file
                    // reference.
                    if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        attachment.getAtt_voice().setLocal_Path(null);
                    } else {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(token);
                        uploadAttachment.setFrom(Codes.VOICE_UPLOAD_FROM);
                        uploadAttachment.setAttachmentType(26);
                        hasAtt = true;
                        // Posted to the main handler, so registration and upload run on the main
                        // thread after this method has already returned.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceRegistry.getSlotI().registerVoiceCallback(callback);
                                ServiceRegistry.getSlotI().uploadVoice(uploadAttachment);
                            }
                        });
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                    } else {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(token);
                        uploadAttachment.setFrom(Codes.VIDEO_UPLOAD_FROM);
                        uploadAttachment.setAttachmentType(29);
                        hasAtt = true;
                        handler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                ServiceRegistry.getSlotI().registerVideoCallback(callback);
                                ServiceRegistry.getSlotI().uploadVideo(uploadAttachment);
                            }
                        });
                    }
                }
            }
        }
        return hasAtt;
    }

    /**
     * Looks up a cached record by the first non-blank key, in order objCode, url, localPath. Only
     * one lookup is made, so an objCode that finds no row does not fall back to url. Returns null
     * when all three keys are blank.
     */
    private NoteImage findNoteImage(String objCode, String url, String localPath) {
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        NoteImage image = null;
        if (!StringUtils3.isBlank(objCode)) {
            image = imageDao.findById(objCode);
        } else if (!StringUtils3.isBlank(url)) {
            image = imageDao.findByUrl(url);
        } else if (!StringUtils3.isBlank(localPath)) {
            image = imageDao.findByLocalPath(localPath);
        }

        return image;
    }

    /**
     * Rewrites img sources for local display: base64 images become files, remote images point at a
     * cached local copy when one exists, and missing copies are scheduled for download. Remote
     * urls are collected into data's image list. Returns null for empty input; on any exception it
     * returns the input unchanged.
     */
    public String cacheImagesAndGetHtml(EditorData data, String localData) {
        String ret = "";
        if (StringUtils3.isEmpty(localData)) {
            return null;
        }
        try {
            Document doc = Jsoup.parseBodyFragment(localData);
            Elements elements = doc.select("img");
            ArrayList<String> picList = new ArrayList<String>();
            if (elements != null && elements.size() > 0) {
                for (int i = 0; i < elements.size(); i++) {
                    Element element = elements.get(i);
                    String path = element.attr("src");
                    if (!StringUtils3.isEmpty(path)) {
                        // Matches data URIs such as data:image/png;base64, and captures the three-
                        // or four-letter type that becomes the file extension.
                        Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher m = p.matcher(path);
                        if (m.find()) {
                            String typeStr = m.group(1);
                            String encoded = path.substring(m.end());
                            // The name is the digest of the whole data URI, so the same inline
                            // image always maps to the same file and is written once.
                            String name = BookUtils.digest(path) + "." + typeStr;
                            String file = PathUtils.getImagePath(name);
                            if (!StringUtils3.isEmpty(file)) {
                                File imageFile = new File(file);
                                // An existing file is reused without decoding. If saving fails,
                                // src stays the data URI and path is not changed, so the http
                                // branch below is skipped.
                                if (!imageFile.exists()) {
                                    boolean ok = ImageUtils.saveEncodedToFile(encoded, file);
                                    if (ok) {
                                        element.attr("src", file);
                                        path = file;
                                    }
                                } else {
                                    element.attr("src", file);
                                    path = file;
                                }
                            }
                        }
                    }

                    if (!StringUtils3.isEmpty(path) && path.startsWith("http")) {
                        if (path.contains("edu-host.example")) {
                            // replace the size segment of the url with "origin"
                            String regex = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                            // For example a segment 800_600cQ50 matches and becomes origin; only
                            // the first match in the url is replaced.
                            Pattern mobilePattern = Pattern.compile(regex);
                            Matcher matcher = mobilePattern.matcher(path);
                            path = matcher.replaceFirst("origin");
                        }
                        // The url is recorded after the size rewrite, so the list holds the
                        // rewritten form.
                        picList.add(path);
                        String code = element.attr("objectid");
                        // The lookup uses objectid first and falls back to the rewritten url only
                        // when objectid is blank.
                        NoteImage image = findNoteImage(code, path, null);
                        if (image != null) {
                            String localPath = image.getLocalPath();
                            if (!StringUtils3.isBlank(localPath) && !StringUtils3.isBlank(localPath)) {
                                // When this returns a different non-empty path, the record is
                                // updated and saved so later lookups find the new file.
                                String newPath = json.ImageUtils.rotateImageFile(localPath);
                                if (!StringUtils3.isEmpty(newPath) && !StringUtils3.isEqual(newPath, localPath)) {
                                    image.setLocalPath(newPath);
                                    saveImage(image);
                                }
                                File imageFile = new File(newPath);
                                // With the cached file present, the img points at it as a file URI
                                // and no download is scheduled. An img without objectid also
                                // receives the record's code, and listeners are told through
                                // NoteImageHolder.
                                if (imageFile.isFile()) {
                                    element.attr("src", "file://" + imageFile.getAbsolutePath());
                                    if (StringUtils3.isBlank(code)) {
                                        if (!StringUtils3.isBlank(image.getCode())) {
                                            element.attr("objectid", image.getCode());
                                            EventBus.getDefault().post(new NoteImageHolder(image));
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                        // From here on the image has no usable local file: a record is reused or
                        // created, given a code if it has none, pointed at the cache path derived
                        // from the url, and saved.
                        String file = PathUtils.getImagePathForUrl(path);
                        if (image == null) {
                            image = new NoteImage();
                            image.setImgUrl(path);
                            image.setCode(code);
                        }
                        if (StringUtils3.isBlank(image.getCode())) {
                            // A random UUID keeps codes distinct, so a later lookup by objectid
                            // finds this record.
                            image.setCode(UUID.randomUUID().toString());
                        }
                        image.setLocalPath(file);

                        NoteImageDao imageDao = NoteImageDao.getInstance(context);
                        imageDao.save(image);
                        // Only an img without objectid gets the code written back; an objectid
                        // already in the HTML is not replaced.
                        if (StringUtils3.isBlank(code)) {
                            element.attr("objectid", image.getCode());
                            EventBus.getDefault().post(new NoteImageHolder(image));
                        }
                        if (!StringUtils3.isEmpty(file)) {
                            File imageFile = new File(file);
                            // A download is scheduled only when the cache file is missing; the img
                            // index i goes with the task so a failure can be reported by position.
                            if (!imageFile.isFile()) {
                                this.handler.post(new ImageDownloadTask(this, path, file, image, i));
                            }
                        }
                    } else if (StringUtils3.isEmpty(path) || (!path.startsWith("file://") && !path.startsWith("/"))) {
                        EventBus.getDefault().post(new NoteImagePositionHolder(null, i));
                    }
                }

            }
            if (null != data) {
                data.setImgList(picList);
            }
            // Pretty printing is turned off so serialization adds no whitespace or line breaks to
            // the content.
            doc.outputSettings().prettyPrint(false);
            ret = doc.body().html();
        } catch (Exception e) {
            e.printStackTrace();
            ret = localData;
        }
        return ret;
    }

    /**
     * Loads the draft by token from EditorDataStore and writes the attachment as JSON into the
     * name attribute of each element whose cid matches, also setting its id to that cid. Returns
     * null when no draft exists, and the draft unchanged when its content is empty, the attachment
     * is null or no element carries the cid.
     */
    public EditorData replaceAttachmentInDraft(String token, Attachment attachment) {
        EditorData data = EditorDataStore.getInstance(context).getById(token);
        if (null == data)
            return null;
        String html = data.getContent();
        if (StringUtils3.isEmpty(html) || attachment == null) {
            return data;
        }
        String cid = attachment.getCid();
        Document doc = Jsoup.parseBodyFragment(html);
        ArrayList<Element> elementDiv = doc.getElementsByAttributeValue("cid", cid);
        if (elementDiv == null || elementDiv.isEmpty()) {
            return data;
        }
        // 清除中间localPath字段
        AttVideo attVideo = attachment.getAtt_video();
        // Video is checked first, so when a video is present the voice path is not cleared.
        if (attVideo != null) {
            attVideo.setFile_path(null);
        } else {
            AttVoice attVoice = attachment.getAtt_voice();
            if (attVoice != null) {
                attVoice.setLocal_Path(null);
            }
        }
        for (Element element : elementDiv) {
            String newContent = "";
            try {
                // Serialization runs once per matching element; a failure leaves newContent empty
                // and that element untouched.
                newContent = JsonParser.getInstance().toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils3.isEmpty(newContent)) {
                element.attr("id", attachment.getCid());
                element.attr("name", newContent);
            }
        }
        Document.OutputSettings outputSettings = doc.outputSettings();
        outputSettings.prettyPrint(false);
        data.setContent(doc.body().html());
        ArrayList<Attachment> attachmentList = data.getAttachmentList();
        // Only the first entry with the same cid is replaced, at the same index; with no match the
        // list stays as it is and the attachment is not appended.
        for (int i = 0; i < attachmentList.size(); i++) {
            if (StringUtils3.isEqual(cid, attachmentList.get(i).getCid())) {
                attachmentList.remove(i);
                attachmentList.add(i, attachment);
                break;
            }
        }
        data.setAttachmentList(attachmentList);
        return data;
    }

    /**
     * Gives the record a random code if it has none before saving, so each saved record can be
     * found by code.
     */
    private void saveImage(NoteImage image) {
        if (StringUtils3.isBlank(image.getCode())) {
            image.setCode(UUID.randomUUID().toString());
        }
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        imageDao.save(image);
    }

    /**
     * Result of convertToServerData: onConverted gets the rewritten HTML and the collected urls;
     * onFailed is called when the upload fails or an image is left without a url.
     */
    public interface ConvertCallback {
        void onConverted(String content, List<String> picList);

        void onFailed();
    }

    /**
     * Static accessors let the helper tasks reach the manager's context and the shared executor.
     */
    public static Context getEditorContext(CommonHtmlEditorManager manager) {
        return manager.context;
    }

    public static Context getContext(CommonHtmlEditorManager editorManager) {
        return editorManager.context;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Matches only when the host appears with a leading dot and a trailing slash, so a url with
     * the host but without either of them does not count.
     */
    private boolean isServerUrl(String path) {
        return path.contains(".edu-host.example/");
    }

    /**
     * Only turns inline base64 img sources into files, reusing an existing file with the same
     * digest name; all other sources are left as they are. picList is never filled here, so data's
     * image list is set to an empty list.
     */
    public String decodeBase64Images(EditorData data, String localData) {
        String ret = "";
        if (StringUtils3.isEmpty(localData)) {
            return null;
        }
        try {
            Document doc = Jsoup.parseBodyFragment(localData);
            Elements elements = doc.select("img");
            ArrayList<String> picList = new ArrayList<String>();
            if (elements != null && elements.size() > 0) {
                for (int i = 0; i < elements.size(); i++) {
                    Element element = elements.get(i);
                    String path = element.attr("src");
                    if (!StringUtils3.isEmpty(path)) {
                        Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                        Matcher m = p.matcher(path);
                        if (m.find()) {
                            String typeStr = m.group(1);
                            String encoded = path.substring(m.end());
                            String name = BookUtils.digest(path) + "." + typeStr;
                            String file = PathUtils.getImagePath(name);
                            if (!StringUtils3.isEmpty(file) && new File(file).exists()) {
                                element.attr("src", file);
                                continue;
                            }
                            boolean ok = ImageUtils.saveEncodedToFile(encoded, file);
                            if (ok) {
                                element.attr("src", file);
                            }
                        }
                    }
                }

            }
            if (null != data) {
                data.setImgList(picList);
            }
            doc.outputSettings().prettyPrint(false);
            ret = doc.body().html();
        } catch (Exception e) {
            e.printStackTrace();
            ret = localData;
        }
        return ret;
    }

    /**
     * Synchronous pass that replaces each local img source with a server url, uploading images one
     * at a time. An image whose record already holds a server url is switched to it without
     * uploading. Returns the rewritten HTML, or null if any upload gave no url; missing local
     * files are logged and left unchanged.
     */
    public String convertToServerDataNew(String localData) {
        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----convertToServerDataNew---------localData" + localData);
        if (StringUtils3.isEmpty(localData)) {
            return localData;
        }
        List<String> picList = new ArrayList<String>();
        Document doc = Jsoup.parseBodyFragment(localData);
        Elements elements = doc.select("img");
        boolean isSuccess = true;
        if (elements != null && elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String path = element.attr("src");
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path1=====" + path);
                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(path)) {
                    Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher m = p.matcher(path);
                    if (m.find()) {
                        String typeStr = m.group(1);
                        String encoded = path.substring(m.end());
                        String name = BookUtils.digest(path) + "." + typeStr;
                        String file = PathUtils.getImagePath(name);
                        if (!StringUtils3.isEmpty(file)) {
                            File imageFile = new File(file);
                            if (!imageFile.exists()) {
                                boolean ok = ImageUtils.saveEncodedToFile(encoded, file);
                                if (ok) {
                                    element.attr("src", file);
                                    path = file;
                                }
                            } else {
                                element.attr("src", file);
                                path = file;
                            }
                        }
                    }
                }
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path2=====" + path);

                String code = element.attr("objectid");
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----code=====" + code);
                // A remote url that is not on the server is mapped to its cached local path, so
                // the steps below treat it as a local file and upload it.
                if (path.startsWith("http") && !isServerUrl(path)) {
                    NoteImage image = findNoteImage(code, path, null);
                    if (image != null && !StringUtils3.isBlank(image.getLocalPath())) {
                        path = image.getLocalPath();
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path3=====" + path);
                    Uri uri = Uri.parse(path);
                    String filePath = uri.getEncodedPath();
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path4=====" + filePath);
                    if (StringUtils3.isBlank(filePath)) {
                        continue;
                    }
                    filePath = Uri.decode(filePath);
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path5=====" + filePath);
                    File imageFile = new File(filePath);

                    // The lookup uses objectid first and falls back to the decoded local path only
                    // when objectid is blank.
                    NoteImage image = findNoteImage(code, null, filePath);
                    if (image != null) {
                        String url = image.getImgUrl();
                        // The image is already uploaded, so its server url is reused and no upload
                        // is made.
                        if (!StringUtils3.isEmpty(url) && isServerUrl(url)) {
                            element.attr("src", url);
                            picList.add(url);
                            if (!StringUtils3.isBlank(image.getCode())) {
                                element.attr("objectid", image.getCode());
                            }
                            continue;
                        }
                    }
                    if (imageFile.isFile()) {
                        if (image == null) {
                            image = new NoteImage();
                            image.setLocalPath(imageFile.getAbsolutePath());
                        }
                        // An existing objectid is kept as the record's code; otherwise a new UUID
                        // is set on the record and written into the img.
                        if (!StringUtils3.isBlank(code)) {
                            image.setCode(code);
                        } else {
                            image.setCode(UUID.randomUUID().toString());
                            element.attr("objectid", image.getCode());
                        }
                        // The url comes back from the call itself. An empty url marks the whole
                        // conversion failed, but the remaining images are still processed.
                        String url = BitmapUploader.uploadEditorImage(context, image, null);
                        if (!StringUtils3.isEmpty(url)) {
                            element.attr("src", url);
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----!file.isFile()=====");
                    }

                } else {
                    // Server urls and other remote sources are kept as they are and recorded.
                    picList.add(path);
                }
            }

        }
        doc.outputSettings().prettyPrint(false);
        String html = doc.body().html();
        // Null means at least one img still points at a local file.
        if (isSuccess) {
            return html;
        } else {
            return null;
        }
    }

    /**
     * Asynchronous counterpart of convertToServerDataNew: local images and their elements are
     * gathered into two lists and uploaded together, and the callback then receives the HTML with
     * server urls. With nothing to upload, the callback is called directly before returning.
     * Nothing happens if the input is empty or callback is null, and an img without objectid gets
     * no new code written into it here.
     */
    public void convertToServerData(String localData, final ConvertCallback callback) {
        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----convertToServerData---------localData" + localData);
        if (StringUtils3.isEmpty(localData) || null == callback)
            return;
        final List<String> picList = new ArrayList<String>();
        final Document doc = Jsoup.parseBodyFragment(localData);
        Elements elements = doc.select("img");
        if (elements != null && elements.size() > 0) {
            // element and images are index-aligned, entry i of one belonging to entry i of the
            // other, and onSuccess relies on that pairing.
            final Elements element = new Elements();
            final List<NoteImage> images = new ArrayList<NoteImage>();
            for (int i = 0; i < elements.size(); i++) {
                Element imgElement = elements.get(i);
                String path = imgElement.attr("src");
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path1=====" + path);
                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(path)) {
                    Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher m = p.matcher(path);
                    if (m.find()) {
                        String typeStr = m.group(1);
                        String encoded = path.substring(m.end());
                        String name = BookUtils.digest(path) + "." + typeStr;
                        String file = PathUtils.getImagePath(name);
                        if (!StringUtils3.isEmpty(file)) {
                            File imageFile = new File(file);
                            if (!imageFile.exists()) {
                                boolean ok = ImageUtils.saveEncodedToFile(encoded, file);
                                if (ok) {
                                    imgElement.attr("src", file);
                                    path = file;
                                }
                            } else {
                                imgElement.attr("src", file);
                                path = file;
                            }
                        }
                    }
                }
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path2=====" + path);

                String code = imgElement.attr("objectid");
                NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----code=====" + code);
                if (path.startsWith("http") && !isServerUrl(path)) {
                    // The lookup uses objectid first and falls back to the url only when objectid
                    // is blank.
                    TopicImage imageSub = findNoteImage(code, path, null);
                    if (null != imageSub && !StringUtils3.isBlank(imageSub.getLocalPath())) {
                        path = imageSub.getLocalPath();
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path3=====" + path);
                    Uri uri = Uri.parse(path);
                    String filePath = uri.getEncodedPath();
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path4=====" + filePath);
                    if (StringUtils3.isBlank(filePath)) {
                        continue;
                    }
                    filePath = Uri.decode(filePath);
                    NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----path5=====" + filePath);
                    File imageFile = new File(filePath);
                    NoteImage imageSub = findNoteImage(code, null, filePath);
                    if (null != imageSub) {
                        String webUrl = imageSub.getImgUrl();
                        if (!StringUtils3.isEmpty(webUrl) && isServerUrl(webUrl)) {
                            imgElement.attr("src", webUrl);
                            picList.add(webUrl);
                            if (!StringUtils3.isBlank(imageSub.getCode())) {
                                imgElement.attr("objectid", imageSub.getCode());
                            }
                            continue;
                        }
                    }
                    if (imageFile.isFile()) {
                        if (null == imageSub) {
                            imageSub = new NoteImage();
                            imageSub.setLocalPath(imageFile.getAbsolutePath());
                        }
                        if (!StringUtils3.isBlank(code)) {
                            imageSub.setCode(code);
                        }
                        element.add(imgElement);
                        images.add(imageSub);
                    } else {
                        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----!file.isFile()=====");
                    }
                } else {
                    picList.add(path);
                }
            }
            if (images.size() > 0) {
                // onSuccess takes each url from the NoteImage's imgUrl rather than from the data
                // list it receives.
                BitmapUploader.uploadEditorImages(context, images, new BitmapUploader.ListUploadCallback() {
                    @Override
                    public void onSuccess(List<String> data) {
                        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----onUploadSuccess=====");
                        boolean isSuccess = true;
                        for (int i = 0; i < element.size(); i++) {
                            Element imgElement = element.get(i);
                            NoteImage image = images.get(i);
                            String url = image.getImgUrl();
                            NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----onUploadSuccess=====url===" + url);
                            if (!StringUtils3.isEmpty(url)) {
                                imgElement.attr("src", url);
                                if (null != picList) {
                                    picList.add(url);
                                }

                            } else {
                                // Any image left without a url fails the whole conversion, and the
                                // callback gets onFailed instead of the HTML.
                                isSuccess = false;
                            }
                        }
                        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----onUploadSuccess=====isSuccess===" + isSuccess);
                        if (isSuccess) {
                            doc.outputSettings().prettyPrint(false).escapeMode();
                            String html = doc.body().html();
                            NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----onUploadSuccess=====html===" + html);
                            callback.onConverted(html, picList);
                        } else {
                            callback.onFailed();
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        NoteImageLogger.writeNoteImageLog("---CommonHtmlEditorManager----onUploadFail=====errorMsg===" + errorMsg);

                        callback.onFailed();
                    }
                });
                // Returns here so the callback is not also called below; the result arrives only
                // through the upload callbacks.
                return;
            }

        }
        // Reached when there are no img elements or none of them needs an upload.
        doc.outputSettings().prettyPrint(false);
        String html = doc.body().html();
        callback.onConverted(html, picList);
    }

    /**
     * Lists the images an HTML fragment refers to, without uploading or saving records. Uploaded
     * images are given as their record, with src rewritten only in this parsed copy; local files
     * as an existing or new record; other sources as a record holding the url. Returns an empty
     * list for empty input and skips local files that do not exist.
     */
    public List<NoteImage> collectImages(String localData) {
        List<NoteImage> picList = new ArrayList<NoteImage>();
        if (StringUtils3.isEmpty(localData))
            return picList;
        Document doc = Jsoup.parseBodyFragment(localData);
        Elements elements = doc.select("img");
        if (elements != null && elements.size() > 0) {

            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                String path = element.attr("src");
                if (StringUtils3.isEmpty(path)) {
                    continue;
                }
                String code = element.attr("objectid");
                NoteImage image = null;
                if (path.startsWith("http") && !isServerUrl(path)) {
                    image = findNoteImage(code, path, null);
                    if (null != image && !StringUtils3.isBlank(image.getLocalPath())) {
                        path = image.getLocalPath();
                    }
                }
                if (path.startsWith("file") || path.startsWith("/")) {
                    Uri uri = Uri.parse(path);
                    // getPath already returns the decoded path, so unlike the conversion methods
                    // no separate decode step is needed.
                    String filePath = uri.getPath();
                    if (StringUtils3.isBlank(filePath)) {
                        continue;
                    }
                    File imageFile = new File(filePath);
                    NoteImage imageSub = findNoteImage(code, null, filePath);
                    if (null != imageSub) {
                        String url = imageSub.getImgUrl();
                        if (!StringUtils3.isEmpty(url) && isServerUrl(url)) {
                            element.attr("src", url);
                            picList.add(imageSub);
                            if (!StringUtils3.isBlank(imageSub.getCode())) {
                                element.attr("objectid", imageSub.getCode());
                            }

                            continue;
                        }
                    }
                    if (imageFile.isFile()) {
                        if (null == imageSub) {
                            imageSub = new NoteImage();
                            imageSub.setLocalPath(imageFile.getAbsolutePath());
                        }
                        if (!StringUtils3.isBlank(code)) {
                            imageSub.setCode(code);
                        }
                        picList.add(imageSub);
                    }
                } else {
                    // A remote image reuses the record found above when one matched; otherwise a
                    // new unsaved record holding the url is added.
                    if (image == null) {
                        image = new NoteImage();
                        image.setImgUrl(path);
                    }
                    picList.add(image);
                }
            }
        }
        return picList;
    }

    /**
     * Returns null for missing data or empty content; otherwise it runs cacheImagesAndGetHtml on
     * the content, which also updates data's image list.
     */
    public String convertContentToServer(EditorData data) {
        if (null == data || StringUtils3.isEmpty(data.getContent()))
            return null;
        String html = data.getContent();
        html = cacheImagesAndGetHtml(data, html);
        return html;
    }

    /**
     * Same rewrite as replaceAttachmentInDraft, except that the draft is loaded from
     * EditorDataDraftStore instead of EditorDataStore.
     */
    public EditorData replaceAttachmentContent(String token, Attachment attachment) {
        EditorData data = EditorDataDraftStore.getInstance(context).getById(token);
        if (null == data)
            return null;
        String html = data.getContent();
        if (StringUtils3.isEmpty(html) || attachment == null) {
            return data;
        }
        String cid = attachment.getCid();
        Document doc = Jsoup.parseBodyFragment(html);
        ArrayList<Element> elementDiv = doc.getElementsByAttributeValue("cid", cid);
        if (elementDiv == null || elementDiv.isEmpty()) {
            return data;
        }
        // 清除中间localPath字段
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo != null) {
            attVideo.setFile_path(null);
        } else {
            AttVoice attVoice = attachment.getAtt_voice();
            if (attVoice != null) {
                attVoice.setLocal_Path(null);
            }
        }
        for (Element element : elementDiv) {
            String newContent = "";
            try {
                newContent = JsonParser.getInstance().toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils3.isEmpty(newContent)) {
                element.attr("id", attachment.getCid());
                element.attr("name", newContent);
            }
        }
        Document.OutputSettings outputSettings = doc.outputSettings();
        outputSettings.prettyPrint(false);
        data.setContent(doc.body().html());
        ArrayList<Attachment> attachmentList = data.getAttachmentList();
        for (int i = 0; i < attachmentList.size(); i++) {
            if (StringUtils3.isEqual(cid, attachmentList.get(i).getCid())) {
                attachmentList.remove(i);
                attachmentList.add(i, attachment);
                break;
            }
        }
        data.setAttachmentList(attachmentList);
        return data;
    }
}
