/*
 * Passes a course and its chosen knowledge items to a waiting callback held in a static field. A
 * caller registers with setCallback. dispatch calls the callback at most once and then clears it,
 * so later dispatches do nothing until a new callback is set.
 */
package app.chat.course.viewer;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;

import java.util.ArrayList;

public class KnowledgeDispatcher {

    public static KnowledgeCallback callback;
    public static KnowledgeDispatcher INSTANCE = new KnowledgeDispatcher();

    /**
     * INSTANCE is created when the class loads, so the null branch runs only if the public field
     * was set to null.
     */
    public static synchronized KnowledgeDispatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (KnowledgeDispatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KnowledgeDispatcher();
                }
            }
        }
        return INSTANCE;
    }

    public void dispatch(Course course, ArrayList<Knowledge> knowledges) {
        if (callback != null) {
            callback.onSelected(course, knowledges);
        }
        callback = null;
    }

    public KnowledgeCallback getCallback() {
        return callback;
    }

    public void clearCallback() {
        if (callback != null) {
            callback = null;
        }
    }

    public void setCallback(KnowledgeCallback callback) {
        KnowledgeDispatcher.callback = callback;
    }

    public interface KnowledgeCallback {

        void onSelected(Course course, ArrayList<Knowledge> knowledges);
    }
}
