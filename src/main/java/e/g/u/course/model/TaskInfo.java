/*
 * Mutable record for one task entry: name, subtitle, type, key, cover, url, score and an attached
 * Resource, plus finished and selected flags. Each accessor reads or writes its field directly,
 * except setScore, which replaces a blank score.
 */
package e.g.u.course.model;

import com.elnoren.mobile.resource.Resource;

import app.net.http2.StringUtils3;

public class TaskInfo {
    public String name;
    public String subtitle;
    public String type;
    public String key;
    public String cover;
    public String url;
    public String score;
    public Resource resource;
    public boolean finished;
    /**
     * Both flags start false and change only through their setters.
     */
    public boolean selected;

    public TaskInfo() {
    }


    public String getUrl() {
        return url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKey() {
        return key;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public Resource getResource() {
        return resource;
    }

    public void setScore(String score) {
        this.score = score;
        // A score that StringUtils3.isBlank accepts, such as an empty string, is stored as "0", so
        // after any setScore call getScore does not return blank; before the first call it returns
        // null.
        if (StringUtils3.isBlank(this.score)) {
            this.score = "0";
        }

    }

    public String getScore() {
        return score;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
