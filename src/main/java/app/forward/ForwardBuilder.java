/*
 * Converts a forwarded item, described by SourceData and ForwardParams, into what a forward
 * request needs: Resource objects or a multipart form. buildForwardEntity reads the type of the
 * single attachment and fills form parts named by the KEY_ constants, usually a type, a
 * relationId, the sender puid as cpuid and, for resource-backed items, the Resource serialized to
 * JSON as the attachment part. noteToResource and dalneTiaToResource build Resources for notes and
 * cloud files, and the cloud-file branch of buildForwardEntity reuses the latter. buildResources
 * and buildForwardEntity both give nothing back when the forward mode is 2.
 */
package app.forward;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.cloud.upload.DalneTiaUtils;
import app.net.http2.StringUtils3;
import app.util2.Md5Utils;
import json.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardBuilder {
    /**
     * Part names of the multipart form; the TYPE_ values below are what the topic, note, group and
     * type-3 subject branches put in the type part.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_RELATION_ID = "relationId";
    public static final String KEY_PUID = "puid";
    public static final String KEY_UNAME = "uname";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_ATTACHMENT = "attachment";
    public static final String KEY_CPUID = "cpuid";
    public static final String TYPE_TOPIC = "1";
    public static final String TYPE_NOTE = "4";
    public static final String TYPE_GROUP = "5";
    public static final String TYPE_SUBJECT = "6";

    public static ForwardBuilder instance;

    /**
     * Creates the shared instance lazily; the second null check inside the class lock keeps a
     * thread that waited on the lock from replacing an instance another thread has just made.
     */
    public static ForwardBuilder getInstance() {
        if(instance == null) {
            synchronized (ForwardBuilder.class) {
                if(instance == null) {
                    instance = new ForwardBuilder();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a new list, empty when there are no attachments, no data or the mode is 2. Each
     * non-null attachment goes through ForwardHeader.buildResourceInternal with flag 1; null
     * attachments and null results are dropped, so the list can be shorter than the attachment
     * list.
     */
    public List<Resource> buildResources(SourceData data, ForwardParams params) {
        List<Attachment> attachmentList = params.getAttachmentList();
        List<Resource> resources = new ArrayList<>();

        if(attachmentList == null || data == null || params.getForwardMode() == 2) {
            return resources;
        }

        for (Attachment attachment : attachmentList) {
            if (attachment == null) {
                continue;
            }

            Resource resource = ForwardHeader.buildResourceInternal(attachment, data, 1);

            if (resource != null) {
                resources.add(resource);
            }
        }


        return resources;
    }

    public boolean isForwardable(Resource resource) {
        if(resource == null) {
            return false;
        }

        String cataId = resource.getCataid();

        // the category check has no effect: every resource is reported as not forwardable
        if (!"100000020".equals(cataId) && !"100000001".equals(cataId)
                && !"100000021".equals(cataId) && !"100000019".equals(cataId)
                && !"100000015".equals(cataId) && !"100000017".equals(cataId)
                && "100000006".equals(cataId)) {
        }

        return false;
    }

    /**
     * Wraps a note as a Resource keyed by its cid, with a fixed category id and a ResNote JSON
     * body; null input yields null.
     */
    public Resource noteToResource(NoteInfo note, Context context) {
        if(note == null) {
            return null;
        }

        ResNote resNote = new ResNote();
        resNote.setCid(note.getCid());

        String title = note.getNoteTitle(context);

        // An empty title is replaced by a fixed placeholder, so the serialized ResNote always
        // carries a title.
        if (StringUtils3.isEmpty(title)) {
            title = "未命名笔记";
        }

        resNote.setCreaterName(note.getCreaterName());
        resNote.setTitle(title);

        // A blank share url is rebuilt from a fixed template filled with the note cid; a present
        // one is kept as is.
        if (StringUtils3.isBlank(note.getShareUrl())) {
            resNote.setShareUrl(String.format("https://groupyd.platform.example/share/note/%s/note_detail", note.getCid()));
        } else {
            resNote.setShareUrl(note.getShareUrl());
        }

        Resource resource = new Resource();
        resource.setKey(note.getCid());
        resource.setCataid("100000021");
        resource.setContent(JsonParser.getInstance().toJson(resNote));

        return resource;
    }

    /**
     * Turns a cloud file into a Resource: DalneTiaUtils.toYunPan builds the body, whose id serves
     * as both id and key, and the account uid becomes both owner and unitId. A null file yields
     * null; a null account falls back to the current AccountManager account.
     */
    public Resource dalneTiaToResource(DalneTiaFile1 file, Account account) {
        if(file == null) {
            return null;
        }

        if(account == null) {
            account = AccountManager.getInstance().getAccount();
        }

        Resource resource = new Resource();
        resource.setCataid("100000019");
        resource.setCataName("云盘");

        YunPan yunPan = DalneTiaUtils.toYunPan(file);

        resource.setContent(JsonParser.getInstance().toJson(yunPan));
        resource.setId(yunPan.getId());
        resource.setKey(yunPan.getId());

        resource.setOwner(account.getUid());
        resource.setUnitId(account.getUid());

        return resource;
    }


    /**
     * Delegates to ForwardHeader.buildResource without any checks of its own.
     */
    public Resource toResource(SourceData data, ForwardParams params) {
        return ForwardHeader.buildResource(data, params);
    }

    /**
     * Null or empty titles return null, titles longer than 80 characters are cut to the first 80
     * (a 100-character title comes back with 80), and others are returned unchanged.
     */
    public static String truncateTitle(String title) {
        if(StringUtils3.isEmpty(title)) {
            return null;
        }

        if(title.length() > 80) {
            return title.substring(0, 80);
        }

        return title;
    }

    /**
     * Builds the form for exactly one attachment; null is returned for zero or several
     * attachments, null data or mode 2. Every other outcome is a non-null form, possibly empty:
     * when the typed payload is missing, when the type has no branch, or when an exception is
     * caught below, in which case the parts added before it stay. The account must be non-null for
     * every branch that adds cpuid.
     */
    public MultipartEntity buildForwardEntity(Account account, SourceData data, ForwardParams params) {
        List<Attachment> attachmentList = params.getAttachmentList();
        if(attachmentList == null || attachmentList.size() != 1 || data == null || params.getForwardMode() == 2) {
            return null;
        }

        Attachment attachment = attachmentList.get(0);
        int type = attachment.getAttachmentType();

        MultipartEntity multipartEntity = new MultipartEntity();

        try {

            if (type == 1) {
                AttTopic topic = attachment.getAtt_topic();
                if (topic != null) {
                    // The topic id becomes text by appending it to an empty string; this is the
                    // only branch that sends puid as an empty value.
                    multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_TOPIC, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(topic.getId() + "", Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_PUID, new StringBody("", Charset.forName(HTTP.UTF_8)));
                }
                return multipartEntity;
            } else if (type == 2) {
                AttNote note = attachment.getAtt_note();

                if (note != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_NOTE, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(note.getCid(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));
                }
                return multipartEntity;
            } else if(type == 25){
                Resource resource = null;
                String puid = "0";
                // Two sources: a resource JSON already on the data, or the web attachment itself.
                // Only the first path can return null, when its cataid is not 100000015.
                if (data != null && !StringUtils3.isEmpty(data.getResWebJson())) {
                    String webjsonStr = data.getResWebJson();
                    try {
                        JSONObject json = new JSONObject(webjsonStr);
                        String cataid = json.optString("cataid");
                        if (StringUtils3.isEqual(cataid, "100000015")) {
                            resource = new Resource();
                            JSONObject contents = json.optJSONObject("content");
                            if (contents != null) {
                                ResWeb resWeb = ResWeb.parse(contents.toString());
                                resource.setCataid(cataid);
                                resource.setKey(resWeb.getResUid());
                                resource.setContent(contents.toString());
                                if (resWeb.getSourceConfig() != null) {
                                    // The author from the source config is kept in puid and later
                                    // sent as uname.
                                    puid = resWeb.getSourceConfig().getAuthor();
                                }
                            }

                        } else {
                            return null;
                        }
                    } catch (JSONException e) {
                        // A JSON failure here is only logged rather than ending the method.
                        e.printStackTrace();
                    }
                } else {
                    ResWeb resWeb = new ResWeb();
                    AttWebPage att_web = attachment.getAtt_web();
                    if (att_web != null && !StringUtils3.isEmpty(att_web.getUrl())) {

                        resWeb.setResTitle(att_web.getTitle());

                        resWeb.setResUrl(att_web.getUrl());
                        resWeb.setToolbarType(att_web.getToolbarType());
                    }
                    // Without a url no key can be made, so an empty form is returned.
                    if (StringUtils3.isEmpty(resWeb.getResUrl())) {
                        return multipartEntity;
                    }
                    resource = new Resource();
                    resource.setCataid("100000015");
                    String url = resWeb.getResUrl();
                    // A single trailing slash is removed before hashing, so "a/b/" and "a/b" get
                    // the same md5 key.
                    if (url.lastIndexOf("/") == url.length() - 1) {
                        url = url.substring(0, url.length() - 1);
                        resource.setKey(Md5Utils.md5Hex(url));
                    } else {
                        resource.setKey(Md5Utils.md5Hex(resWeb.getResUrl()));
                    }
                    resource.setContent(JsonParser.getInstance().toJson(resWeb));
                    // Only this attachment-built path sends a title part.
                    if (!StringUtils3.isEmpty(resWeb.getResTitle())) {
                        multipartEntity.addPart("title", new StringBody(resWeb.getResTitle(), Charset.forName(HTTP.UTF_8)));
                    }
                }

                // Here the type is always 100000015 and puid always 0, while uname carries the
                // author read above, or 0 when that is empty.
                if (resource != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody("100000015", Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey()));
                    String resourceJson = JsonParser.getInstance().toJson(resource);
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(resourceJson, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));

                    multipartEntity.addPart(KEY_PUID, new StringBody("0", Charset.forName(HTTP.UTF_8)));
                    if (!StringUtils3.isEmpty(puid)) {
                        multipartEntity.addPart(KEY_UNAME, new StringBody(puid, Charset.forName(HTTP.UTF_8)));
                    } else {
                        multipartEntity.addPart(KEY_UNAME, new StringBody("0", Charset.forName(HTTP.UTF_8)));
                    }
                }

                return multipartEntity;
            } else if(type == 7){

                // The group id is sent as relationId; a null group gives an empty form.
                AttGroupInfo  group = attachment.getAtt_group();
                if (group != null) {
                    multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_GROUP, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(group.getGroupId(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));
                }

                return multipartEntity;

            }else if(type == 3 || type == 4 || type == 5 || type == 6){

                AttSubject attSubject = attachment.getAtt_subject();
                Resource resource = new Resource();


                // Category 0 keys the resource by aid and stores the settings JSON; only
                // attachment type 3 sends TYPE_SUBJECT, while types 4 to 6 send the unified
                // category id as the type part. attSubject must be non-null, since getCategory is
                // called on it first.
                if(attSubject.getCategory() == 0) {
                    resource.setCataid(attSubject.getUnifiedCateID());
                    resource.setKey(attSubject.getAid());
                    resource.setContent(JsonParser.getInstance().toJson(attSubject.getSettings()));

                    if(type == 3) {
                        multipartEntity.addPart(KEY_TYPE, new StringBody(TYPE_SUBJECT, Charset.forName(HTTP.UTF_8)));
                    } else {
                        multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName(HTTP.UTF_8)));
                    }
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getAid(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getSubjectTitle(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CONTENT, new StringBody(attSubject.getSubjectDescription(), Charset.forName(HTTP.UTF_8)));

                } else if(attSubject.getCategory() == 1){

                    // Category 1 with a transfer key of at least two underscore-separated pieces
                    // becomes a web resource: for "abc_123" the source is "abc" and both key and
                    // relationId are the whole "abc_123". Otherwise it falls back to aid and the
                    // unified category id as in category 0.
                    String[] transferKeySplit = null;
                    if(attSubject != null && !StringUtils3.isEmpty(attSubject.getTransferKey())) {
                        transferKeySplit = attSubject.getTransferKey().split("_");
                    }

                    if(transferKeySplit != null && transferKeySplit.length > 1) {
                        // web page resource
                        ResWeb resWeb = new ResWeb();
                        resWeb.setResLogo(attSubject.getChapterLogo());
                        resWeb.setResTitle(attSubject.getChapterTitle());
                        resWeb.setResUrl(attSubject.getChapterLink());

                        SubjectSettings subjectSettings = attSubject.getSettings();
                        if(subjectSettings != null) {
                            resWeb.setSourceConfig(subjectSettings.getSourceConfig());
                        }

                        resWeb.set_source_(transferKeySplit[0]);
                        resWeb.setResUid(attSubject.getTransferKey());
                        resWeb.setToolbarType(2);
                        resWeb.setSummary(attSubject.getChapterDescription());
                        resWeb.setImgs(attSubject.getImgs());

                        resource.setKey(attSubject.getTransferKey());
                        resource.setCataid("100000015");
                        resource.setContent(JsonParser.getInstance().toJson(resWeb));

                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getTransferKey(), Charset.forName(HTTP.UTF_8)));

                    } else {
                        //unified cate id
                        resource.setCataid(attSubject.getUnifiedCateID());
                        resource.setKey(attSubject.getAid());
                        resource.setContent(JsonParser.getInstance().toJson(attSubject.getSettings()));

                        multipartEntity.addPart(KEY_RELATION_ID, new StringBody(attSubject.getAid(), Charset.forName(HTTP.UTF_8)));

                    }

                    multipartEntity.addPart(KEY_TYPE, new StringBody(attSubject.getUnifiedCateID(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(attSubject.getChapterTitle(), Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CONTENT, new StringBody(attSubject.getChapterDescription(), Charset.forName(HTTP.UTF_8)));

                }

                // Both default to 0. Categories other than 0 and 1 also reach here, so their form
                // has author, cpuid and an empty resource but no type, relationId, title or
                // content part.
                String puid = "0";
                String puname = "0";
                // Read for every category; missing settings keep the defaults.
                String otherConfig = attSubject.getSettings() != null ? attSubject.getSettings().getOtherConfig() : null;
                if (!StringUtils3.isEmpty(otherConfig)) {
                    JSONObject json = new JSONObject(otherConfig);
                    // optInt gives 0 when authorPuid is absent or not a number, so puid stays "0";
                    // a malformed otherConfig throws, and the outer catch returns the form without
                    // puid, uname, cpuid and attachment.
                    puid = "" + json.optInt("authorPuid");
                    String puname_ = json.optString("author");
                    if (!StringUtils3.isEmpty(puname_)) {
                        puname = puname_;
                    }
                }


                multipartEntity.addPart(KEY_PUID, new StringBody(puid + "", Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_UNAME, new StringBody(puname, Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));

                String resourceJson = JsonParser.getInstance().toJson(resource);
                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(resourceJson, Charset.forName(HTTP.UTF_8)));

                return multipartEntity;

            } else if(type == 15){

                AttChatCourse attChatCourse = attachment.getAtt_chat_course();

                // Only chat course type 4 is forwarded, with the streamName from its description
                // map as both key and relationId; other chat course types return an empty form.
                if(attChatCourse.getType() == 4) {
                    Resource resource = new Resource();
                    String streamName = (String)attChatCourse.getDescription().get("streamName");
                    resource.setKey(streamName);
                    resource.setCataid("100000022");
                    resource.setContent(JsonParser.getInstance().toJson(attChatCourse));

                    multipartEntity.addPart(KEY_TYPE, new StringBody("100000022", Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_RELATION_ID, new StringBody(streamName, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_TITLE, new StringBody(attChatCourse.getTitle(), Charset.forName(HTTP.UTF_8)));

                    String resourceJson = JsonParser.getInstance().toJson(resource);
                    multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(resourceJson, Charset.forName(HTTP.UTF_8)));
                    multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));

                }

                return multipartEntity;
            } else if(type == 18) {

                // A missing cloud file returns an empty form. A null data user falls back to the
                // current account inside dalneTiaToResource.
                DalneTiaFile1 dalneTiaFile = data.getDalneTiaFile();
                if(dalneTiaFile == null) {
                    return multipartEntity;
                }
                Account user = data.getUser();
                Resource resource = dalneTiaToResource(dalneTiaFile, user);
                // The type part reuses the fixed category id set by dalneTiaToResource, and the
                // file object id is the relationId.
                multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_TITLE, new StringBody(dalneTiaFile.getName(), Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_RELATION_ID, new StringBody(dalneTiaFile.getObjectId(), Charset.forName(HTTP.UTF_8)));

                String resourceJson = JsonParser.getInstance().toJson(resource);
                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(resourceJson, Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid()));
                return multipartEntity;

            } else if(type == 11 || type == 37) {

                // Types 11 and 37 forward the resource already on the data, whose contents must be
                // a FolderInfo; any other contents type throws ClassCastException, caught below,
                // leaving a form with only type and relationId.
                Resource resource = data.getResource();
                multipartEntity.addPart(KEY_TYPE, new StringBody(resource.getCataid(), Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_RELATION_ID, new StringBody(resource.getKey(), Charset.forName(HTTP.UTF_8)));
                FolderInfo folderInfo = (FolderInfo) resource.getContents();
                multipartEntity.addPart(KEY_TITLE, new StringBody(folderInfo.getFolderName(), Charset.forName(HTTP.UTF_8)));

                String resourceJson = JsonParser.getInstance().toJson(resource);
                multipartEntity.addPart(KEY_ATTACHMENT, new StringBody(resourceJson, Charset.forName(HTTP.UTF_8)));
                multipartEntity.addPart(KEY_CPUID, new StringBody(account.getPuid(), Charset.forName(HTTP.UTF_8)));

                return multipartEntity;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a caught exception or for an attachment type with no branch.
        return multipartEntity;
    }

}
