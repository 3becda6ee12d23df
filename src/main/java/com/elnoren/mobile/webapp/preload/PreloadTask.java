package com.elnoren.mobile.webapp.preload;

/**
 * A piece of content to fetch ahead of time (e.g. a note page). Tasks are keyed by type + key; a task with a
 * higher priority (comparePriority == 1) replaces a queued or finished task of the same key.
 */
public interface PreloadTask {

    enum PreloadType {
        NOTE("note"),
        WEB("web");

        private final String value;

        PreloadType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    String getKey();

    PreloadType getType();

    /** 1 when this task should replace the other one, 0 otherwise. */
    int comparePriority(PreloadTask task);

    /** Does the loading (on a worker thread); a Boolean.TRUE / non-null result counts as success. */
    Object getData();
}
