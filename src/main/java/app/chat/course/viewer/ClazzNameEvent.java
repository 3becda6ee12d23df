package app.chat.course.viewer;

/**
 * 班级改名了：班级id、改名前后的名字
 */
public class ClazzNameEvent {
    private final String clazzId;
    private final String oldName;
    private final String newName;

    public ClazzNameEvent(String clazzId, String oldName, String newName) {
        this.clazzId = clazzId;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getClazzName() {
        return newName;
    }
}
