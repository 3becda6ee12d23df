package com.elnoren.misavio.aphone.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.misavio.aphone.ui.chapter.detail.ui.ChapterViewPager;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the chapter screens rest on: search matching, moving within a parent, swiping to the next chapter, the
 * finished job points of the progress header.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterRulesTest {

    private static Knowledge k(String id, String label, String name, int layer, String parent) {
        Knowledge k = new Knowledge();
        k.id = id;
        k.label = label;
        k.name = name;
        k.layer = layer;
        k.parentnodeid = parent;
        return k;
    }

    @Test
    public void blankKeywordsFindNothingAndMatchingIgnoresCase() {
        List<Knowledge> all = Arrays.asList(k("a", "1.1", "Acids", 2, "u"), k("b", "1.2", null, 2, "u"));
        assertTrue(KnowLedgeSearchActivity.match(all, "  ").isEmpty());
        assertTrue(KnowLedgeSearchActivity.match(null, "x").isEmpty());
        assertEquals("a", KnowLedgeSearchActivity.match(all, "ACID").get(0).id);
        assertEquals(1, KnowLedgeSearchActivity.match(all, "1.2").size());
    }

    @Test
    public void aChapterDoesNotLeaveItsUnitWhenMoved() {
        List<Knowledge> list = new ArrayList<>(Arrays.asList(
                k("a", "1.1", "A", 2, "u1"), k("b", "1.2", "B", 2, "u1"), k("c", "2.1", "C", 2, "u2")));
        assertFalse(TeacherCourseKnowledgeEditorActivity.move(list, 1, 1));
        assertFalse(TeacherCourseKnowledgeEditorActivity.move(list, 0, -1));
        assertTrue(TeacherCourseKnowledgeEditorActivity.move(list, 1, -1));
        assertEquals("b", list.get(0).id);
        String json = TeacherCourseKnowledgeEditorActivity.orderJson("c1", list);
        assertTrue(json, json.contains("\"id\":\"b\",\"parentnodeid\":\"u1\",\"indexorder\":1"));
        assertTrue(json, json.contains("\"id\":\"c\",\"parentnodeid\":\"u2\",\"indexorder\":1"));
    }

    @Test
    public void onlyASwipePastTheFirstOrLastCardChangesChapter() {
        assertEquals(Boolean.TRUE, ChapterViewPager.edgeDirection(2, 3, -200));
        assertEquals(Boolean.FALSE, ChapterViewPager.edgeDirection(0, 3, 200));
        assertNull(ChapterViewPager.edgeDirection(1, 3, -200));
        assertNull(ChapterViewPager.edgeDirection(2, 3, -50));
        assertNull(ChapterViewPager.edgeDirection(0, 0, 200));
    }

    @Test
    public void finishedJobPointsAreCountedOnceWhenTheChaptersAreCountedAgain() {
        Course course = new Course();
        Knowledge read = k("a", "1.1", "Acids", 2, "u");
        read.status = "open";
        read.jobcount = 2;
        read.clickcount = 1;
        course.chapterList.add(read);
        course.calShowStatus(new Clazz());
        course.calShowStatus(new Clazz()); // the chapters' figures arrive again
        assertEquals(2, course.jobFinishCount);
        assertEquals(2, course.jobcount);
    }
}
