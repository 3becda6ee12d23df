/*
 * Plain holder of a status text, empty at start, and four public references.
 */
package app.misavio.model;

/**
 * 数据持有类
 */
public class SessionHolder {

    public String statusText = "";
    public DeviceInfo2 courseInfo;
    public ChapterInfo chapterInfo;
    public ChapterInfo taskInfo;
    public ScheduleDao userSession;

}
