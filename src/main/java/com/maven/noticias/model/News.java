package com.maven.noticias.model;

import java.io.Serializable;

/**
 * An article. The natural order puts the newest first (date as "yyyy-MM-dd HH:mm", then the
 * higher id).
 */
public class News implements Serializable, Comparable<News> {
    private int id;
    private String title;
    private String url;
    private String date;
    private int tag;
    private String bloqueioPaywall;
    private String video;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public int getTag() {
        return tag;
    }

    public String getBloqueioPaywall() {
        return bloqueioPaywall;
    }

    /** The video's address, or null for an article without video. */
    public String getVideo() {
        return video;
    }

    @Override
    public int compareTo(News other) {
        int byDate = String.valueOf(other.date).compareTo(String.valueOf(date));
        return byDate != 0 ? byDate : Integer.compare(other.id, id);
    }

    @Override
    public String toString() {
        return title;
    }
}
