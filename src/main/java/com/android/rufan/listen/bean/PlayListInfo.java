/*
 * Holds display data for one playlist: cover image URL, number of songs, name, a description in
 * dec, and listen and share counts. Its only constructor requires all six values, so every
 * instance starts fully populated.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

public class PlayListInfo implements Serializable {

    private String imgUrl;

    /**
     * Song count is an int, unlike the string counters in Song and BattleSong, so it can be used
     * in arithmetic directly.
     */
    private int musicNum;

    private String name;

    private String dec;

    private int listenNum;

    private int shareNum;

    public PlayListInfo(String imgUrl, int musicNum, String name, String dec, int listenNum, int shareNum) {
        this.imgUrl = imgUrl;
        this.musicNum = musicNum;
        this.name = name;
        this.dec = dec;
        this.listenNum = listenNum;
        this.shareNum = shareNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getMusicNum() {
        return musicNum;
    }

    public void setMusicNum(int musicNum) {
        this.musicNum = musicNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public int getListenNum() {
        return listenNum;
    }

    public void setListenNum(int listenNum) {
        this.listenNum = listenNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
}
