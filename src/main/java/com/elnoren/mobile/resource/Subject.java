/*
 * Holds one topic with its id, name, image and a nested Knowledge whose data list holds the
 * chapters. Fields are public; the outer class has getters and setters, while Knowledge only has a
 * getter.
 */
package com.elnoren.mobile.resource;

/**
 * A special topic with its chapters (knowledge).
 */
public class Subject {
    public String id;
    public String name;
    public String imageurl;
    /**
     * Null until set, and its data list may itself be null, so readers check both before going
     * through chapters.
     */
    public Knowledge knowledge;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public Knowledge getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(Knowledge knowledge) {
        this.knowledge = knowledge;
    }

    /**
     * The chapters of the topic.
     */
    public static class Knowledge {
        /**
         * Stored as given; getData returns this same list reference, not a copy.
         */
        public java.util.List<Chapter> data;

        public java.util.List<Chapter> getData() {
            return data;
        }
    }
}
