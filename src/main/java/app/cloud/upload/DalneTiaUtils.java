/*
 * Static helpers for cloud-disk entries. They keep no state of their own and read only the current
 * account from AccountManager. Server JSON is parsed into DalneTiaFile1 objects, which are then
 * converted to and from YunPan, Resource and Attachment forms, so one entry can move between the
 * disk, the resource library and chat attachments. Suffix checks decide whether an entry counts as
 * video, audio, image, office, archive or question file, and parallel lookups turn the same suffix
 * groups into drawable ids or drawable names. Ownership and share checks compare puids and share
 * info with the signed-in account, and local files are opened by MIME type in in-app viewers or
 * through an external chooser.
 */
package app.cloud.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.document.Book;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.widget.ReaderEx4Phone;

import app.base.ResourceUtils;
import app.forward.AttachmentFactory;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.reader.net.ActivityUtils;
import app.util2.CommonUtils2;
import json.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tools such as Cloud Res
 */
public class DalneTiaUtils {

    /**
     * Turns a selection message into cloud files. The message must be a JSON object whose typeflag
     * is one of two accepted values and whose info field holds a JSON array as a string. Each
     * element becomes a DalneTiaFile1 stamped with the account's puid. Null comes back for empty
     * input, for any other typeflag and when parsing throws JSONException. An info of "[]" gives
     * an empty list, so callers must tell null apart from empty.
     */
    public static ArrayList<DalneTiaFile1> parseDalneTiaFileList(String info, Account account) {
        ArrayList<DalneTiaFile1> clouds = new ArrayList<>();
        // Empty or null info returns null before any parsing.
        if (StringUtils3.isEmpty(info)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(info);
            String typeflag = jsonObject.optString("typeflag");
            // Both typeflag values lead to the same parsing. Any other value, including a missing
            // one, falls through to the final return null.
            if (!StringUtils3.isEmpty(typeflag) && (StringUtils3.equals("CX_SELECT_CLOUDRES", typeflag) || StringUtils3.equals("CXWEB_DATA_TYPE_RESLIB_PPT", typeflag))) {
                String _info = jsonObject.optString("info");
                // optString gives "" when info is missing, and new JSONArray("") throws
                // JSONException, which is caught below and yields null.
                JSONArray jsonArray = new JSONArray(_info);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject cloudInfo = jsonArray.optJSONObject(i);
                    DalneTiaFile1 file = JsonParser.getInstance().fromJson(cloudInfo.toString(), DalneTiaFile1.class);
                    // An entry with an objectId gets a parentPath that names it. Example: objectId
                    // "abc" with no parentPath becomes {"objectId":"abc"}, while a parentPath
                    // already containing the text objectId is kept as it is.
                    if (!StringUtils3.isEmpty(file.getObjectId())) {
                        String parentPath = file.getParentPath();
                        JSONObject _parentPath = new JSONObject();
                        _parentPath.put("objectId", file.getObjectId());
                        if (StringUtils3.isEmpty(parentPath)) {
                            file.setParentPath(_parentPath.toString());
                        } else if (!parentPath.contains("objectId")) {
                            file.setParentPath(_parentPath.toString());
                        }
                    }
                    // Every parsed entry takes the puid of the given account, whatever the JSON
                    // carried, so account must not be null.
                    file.setPuid(account.getPuid());
                    clouds.add(file);
                }
                // A JSONException in any element discards the entries parsed so far, and the
                // method returns null.
                return clouds;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a cloud entry for a file the user just imported. Server fields come from the "data"
     * object, while name, suffix and size come from the local ImportFileInfo, and the top-level
     * objectId becomes the parentPath {"objectId":...}. Any exception is printed and the object is
     * returned as far as it got, so a failure after parsing gives a partly filled entry rather
     * than null.
     */
    public static DalneTiaFile1 buildDalneTiaFileFromImport(ImportFileInfo importInfo, String json, Account account) {
        DalneTiaFile1 dalneTiaFile = null;
        try {
            // Text that is not a JSON object throws JSONException here, and null is returned
            // because nothing has been assigned yet.
            JSONObject jsonObject = new JSONObject(json);
            String objectId = jsonObject.optString("objectId");
            JSONObject dataStr = jsonObject.optJSONObject("data");

            // If "data" is absent, optJSONObject returns null and toString throws. The catch then
            // returns null, because dalneTiaFile is still unassigned at that point.
            dalneTiaFile = JsonParser.getInstance().fromJson(dataStr.toString(), DalneTiaFile1.class);
            // If the parser yields null for the data object, the result still gets an entry
            // carrying just the top-level objectId, so the steps below always have an object to
            // fill.
            if (null == dalneTiaFile) {
                dalneTiaFile = new DalneTiaFile1();
                dalneTiaFile.setObjectId(objectId);
            }

            // The import's own name overrides any name from the server data.
            dalneTiaFile.setName(importInfo.getName());
            if (!StringUtils3.isEmpty(objectId)) {
                JSONObject jsonParentPath = new JSONObject();
                jsonParentPath.put("objectId", objectId);
                dalneTiaFile.setParentPath(jsonParentPath.toString());
            }
            // Imported entries are always marked as files, never folders.
            dalneTiaFile.setIsfile(true);
            dalneTiaFile.setPuid(account.getPuid());
            String fileName = importInfo.getName();
            // The suffix is everything after the last dot. Example: "notes.pdf" gives "pdf". A
            // name with no dot has lastIndexOf -1, so the whole name becomes the suffix.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            dalneTiaFile.setSuffix(suffix);
            // The byte length is stored as a decimal string, so 2048 becomes "2048".
            dalneTiaFile.setSize(importInfo.length() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dalneTiaFile;
    }

    /**
     * Swaps the first "origin" in an image URL for "width,height,quality". Example: a URL ending
     * in "/origin/a.jpg" with 200, 150 and 80 ends in "/200,150,80/a.jpg". Empty input gives null,
     * and a URL without "origin" comes back unchanged.
     */
    public static String replaceOriginWithSize(String url, int width, int height, int quality) {

        if (StringUtils3.isEmpty(url)) {
            return null;
        }

        if (url.contains("origin")) {

            // replaceFirst reads its first argument as a regex. "origin" has no special
            // characters, so it matches literally and only the first occurrence changes.
            url = url.replaceFirst("origin", width + "" + "," + height + "," + quality);
        }

        return url;
    }


    /**
     * True when the entry's suffix, lowercased, is one of the suffixes isAudioSuffix accepts. A
     * null entry or a blank suffix gives false.
     */
    public static boolean isAudioFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }

        // Lowercasing first lets "MP3" match, because isAudioSuffix compares exact strings.
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return isAudioSuffix(tp);
        }
        return false;
    }

    /**
     * An exact, case-sensitive match against a fixed audio list, so callers lowercase first. The
     * isAudioFile overloads and isAudioAttachment all use this list, so adding a suffix here
     * widens them together. The icon lookups and isCommonAudioFile keep lists of their own.
     */
    public static boolean isAudioSuffix(String suffix) {
        return StringUtils3.equals("mp3", suffix)|| StringUtils3.equals("wav", suffix)|| StringUtils3.equals("ogg", suffix)
                || StringUtils3.equals("amr", suffix)|| StringUtils3.equals("mp3pro", suffix)|| StringUtils3.equals("ra", suffix)
                || StringUtils3.equals("rma", suffix)|| StringUtils3.equals("real", suffix) || StringUtils3.equals("midi", suffix)
                || StringUtils3.equals("mid", suffix)|| StringUtils3.equals("mod", suffix)|| StringUtils3.equals("flac", suffix)
                || StringUtils3.equals("ape", suffix) || StringUtils3.equals("aac", suffix)  || StringUtils3.equals("aiff", suffix)
                || StringUtils3.equals("m4a", suffix) || StringUtils3.equals("wav", suffix) || StringUtils3.equals("wma", suffix);
    }

    /** A cloud-disk attachment is a video when its suffix is one of the video suffixes. */
    public static boolean isVideo(AttDalneTiaFile file) {
        // A blank suffix returns false at once. Otherwise only the suffix is copied into a
        // throwaway YunPan, so the YunPan video list decides.
        if (file == null || StringUtils3.isBlank(file.getSuffix())) {
            return false;
        }
        YunPan yunPan = new YunPan();
        yunPan.setSuffix(file.getSuffix());
        return isVideoFile(yunPan);
    }

    /**
     * Video check on a YunPan: the lowercased suffix must be one of the 17 video suffixes, the
     * same set getVideoSuffixes returns. A null entry or a blank suffix gives false.
     */
    public static boolean isVideoFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }

        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp)  || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp)  || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp);
        }
        return false;
    }

    /**
     * Image check: the lowercased suffix must be jpg, png, jpeg, gif, bmp or heic. The icon
     * lookups also show psd and tiff with the picture icon, but this check does not count them as
     * images.
     */
    public static boolean isImageFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) ) {
                if (name.lastIndexOf(".") != -1) {
                    name.substring(name.lastIndexOf(".") + 1, name.length());
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("jpg", tp.toLowerCase())
                    || StringUtils3.equals("png", tp.toLowerCase())
                    || StringUtils3.equals("jpeg", tp.toLowerCase())
                    || StringUtils3.equals("gif", tp.toLowerCase())
                    || StringUtils3.equals("bmp", tp.toLowerCase())
                    || StringUtils3.equals("heic", tp);
        }
        return false;
    }

    /**
     * Office check over PowerPoint, Word and Excel suffixes. The suffix is compared exactly as
     * stored, without lowercasing, so "PPTX" does not match. A null entry or a null suffix gives
     * false.
     */
    public static boolean isOfficeFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) ) {
                name.substring(name.lastIndexOf(".")+1, name.length());
            }
        }
        // The list is rebuilt on each call. Its order only changes how soon the loop returns.
        List<String> suffixSet = Arrays.asList("pptx", "ppt", "doc", "docx", "xlsx", "xlt", "xlsm", "xls");
        for (String s : suffixSet) {
            if (StringUtils3.equals(s, suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isOfficeFile but with pdf in the list, and also compared without lowercasing.
     */
    public static boolean isOfficeOrPdf(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) ) {
                name.substring(name.lastIndexOf(".")+1, name.length());
            }
        }
        List<String> suffixSet = Arrays.asList("pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls");
        for (String s : suffixSet) {
            if (StringUtils3.equals(s, suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Root check by resid: true only for the exact string "-1000", the same test isRootResid
     * makes.
     */
    public static boolean isRootFolder(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        if (Objects.equals(dalneTiaFile.getResid(), "-1000")) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether the entry counts as not owned by the signed-in user, given the folder it
     * sits in. With no parent, or a parent whose objectId is "-1", the entry's own puid is
     * compared with the current account. Inside a parent with share info, the share owner decides.
     * Otherwise a parent whose puid is the current user's gives true; failing that, an entry puid
     * equal to the current user's gives false and anything else gives true.
     */
    public static boolean isNotOwnedBy(DalneTiaFile1 parent, DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        if (parent == null) {
            // AccountManager must have a current account here, because its puid is read without a
            // null check.
            return !StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid());
        } else {
            if (Objects.equals(parent.getObjectId(), "-1")) {
                return !StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid());
            } else {
                // Below a shared parent, the entry's own puid is not consulted; only the parent's
                // share owner is compared with the current user.
                if (parent.getShareInfo() != null) {
                    return !StringUtils3.equals(parent.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
                } else {

                    // This check runs before the entry's own puid is read, so a parent owned by
                    // the current user gives true whatever the entry's puid.
                    if (StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), parent.getPuid())) {
                        return true;
                    }
                    // Reached only when the parent's puid is someone else's; the entry's own puid
                    // then decides.
                    if (StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid())) {
                        return false;
                    }
                    return true;
                }
            }
        }
    }


    /**
     * Returns the opposite of isNotOwnedBy in the first three cases: no parent, a "-1" parent, or
     * a parent with share info. In the last case, a parent without share info, it returns true
     * when either the parent's puid or the entry's puid is the current user's, and false only when
     * neither is.
     */
    public static boolean isSharedOrOwnedByMe(DalneTiaFile1 parent,DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        if (parent == null) {
            return StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid());
        } else {
            if (Objects.equals(parent.getObjectId(), "-1")) {
                return StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid());
            } else {
                if (parent.getShareInfo() != null) {
                    return StringUtils3.equals(parent.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
                } else {

                    // Either the parent or the entry belonging to the current user is enough for
                    // true.
                    if (StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), parent.getPuid())) {
                        return true;
                    }
                    if (StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid())) {
                        return true;
                    }
                    return false;
                }
            }
        }
    }

    /**
     * PowerPoint check on a DalneTiaFile1: the lowercased suffix must be ppt or pptx. The YunPan
     * overload below also accepts pptm.
     */
    public static boolean isPptFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) ) {
                name.substring(name.lastIndexOf(".")+1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp);

        }
        return false;
    }

    /**
     * Word check: the lowercased suffix must be doc or docx. A null entry or a blank suffix gives
     * false.
     */
    public static boolean isDocFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp);
        }
        return false;
    }

    /**
     * Question-file check: the lowercased suffix must be "que" or "ti", the two suffixes the icon
     * lookups map to ic_que_file.
     */
    public static boolean isQuestionFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp);
        }
        return false;
    }

    /**
     * PDF check: only the lowercased suffix "pdf" matches.
     */
    public static boolean isPdfFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) ) {
                if (name.lastIndexOf(".") != -1) {
                    name.substring(name.lastIndexOf(".")+1, name.length());
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("pdf", tp);
        }
        return false;
    }

    /**
     * Plain-text check: only the lowercased suffix "txt" matches.
     */
    public static boolean isTxtFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) ) {
                if (name.lastIndexOf(".") != -1) {
                    name.substring(name.lastIndexOf(".")+1, name.length());
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("txt", tp);
        }
        return false;
    }

    /**
     * Excel check over xlsx, xls, xlsm, xltm and xlsb. This set differs from the Excel part of
     * isOfficeFile, which has xlt but not xltm or xlsb.
     */
    public static boolean isExcelFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) ) {
                if (name.lastIndexOf(".") != -1) {
                    name.substring(name.lastIndexOf(".") + 1, name.length());
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp);
        }
        return false;
    }

    /**
     * ppt, pptx and pptm all count once lowercased, unlike the DalneTiaFile1 overload above.
     */
    public static boolean isPptFile(YunPan yunPan) {
        if (yunPan == null) {
            return false;
        }
        String suffix = yunPan.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = yunPan.getName();
            if (!StringUtils3.isBlank(name) ) {
                if (name.lastIndexOf(".") != -1) {
                    name.substring(name.lastIndexOf(".")+1, name.length());
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp);
        }
        return false;
    }

    /**
     * Maps a YunPan to a drawable id by suffix. The suffix field wins. When it is blank, the text
     * after the last dot of the name is used, and an empty tail, as in "draft.", becomes null.
     * Within the chain below, the first group that matches decides. An unmatched suffix, or none
     * at all, gets ic_default_file. A null yunPan throws.
     */
    public static int getFileIconRes(Context context,YunPan yunPan) {
        String suffix = null;
        if (!StringUtils3.isBlank(yunPan.getSuffix())) {
            suffix = yunPan.getSuffix();
        } else {
            String name = yunPan.getName();
            if (CommonUtils2.isNotBlank(name)) {
                int index = name.lastIndexOf(".");
                // A name with no dot leaves suffix null, so "README" gets the default icon instead
                // of being read as a suffix.
                if (index >= 0) {
                    suffix = name.substring(index + 1);
                    if (!CommonUtils2.isNotBlank(suffix)) {
                        suffix = null;
                    }
                }
            }
        }
        // Each branch looks the drawable up by name at run time through ResourceUtils, so the id
        // depends on a drawable of that name existing in the app.
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            // No suffix appears in two groups, so reordering the branches would not change which
            // icon a suffix gets.
            if (StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_word_file");
            } else if (StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils3.equals("jpg", tp.toLowerCase())
                    || StringUtils3.equals("png", tp.toLowerCase())
                    || StringUtils3.equals("jpeg", tp.toLowerCase())
                    || StringUtils3.equals("psd", tp.toLowerCase())
                    || StringUtils3.equals("tiff", tp.toLowerCase())
                    || StringUtils3.equals("gif", tp.toLowerCase())
                    || StringUtils3.equals("bmp", tp.toLowerCase())
                    || StringUtils3.equals("heic", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils3.equals("mp4", tp.toLowerCase())
                    || StringUtils3.equals("3gp", tp.toLowerCase())
                    || StringUtils3.equals("avi", tp.toLowerCase())
                    || StringUtils3.equals("rmvb", tp.toLowerCase())
                    || StringUtils3.equals("rm", tp.toLowerCase()) || StringUtils3.equals("asf", tp.toLowerCase())
                    || StringUtils3.equals("divx", tp.toLowerCase()) || StringUtils3.equals("mpg", tp.toLowerCase())
                    || StringUtils3.equals("mpeg", tp.toLowerCase()) || StringUtils3.equals("mpe", tp.toLowerCase())
                    || StringUtils3.equals("mkv", tp.toLowerCase()) || StringUtils3.equals("vob", tp.toLowerCase())
                    || StringUtils3.equals("flv", tp.toLowerCase())
                    || StringUtils3.equals("m4v", tp.toLowerCase())
                    || StringUtils3.equals("mov", tp.toLowerCase())
                    || StringUtils3.equals("f4v", tp.toLowerCase())
                    || StringUtils3.equals("wmv", tp.toLowerCase())) {
                return ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils3.equals("mp3", tp.toLowerCase())
                    || StringUtils3.equals("wav", tp.toLowerCase()) || StringUtils3.equals("ogg", tp.toLowerCase())
                    || StringUtils3.equals("amr", tp.toLowerCase()) || StringUtils3.equals("mp3pro", tp.toLowerCase())
                    || StringUtils3.equals("ra", tp.toLowerCase()) || StringUtils3.equals("rma", tp.toLowerCase())
                    || StringUtils3.equals("real", tp.toLowerCase()) || StringUtils3.equals("midi", tp.toLowerCase())
                    || StringUtils3.equals("mid", tp.toLowerCase()) || StringUtils3.equals("mod", tp.toLowerCase())
                    || StringUtils3.equals("flac", tp.toLowerCase()) || StringUtils3.equals("ape", tp.toLowerCase())
                    || StringUtils3.equals("aac", tp.toLowerCase()) || StringUtils3.equals("aiff", tp.toLowerCase())
                    || StringUtils3.equals("m4a", tp.toLowerCase()) || StringUtils3.equals("wav", tp.toLowerCase())
                    || StringUtils3.equals("wma", tp.toLowerCase())) {
                return ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils3.equals("pdf", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils3.equals("epub", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils3.equals("txt", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils3.equals("pdz", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdz_file");
            }else if (StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_que_file");
            }
            return ResourceUtils.getDrawableId(context, "ic_default_file");
        }
        return ResourceUtils.getDrawableId(context, "ic_default_file");

    }

    /**
     * Drawable id for a DalneTiaFile1. An entry whose filetype equals the name of SPEED_CLASS or
     * COLLECT_CLASS gets the micro-course icon before any suffix is looked at. Otherwise the
     * lowercased suffix field picks the same icons as the YunPan overload, with ic_default_file
     * for a blank or unknown suffix. A null entry throws.
     */
    public static int getFileIconRes(Context context, DalneTiaFile1 dalneTiaFile) {
        // 微课（速课、收藏课）统一使用微课图标
        if (StringUtils3.equals(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())
                || StringUtils3.equals(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name())) {
            return ResourceUtils.getDrawableId(context, "ic_res_micro_course");
        }
        // The lowercasing below lets "MP4" and "mp4" get the same icon.
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name)) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            if (StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_word_file");
            } else if (StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils3.equals("jpg", tp)
                    || StringUtils3.equals("png", tp)
                    || StringUtils3.equals("jpeg", tp)
                    || StringUtils3.equals("psd", tp)
                    || StringUtils3.equals("tiff", tp)
                    || StringUtils3.equals("gif", tp)
                    || StringUtils3.equals("bmp", tp)
                    || StringUtils3.equals("heic", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp) || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp) || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils3.equals("mp3", tp) || StringUtils3.equals("wav", tp)
                    || StringUtils3.equals("ogg", tp) || StringUtils3.equals("amr", tp)
                    || StringUtils3.equals("mp3pro", tp) || StringUtils3.equals("ra", tp)
                    || StringUtils3.equals("rma", tp) || StringUtils3.equals("real", tp)
                    || StringUtils3.equals("midi", tp) || StringUtils3.equals("mid", tp)
                    || StringUtils3.equals("mod", tp) || StringUtils3.equals("flac", tp)
                    || StringUtils3.equals("ape", tp) || StringUtils3.equals("aac", tp)
                    || StringUtils3.equals("aiff", tp) || StringUtils3.equals("m4a", tp)
                    || StringUtils3.equals("wav", tp) || StringUtils3.equals("wma", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils3.equals("pdf", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils3.equals("epub", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils3.equals("txt", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils3.equals("pdz", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdz_file");
            } else if (StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_que_file");
            }
            return ResourceUtils.getDrawableId(context, "ic_default_file");
        }
        return ResourceUtils.getDrawableId(context, "ic_default_file");
    }

    /**
     * Attachment variant. Most groups map to icon_att_* drawables, while video, audio and question
     * files reuse ic_video_file, ic_audio_file and ic_que_file, and the fallback is
     * icon_att_default_cloudfile. The suffix comes from the field, or else from the name after its
     * last dot. A null cloudFile throws.
     */
    public static int getAttachmentIconRes(Context context,AttDalneTiaFile cloudFile) {
        String suffix = cloudFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = cloudFile.getName();
            if (CommonUtils2.isNotBlank(name)) {
                int index = name.lastIndexOf(".");
                if (index >= 0) {
                    suffix = name.substring(index + 1);
                    // A name ending in a dot leaves an empty tail, so the suffix falls back to the
                    // field value, which is blank on this path, and the default icon is chosen.
                    if (!CommonUtils2.isNotBlank(suffix)) {
                        suffix = cloudFile.getSuffix();
                    }
                }
            }
        }
        // Suffix matching is done on a lowercased copy, so "PDF" and "pdf" give the same icon.
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            if (StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_ppt");
            } else if (StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_word");
            } else if (StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_zip");
            } else if (StringUtils3.equals("jpg", tp.toLowerCase())
                    || StringUtils3.equals("png", tp.toLowerCase())
                    || StringUtils3.equals("jpeg", tp.toLowerCase())
                    || StringUtils3.equals("psd", tp.toLowerCase())
                    || StringUtils3.equals("tiff", tp.toLowerCase())
                    || StringUtils3.equals("gif", tp.toLowerCase())
                    || StringUtils3.equals("bmp", tp.toLowerCase())
                    || StringUtils3.equals("heic", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_pic");
            } else if (StringUtils3.equals("mp4", tp.toLowerCase())
                    || StringUtils3.equals("3gp", tp.toLowerCase())
                    || StringUtils3.equals("avi", tp.toLowerCase())
                    || StringUtils3.equals("rmvb", tp.toLowerCase())
                    || StringUtils3.equals("rm", tp.toLowerCase()) || StringUtils3.equals("asf", tp.toLowerCase())
                    || StringUtils3.equals("divx", tp.toLowerCase()) || StringUtils3.equals("mpg", tp.toLowerCase())
                    || StringUtils3.equals("mpeg", tp.toLowerCase()) || StringUtils3.equals("mpe", tp.toLowerCase())
                    || StringUtils3.equals("mkv", tp.toLowerCase()) || StringUtils3.equals("vob", tp.toLowerCase())
                    || StringUtils3.equals("flv", tp.toLowerCase())
                    || StringUtils3.equals("m4v", tp.toLowerCase())
                    || StringUtils3.equals("mov", tp.toLowerCase())
                    || StringUtils3.equals("f4v", tp.toLowerCase())
                    || StringUtils3.equals("wmv", tp.toLowerCase())) {
                return ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils3.equals("mp3", tp.toLowerCase())
                    || StringUtils3.equals("wav", tp.toLowerCase()) || StringUtils3.equals("ogg", tp.toLowerCase())
                    || StringUtils3.equals("amr", tp.toLowerCase()) || StringUtils3.equals("mp3pro", tp.toLowerCase())
                    || StringUtils3.equals("ra", tp.toLowerCase()) || StringUtils3.equals("rma", tp.toLowerCase())
                    || StringUtils3.equals("real", tp.toLowerCase()) || StringUtils3.equals("midi", tp.toLowerCase())
                    || StringUtils3.equals("mid", tp.toLowerCase()) || StringUtils3.equals("mod", tp.toLowerCase())
                    || StringUtils3.equals("flac", tp.toLowerCase()) || StringUtils3.equals("ape", tp.toLowerCase())
                    || StringUtils3.equals("aac", tp.toLowerCase()) || StringUtils3.equals("aiff", tp.toLowerCase())
                    || StringUtils3.equals("m4a", tp.toLowerCase()) || StringUtils3.equals("wav", tp.toLowerCase())
                    || StringUtils3.equals("wma", tp.toLowerCase())) {
                return ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils3.equals("pdf", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_pdf");
            } else if (StringUtils3.equals("epub", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_epub");
            } else if (StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_excel");
            } else if (StringUtils3.equals("txt", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_txt");
            } else if (StringUtils3.equals("pdz", tp)) {
                return ResourceUtils.getDrawableId(context, "icon_att_pdz");
            } else if (StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_que_file");
            }
            return ResourceUtils.getDrawableId(context, "icon_att_default_cloudfile");
        }
        return ResourceUtils.getDrawableId(context, "icon_att_default_cloudfile");

    }

    /**
     * Returns the drawable name rather than an id. It uses the same suffix rules as
     * getAttachmentIconRes but the ic_*_file names of getFileIconRes, so a caller can resolve the
     * name later, for example with ResourceUtils.getDrawableId. heic is not in this image group,
     * so it gets "ic_default_file".
     */
    public static String getAttachmentIconName(AttDalneTiaFile cloudFile) {
        String suffix = cloudFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = cloudFile.getName();
            if (CommonUtils2.isNotBlank(name)) {
                int index = name.lastIndexOf(".");
                if (index >= 0) {
                    suffix = name.substring(index + 1);
                    if (!CommonUtils2.isNotBlank(suffix)) {
                        suffix = cloudFile.getSuffix();
                    }
                }
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            if (StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp)) {
                return "ic_ppt_file";
            } else if (StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)) {
                return "ic_word_file";
            } else if (StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp)) {
                return  "ic_rar_file";
            } else if (StringUtils3.equals("jpg", tp.toLowerCase())
                    || StringUtils3.equals("png", tp.toLowerCase())
                    || StringUtils3.equals("jpeg", tp.toLowerCase())
                    || StringUtils3.equals("psd", tp.toLowerCase())
                    || StringUtils3.equals("tiff", tp.toLowerCase())
                    || StringUtils3.equals("gif", tp.toLowerCase())
                    || StringUtils3.equals("bmp", tp.toLowerCase())) {
                return "ic_picture_file";
            } else if (StringUtils3.equals("mp4", tp.toLowerCase())
                    || StringUtils3.equals("3gp", tp.toLowerCase())
                    || StringUtils3.equals("avi", tp.toLowerCase())
                    || StringUtils3.equals("rmvb", tp.toLowerCase())
                    || StringUtils3.equals("rm", tp.toLowerCase()) || StringUtils3.equals("asf", tp.toLowerCase())
                    || StringUtils3.equals("divx", tp.toLowerCase()) || StringUtils3.equals("mpg", tp.toLowerCase())
                    || StringUtils3.equals("mpeg", tp.toLowerCase()) || StringUtils3.equals("mpe", tp.toLowerCase())
                    || StringUtils3.equals("mkv", tp.toLowerCase()) || StringUtils3.equals("vob", tp.toLowerCase())
                    || StringUtils3.equals("flv", tp.toLowerCase())
                    || StringUtils3.equals("m4v", tp.toLowerCase())
                    || StringUtils3.equals("mov", tp.toLowerCase())
                    || StringUtils3.equals("f4v", tp.toLowerCase())
                    || StringUtils3.equals("wmv", tp.toLowerCase())) {
                return "ic_video_file";
            } else if (StringUtils3.equals("mp3", tp.toLowerCase())
                    || StringUtils3.equals("wav", tp.toLowerCase()) || StringUtils3.equals("ogg", tp.toLowerCase())
                    || StringUtils3.equals("amr", tp.toLowerCase()) || StringUtils3.equals("mp3pro", tp.toLowerCase())
                    || StringUtils3.equals("ra", tp.toLowerCase()) || StringUtils3.equals("rma", tp.toLowerCase())
                    || StringUtils3.equals("real", tp.toLowerCase()) || StringUtils3.equals("midi", tp.toLowerCase())
                    || StringUtils3.equals("mid", tp.toLowerCase()) || StringUtils3.equals("mod", tp.toLowerCase())
                    || StringUtils3.equals("flac", tp.toLowerCase()) || StringUtils3.equals("ape", tp.toLowerCase())
                    || StringUtils3.equals("aac", tp.toLowerCase()) || StringUtils3.equals("aiff", tp.toLowerCase())
                    || StringUtils3.equals("m4a", tp.toLowerCase()) || StringUtils3.equals("wav", tp.toLowerCase())
                    || StringUtils3.equals("wma", tp.toLowerCase())) {
                return "ic_audio_file";
            } else if (StringUtils3.equals("pdf", tp)) {
                return "ic_pdf_file";
            } else if (StringUtils3.equals("epub", tp)) {
                return "ic_epub_file";
            } else if (StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)) {
                return "ic_excel_file";
            } else if (StringUtils3.equals("txt", tp)) {
                return "ic_txt_file";
            } else if (StringUtils3.equals("pdz", tp)) {
                return "ic_pdz_file";
            } else if (StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp)) {
                return "ic_que_file";
            }
            return "ic_default_file";
        }
        return "ic_default_file";
    }

    /**
     * Drawable id for a local file, chosen by the lowercased text after the last dot of its name.
     * A null file throws.
     */
    public static int getFileIconRes(Context context, File file) {

        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the suffix. Example:
        // "report.PDF" gives "pdf" and the pdf icon, while "notes" gives "notes" and the default
        // icon.
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            if (StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("pptm", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_word_file");
            } else if (StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils3.equals("jpg", tp)
                    || StringUtils3.equals("png", tp)
                    || StringUtils3.equals("jpeg", tp)
                    || StringUtils3.equals("psd", tp)
                    || StringUtils3.equals("tiff", tp)
                    || StringUtils3.equals("gif", tp)
                    || StringUtils3.equals("bmp", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp) || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp) || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_video_file");
            } else if (StringUtils3.equals("mp3", tp) || StringUtils3.equals("wav", tp)
                    || StringUtils3.equals("ogg", tp) || StringUtils3.equals("amr", tp)
                    || StringUtils3.equals("mp3pro", tp) || StringUtils3.equals("ra", tp)
                    || StringUtils3.equals("rma", tp) || StringUtils3.equals("real", tp)
                    || StringUtils3.equals("midi", tp) || StringUtils3.equals("mid", tp)
                    || StringUtils3.equals("mod", tp) || StringUtils3.equals("flac", tp)
                    || StringUtils3.equals("ape", tp) || StringUtils3.equals("aac", tp)
                    || StringUtils3.equals("aiff", tp) || StringUtils3.equals("m4a", tp)
                    || StringUtils3.equals("wav", tp) || StringUtils3.equals("wma", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils3.equals("pdf", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils3.equals("epub", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils3.equals("txt", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils3.equals("pdz", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_pdz_file");
            } else if (StringUtils3.equals("que", tp)
                    || StringUtils3.equals("ti", tp)) {
                return ResourceUtils.getDrawableId(context, "ic_que_file");
            }
            return ResourceUtils.getDrawableId(context, "ic_default_file");
        }
        return ResourceUtils.getDrawableId(context, "ic_default_file");
    }

    /**
     * Video check for a local file using the same 17 suffixes. A name with no dot leaves suffix
     * null and gives false.
     */
    public static boolean isVideoFile(File file) {
        if (file == null) {
            return false;
        }
        String suffix = null;
        String name = file.getName();
        if (name.lastIndexOf(".") != -1) {
            suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp) || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp) || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp);
        }
        return false;
    }

    /**
     * Audio check for a local file through isAudioSuffix. Names without a dot give false.
     */
    public static boolean isAudioFile(File file) {
        if (file == null) {
            return false;
        }
        String suffix = null;
        String name = file.getName();
        if (name.lastIndexOf(".") != -1) {
            suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return isAudioSuffix(tp);
        }
        return false;
    }

    /**
     * True for document and book suffixes: PowerPoint, Word, Excel, pdf, epub, txt and pdz. A name
     * without a dot is tested whole, so a file named just "pdf" counts.
     */
    public static boolean isReadableBookFile(File file) {
        if (file == null) {
            return false;
        }
        String name = file.getName();
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("ppt", tp)
                    || StringUtils3.equals("pptx", tp)
                    || StringUtils3.equals("doc", tp)
                    || StringUtils3.equals("docx", tp)
                    || StringUtils3.equals("xlsx", tp)
                    || StringUtils3.equals("xls", tp)
                    || StringUtils3.equals("xlsm", tp)
                    || StringUtils3.equals("xltm", tp)
                    || StringUtils3.equals("xlsb", tp)
                    || StringUtils3.equals("pdf", tp)
                    || StringUtils3.equals("epub", tp)
                    || StringUtils3.equals("txt", tp)
                    || StringUtils3.equals("pdz", tp);
        }
        return false;
    }

    /**
     * A null file still returns an empty AttDalneTiaFile, never null. The puid argument only
     * builds parentPath as "puid/name", while the puid field is taken from the account.
     */
    public static AttDalneTiaFile fileToAttDalneTiaFile(File file, String puid, Account account) {
        if (file == null) {
            return new AttDalneTiaFile();
        }
        AttDalneTiaFile dalneTiaFile = new AttDalneTiaFile();
        dalneTiaFile.setName(file.getName());
        // The account must not be null, because puid, author and uid all come from it.
        dalneTiaFile.setPuid(account.getPuid());
        dalneTiaFile.setParentPath(puid + "/" + file.getName());
        dalneTiaFile.setAuthor(account.getName());
        dalneTiaFile.setSize(String.valueOf(file.length()));
        // The size is kept twice: the raw byte count as a string, and a display form from
        // FileSizeFormatter.
        dalneTiaFile.setFileSize(FileSizeFormatter.formatFileSize(file.length()));
        dalneTiaFile.setIsfile(true);
        String fileName = file.getName();
        // With no dot, substring(0) keeps the whole name, so the suffix is the name itself.
        dalneTiaFile.setSuffix(fileName.substring(fileName.lastIndexOf(".") + 1));
        dalneTiaFile.setUid(account.getUid());
        return dalneTiaFile;
    }

    /**
     * file path file suffix
     */
    public static void openFile(Context context, String path, String suffix) {
        // Delegates with no analytics record, so books opened this way carry no ssid or statistic
        // fields.
        openFile(context, path, suffix, null);
    }

    /**
     * Opens a local file inside the app where it can. The MIME type comes from the path, and the
     * branches are tried in order: video, audio, image, book, then external apps. A missing file,
     * an unknown MIME type or a null suffix ends with a toast instead of an activity.
     * yunPanAnalysis may be null, since it only adds statistic fields to books.
     */
    public static void openFile(Context context, String path, String suffix, YunPanAnalysis yunPanAnalysis) {
        File file = new File(path);
        if (file.exists()) {
            // The MIME type is looked up from the absolute path. The suffix only chooses among
            // book readers later, and here it must simply be non-null.
            String mimeType = FileSizeFormatter.getMimeType(file.getAbsolutePath());
            if (suffix == null || StringUtils3.isEmpty(mimeType)) {
                ToastUtils2.showToast(context, "不支持打开的文件格式");
                return;
            }
            // Each branch is taken when the FileSizeFormatter helper for that family returns the
            // same string it was given.
            if (StringUtils3.equals(mimeType, FileSizeFormatter.getVideoMimeType(mimeType))) {
                Intent intent = new Intent(context, SsvideoPlayerActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(file));
                context.startActivity(intent);
            } else if (StringUtils3.equals(mimeType, FileSizeFormatter.getAudioMimeType(mimeType))) {
                // Audio plays in the same player activity as video.
                Intent audioIntent = new Intent(context, SsvideoPlayerActivity.class);
                audioIntent.setData(Uri.fromFile(file));
                audioIntent.setAction(Intent.ACTION_VIEW);
                context.startActivity(audioIntent);
            } else if (StringUtils3.equals(mimeType, FileSizeFormatter.getImageMimeType(mimeType))) {
                ArrayList<String> _list = new ArrayList<>();
                Uri.fromFile(file).getPath();
                // The image viewer takes a list of paths, and a one-item list with start index 0
                // shows just this file.
                _list.add(Uri.fromFile(file).getPath());
                TopicImageViewerActivity.launchWithUrls(context, _list, 0);
            } else if (StringUtils3.equals(mimeType, FileSizeFormatter.getBookMimeType(mimeType))) {
                // Only these book suffixes, compared ignoring case, go to the reader. When
                // convertToCBook returns null, nothing opens and no toast shows.
                if (StringUtils3.equalsIgnoreCase(suffix, "epub") || StringUtils3.equalsIgnoreCase(suffix, "txt")
                        || StringUtils3.equalsIgnoreCase(suffix, "pdzx")
                        || StringUtils3.equalsIgnoreCase(suffix, "pdz")
                        || StringUtils3.equalsIgnoreCase(suffix, "pdg")
                        || StringUtils3.equalsIgnoreCase(suffix, "pdf")) {
                    // The Book carries the path plus the optional statistics.
                    // ActivityUtils.convertToCBook builds the reader's CBook from it and the file.
                    Book book = new Book();
                    book.setBookPath(path);
                    if (yunPanAnalysis != null) {
                        book.setSsid(yunPanAnalysis.getObjectId());
                        book.statisticFrom = yunPanAnalysis.getBookFrom();
                        book.statisticExt = yunPanAnalysis.getExt();
                    }
                    CBook cBook = ActivityUtils.convertToCBook(book, file);
                    if (cBook != null) {
                        context.startActivity(CReader.getOpenBookIntent(context, cBook));
                    }
                } else if (StringUtils3.equalsIgnoreCase("log", suffix)) {
                    launchExternalApp(context, file, mimeType);
                } else {
                    // All other book-family files go to ReaderEx4Phone with a file URI.
                    Intent intent = new Intent(context, ReaderEx4Phone.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.fromFile(file));
                    context.startActivity(intent);
                }
            } else {
                launchExternalApp(context, file, mimeType);
            }
        } else {
            // A path that does not exist shows a toast and starts nothing.
            ToastUtils2.showToast(context, "文件路径不存在");
        }
    }

    /**
     * Hands a file to another app. APK files, recognised by the first entry of APK_MIME_TYPES, get
     * an install intent. Every other file gets one explicit intent per matching outside activity,
     * offered through a chooser. Any exception, including the one FileProvider throws for a file
     * outside its configured paths, ends in an error toast.
     */
    public static void launchExternalApp(Context context, File file, String mimeType) {

        try {
            // The content URI uses the authority APPLICATION_ID + ".appFileProvider", the same one
            // createInstallIntent uses. Both must match the FileProvider declared for the app.
            Uri uri = FileProvider.getUriForFile(context, StudyBuildConfig.APPLICATION_ID + ".appFileProvider", file);

            if (Objects.equals(FileSizeFormatter.APK_MIME_TYPES[0], mimeType)) {
                Intent intent = createInstallIntent(context, file);
                // Flags 0 list every installer activity. An empty result shows a toast rather than
                // starting an intent that would throw ActivityNotFoundException.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfos.size() > 0) {
                    // From an Activity, the installer starts for a result with request code 3000,
                    // so that activity's onActivityResult receives the outcome. Other contexts
                    // just start it.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 3000);
                    } else {
                        context.startActivity(intent);
                    }
                    return;
                }
                ToastUtils2.showToast(context, "沒有支持打开该应用的软件");
                return;
            }

            Intent intent = new Intent();
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // This probe intent is only used to list handlers and is never started. When no
            // activity handles the type, the method returns without a toast.
            final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                final List<Intent> intentList = new ArrayList<>();

                for (ResolveInfo resolveInfo : resolveInfoList) {
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setType(mimeType);
                    final ActivityInfo activity = resolveInfo.activityInfo;
                    // Any package whose name contains "com.elnoren" is skipped, so the file never
                    // loops back into the app's own viewers.
                    if (activity.packageName.contains("com.elnoren")) {
                        continue;
                    }
                    // EXTRA_STREAM carries a plain file URI, while the content URI is set as the
                    // data.
                    launchIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setDataAndType(uri, mimeType);
                    launchIntent.setPackage(activity.packageName);
                    // Each explicit intent grants read access, which the target needs to open a
                    // FileProvider content URI.
                    launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    launchIntent.setClassName(activity.packageName, activity.name);
                    intentList.add(launchIntent);
                }
                // If every handler belongs to a skipped package, nothing is left to offer and an
                // error toast shows.
                if (intentList.isEmpty()) {
                    ToastUtils2.showErrorToast(context, "沒有支持打开该应用的软件");
                } else {
                    // The first explicit intent becomes the chooser's main target and is removed
                    // from the list, so it does not appear twice when the rest go into
                    // EXTRA_INITIAL_INTENTS.
                    Intent chooserIntent = Intent.createChooser(intentList.remove(0), "立即打开");
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (chooserIntent == null) return;

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                    context.startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showErrorToast(context, "沒有支持打开该应用的软件");
        }

    }

    /**
     * Compares the current account's puid with the entry's puid. The entry must not be null, and
     * two null puids compare equal.
     */
    public static boolean isOwnedByMe(DalneTiaFile1 dalneTiaFile) {
        return Objects.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getPuid());
    }

    /**
     * True only when the entry has share info with an rw part and the share owner is someone other
     * than the current user.
     */
    public static boolean isSharedByOthers(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        return dalneTiaFile.getShareInfo() != null && dalneTiaFile.getShareInfo().getRw() != null && !StringUtils3.equals(dalneTiaFile.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * True when both parent and entry have share info, the parent's share owner is the current
     * user, and the entry's puid differs from that owner. A missing parent, or share info missing
     * on either side, gives false.
     */
    public static boolean isSharedOutByMe(DalneTiaFile1 parent, DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        if (parent == null) {
            return false;
        }
        if (parent.getShareInfo() == null) {
            return false;
        }
        if (dalneTiaFile.getShareInfo() == null) {
            return false;
        }
        // The owner check uses Objects.equals, so a null owner matches a null current puid. The
        // puid check uses StringUtils3.
        return Objects.equals(parent.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid()) && !StringUtils3.equals(parent.getShareInfo().getOwner(), dalneTiaFile.getPuid());
    }

    /**
     * Both entries need share info and equal share types. Objects.equals makes two null types
     * count as equal.
     */
    public static boolean isSameShareType(DalneTiaFile1 parent, DalneTiaFile1 dalneTiaFile) {
        return dalneTiaFile != null && parent != null && parent.getShareInfo() != null && dalneTiaFile.getShareInfo() != null
                && Objects.equals(parent.getShareInfo().getType(), dalneTiaFile.getShareInfo().getType());
    }

    /**
     * An entry without share info counts as the user's own. With share info, it needs an rw part
     * and the current user as owner.
     */
    public static boolean isOwnedShare(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }

        if (dalneTiaFile.getShareInfo() != null) {
            return dalneTiaFile.getShareInfo().getRw() != null && StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getShareInfo().getOwner());
        } else {
            return true;
        }
    }

    /** A folder that has share info (shared by or with the user). */
    public static boolean isSharedFolder(DalneTiaFile1 dalneTiaFile) {
        return dalneTiaFile != null && !dalneTiaFile.isIsfile() && dalneTiaFile.getShareInfo() != null;
    }

    /**
     * Whether the name is edited as a whole: folders, and files without an extension. Other files
     * are renamed without their extension, which is put back afterwards.
     */
    public static boolean keepsWholeName(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null || !dalneTiaFile.isIsfile() || dalneTiaFile.getName() == null) {
            return true;
        }
        // Example: "a.txt" has its last dot at index 1, giving false. ".bashrc" has it at index 0
        // and "notes" has none (-1), so both give true.
        return dalneTiaFile.getName().lastIndexOf('.') <= 0;
    }

    /**
     * A null entry gives false, so null counts neither as shared nor as not shared.
     */
    public static boolean isNotShared(DalneTiaFile1 dalneTiaFile1) {
        if (dalneTiaFile1 == null) {
            return false;
        }
        return dalneTiaFile1.getShareInfo() == null;
    }

    /**
     * Two routes lead to true. An entry with share info and the RES_TYPE_YUNPAN_SHARED_RWFOLDER
     * restype counts unless its resid is "-1000". Any other entry with share info counts when its
     * share type equals the name of SHARE_FOLDER_RW. Without share info the answer is false.
     */
    public static boolean isShareRwFolder(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        // The restype is compared with the enum constant's name, so it must be stored as exactly
        // that text.
        if (dalneTiaFile.getShareInfo() != null && StringUtils3.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), dalneTiaFile.getRestype())) {
            return !isRootResid(dalneTiaFile);
        } else if (dalneTiaFile.getShareInfo() != null) {
            return StringUtils3.equals(DalneTiaFile1.FOLDER_TYPE.SHARE_FOLDER_RW.name(), dalneTiaFile.getShareInfo().getType());
        } else {
            return false;
        }
    }

    /**
     * Needs share info, the shared-rw restype, and the current user as share owner.
     */
    public static boolean isSharedRwFolderOwnedByMe(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        return dalneTiaFile.getShareInfo() != null && StringUtils3.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), dalneTiaFile.getRestype()) && StringUtils3.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), dalneTiaFile.getShareInfo().getOwner());
    }

    /**
     * True when the rw part of the share has a resid other than the entry's own. For entries with
     * an rw part, this is the reverse of the resid test in isSharedRwFolderSelf.
     */
    public static boolean isSharedRwFolderOfOther(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        return dalneTiaFile.getShareInfo() != null && dalneTiaFile.getShareInfo().getRw() != null && !StringUtils3.equals(dalneTiaFile.getShareInfo().getRw().getResid(), dalneTiaFile.getResid());
    }

    /**
     * Needs the shared-rw restype and an rw part whose resid equals the entry's own resid.
     */
    public static boolean isSharedRwFolderSelf(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        return dalneTiaFile.getShareInfo() != null && StringUtils3.equals(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), dalneTiaFile.getRestype()) && dalneTiaFile.getShareInfo().getRw() != null && StringUtils3.equals(dalneTiaFile.getResid(), dalneTiaFile.getShareInfo().getRw().getResid());
    }

    /**
     * Files inside a share cannot be moved with the personal-space move call.
     */
    public static boolean isMoveDisabled(DalneTiaFile1 folder) {
        // A null folder gives false, so moving is only blocked for a folder that actually carries
        // share info.
        return folder != null && folder.getShareInfo() != null;
    }

    /**
     * Same test as isRootFolder, and null gives false.
     */
    public static boolean isRootResid(DalneTiaFile1 dalneTiaFile) {
        return dalneTiaFile != null && StringUtils3.equals("-1000", dalneTiaFile.getResid());
    }

    /**
     * filetype is compared with the names of COLLECT_CLASS and SPEED_CLASS, the same pair
     * getFileIconRes maps to the micro-course icon.
     */
    public static boolean isCollectOrSpeedClass(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }

        return StringUtils3.equals(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), dalneTiaFile.getFiletype()) || StringUtils3.equals(DalneTiaFile1.RES_TYPE.SPEED_CLASS.name(), dalneTiaFile.getFiletype());
    }

    /**
     * True only when filetype equals the COLLECT_CLASS name. A null entry gives false.
     */
    public static boolean isCollectClass(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }

        if (StringUtils3.equals(DalneTiaFile1.RES_TYPE.COLLECT_CLASS.name(), dalneTiaFile.getFiletype())) {
            return true;
        } else if (!StringUtils3.isBlank(dalneTiaFile.getExtinfo())) {

        }

        return false;
    }

    /**
     * filetype is compared with the SPEED_CLASS name. The YunPan must not be null.
     */
    public static boolean isSpeedClass(YunPan yunPan) {
        if (StringUtils3.equals(yunPan.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            return true;
        }

        return false;
    }

    /**
     * Video check on an attachment's cloud file with the same 17 lowercased suffixes.
     * toDalneTiaAttachment and convertDalneTiaAttachmentToVideoAttachment use it to pick entries.
     */
    public static boolean isVideoAttachment(AttDalneTiaFile dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp) || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp) || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp);
        }
        return false;
    }

    /**
     * Image check on a cloud attachment: jpg, png, jpeg, gif, bmp or heic after lowercasing.
     */
    public static boolean isImageAttachment(AttDalneTiaFile dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("jpg", tp)
                    || StringUtils3.equals("png", tp)
                    || StringUtils3.equals("jpeg", tp)
                    || StringUtils3.equals("gif", tp)
                    || StringUtils3.equals("bmp", tp)
                    || StringUtils3.equals("heic", tp);
        }
        return false;
    }

    /**
     * Needs both the attachment and its cloud part, after which the suffix goes through
     * isAudioSuffix. dalneTiaFileToAudioAttachment uses this check as its gate.
     */
    public static boolean isAudioAttachment(Attachment attachment) {
        if (attachment == null || attachment.getAtt_dalnetia() == null) {
            return false;
        }

        AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }

        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return isAudioSuffix(tp);
        }
        return false;
    }

    /**
     * A narrower audio list than isAudioSuffix: mp3, m4a, m4r, amr, aac, wav, flac, ape and wma.
     * m4r appears only here, while ogg, midi and others appear only in isAudioSuffix.
     */
    public static boolean isCommonAudioFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("mp3", tp)
                    || StringUtils3.equals("m4a", tp)
                    || StringUtils3.equals("m4r", tp)
                    || StringUtils3.equals("amr", tp)
                    || StringUtils3.equals("aac", tp)
                    || StringUtils3.equals("wav", tp)
                    || StringUtils3.equals("flac", tp)
                    || StringUtils3.equals("ape", tp)
                    || StringUtils3.equals("wma", tp);
        }
        return false;
    }

    /**
     * Audio check on a DalneTiaFile1 through isAudioSuffix. dalneTiaFileToVoiceAttachment uses it
     * as its gate.
     */
    public static boolean isAudioFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return isAudioSuffix(tp);
        }
        return false;
    }

    /**
     * Video check on a DalneTiaFile1 with the same 17 suffixes. dalneTiaFileToVideoAttachment uses
     * it as its gate.
     */
    public static boolean isVideoFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) && name.lastIndexOf(".") != -1) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("mp4", tp) || StringUtils3.equals("3gp", tp)
                    || StringUtils3.equals("avi", tp) || StringUtils3.equals("rmvb", tp)
                    || StringUtils3.equals("rm", tp) || StringUtils3.equals("asf", tp)
                    || StringUtils3.equals("divx", tp) || StringUtils3.equals("mpg", tp)
                    || StringUtils3.equals("mpeg", tp) || StringUtils3.equals("mpe", tp)
                    || StringUtils3.equals("mkv", tp) || StringUtils3.equals("vob", tp)
                    || StringUtils3.equals("flv", tp)
                    || StringUtils3.equals("m4v", tp)
                    || StringUtils3.equals("mov", tp)
                    || StringUtils3.equals("f4v", tp)
                    || StringUtils3.equals("wmv", tp);
        }
        return false;
    }

    /**
     * Image check with the same six suffixes used for YunPan entries and attachments.
     */
    public static boolean isImageFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name) ) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("jpg", tp)
                    || StringUtils3.equals("png", tp)
                    || StringUtils3.equals("jpeg", tp)
                    || StringUtils3.equals("gif", tp)
                    || StringUtils3.equals("bmp", tp)
                    || StringUtils3.equals("heic", tp);
        }
        return false;
    }

    /**
     * Archive check: rar or zip after lowercasing, the suffixes the icon lookups map to the
     * archive icon.
     */
    public static boolean isArchiveFile(DalneTiaFile1 dalneTiaFile) {
        if (dalneTiaFile == null) {
            return false;
        }
        String suffix = dalneTiaFile.getSuffix();
        if (StringUtils3.isBlank(suffix)) {
            String name = dalneTiaFile.getName();
            if (!StringUtils3.isBlank(name)) {
                name.substring(name.lastIndexOf(".") + 1, name.length());
            }
        }
        if (!StringUtils3.isBlank(suffix)) {
            String tp = suffix.toLowerCase();
            return StringUtils3.equals("rar", tp)
                    || StringUtils3.equals("zip", tp);
        }
        return false;
    }


    /**
     * Builds a view intent for an APK through the FileProvider authority, with NEW_TASK so a
     * context that is not an activity can start it.
     */
    public static Intent createInstallIntent(Context context, File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 (Android 7.0), file URIs can no longer be passed to other apps, so the read
        // and persistable grant flags let the installer open the content URI.
        if (Build.VERSION.SDK_INT >= 24) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        Uri uri = FileProvider.getUriForFile(context,
                StudyBuildConfig.APPLICATION_ID + ".appFileProvider",
                file);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        return install;
    }

    /**
     * Returns null for a non-audio file. Type 26 is the voice attachment type that
     * dalneTiaFileToAudioAttachment also uses. A size that does not parse leaves the file length
     * unset and does not stop the conversion.
     */
    public static Attachment dalneTiaFileToVoiceAttachment(DalneTiaFile1 dalneTiaFile) {
        // The audio check runs outside the try, so a null file returns null instead of throwing.
        if (!isAudioFile(dalneTiaFile)) {
            return null;
        }
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            attachment.setAttachmentType(26);
            AttVoice att_voice = new AttVoice();
            att_voice.setCreateTime(System.currentTimeMillis());
            try {
                // The size string is parsed as a double and truncated, so "1024.0" and "1024" both
                // give 1024. A null or non-numeric size throws inside this inner try, and only the
                // length is left unset.
                att_voice.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cloud objectId goes to objectId2, while objectId takes the crc.
            att_voice.setObjectId2(dalneTiaFile.getObjectId());
            att_voice.setObjectId(dalneTiaFile.getCrc());
            att_voice.setFileTitle(dalneTiaFile.getName());
            // The file's duration becomes the voice length.
            att_voice.setVoiceLength(dalneTiaFile.getDuration());
            attachment.setAtt_voice(att_voice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Type 29 is the video attachment type shared with toDalneTiaAttachment. A non-video file
     * returns null.
     */
    public static Attachment dalneTiaFileToVideoAttachment(DalneTiaFile1 dalneTiaFile) {
        if (!isVideoFile(dalneTiaFile)) {
            return null;
        }
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            attachment.setAttachmentType(29);
            AttVideo att_video = new AttVideo();
            // The thumbnail becomes the video's cover URL.
            att_video.setCoverUrl(dalneTiaFile.getThumbnail());
            att_video.setCreateTime(System.currentTimeMillis());
            try {
                att_video.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            att_video.setObjectId2(dalneTiaFile.getObjectId());
            // Unlike the voice conversion, the resid is carried over.
            att_video.setResid(dalneTiaFile.getResid());
            att_video.setObjectId(dalneTiaFile.getCrc());
            att_video.setFileTitle(dalneTiaFile.getName());
            attachment.setAtt_video(att_video);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Only cloud-disk video attachments are converted, and anything else returns null. A null
     * att_dalnetia reaches isVideoAttachment, which returns false.
     */
    public static Attachment toDalneTiaAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        // isVideoAttachment returns false for a null cloud part, so such attachments return null
        // below.
        if (isVideoAttachment(attachment.getAtt_dalnetia())) {
            Attachment _attachment = null;
            try {
                AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
                _attachment = new Attachment();
                _attachment.setAttachmentType(29);
                AttVideo att_video = new AttVideo();
                att_video.setCoverUrl(dalneTiaFile.getThumbnail());
                att_video.setCreateTime(System.currentTimeMillis());
                try {
                    att_video.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This setObjectId2 call runs before the fileId fallback, so a blank objectId
                // is replaced by the fileId.
                att_video.setObjectId2(dalneTiaFile.getObjectId());
                if (CommonUtils2.isBlank(dalneTiaFile.getObjectId())) {
                    att_video.setObjectId2(dalneTiaFile.getFileId());
                }
                att_video.setResid(dalneTiaFile.getResid());
                att_video.setObjectId(dalneTiaFile.getCrc());
                att_video.setFileTitle(dalneTiaFile.getName());
                _attachment.setAtt_video(att_video);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once the new attachment exists, a later exception still returns it, partly filled.
            return _attachment;
        }
        return null;

    }

    /**
     * Builds a voice attachment of type 26 from a cloud-file attachment that passes
     * isAudioAttachment, and returns null otherwise. Unlike dalneTiaFileToVoiceAttachment, it
     * falls back to fileId when objectId is blank, sets the title-edited flag to 1, and copies the
     * source attachment's cid.
     */
    public static Attachment dalneTiaFileToAudioAttachment(Attachment attachment) {
        if (!isAudioAttachment(attachment)) {
            return null;
        }
        Attachment _attachment = null;
        try {
            AttDalneTiaFile dalneTiaFile = attachment.getAtt_dalnetia();
            _attachment = new Attachment();
            _attachment.setAttachmentType(26);
            AttVoice att_voice = new AttVoice();
            att_voice.setCreateTime(System.currentTimeMillis());
            try {
                att_voice.setFileLength((long) Double.parseDouble(dalneTiaFile.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            att_voice.setObjectId2(dalneTiaFile.getObjectId());
            // The objectId is written first, then replaced by the fileId when it is blank.
            if (CommonUtils2.isBlank(dalneTiaFile.getObjectId())) {
                att_voice.setObjectId2(dalneTiaFile.getFileId());
            }
            att_voice.setObjectId(dalneTiaFile.getCrc());
            att_voice.setFileTitle(dalneTiaFile.getName());
            att_voice.setVoiceLength(dalneTiaFile.getDuration());
            att_voice.setTitleEdited(1);
            _attachment.setAtt_voice(att_voice);
            // The cid comes from the source attachment, so both carry the same cid.
            _attachment.setCid(attachment.getCid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _attachment;
    }

    /**
     * Returns a new list, so the caller's list is never changed. Cloud-disk attachments whose
     * suffix marks them as video are taken out and replaced by video attachments built by
     * toDalneTiaAttachment. The list index of each one is recorded before it is removed, so it
     * can be put back at that index. Any exception is only printed, and the list is returned as
     * far as it got.
     */
    public static ArrayList<Attachment> convertDalneTiaAttachmentToVideoAttachment(List<Attachment> attachments) {
        ArrayList<Attachment> _list = new ArrayList<>();
        try {
            // addAll on a null list throws, the catch below swallows it, and an empty list is
            // returned.
            _list.addAll(attachments);
            if (!_list.isEmpty()) {
                // 保存云盘视频附件的位置索引与转换后的附件
                Map<Integer, Attachment> mapVideoIndexToAttachment = new TreeMap<>();
                Iterator<Attachment> iterable;
                int position = 0;
                for (iterable = _list.iterator(); iterable.hasNext(); position++) {
                    Attachment _attachment = iterable.next();
                    if (_attachment.getAtt_dalnetia() != null && isVideoAttachment(_attachment.getAtt_dalnetia())) {
                        // The index is the element's position in the original list, counted
                        // independently of earlier removals.
                        int index = position;
                        // toDalneTiaAttachment can return null if building the video attachment
                        // throws; that null is still stored and put back into the list.
                        Attachment videoAttachment = toDalneTiaAttachment(_attachment);
                        mapVideoIndexToAttachment.put(index, videoAttachment);
                        // Removing through the iterator avoids ConcurrentModificationException.
                        // position still advances in the for header, so it keeps counting the
                        // original slots.
                        iterable.remove();
                    }
                }
                // 按原位置插回转换后的视频附件
                Set<Integer> indexSet = mapVideoIndexToAttachment.keySet();
                // TreeMap returns keys in ascending order, and that is what makes insertion at the
                // original indices work: each earlier insert restores the slot before the next
                // index. Example: [A, V1, B, V2] shrinks to [A, B]; V1' goes in at 1 to give [A,
                // V1', B], then V2' at 3 to give [A, V1', B, V2'].
                Iterator<Integer> iterator = indexSet.iterator();
                while (iterator.hasNext()) {
                    Integer next = iterator.next();
                    // Because indices come in ascending order, each one is at most the list's
                    // current size, so add(index, element) stays in range.
                    _list.add(next, mapVideoIndexToAttachment.get(next));
                }

            }
        } catch (Exception e) {
            // An exception during reinsertion leaves the rest of the videos out, and the shortened
            // list is returned anyway.
            e.printStackTrace();
        }
        return _list;
    }

    /**
     * Converts each attachment with toDalneTiaFile and keeps the order. A null attachment becomes
     * a null element, and one without a cloud part throws out of the loop.
     */
    public static List<DalneTiaFile1> toDalneTiaFiles(List<Attachment> attachments) {
        List<DalneTiaFile1> _list = new ArrayList<>();
        for (Attachment att : attachments) {
            _list.add(toDalneTiaFile(att));
        }
        return _list;
    }

    /**
     * Wraps each file with AttachmentFactory.dalneTiaAttachment and keeps the order. A null list
     * throws.
     */
    public static List<Attachment> toAttachments(List<DalneTiaFile1> dalneTiaFiles) {
        List<Attachment> _list = new ArrayList<>();
        for (DalneTiaFile1 cf : dalneTiaFiles) {
            _list.add(AttachmentFactory.dalneTiaAttachment(cf));
        }
        return _list;
    }

    /**
     * The fileId takes priority over objectId, and parentPath is rebuilt as {"objectId":...}
     * unless it already mentions objectId. Only JSONException is caught, so a null att_dalnetia
     * throws a NullPointerException out of this method.
     */
    public static DalneTiaFile1 toDalneTiaFile(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        try {
            AttDalneTiaFile att_dalnetia = attachment.getAtt_dalnetia();

            dalneTiaFile.setSize(att_dalnetia.getSize());
            dalneTiaFile.setName(att_dalnetia.getName());
            dalneTiaFile.setIsfile(att_dalnetia.isfile());
            String objectId = att_dalnetia.getFileId();
            // Example: fileId "f1" with objectId "o1" gives "f1", while an empty fileId gives
            // "o1".
            dalneTiaFile.setObjectId(StringUtils3.isEmpty(objectId) ? att_dalnetia.getObjectId() : objectId);
            String parentPath = att_dalnetia.getParentPath();
            if (!StringUtils3.isEmpty(dalneTiaFile.getObjectId())) {
                JSONObject _parentPath = new JSONObject();
                _parentPath.put("objectId", dalneTiaFile.getObjectId());
                if (StringUtils3.isEmpty(parentPath)) {
                    dalneTiaFile.setParentPath(_parentPath.toString());
                } else if (!parentPath.contains("objectId")) {
                    dalneTiaFile.setParentPath(_parentPath.toString());
                } else {
                    dalneTiaFile.setParentPath(parentPath);
                }
            } else {
                // Without an objectId, the attachment's parentPath is copied unchanged, even when
                // it is null.
                dalneTiaFile.setParentPath(parentPath);
            }

            dalneTiaFile.setPuid(att_dalnetia.getPuid());

            dalneTiaFile.setResid(att_dalnetia.getResid());
            dalneTiaFile.setCrc(att_dalnetia.getCrc());
            // The attachment's downPath becomes downUrl.
            dalneTiaFile.setDownUrl(att_dalnetia.getDownPath());
            dalneTiaFile.setPreview(att_dalnetia.getPreview());
            dalneTiaFile.setThumbnail(att_dalnetia.getThumbnail());
            String suffix = "";
            // The suffix field wins. Otherwise the text after the last dot of the name is used,
            // and "" when the name is blank or has no dot, so the suffix set here is never null.
            if (StringUtils3.isEmpty(att_dalnetia.getSuffix())) {
                String _name = att_dalnetia.getName();
                if (!StringUtils3.isBlank(_name) && _name.lastIndexOf(".") != -1) {
                    suffix = _name.substring(_name.lastIndexOf(".") + 1, _name.length());
                }
            } else {
                suffix = att_dalnetia.getSuffix();
            }
            dalneTiaFile.setSuffix(suffix);
            dalneTiaFile.setExtinfo(att_dalnetia.getExtinfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dalneTiaFile;
    }

    /**
     * Wraps a cloud file as a resource-library entry under a fixed catalogue id and name. The
     * content is the JSON of toYunPan, and both id and key take the YunPan id, which is the file's
     * objectId. Owner and unit come from the account's uid and fid. A null file gives null, and a
     * null account throws.
     */
    public static Resource toResource(DalneTiaFile1 dalneTiaFile, Account account) {
        if (dalneTiaFile == null) {
            return null;
        }

        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");
        // toYunPan throws when the file's name is null, and that exception escapes from here.
        YunPan yunPan = toYunPan(dalneTiaFile);
        // 存资源库的时候都把content封装成yunpan
        resource.setContent(JsonParser.getInstance().toJson(yunPan));
        resource.setId(yunPan.getId());
        resource.setKey(yunPan.getId());
        // The owner is the account's uid, not the puid stored in the content.
        resource.setOwner(account.getUid());
        resource.setUnitId(account.getFid());
        return resource;
    }

    /**
     * Reverse of toResource. ResourceClassBridge decodes the resource, and only a YunPan result is
     * converted; any other type, or null, gives null.
     */
    public static DalneTiaFile1 fromResource(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object object = ResourceClassBridge.toResourceInfo(resource);
        if (object instanceof YunPan) {
            YunPan yunPan = (YunPan) object;
            return convertToDalneTiaFile(yunPan);
        }
        return null;
    }

    /**
     * Copies YunPan fields into a new DalneTiaFile1, with objectId preferring the YunPan id over
     * its objectId. Any exception is printed and the object is returned as far as it was filled,
     * so a null yunPan gives an empty entry.
     */
    public static DalneTiaFile1 convertToDalneTiaFile(YunPan yunPan) {
        DalneTiaFile1 dalneTiaFile = new DalneTiaFile1();
        try {
            dalneTiaFile.setName(yunPan.getName());
            dalneTiaFile.setIsfile(yunPan.isfile());
            dalneTiaFile.setSize(yunPan.getSize());
            String objectId = yunPan.getId();
            // Example: id "r1" with objectId "o1" gives "r1", while an empty id gives "o1".
            dalneTiaFile.setObjectId(StringUtils3.isEmpty(objectId) ? yunPan.getObjectId() : objectId);
            dalneTiaFile.setPuid(yunPan.getPuid());
            dalneTiaFile.setResid(yunPan.getResid());
            dalneTiaFile.setCrc(yunPan.getCrc());

            String suffix = "";
            if (StringUtils3.isEmpty(yunPan.getSuffix())) {
                String _name = yunPan.getName();
                // With an empty suffix field, a null name throws here. The catch then returns a
                // result without suffix, URLs or parentPath.
                if (_name.lastIndexOf(".") != -1) {
                    suffix = _name.substring(_name.lastIndexOf(".") + 1, _name.length());
                }
            } else {
                suffix = yunPan.getSuffix();
            }
            dalneTiaFile.setSuffix(suffix);
            dalneTiaFile.setDownUrl(yunPan.getDownPath());
            dalneTiaFile.setThumbnail(yunPan.getThumbnail());
            dalneTiaFile.setPreview(yunPan.getPreview());
            String parentPath = yunPan.getParentPath();
            // Example: id "abc" with a parentPath that lacks the text objectId becomes
            // {"objectId":"abc"}. A path already containing objectId is kept, and with no id the
            // path is copied as is.
            if (!StringUtils3.isEmpty(yunPan.getId())) {
                JSONObject _parentPath = new JSONObject();
                _parentPath.put("objectId", yunPan.getId());
                if (StringUtils3.isEmpty(parentPath)) {
                    parentPath = _parentPath.toString();
                } else {
                    if (!parentPath.contains("objectId")) {
                        parentPath = _parentPath.toString();
                    }
                }
            }
            // parentPath stays null when both the id and the original path are empty.
            dalneTiaFile.setParentPath(parentPath);
            dalneTiaFile.setExtinfo(yunPan.getExtinfo());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dalneTiaFile;
    }

    /**
     * Copies a DalneTiaFile1 into a YunPan, the shape toResource stores. The name must not be
     * null, because the fallback suffix is computed before the suffix field is checked.
     */
    public static YunPan toYunPan(DalneTiaFile1 dalneTiaFile) {
        YunPan yunPan = new YunPan();
        yunPan.setParentPath(dalneTiaFile.getParentPath());
        yunPan.setFiletype(dalneTiaFile.getFiletype());
        yunPan.setFilepath(dalneTiaFile.getFilepath());
        yunPan.setName(dalneTiaFile.getName());
        // id and objectId both take the file's objectId; convertToDalneTiaFile reads id first.
        yunPan.setId(dalneTiaFile.getObjectId());
        yunPan.setPuid(dalneTiaFile.getPuid());
        String _name = dalneTiaFile.getName();
        yunPan.setResid(dalneTiaFile.getResid());
        yunPan.setObjectId(dalneTiaFile.getObjectId());
        // A name without a dot gives the whole name as the fallback suffix. The fallback is only
        // used when the file's own suffix is blank.
        String suffix = _name.substring(_name.lastIndexOf(".") + 1, _name.length());
        if (!StringUtils3.isBlank(dalneTiaFile.getSuffix())) {
            yunPan.setSuffix(dalneTiaFile.getSuffix());
        } else {
            yunPan.setSuffix(suffix);
        }
        yunPan.setCrc(dalneTiaFile.getCrc());
        yunPan.setSize(dalneTiaFile.getSize());

        yunPan.setIsfile(dalneTiaFile.isIsfile());
        yunPan.setThumbnail(dalneTiaFile.getThumbnail());
        yunPan.setPreview(dalneTiaFile.getPreview());
        yunPan.setExtinfo(dalneTiaFile.getExtinfo());
        yunPan.setDuration(dalneTiaFile.getDuration());
        return yunPan;
    }

    /**
     * Same as AttachmentFactory.dalneTiaAttachment, which toAttachments also calls for each file.
     */
    public static Attachment dalneTiaFileToAttachment(DalneTiaFile1 dalneTiaFile) {
        return AttachmentFactory.dalneTiaAttachment(dalneTiaFile);
    }

    /**
     * 读取文件md5
     *
     * @param file
     * @return
     */
    public static String readFileMd5(File file) {
        // Computes the MD5 of the file contents. Any failure, including a
        // missing file, gives "" rather than null. The stream is closed even if hashing throws.
        String md5 = "";
        try {
            // A missing file makes this constructor throw before the inner try, so there is no
            // stream to close, and the catch leaves md5 as "".
            FileInputStream fis = new FileInputStream(file);
            try {
                md5 = Md5Helper.md5Hex(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils3.isEmpty(md5)) {
            md5 = "";
        }

        return md5;
    }

    /**
     * Returns a new modifiable list on each call, so callers may change it freely. It holds the
     * same 17 suffixes the video checks test.
     */
    public static List<String> getVideoSuffixes() {
        ArrayList<String> suffixes = new ArrayList<>();
        suffixes.add("mp4");
        suffixes.add("3gp");
        suffixes.add("avi");
        suffixes.add("rmvb");
        suffixes.add("rm");
        suffixes.add("asf");
        suffixes.add("divx");
        suffixes.add("mpg");
        suffixes.add("mpeg");
        suffixes.add("mpe");
        suffixes.add("mkv");
        suffixes.add("vob");
        suffixes.add("flv");
        suffixes.add("m4v");
        suffixes.add("mov");
        suffixes.add("f4v");
        suffixes.add("wmv");
        return suffixes;
    }

    /**
     * Reads the "data" field as a string. A missing field gives "", and so does input that is null
     * or not a JSON object, after its stack trace is printed. A nested object comes back as its
     * JSON text.
     */
    public static String parseData(String json) {
        String data;
        try {
            data = new JSONObject(json).optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;
    }

    /**
     * Reads the integer "type". A missing field, a value that is not a number or input that does
     * not parse all give -1, while a numeric string such as "5" is coerced to 5.
     */
    public static int parseType(String json) {
        int type = -1;
        try {
            type = new JSONObject(json).optInt("type", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }


    /** The resource kept in a file's extinfo, as the JSON a save request carries ("" when there is none). */
    public static String parseExtInfo(String extinfo) {
        Resource resource = readExtInfo(extinfo);
        return resource != null ? JsonParser.getInstance().toJson(resource) : "";
    }

    /** The catalogue id of the resource kept in a file's extinfo ("" when there is none). */
    public static String getExtInfoType(String extinfo) {
        Resource resource = readExtInfo(extinfo);
        return resource != null && resource.getCataid() != null ? resource.getCataid() : "";
    }

    /**
     * Shared by parseExtInfo and getExtInfoType. Blank extinfo and text the parser rejects both
     * give null, and the exception is dropped without printing.
     */
    private static Resource readExtInfo(String extinfo) {
        if (StringUtils3.isBlank(extinfo)) {
            return null;
        }
        try {
            return JsonParser.getInstance().fromJson(extinfo, Resource.class);
        } catch (Exception e) {
            return null;
        }
    }
}
