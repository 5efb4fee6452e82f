/*
 * Carries one article's header fields as a plain bean with ten fields, each with a getter and
 * setter. Nothing is computed or checked, so each getter returns exactly what its setter last
 * received, or null or 0 before that. Being Serializable lets a whole Article go to another screen
 * inside an Intent extra.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * An article (酷文): its header, its page's address in content and its read count in num.
 * Serializable because it travels to the detail screen as "article_detail".
 */
public class Article implements Serializable {

    /**
     * Plain int, so an Article whose id was never set reads 0.
     */
    private int id;
    private String content;
    private String name;
    private String summary;
    private String authorBrief;
    /**
     * Stored as given; nothing here adds a host, so the caller of the setter decides whether this
     * is a full address.
     */
    private String authorPhoto;
    private String title;
    private String imgUrl;
    /**
     * Kept as the text handed to setTime; no parsing or format check happens here.
     */
    private String time;
    private int num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthorBrief() {
        return authorBrief;
    }

    public void setAuthorBrief(String authorBrief) {
        this.authorBrief = authorBrief;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNum() {
        // Returns the count exactly as set; nothing here increments it.
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
