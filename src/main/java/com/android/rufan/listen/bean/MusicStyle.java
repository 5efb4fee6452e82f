/*
 * Carries a music style's id, title and image address as a plain bean with no checks. The
 * one-argument constructor sets only the title, leaving id 0 and imageUrl null.
 */
package com.android.rufan.listen.bean;

/**
 * A music style (曲风) that accompaniments are sorted by.
 */
public class MusicStyle {

    private int id;
    private String title;
    private String imageUrl;

    public MusicStyle() {

    }

    /**
     * Builds a style from its title alone; id stays 0 and imageUrl stays null until their setters
     * run.
     */
    public MusicStyle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
