package app.chat.course.viewer;

import com.elnoren.mobile.misavio.ClassPPT;

import java.util.ArrayList;
import java.util.List;

/**
 * The courseware list handed (as a sticky event) to the batch editor.
 */
public class ClassPptListEvent {
    private final List<ClassPPT> list;

    public ClassPptListEvent(List<ClassPPT> list) {
        this.list = list == null ? new ArrayList<ClassPPT>() : new ArrayList<>(list);
    }

    public List<ClassPPT> getList() {
        return list;
    }
}
