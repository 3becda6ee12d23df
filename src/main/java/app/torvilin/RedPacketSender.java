/*
 * Builds short topic summaries and reports red packet attachments to the server for a topic, a
 * reply or a note. Each send method checks its inputs, then starts a new thread. That thread fills
 * a TorviLinParam with the source's ids and names and pairs it with every qualifying attachment's
 * packet id in a JSON array. It then posts the array as one multipart text field. The calls return
 * at once; results are only logged and failures only printed, so callers learn nothing of the
 * outcome.
 */
package app.torvilin;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.fanzhou.common.AlbumItem;

import app.api.ApiUrls2;
import app.log.Logger;
import app.net.http2.HttpHelper;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketSender {

    /**
     * Untyped overload that forwards to buildTopicSummary; the raw lists are passed through
     * unchecked.
     */
    public static String getTopicSummary(final Topic topic, final List attList, final List attmList) {
        return buildTopicSummary(topic, attList, attmList);
    }

    /**
     * Picks the title, or else the body, cut to the first 30 characters, so a 45-character title
     * yields its first 30. Returns an empty string for a null topic and whenever both are blank,
     * whatever the attachment lists hold.
     */
    public static String buildTopicSummary(final Topic topic, final List<AlbumItem> attList, final List<Attachment> attmList) {
        if (topic == null) {
            return "";
        }

        String summary = topic.getTitle();
        final String content = topic.getContent();

        if (!StringUtils3.isBlank(summary)) {
            // 有标题取标题
            if (summary.length() > 30) {
                summary = summary.substring(0, 30);
            }
        } else {
            if (!StringUtils3.isBlank(content)) {
                // 有内容取正文
                summary = content;
                if (summary.length() > 30) {
                    summary = summary.substring(0, 30);
                }
            } else if (attList != null && !attList.isEmpty()) {
                // 无内容有题图
                summary = "";
            } else if (attmList != null && !attmList.isEmpty()
                    && attmList.get(0).getAttachmentType() == 19) {
                // 首个附件为红包
                summary = "";
            } else {
                summary = "";
            }
        }
        return summary;
    }

    /**
     * Starts one independent upload thread per group; all of them share the same topic and lists.
     */
    public static void sendTopicRedPapers(final List<Group> groups, final Topic topic, final List<AlbumItem> attList, final List<Attachment> attmList) {
        for (Group group : groups) {
            sendGroupTopicRedPapers(group, topic, attList, attmList);
        }
    }

    public static void sendGroupTopicRedPapers(final Group group,final Topic topic, final List<AlbumItem> attList, final List<Attachment> attmList) {
        // A null group or topic returns silently, with no error or callback.
        if (group == null || topic == null) {
            return;
        }
        // With no attachments there is nothing to report, so no thread is started.
        if (attmList == null || attmList.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TorviLinParam param = new TorviLinParam();
                param.setSid(group.getId());
                // The topic id is turned into a string by concatenation, so a numeric id such as
                // 42 becomes "42".
                param.setSid2(topic.getId()+"");
                param.setName(group.getName());
                // The summary is computed on the worker thread by the same rules as
                // buildTopicSummary.
                param.setName2(getTopicSummary(topic, attList, attmList));
                // 3为话题，6为回复
                param.setStype("3");

                JSONArray jsonArray = new JSONArray();
                // Only type 19 attachments that carry a red packet object are sent. Each gets its
                // own entry holding the packet id and the same serialized param, and a failure
                // while building one entry skips only that entry.
                for (Attachment attm : attmList) {
                    JSONObject attJson = null;
                    if (attm != null
                            && attm.getAttachmentType() == 19
                            && attm.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket redPacket = attm.getAtt_red_packet();
                            attJson = new JSONObject();
                            attJson.put("", redPacket.getId());
                            attJson.put("attachs", JsonParser.getInstance().toJson(param));
                            jsonArray.put(attJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // No request is made when no attachment qualified. Otherwise the array is posted
                // as the redpacketAttach field in UTF-8, and the response is only written to the
                // debug log.
                if (jsonArray.length() > 0) {
                    try {
                        String url = ApiUrls2.updateAttachs();
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("redpacketAttach", new StringBody(jsonArray.toString(), Charset.forName("UTF-8")));
                        // postMultipartText returns the response body directly, so it blocks,
                        // which keeps the whole send on its own thread.
                        String jsonString = HttpHelper.postMultipartText(url, entity);
                        Logger.debug(jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** The same as sendReplyRedPapers. */
    public static void sendRedPacket(Group group, Topic topic, TopicReply reply, List<Attachment> attmList) {
        sendReplyRedPapers(group, topic, reply, attmList);
    }

    /**
     * Works like the group topic variant but is tagged as a reply: it also sends the reply id and
     * content, and it requires a non-null reply.
     */
    public static void sendReplyRedPapers(final Group group, final Topic topic, final TopicReply reply, final List<Attachment> attmList) {
        if (group == null || topic == null) {
            return;
        }
        if (attmList == null || attmList.isEmpty()) {
            return;
        }
        if (reply == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                TorviLinParam param = new TorviLinParam();
                param.setSid(group.getId());
                param.setSid2(topic.getId()+"");
                // The reply id becomes the third id, next to the group and topic ids.
                param.setSid3(reply.getId()+"");
                param.setName(group.getName());
                param.setName3(reply.getContent());

                // Here the topic summary is only the title cut to 30 characters. When the title is
                // blank it stays empty, since neither branch below assigns it.
                String summary = "";
                if (!StringUtils3.isBlank(topic.getTitle())) {
                    summary = topic.getTitle();
                    if (summary.length() > 30) {
                        summary = summary.substring(0, 30);
                    }
                } else {
                    if (topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                    } else if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()
                            && topic.getAttachment().get(0).getAttachmentType() == 19) {
                        // 首个附件为红包
                    }
                }
                param.setName2(summary);
                // 3为话题，6为回复
                param.setStype("6");

                JSONArray jsonArray = new JSONArray();
                // Uses the same entry rules as the topic path: type 19 with a packet object, one
                // entry per packet, and a failure skips only that entry.
                for (Attachment attm : attmList) {
                    JSONObject attJson = null;
                    if (attm != null
                            && attm.getAttachmentType() == 19
                            && attm.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket redPacket = attm.getAtt_red_packet();
                            attJson = new JSONObject();
                            attJson.put("", redPacket.getId());
                            attJson.put("attachs", JsonParser.getInstance().toJson(param));
                            jsonArray.put(attJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonArray.length() > 0) {
                    try {
                        String url = ApiUrls2.updateAttachs();
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("redpacketAttach", new StringBody(jsonArray.toString(), Charset.forName("UTF-8")));
                        String jsonString = HttpHelper.postMultipartText(url, entity);
                        Logger.debug(jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Note variant: the param carries only the note's cid and title and uses stype 3 like a topic,
     * with no secondary id or summary.
     */
    public static void sendNoteRedPapers(final Note note, final List<Attachment> attmList) {
        if (note == null) {
            return;
        }
        if (attmList == null || attmList.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                TorviLinParam param = new TorviLinParam();
                // The note's cid is used as the primary id in place of a group id.
                param.setSid(note.getCid());
                param.setName(note.getTitle());

                param.setStype("3");

                JSONArray jsonArray = new JSONArray();
                for (Attachment attm : attmList) {
                    JSONObject attJson = null;
                    if (attm != null
                            && attm.getAttachmentType() == 19
                            && attm.getAtt_red_packet() != null) {
                        try {
                            AttRedPacket redPacket = attm.getAtt_red_packet();
                            attJson = new JSONObject();
                            attJson.put("", redPacket.getId());
                            attJson.put("attachs", JsonParser.getInstance().toJson(param));
                            jsonArray.put(attJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // As in the other paths, nothing is posted unless at least one entry was built.
                if (jsonArray.length() > 0) {
                    try {
                        String url = ApiUrls2.updateAttachs();
                        MultipartEntity entity = new MultipartEntity();
                        entity.addPart("redpacketAttach", new StringBody(jsonArray.toString(), Charset.forName("UTF-8")));
                        String jsonString = HttpHelper.postMultipartText(url, entity);
                        Logger.debug(jsonString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
