package reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The laid-out page list of an EPUB book: its chapters in reading order (each with its pages) and the total page count.
 */
public class PageList {

    private List<ChapterInfo> chapters = new ArrayList<>();
    private int count;

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<ChapterInfo> chapters) {
        this.chapters = chapters;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
