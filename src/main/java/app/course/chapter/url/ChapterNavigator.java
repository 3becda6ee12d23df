/*
 * Holds the state of one chapter screen: a course with its chapter list, the selected entry and
 * its knowledge id, plus role and display fields. Call setCourse first, because it sets the course
 * id. selectKnowledge and getKnowledgeIndex keep the selected index and knowledgeId pointing at
 * the same list entry. getNextIndex and getPrevIndex step through the list, skipping locked
 * top-level entries. buildAttachments packs the course and the current knowledge into a one-item
 * attachment list for forwarding.
 */
package app.course.chapter.url;

import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.misavio.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.misavio.common.model.KnowledgeShowStatus;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;

import app.misavio.ServerUrls;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc     : 章节数据导航器
 * </pre>
 */
public class ChapterNavigator {

    /**
     * Source of every chapter lookup; while it is null or has no chapter list, the index methods
     * return -1, the label is empty and getKnowledgeAt returns null.
     */
    public Course2 course;

    /*课程id*/
    public String clazzId;
    /**
     * startIndex and step are only stored and returned here; nothing in this class reads them.
     */
    public int startIndex = 0;
    public int step = 1;
    /*当前选中的章节*/
    public int selectedIndex = -1;

    /*当前选中知识的id*/
    public String knowledgeId;

    public String source;

    /**
     * The entry buildAttachments reads (id, label, name, cardList); set it before calling
     * buildAttachments or getAttachments.
     */
    public Knowledge2 knowledge;

    /*页索引*/
    public int pageIndex;

    public String remark;

    public String role;

    public boolean flagged;

    public Knowledge2 getKnowledge() {
        return knowledge;
    }

    /*必须是总Chapter对象的索引*/
    public int getNextIndex(int index) {
        if (hasChapters() && index + 1 < course.getChapterList().size()) {
            Knowledge2 knowledge2 = course.getChapterList().get(index + 1);
            /*Show the next page you can see*/
            if (knowledge2.layer == 1 && knowledge2.showStatus == KnowledgeShowStatus.LOCK) {
                return getNextIndex(index + 1);
            }
            return index + 1;
        }
        return -1;
    }


    /*总Chapter对象的索引*/
    public int getPrevIndex(int index) {
        // Mirror of getNextIndex going backwards; index 0, or locked layer-1 entries all the way
        // down to 0, give -1.
        if (hasChapters() && index - 1 >= 0) {
            Knowledge2 knowledge2 = course.getChapterList().get(index - 1);
            if (knowledge2.layer == 1 && knowledge2.showStatus == KnowledgeShowStatus.LOCK) {
                return getPrevIndex(index - 1);
            }
            return index - 1;
        }
        return -1;
    }


    /*选中知识的索引*/
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns "" unless selectedIndex is from 1 to size-1 and the entry is non-null; otherwise
     * returns the entry's label as stored.
     */
    public String getSelectedLabel() {
        String name = "";
        if (hasChapters() && selectedIndex > 0 && selectedIndex < course.getChapterList().size()) {
            Knowledge2 knowledge2 = course.getChapterList().get(selectedIndex);
            if (knowledge2 != null) {
                name = knowledge2.label;
            }
        }
        return name;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public String getRole() {
        return role;
    }

    /**
     * "false" for teacher, watch and review roles, "true" for anything else, including a null
     * role.
     */
    public String getEditableFlag() {
        return isTeacherRole() ? "false" : "true";
    }

    public Course2 getCourse() {
        return course;
    }

    /*为null时返回空串*/
    public String getClazzId() {
        return clazzId == null ? "" : clazzId;
    }

    public int getStep() {
        return step;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getSource() {
        return source;
    }

    public boolean hasChapters() {
        return course != null && course.isChapterListExist();
    }

    public boolean isStudentRole() {
        return "student".equals(role) || "review".equals(role);
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * "review" makes both isStudentRole and isTeacherRole true, so callers that check one before
     * the other get different results for it.
     */
    public boolean isTeacherRole() {
        return "teacher".equals(role) || "watch".equals(role) || "review".equals(role);
    }

    /**
     * A negative index, out-of-range index or missing list leaves the old selection and
     * knowledgeId untouched; otherwise both are updated together.
     */
    public void selectKnowledge(int selectedIndex) {
        if (selectedIndex >= 0 && course != null) {
            if (course.chapterList != null && selectedIndex < course.chapterList.size()) {
                this.selectedIndex = selectedIndex;
                knowledgeId = course.getChapterList().get(selectedIndex).id;
            }
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setKnowledge(Knowledge2 knowledge) {
        this.knowledge = knowledge;
    }

    /**
     * Does no range check of its own; the caller must pass a valid index.
     */
    public Knowledge2 getKnowledgeAt(int index) {
        if (hasChapters()) {
            return course.chapterList.get(index);
        }
        return null;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Replaces clazzId with the course id, so an earlier setClazzId or setCourseId is overwritten;
     * a null course keeps the old clazzId.
     */
    public void setCourse(Course2 course) {
        this.course = course;
        if (this.course != null) {
            clazzId = this.course.id;
        }
    }

    /**
     * Needs a non-null course.
     */
    public String getBbsId() {
        return course.bbsid;
    }

    /**
     * Linear scan returning the first entry whose id equals knowledgeId; an empty id or no match
     * gives -1.
     */
    public int getKnowledgeIndex() {
        if (!StringUtils3.isEmpty(knowledgeId) && hasChapters()) {
            for (int i = 0; i < course.getChapterList().size(); i++) {
                Knowledge2 k = course.getChapterList().get(i);
                if (knowledgeId.equals(k.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no course. Otherwise it returns a new list holding one attachment
     * of type 17. Its course payload carries the course id, name, image and teacherfactor, plus
     * the knowledge id, logo, label, first card id and detail URL.
     */
    public List<Attachment> buildAttachments() {
        if (course == null)
            return null;
        List<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(17);
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.getCourseId());
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        List<ForwardCourse> list = new ArrayList<>();
        list.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(list);
        ForwardSetting forwardSetting = new ForwardSetting();
        forwardSetting.setCourse(courseList);
        forwardSetting.setChapterid(knowledge.id);
        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(forwardSetting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        // Plain concatenation with no separator, e.g. label "1.2" and name "Intro" give
        // "1.2Intro".
        attCourse.setKnowledgeLabel(knowledge.label + knowledge.name);
        List<KnowledgeCard> cardList = knowledge.cardList;
        // Only the first card's id is used; with no cards the card id is left unset.
        if (cardList != null && !cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // The course id fills the first %s and the knowledge id the second.
        attCourse.setKnowledgeUrl(String.format(ServerUrls.mooc1ApiUrl + "phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s",
                course.getCourseId(),
                knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        attachments.add(attachment);
        return attachments;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /*
     * The names the chapter screen uses. The fields keep their URL roles (see UrlBuilder):
     * clazzId holds the course id, remark the class id, source the person id (cpi), role where
     * the screen was opened from, flagged a single-chapter browse.
     */

    public int mirror;

    public void setCourseId(String courseId) {
        this.clazzId = courseId;
    }

    public void setComeFrom(String comeFrom) {
        this.role = comeFrom;
    }

    public void setUserKey(String personId) {
        this.source = personId;
    }

    public void setSingleBrowse(boolean singleBrowse) {
        this.flagged = singleBrowse;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public int getMirror() {
        return mirror;
    }

    /**
     * Builds a fresh list on each call.
     */
    public List<Attachment> getAttachments() {
        return buildAttachments();
    }

    public boolean isTeacherRoleCheck() {
        return isTeacherRole();
    }
}
