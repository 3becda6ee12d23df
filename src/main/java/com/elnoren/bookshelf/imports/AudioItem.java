package com.elnoren.bookshelf.imports;

/**
 * An audio file of the device's media store: its id, title, artist, album, path, size, duration
 * and display name.
 */
public class AudioItem {
    private long id;
    private String title;
    private String arrtist;
    private String album;
    private String url;
    private long size;
    private long duration;
    private String name;

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArrtist(String arrtist) {
        this.arrtist = arrtist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        this.name = name;
    }
}
