/*
 * Builds chapter-screen request URLs from ChapterNavigator values and the logged-in account's
 * puid. Each method either appends query pieces to a base from ApiUrls or ServerUrls, or delegates
 * to an ApiUrls helper. When FeatureFlags.isEnabledByDefault is set, the result moves onto
 * ServerUrls.mooc1ApiUrl. Two methods return an empty string when the account has no puid.
 */
package app.course.chapter.url;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;

import app.misavio.FeatureFlags;
import app.misavio.ServerUrls;
import app.misavio.settings.ApiUrls;
import app.net.http2.QueryStrings;
import reader.bitmap.Md5Utils;

/**
 * 统一管理章节相关 URL 生成
 * 开关打开时把基础地址替换为备用地址
 */
public class UrlBuilder {

    /**
     * Source of every id the URLs carry; it is read on each call, so later changes to it show up
     * in later URLs.
     */
    public ChapterNavigator params;

    public UrlBuilder(ChapterNavigator params) {
        this.params = params;
    }

    /**
     * 课程信息 URL
     */
    public String getCourseInfoUrl(boolean isTeacher) {
        StringBuilder sb = new StringBuilder(ApiUrls.gasBaseUrl);
        
        // The teacher URL asks for a class with its course nested and video-type knowledge, the
        // layout parseCourseWithChapters reads. The other branch asks for a course with optional
        // classes, the layout parseCourseWithClazz reads.
        if (isTeacher) {
            if (QueryStrings.isBlank(params.getSource())) {
                sb.append("clazz?id=");
                sb.append(params.getRemark());
            } else {
                sb.append("clazz?id=");
                sb.append(params.getRemark());
                sb.append("&personid=");
                sb.append(params.getSource());
            }
            sb.append("&fields=");
            sb.append("id,name,state,isstart,isfiled,chatid,bbsid,studentcount,invitecode,");
            sb.append("course.fields(");
            sb.append("id,name,bbsid,imageurl,teacherfactor,mappingcourseid,bulletformat,");
            sb.append("knowledge.fields(id,indexOrder,parentnodeid,label,layer,status,begintime,endtime).type(video)");
            sb.append(")");
            sb.append("&view=json");
        } else {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            puid = QueryStrings.isEmpty(puid) ? "" : puid;
            
            // Classes are requested only when the navigator role equals "teacher" exactly,
            // independent of the isTeacher argument.
            boolean showClazz = "teacher".equals(params.getRole());
            if (QueryStrings.isBlank(params.getSource())) {
                sb.append("course?id=");
                sb.append(params.getClazzId());
            } else {
                sb.append("course?id=");
                sb.append(params.getClazzId());
                sb.append("&personid=");
                sb.append(params.getSource());
            }
            sb.append("&userid=");
            sb.append(puid);
            sb.append("&fields=");
            sb.append("id,bbsid,name,imageurl,teacherfactor,mappingcourseid,role,bulletformat,");
            sb.append(showClazz ? "clazz.fields(id,name,state,isstart,isfiled,chatid,bbsid,studentcount,invitecode).rankid(2)," : "");
            sb.append("knowledge.fields(id,indexOrder,parentnodeid,label,layer,status,begintime).display(1)");
            sb.append("&view=json");
        }
        
        // Replaces the first moocUrl.length() characters by position, not by matching text. The
        // builder must therefore begin with moocUrl for the path after it to stay intact.
        if (FeatureFlags.isEnabledByDefault) {
            sb.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return sb.toString();
    }

    /**
     * 章节任务状态查询 URL
     */
    public String getJobNodesMapUrl() {
        StringBuilder sb = new StringBuilder(ServerUrls.moocUrl);
        sb.append("job/myjobsnodesmap?");
        sb.append("nodes=");
        sb.append(params.getKnowledgeId());
        if (!QueryStrings.isBlank(params.getSource())) {
            sb.append("&cpi=");
            sb.append(params.getSource());
        }
        sb.append("&userid=");
        // The puid is appended as returned, without the empty-string default used in
        // getCourseInfoUrl.
        sb.append(AccountManager.getInstance().getAccount().getPuid());
        sb.append("&clazzid=");
        sb.append(params.getRemark());
        sb.append("&courseid=");
        sb.append(params.getClazzId());
        sb.append("&view=json");
        
        if (FeatureFlags.isEnabledByDefault) {
            sb.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return sb.toString();
    }

    /**
     * 按节点、用户、班级、课程和 personid 格式化的 URL，未登录时返回空串
     */
    public String getNodeProgressUrl() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (QueryStrings.isEmpty(puid)) {
            return "";
        }
        // Arguments are positional: knowledge id, puid, remark, clazz id, source, in the order
        // submitStudyUrl's placeholders expect.
        String url = String.format(ApiUrls.submitStudyUrl(), params.getKnowledgeId(), puid, params.getRemark(), params.getClazzId(), params.getSource());
        // String.replace swaps every occurrence of moocUrl by text, unlike the positional replace
        // used elsewhere in this class.
        return FeatureFlags.isEnabledByDefault ? url.replace(ServerUrls.moocUrl, ServerUrls.mooc1ApiUrl) : url;
    }

    /**
     * 带加密参数的节点 URL，未登录时返回空串
     */
    public String getEncodedSignedUrl() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (QueryStrings.isEmpty(puid)) {
            return "";
        }
        // One enc value is shared by both variants, so either URL carries the same encoding.
        String enc = HttpUtils.getEncode();
        String url = ApiUrls.setLogUrl(puid, params.getClazzId(), params.getRemark(), params.getKnowledgeId(), params.getSource(), enc);
        return FeatureFlags.isEnabledByDefault ? ApiUrls.setLogUrlVariant(puid, params.getClazzId(), params.getRemark(), params.getKnowledgeId(), params.getSource(), enc) : url;
    }

    /**
     * 节点/知识点信息 URL
     */
    public String getKnowledgeUrl() {
        // The requested fields include those parseKnowledge reads, with cards under card.fields.
        StringBuilder sb = new StringBuilder(ApiUrls.gasBaseUrl);
        sb.append("knowledge?id=");
        sb.append(params.getKnowledgeId());
        sb.append("&courseid=");
        sb.append(params.getClazzId());
        sb.append("&fields=");
        sb.append("id,parentnodeid,indexorder,label,layer,name,begintime,createtime,lastmodifytime,status,jobUnfinishedCount,clickcount,openlock,");
        sb.append("card.fields(id,knowledgeid,title,knowledgeTitile,description,cardorder).contentcard(all)");
        sb.append("&view=json");
        
        if (FeatureFlags.isEnabledByDefault) {
            sb.replace(0, ServerUrls.moocUrl.length(), ServerUrls.mooc1ApiUrl);
        }
        return sb.toString();
    }

    /**
     * 带签名的 URL；cardId 为空时返回不带签名的 URL
     */
    public String getSignedKnowledgeUrl(String cardId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String clazzId = params.getClazzId();
        // MD5 of clazzId, puid and a fixed suffix, passed as the time argument of deleteCardUrl.
        String time = Md5Utils.getStringMd5(clazzId + puid + "SALT_PLACEHOLDER");
        
        // Only null selects the chapter URL; an empty cardId still goes to deleteCardUrl.
        return cardId == null 
            ? ApiUrls.deleteChapterUrl(clazzId, params.getKnowledgeId())
            : ApiUrls.deleteCardUrl(cardId, clazzId, puid, time);
    }
}
