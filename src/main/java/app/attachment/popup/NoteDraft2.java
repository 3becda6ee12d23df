/*
 * Plain holder for a note draft: user id, note id, title, description, a logo string and a list of
 * NoteImage entries. The fields are public, and the accessors only read or assign them, with no
 * validation. uid and id are independent fields.
 */
package app.attachment.popup;

import com.elnoren.mobile.note.NoteImage;

import java.util.List;

public class NoteDraft2 {
    public String uid;
    public String id;
    public String title;

    public String describe;
    public String logo;
    public List<NoteImage> images;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescribe() {
        return describe;
    }

    public void setImages(List<NoteImage> images) {
        this.images = images;
    }

    public List<NoteImage> getImages() {
        return images;
    }
}
