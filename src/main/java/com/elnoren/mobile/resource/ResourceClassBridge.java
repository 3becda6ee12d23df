/*
 * Converts between generic Resource records, whose payload is a JSON string in getContent(), and
 * the app's typed models: classes, courses, folders, channel and collection entries, apps, groups,
 * cloud-drive files and more. Reading goes through toResourceInfo or toInfoByCataId, which pick a
 * converter by the resource's cataid. Each converter parses the content with org.json opt* getters
 * or with the shared JsonParser, and most of them catch parse errors, print the stack trace and
 * return a partly filled object. Writing goes the other way: fromInfo and fromChannelInfo choose a
 * from* builder by runtime type or by resourceType, and that builder stamps a fixed cataid, uses
 * an id field as the key and stores a JSON string as content. The resourceType values 2, 3, 4 and
 * 5 set by the channel readers are the same values fromChannelInfo switches on, so a channel that
 * is read can be written back under the cataid it came from.
 */
package com.elnoren.mobile.resource;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.ExcellentCourse;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.model.Account;

import app.main.module.cloud.CloudManager;
import app.course.list.ResourceCatalog;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceClassBridge {

    /**
     * Keys that toCleanGroupJson strips from a serialized Group before it becomes Resource
     * content. A key that is absent from the JSON is simply skipped.
     */
    public static final String[] removedFields = new String[]{
            "folderId", "groupAuth", "isCheck", "ispublic", "lastTopic", "lastUpdateTime",
            "logo", "mem_count", "status_join", "top", "topic_Count", "nowTime", "notice", "check",
            "groupUnReadMsgCount", "joinState", "source", "fid"
    };

    /**
     * Key/value pairs that toCleanGroupJson drops only when the serialized value equals the one
     * stored here. For example, a group whose "stype" comes out as integer 0 loses that key, while
     * "stype": 1 is kept. The map is built with double-brace initialization, which creates an
     * anonymous HashMap subclass.
     */
    public static final Map<String, Object> defaultValues = new HashMap<String, Object>() {{
        put("stype", 0);
    }};

    /**
     * 解析 otherConfig 中的作者 puid
     */
    public static String parseAuthorPuid(String otherConfig) {
        // The argument is an outer JSON object that wraps a nested "otherConfig" object. For
        // example, {"otherConfig":{"authorPuid":"42"}} yields "42". The result stays null for
        // empty or malformed input and when the nested object is absent. If the nested object
        // exists but has no authorPuid, optString gives "".
        String authorPuid = null;
        try {
            if (!StringUtils3.isEmpty(otherConfig)) {
                JSONObject jsonObject = new JSONObject(otherConfig).optJSONObject("otherConfig");
                if (jsonObject != null) {
                    authorPuid = jsonObject.optString("authorPuid");
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves authorPuid null, so the caller gets null and no exception.
            e.printStackTrace();
        }
        return authorPuid;
    }

    public static RssCollectionsInfo toAudioCollectionsInfo(Resource resource) {
        // Owner, unit id and catalog id/name come from the Resource itself through
        // newCollectionsInfo. Only the site id, site name and episode count are read from the
        // content JSON.
        RssCollectionsInfo newsInfo = newCollectionsInfo(resource);
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            newsInfo.setSiteId(contentJson.optString("dxid"));
            newsInfo.setSiteName(contentJson.optString("audioName"));
            newsInfo.setAudioEpisode(contentJson.optInt("itemCount"));
            // Type 4 is the value fromChannelInfo routes to fromAudioChannel, which pairs this
            // object with the same cataid on the way back.
            newsInfo.setResourceType(4);
        } catch (JSONException e) {
            // When the content is not valid JSON, the returned object still carries the
            // Resource-level fields, but the site fields and the resource type stay at their
            // defaults.
            e.printStackTrace();
        }
        return newsInfo;
    }

    public static RssChannelInfo toAudioChannelInfo(Resource resource) {
        // Unlike the collections variant, nothing is copied from the Resource wrapper. Every
        // field, including the catalog id read from content "cataid", comes from the content JSON.
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject content = new JSONObject(resource.getContent());
            channelInfo.setUuid(content.optString("dxid"));
            channelInfo.setCataId(content.optString("cataid"));
            channelInfo.setChannel(content.optString("audioName"));
            channelInfo.setEpisode(content.optInt("itemCount"));
            channelInfo.setResourceType(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelInfo;
    }

    public static Clazz toClazz(Resource resource) {
        // The Course is filled from the first entry of content.course.data and attached to the
        // clazz at the end. A Resource with no such array still gets an empty Course attached.
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            String id = contentJson.optString("id");
            clazz.isthirdaq = contentJson.optInt("isthirdaq");
            clazz.cpi = contentJson.optString("cpi");
            clazz.information = contentJson.optInt("information");
            clazz.discuss = contentJson.optInt("discuss");
            clazz.knowledgeId = contentJson.optString("knowledgeId");
            clazz.comeFrom = contentJson.optInt("comeFrom");
            // The raw id is stored first and replaced only when it carries the "_fy_" marker. For
            // example, "abc_fy_123" becomes "123" and isthirdaq is forced to 0. The first
            // occurrence of the marker is used.
            clazz.id = id;
            if (!StringUtils3.isEmpty(id)) {
                int indexFy = id.indexOf("_fy_");
                if (indexFy > -1) {
                    clazz.id = id.substring(indexFy + "_fy_".length());
                    clazz.isthirdaq = 0;
                }
            }
            clazz.bbsid = contentJson.optString("bbsid");
            clazz.isretire = contentJson.optInt("isretire");
            clazz.chatid = contentJson.optString("chatid");
            clazz.isstart = contentJson.optBoolean("isstart");
            clazz.roletype = contentJson.optInt("roletype");
            clazz.studentcount = contentJson.optInt("studentcount");
            clazz.name = contentJson.optString("name");

            // 加入course信息
            JSONObject courseJsonObj = contentJson.optJSONObject("course");
            if (courseJsonObj != null) {
                JSONArray dataJsonArray = courseJsonObj.optJSONArray("data");
                if (dataJsonArray != null && dataJsonArray.length() > 0) {
                    // Only index 0 of the data array is read, and any further course entries are
                    // ignored.
                    JSONObject courseJson = dataJsonArray.optJSONObject(0);
                    String courseId = courseJson.optString("id");
                    course.isCourseSquare = courseJson.optInt("isCourseSquare", 0);
                    course.courseSquareUrl = courseJson.optString("courseSquareUrl");
                    course.id = courseId;
                    if (!StringUtils3.isEmpty(courseId)) {
                        // The course id gets the same "_fy_" suffix extraction as the class id,
                        // but nothing else changes here.
                        int indexFy = courseId.indexOf("_fy_");
                        if (indexFy > -1) {
                            course.id = courseId.substring(indexFy + "_fy_".length());
                        }
                    }
                    course.isMirror = courseJson.optInt("isMirror", 0);
                    course.fid = courseJson.optString("fid");
                    course.imageurl = courseJson.optString("imageurl");
                    course.name = courseJson.optString("name");
                    course.schools = courseJson.optString("schools");
                    course.teacherfactor = courseJson.optString("teacherfactor");
                }
            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static Course toCourse(Resource resource) {
        // The content here describes a course with its classes nested inside, which is the reverse
        // of toClazz, where the class is the outer object.
        Course course = new Course();
        ArrayList<Clazz> classes = new ArrayList<>();
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            String id = contentJson.optString("id");
            course.id = id;
            // The id is cut after "_fy_" just as in toClazz. For example, "x_fy_77" gives "77"; an
            // id without the marker is kept whole.
            if (!StringUtils3.isEmpty(id)) {
                int indexFy = id.indexOf("_fy_");
                if (indexFy > -1) {
                    course.id = id.substring(indexFy + "_fy_".length());
                }
            }
            JSONObject dalneTiaSharePerson = contentJson.optJSONObject("person");
            if (dalneTiaSharePerson != null) {
                JSONArray data = dalneTiaSharePerson.optJSONArray("data");
                // The creator id is the userid of the first entry in person.data. A missing array
                // or a non-object first entry leaves createrid unset.
                JSONObject json = data != null ? data.optJSONObject(0) : null;
                if (json != null) {
                    course.createrid = json.optString("userid");
                }
            }
            course.isMirror = contentJson.optInt("isMirror", 0);
            course.fid = contentJson.optString("fid");
            course.isCourseSquare = contentJson.optInt("isCourseSquare", 0);
            course.courseSquareUrl = contentJson.optString("courseSquareUrl");
            course.imageurl = contentJson.optString("imageurl");
            course.schools = contentJson.optString("schools");

            course.cpi = contentJson.optString("cpi");
            course.name = contentJson.optString("name");
            course.teacherfactor = contentJson.optString("teacherfactor");
            course.roletype = contentJson.optInt("roletype");
            course.bbsid = contentJson.optString("bbsid");

            // 存在course之后再加入clazz信息
            JSONArray clazzsJsonArray = contentJson.optJSONArray("clazz");
            if (clazzsJsonArray != null && clazzsJsonArray.length() != 0) {
                for (int i = 0; i < clazzsJsonArray.length(); i++) {
                    JSONObject clazzJson = clazzsJsonArray.optJSONObject(i);
                    Clazz clazz = new Clazz();
                    clazz.id = clazzJson.optString("clazzId");
                    clazz.name = clazzJson.optString("clazzName");
                    clazz.studentcount = clazzJson.optInt("clazzStudentCount");
                    clazz.chatid = clazzJson.optString("chatid");
                    classes.add(clazz);
                }
            }
            // When the "clazz" array is missing or empty, clazzList is an empty list rather than
            // null, as long as parsing reached this point.
            course.clazzList = classes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return course;
    }

    public static FolderInfo toFolderInfo(Resource info) {
        FolderInfo folderInfo = new FolderInfo();
        try {
            JSONObject content = new JSONObject(info.getContent());
            // Missing numeric keys fall back to 0 through optLong/optInt, and missing strings fall
            // back to "".
            folderInfo.setCfid(content.optLong("cfid"));
            folderInfo.setFolderName(content.optString("folderName"));
            folderInfo.setSubsCount(content.optInt("subsCount"));
            folderInfo.setUid(content.optString("uid"));
            folderInfo.setCpi(content.optString("cpi"));
            // isOpen is only assigned when the key is present, so the FolderInfo default survives
            // when the key is absent, unlike the other fields, which are always overwritten.
            if (content.has("isOpen")) {
                folderInfo.setIsOpen(content.optString("isOpen"));
            }
            // 父目录cfid
            folderInfo.setPid(content.optLong("pid"));
            // 目录所在单位id
            folderInfo.setUnitId(info.getUnitId());
            // 获取共享类型
            folderInfo.setShareType(content.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folderInfo;
    }

    public static RssCollectionsInfo toNewsCollectionsInfo(Resource resource) {
        RssCollectionsInfo newsInfo = newCollectionsInfo(resource);
        // Catalog id and name stay the Resource's own values here. toChannelCollectionsInfo, by
        // contrast, overwrites them from the content.
        newsInfo.setCateId(resource.getCataid());
        newsInfo.setCateName(resource.getCataName());
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            newsInfo.setSiteId(contentJson.optString("dxid"));
            newsInfo.setSiteName(contentJson.optString("npName"));
            newsInfo.setCover(contentJson.optString("cover"));
            newsInfo.setLogoUrl(contentJson.optString("coverUrl"));
            // Type 2 is the value fromChannelInfo sends to the builder that stamps the cataid
            // toResourceInfo decodes with toNewsChannelInfo.
            newsInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsInfo;
    }

    public static RssChannelInfo toNewsChannelInfo(Resource info) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject channelJson = new JSONObject(info.getContent());
            channelInfo.setUuid(channelJson.optString("dxid"));
            channelInfo.setChannel(channelJson.optString("npName"));
            channelInfo.setLogoUrl(channelJson.optString("coverUrl"));
            channelInfo.setImgUrl(channelJson.optString("cover"));
            channelInfo.setAppurl(channelJson.optString("appurl"));
            // Type 2 matches the collections form above, so channel and collection entries from
            // this catalog share one type code.
            channelInfo.setResourceType(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelInfo;
    }


    public static Object toVideo(Resource resource) {
        // The declared return type is Object, but the result is always a ResVideo, possibly with
        // only default fields after a parse error.
        ResVideo resVideo = new ResVideo();
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            resVideo.setSeriesid(contentJson.optString("seriesid"));
            resVideo.setTitle(contentJson.optString("title"));
            resVideo.setImgUrl(contentJson.optString("imgUrl"));
            resVideo.setCreator(contentJson.optString("creator"));
            resVideo.setCandownload(contentJson.optInt("candownload"));
            resVideo.setVideoItemUrl(contentJson.optString("videoItemUrl"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resVideo;
    }

    public static Object toWeb(Resource resource) {
        // A null content returns null without calling the parser. Any other string, including an
        // empty one, is handed to ResWeb.parse.
        if (resource.getContent() != null) {
            return ResWeb.parse(resource.getContent());
        }
        return null;
    }

    public static RssCollectionsInfo toChannelCollectionsInfo(Resource resource) {
        RssCollectionsInfo newsInfo = newCollectionsInfo(resource);
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            // These two setters replace the catalog id and name that newCollectionsInfo copied
            // from the Resource. If parsing fails first, the Resource values remain.
            newsInfo.setCateId(contentJson.optString("cataid"));
            newsInfo.setCateName(contentJson.optString("cataName"));
            newsInfo.setSiteId(contentJson.optString("uuid"));
            newsInfo.setSiteName(contentJson.optString("channel"));
            newsInfo.setLogoUrl(contentJson.optString("imgUrl"));
            // Type 5 routes back through fromChannelInfo to fromChannel.
            newsInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsInfo;
    }

    public static RssChannelInfo toChannelInfo(Resource info) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject content = new JSONObject(info.getContent());
            channelInfo.setCataId(content.optString("cataid"));
            channelInfo.setCataName(content.optString("cataName"));
            channelInfo.setUuid(content.optString("uuid"));
            channelInfo.setChannel(content.optString("channel"));
            channelInfo.setLogoUrl(content.optString("imgUrl"));
            // sorder is read only in this channel form; the collections form for the same catalog
            // does not carry it.
            channelInfo.setSorder(content.optInt("sorder"));
            channelInfo.setResourceType(5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelInfo;
    }

    public static RssCollectionsInfo toVideoCollectionsInfo(Resource resource) {
        RssCollectionsInfo info = newCollectionsInfo(resource);
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            info.setSiteId(contentJson.optString("dxid"));
            info.setSiteName(contentJson.optString("videoName"));
            // The content's seriesId is stored in the catalog-name slot and author in abstracts.
            // toVideoChannelInfo stores the same two values in cataName and videoOwner.
            info.setCateName(contentJson.optString("seriesId"));
            info.setCover(contentJson.optString("cover"));
            info.setAbstracts(contentJson.optString("author"));
            info.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RssChannelInfo toVideoChannelInfo(Resource resource) {
        RssChannelInfo channelInfo = new RssChannelInfo();
        try {
            JSONObject channel = new JSONObject(resource.getContent());
            channelInfo.setUuid(channel.optString("dxid"));
            channelInfo.setChannel(channel.optString("videoName"));
            channelInfo.setCataName(channel.optString("seriesId"));
            channelInfo.setImgUrl(channel.optString("cover"));
            channelInfo.setVideoOwner(channel.optString("author"));
            // Type 3 routes back through fromChannelInfo to fromVideoChannel.
            channelInfo.setResourceType(3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelInfo;
    }

    public static AppInfo toAppInfo(Resource info) {
        AppInfo app = new AppInfo();
        // Owner and unit id are set before parsing, so they survive a content parse failure. Every
        // other field is filled by CloudManager.parseAppInfo.
        app.setOwner(info.getOwner());
        app.setUnitId(info.getUnitId());
        try {
            JSONObject contentJson = new JSONObject(info.getContent());
            CloudManager.parseAppInfo(contentJson, app);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return app;
    }

    public static FolderInfo toFolderDetail(Resource resource) {
        FolderInfo folderInfo = new FolderInfo();
        try {
            // The content is parsed before the id, so a non-numeric Resource id throws from
            // Long.parseLong after parsing. That exception is caught by the broad catch, and every
            // folder field below stays unset.
            JSONObject content = new JSONObject(resource.getContent());

            if (!StringUtils3.isEmpty(resource.getId())) {
                // The folder's cfid comes from the Resource id, not from a content key, unlike
                // toFolderInfo.
                folderInfo.setCfid(Long.parseLong(resource.getId()));
            }
            folderInfo.setPid(content.optLong("pid"));
            folderInfo.setFolderName(content.optString("folderName"));
            folderInfo.setLogopath(content.optString("logopath"));
            folderInfo.setUseClientTool(content.optInt("useClientTool"));
            folderInfo.setHasSubItem(content.optInt("hasSubItem"));
            folderInfo.setResurl(content.optString("resurl"));
            folderInfo.setUid(content.optString("uid"));
            folderInfo.setUnitId(resource.getUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folderInfo;
    }

    public static Object toYunPan(Resource resource) {
        // null is returned for empty content and for any failure before the YunPan is parsed.
        YunPan yunPan = null;
        try {
            // Both models are parsed from the same content. DalneTiaFile1 supplies only the
            // objectId used in the id fallback below.
            DalneTiaFile1 cloudFile = JsonParser.getInstance().fromJson(resource.getContent(), DalneTiaFile1.class);
            if (StringUtils3.isEmpty(resource.getContent())) {
                return yunPan;
            }
            yunPan = JsonParser.getInstance().fromJson(resource.getContent(), YunPan.class);
            // The id is taken in this order: the YunPan id, then the DalneTiaFile1 objectId, then
            // objectIdStr, then fileId. When the last two are used, the same value goes into both
            // objectId and id.
            if (StringUtils3.isEmpty(cloudFile.getObjectId()) && StringUtils3.isEmpty(yunPan.getId())) {
                JSONObject object = new JSONObject(resource.getContent());
                // For content with no objectId, no YunPan id and no objectIdStr, but with
                // "fileId":"f9", both objectId and id become "f9". If none of these keys exist,
                // optString yields "" for both.
                String id = object.optString("objectIdStr");
                if (StringUtils3.isEmpty(id)) {
                    id = object.optString("fileId");
                }
                yunPan.setObjectId(id);
                yunPan.setId(id);
            } else if (StringUtils3.isEmpty(yunPan.getId())) {
                yunPan.setId(cloudFile.getObjectId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return yunPan;
    }

    public static Object toInfoByCataId(Resource resource) {
        // The top-level check runs first, so a cataid that ResourceCatalog counts as top-level
        // becomes an AppInfo even if it matches one of the ids below.
        if (ResourceCatalog.isTopLevelCata(resource.getCataid())) {
            return toAppInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000005")) {
            return toNewsCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000008")) {
            return toChannelCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000011")) {
            return toVideoCollectionsInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000012")) {//音频
            return toAudioCollectionsInfo(resource);
        } else {
            return null;
        }
    }

    public static Group toGroup(Resource resource) {
        Group group = new Group();
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            // The content is parsed into a JSONObject first, so malformed content hits the
            // JSONException catch and returns the empty Group created above. Valid content is
            // re-serialized and mapped by JsonParser.
            group = JsonParser.getInstance().fromJson(contentJson.toString(), Group.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }


    public static ResNote toNote(Resource resource) {
        // The content goes straight to JsonParser with no empty check or catch, so the result and
        // any failure are whatever JsonParser produces.
        return JsonParser.getInstance().fromJson(resource.getContent(), ResNote.class);
    }

    public static Region toRegion(Resource resource) {
        Region res = new Region();
        // Empty content returns a fresh default Region rather than null.
        if (StringUtils3.isEmpty(resource.getContent())) {
            return res;
        }
        res = JsonParser.getInstance().fromJson(resource.getContent(), Region.class);
        return res;
    }

    /**
     * 根据 cataid 将资源内容转换为对应的实体对象
     */
    public static Object toResourceInfo(Resource resource) {
        // Branches are tested in order and the first match wins, with top-level catalogs checked
        // before any fixed id. The ids are compared as strings through Objects.equals or
        // StringUtils3.isEqual.
        if (ResourceCatalog.isTopLevelCata(resource.getCataid())) {
            return toAppInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000002")) {
            // For this catalog the Resource key decides the shape: a key containing "tea" is
            // parsed as a course with nested classes, and any other key as a class. The key must
            // be non-null here.
            if (resource.getKey().contains("tea")) {
                return toCourse(resource);
            } else {
                return toClazz(resource);
            }
        } else if (Objects.equals(resource.getCataid(), "100000005")) {
            return toNewsChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000008")) {
            return toChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000011")) {
            return toVideoChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000012")) {//音频
            return toAudioChannelInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000017")) { // 文件夹
            return toFolderInfo(resource);
        } else if (Objects.equals(resource.getCataid(), "100000014")) {
            return toFolderDetail(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000016")) {//视频
            return toVideo(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000015")) {//网页
            return toWeb(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000013") || StringUtils3.isEqual(resource.getCataid(), "100000024")) {//小组
            return toGroup(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000018")) {//区域
            return toRegion(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000019")) {//云盘
            return toYunPan(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000020")) {//话题
            return toTopic(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000021")) {//笔记
            return toNote(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000013")) {
            return JsonParser.getInstance().fromJson(resource.getContent(), Group.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000023")) {//笔记本
            return JsonParser.getInstance().fromJson(resource.getContent(), NoteBook.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000026")) {//微课
            return JsonParser.getInstance().fromJson(resource.getContent(), ResMicroCourse.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000027")) {//优课
            return JsonParser.getInstance().fromJson(resource.getContent(), ExcellentCourse.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000028")) {//通知
            return JsonParser.getInstance().fromJson(resource.getContent(), ResNotice.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000027")) {//优课
            return JsonParser.getInstance().fromJson(resource.getContent(), ExcellentCourse.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000022")) {//直播
            return JsonParser.getInstance().fromJson(resource.getContent(), ResLive.class);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000032")) {//班级
            return toBriefClazz(resource);
        } else if (StringUtils3.isEqual(resource.getCataid(), "100000033")) {//任务
            return JsonParser.getInstance().fromJson(resource.getContent(), ResCourseTask.class);
        } else {
            return null;
        }
    }

    public static ResTopic toTopic(Resource resource) {
        // The content is mapped directly by JsonParser, with no preprocessing and no catch.
        return JsonParser.getInstance().fromJson(resource.getContent(), ResTopic.class);
    }

    public static Clazz toBriefClazz(Resource resource) {
        // A lighter version of toClazz: it reads only id, bbsid, chatid and name, plus five course
        // fields from the first course.data entry. Ids are kept as they are, with no "_fy_"
        // stripping.
        Clazz clazz = new Clazz();
        Course course = new Course();
        try {
            JSONObject contentJson = new JSONObject(resource.getContent());
            clazz.id = contentJson.optString("id");
            clazz.bbsid = contentJson.optString("bbsid");
            clazz.chatid = contentJson.optString("chatid");
            clazz.name = contentJson.optString("name");
            // 加入course信息
            JSONObject courseJsonObj = contentJson.optJSONObject("course");
            if (courseJsonObj != null) {
                JSONArray dataJsonArray = courseJsonObj.optJSONArray("data");
                if (dataJsonArray != null && dataJsonArray.length() > 0) {
                    JSONObject courseJson = dataJsonArray.optJSONObject(0);
                    course.id = courseJson.optString("id");
                    course.isMirror = courseJson.optInt("isMirror", 0);
                    course.imageurl = courseJson.optString("imageurl");
                    course.name = courseJson.optString("name");
                    course.teacherfactor = courseJson.optString("teacherfactor");
                }
            }
            clazz.course = course;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static RssCollectionsInfo newCollectionsInfo(Resource info) {
        // Base for the collections readers: it copies the Resource-level fields that do not live
        // in the content JSON. Callers then add content fields and may overwrite the catalog id or
        // name.
        RssCollectionsInfo newsInfo = new RssCollectionsInfo();
        newsInfo.setCateId(info.getCataid());
        newsInfo.setCateName(info.getCataName());
        newsInfo.setOwner(info.getOwner());
        newsInfo.setUnitId(info.getUnitId());
        return newsInfo;
    }


    //-------------------------------- 根据类型构造 Resource 实例---------------------
    public static Resource fromGroup(RssChannelInfo channelInfos) {
        // Builds the Resource for resourceType 2 channels. The key is the channel uuid and the
        // content is the channel's stored JSON string. Owner and unit id are left for the caller
        // to set.
        Resource collectResource = new Resource();
        collectResource.setCataid("100000005");
        collectResource.setCataName(ResourceCatalog.cataNames.get("100000005"));
        collectResource.setKey(channelInfos.getUuid());
        collectResource.setContent(channelInfos.getJsonStr());
        return collectResource;
    }

    /** The channel as a resource of this user. */
    public static Resource toResource(RssChannelInfo channelInfo, String uid) {
        // A null result from fromChannelInfo, for an unsupported resourceType, is passed through
        // without setting an owner.
        Resource resource = fromChannelInfo(channelInfo);
        if (resource != null) {
            resource.setOwner(uid);
        }
        return resource;
    }

    public static Resource fromChannelInfo(RssChannelInfo channelInfos) {
        // The resourceType picks the builder. For example, type 3 leads to fromVideoChannel with
        // cataid 100000011, and any type other than 2, 3, 4 or 5 returns null.
        if (channelInfos.getResourceType() == 2) {
            return fromGroup(channelInfos);
        } else if (channelInfos.getResourceType() == 5) {
            return fromChannel(channelInfos);
        } else if (channelInfos.getResourceType() == 3) {
            return fromVideoChannel(channelInfos);
        } else if (channelInfos.getResourceType() == 4) {//音频频道
            return fromAudioChannel(channelInfos);
        }
        return null;
    }

    public static Resource fromInfo(Object data, Account user) {
        Resource resource = null;
        // Only AppInfo and RssChannelInfo are handled; any other data type returns null. For the
        // handled types, user must be non-null.
        if (data instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) data;
            resource = fromAppInfo(appInfo);
            // Owner and unit id from the Account replace the values fromAppInfo copied from the
            // AppInfo.
            resource.setOwner(user.getUid());
            resource.setUnitId(user.getFid());
        } else if (data instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) data;
            // A channel whose resourceType has no builder ends the method with null before any
            // owner or unit id is applied.
            resource = fromChannelInfo(channelInfo);
            if (resource == null) {
                return null;
            }
            resource.setContent(channelInfo.getJsonStr());
            // 用户标识
            resource.setOwner(user.getUid());
            // 单位id
            resource.setUnitId(user.getFid());
        }
        return resource;
    }

    public static Resource fromGroup(Group group) {
        Resource collectResource = new Resource();
        // The group's bbsid becomes the key. Unlike the other builders, no catalog name is set
        // here, and the content is the trimmed JSON from toCleanGroupJson.
        collectResource.setKey(group.getBbsid());
        collectResource.setCataid("100000013");
        collectResource.setContent(toCleanGroupJson(group));
        return collectResource;
    }

    public static Resource fromAppInfo(AppInfo app) {
        Resource resource = new Resource();
        resource.setCataid(app.getCataId());
        // The catalog name is looked up from the app's own catalog id rather than a fixed one.
        resource.setCataName(ResourceCatalog.cataNames.get(app.getCataId()));
        resource.setKey(app.getAid());
        // Stored JSON text that is not blank is reused as is. Otherwise a minimal object is built
        // with the keys aid, cataid, appid, appname, appurl, available, needLogin, loginId and
        // description.
        if (!StringUtils3.isBlank(app.getJsonStr())) {
            resource.setContent(app.getJsonStr());
        } else {
            JSONObject root = new JSONObject();
            try {
                // org.json's put with a null value removes the key, so app fields that are null
                // are simply left out of the built content.
                root.put("aid", app.getAid());
                root.put("cataid", app.getCataId());
                root.put("appid", app.getAppId());
                root.put("appname", app.getName());
                root.put("appurl", app.getUrl());
                root.put("available", app.getAvailable());
                root.put("needLogin", app.getNeedLogin());
                root.put("loginId", app.getLoginId());
                root.put("description", app.getDescription());
                resource.setContent(root.toString());
            } catch (JSONException e) {
                // If any put fails, the content stays unset, but owner and unit id are still
                // copied below.
                e.printStackTrace();
            }
        }
        resource.setOwner(app.getOwner());
        resource.setUnitId(app.getUnitId());
        return resource;
    }

    public static Resource fromVideoChannel(RssChannelInfo channels) {
        // The builder for resourceType 3 channels, using the cataid that toResourceInfo decodes
        // with toVideoChannelInfo. The key is the uuid and the content is the stored JSON.
        Resource collectResource = new Resource();
        collectResource.setCataid("100000011");
        collectResource.setCataName(ResourceCatalog.cataNames.get("100000011"));
        collectResource.setKey(channels.getUuid());
        collectResource.setContent(channels.getJsonStr());
        return collectResource;
    }

    public static Resource fromAudioChannel(RssChannelInfo channels) {//音频
        // The builder for resourceType 4 channels, using the cataid that toResourceInfo decodes
        // with toAudioChannelInfo.
        Resource collectResource = new Resource();
        collectResource.setCataid("100000012");
        collectResource.setCataName(ResourceCatalog.cataNames.get("100000012"));
        collectResource.setKey(channels.getUuid());
        collectResource.setContent(channels.getJsonStr());
        return collectResource;
    }

    public static Resource fromChannel(RssChannelInfo channels) {
        // The builder for resourceType 5 channels, using the cataid that toResourceInfo decodes
        // with toChannelInfo.
        Resource collectResource = new Resource();
        collectResource.setCataid("100000008");
        collectResource.setCataName(ResourceCatalog.cataNames.get("100000008"));
        collectResource.setKey(channels.getUuid());
        collectResource.setContent(channels.getJsonStr());
        return collectResource;
    }

    public static Resource fromFolderInfo(FolderInfo folders) {
        // Unlike the channel builders, the catalog name is a literal rather than a cataNames
        // lookup, and the key is cfid as a decimal string, for example 12 becomes "12".
        Resource collectResource = new Resource();
        collectResource.setCataid("100000017");
        collectResource.setCataName("文件夹");
        collectResource.setKey("" + folders.getCfid());
        // Only cfid, folderName, subsCount and uid are written. Reading this content back with
        // toFolderInfo therefore gives defaults for pid, cpi, shareType and isOpen, and unit id is
        // not set on the Resource.
        JSONObject root = new JSONObject();
        try {
            root.put("cfid", folders.getCfid());
            root.put("folderName", folders.getFolderName());
            root.put("subsCount", folders.getSubsCount());
            root.put("uid", folders.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        collectResource.setContent(root.toString());
        return collectResource;
    }

    /**
     * 序列化小组，并移除 removedFields 中的字段以及取值等于 defaultValues 的字段
     */
    public static String toCleanGroupJson(Group group) {
        // The Group is serialized with JsonParser and then reloaded as a JSONObject so that
        // individual keys can be removed before turning it back into text.
        String json = JsonParser.getInstance().toJson(group);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // Every key listed in removedFields is dropped if present, whatever its value.
            for (int i = 0; i < removedFields.length; i++) {
                if (jsonObject.has(removedFields[i])) {
                    jsonObject.remove(removedFields[i]);
                }
            }
            for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
                // Object.equals is used, so the value's type matters as well as its number. An
                // Integer 0 matches the stored 0, but a Long or Double zero would not and would be
                // kept.
                if (jsonObject.has(entry.getKey()) && jsonObject.get(entry.getKey()).equals(entry.getValue())) {
                    jsonObject.remove(entry.getKey());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
