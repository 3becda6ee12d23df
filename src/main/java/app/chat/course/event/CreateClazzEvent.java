package app.chat.course.event;

/**
 * 新建了班级；data 是服务器返回的新班级信息，失败时为 null
 */
public class CreateClazzEvent {
    private final Object data;

    public CreateClazzEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
