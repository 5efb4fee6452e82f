package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * An accompaniment (伴奏). Serializable because it travels in an intent as history_sing_bg.
 */
public class SongBg implements Serializable {

    /**
     * musicId from the server; also the local file name, id + ".mp3".
     */
    private String id;
    private String name;
    /**
     * The second value of the four-string constructor; nothing reads it yet.
     */
    private String size;
    private String imgUrl;
    private String author;
    private int musicStyleId;
    /**
     * The MP3's path on the server, put after the host when downloading.
     */
    private String filePath;
    /**
     * Length in seconds.
     */
    private int totalTime;

    public SongBg() {

    }

    public SongBg(String name, String size, String imgUrl, String author) {
        this.name = name;
        this.size = size;
        this.imgUrl = imgUrl;
        this.author = author;
    }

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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMusicStyleId(int musicStyleId) {
        this.musicStyleId = musicStyleId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
