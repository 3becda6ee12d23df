/*
 * Holds a title, link, cover and duration for sharing; the fields are public and set by the
 * constructor, and each getter returns its field as stored.
 */
package e.g.u.b1.livemodel;

public class ShareInfo {
    public CharSequence title;
    public String url;
    public String cover;
    public long duration;

    public ShareInfo(CharSequence title, String url, String cover, long duration) {
        this.title = title;
        this.url = url;
        this.cover = cover;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}
