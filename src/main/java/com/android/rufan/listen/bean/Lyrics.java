package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * A lyric sheet from the server's library: its title and its text (lines joined with "\n").
 */
public class Lyrics implements Serializable {

    private String id;

    private String title;

    private String content;

    public Lyrics() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
