/*
 * Holds one song or user work: its ids, name, cover image, audio file path and singer. It also has
 * string-valued counters, a creation time, a length in both text and int form, lyrics and several
 * int or boolean markers. Its eight constructors each fill a different subset of fields and leave
 * the rest at null, 0 or false, so code reading a Song must know which constructor or setters
 * built it. Because it is Serializable, it carries its Singer along when serialized.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

public class Song implements Serializable{

    /**
     * Two identifiers: id is an int and songId a string; they are set independently, and nothing
     * here links them.
     */
    private int id;

    private String songId;

    private String songName;

    private String songImageUrl;

    private String filePath;

    private Singer singer;

    /**
     * Counters are strings, so values are shown as given and must be parsed before comparing or
     * adding.
     */
    private String listenNum;

    private String commentNum;

    private String giftNum;

    private String RelayNum;

    private String creatTime;

    /**
     * totalLength is a text length and totalTime an int; their setters are separate, so updating
     * one leaves the other unchanged.
     */
    private String totalLength;

    private int totalTime;

    private String lyrics;

    //多种多样的用法
    private int type;

    /**
     * proType and type are separate int markers with no values defined here; each constructor sets
     * one or the other, and none sets both.
     */
    private int proType;

    private int supportNum;

    /**
     * isBattle is set only by the eight-argument constructor or setBattle; every other constructor
     * leaves it false.
     */
    private boolean isBattle;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    public Song(Singer singer, String songName, int proType, String songImageUrl) {
        this.singer = singer;
        this.songName = songName;
        this.proType = proType;
        this.songImageUrl = songImageUrl;
    }

    /**
     * Sets only singer and supportNum, leaving the name and every counter null.
     */
    public Song(Singer singer, int supportNum) {
        this.singer = singer;
        this.supportNum = supportNum;
    }

    public Song(Singer singer, String songName, String listenNum) {
        this.singer = singer;
        this.songName = songName;
        this.listenNum = listenNum;
    }

    public Song(String songImageUrl, String songName, String listenNum, int proType, String creatTime) {
        this.songImageUrl = songImageUrl;
        this.songName = songName;
        this.listenNum = listenNum;
        this.proType = proType;
        this.creatTime = creatTime;
    }

    /**
     * The two counter constructors differ only by isBattle, which this one leaves false.
     */
    public Song(Singer singer, String songName, String listenNum,
                String commentNum, String giftNum, String relayNum, int type) {
        this.singer = singer;
        this.songName = songName;
        this.listenNum = listenNum;
        this.commentNum = commentNum;
        this.giftNum = giftNum;
        RelayNum = relayNum;
        this.type = type;
    }

    public Song(Singer singer, String songName, String listenNum,
                String commentNum, String giftNum, String relayNum, boolean isBattle, int type) {
        this.singer = singer;
        this.songName = songName;
        this.listenNum = listenNum;
        this.commentNum = commentNum;
        this.giftNum = giftNum;
        RelayNum = relayNum;
        this.isBattle = isBattle;
        this.type = type;
    }

    /**
     * Argument order differs from the other five-argument constructor: name comes first, then
     * creation time, image URL and length, with proType last. Because the string arguments share a
     * type, passing them in the wrong order still compiles.
     */
    public Song(String songName, String creatTime, String songImageUrl, String totalLength, int proType) {
        this.songName = songName;
        this.proType = proType;
        this.creatTime = creatTime;
        this.songImageUrl = songImageUrl;
        this.totalLength = totalLength;
    }

    /**
     * No-argument form for building a Song through its setters; every field starts unset.
     */
    public Song() {
    }

    public String getSongImageUrl() {
        return songImageUrl;
    }

    public void setSongImageUrl(String songImageUrl) {
        this.songImageUrl = songImageUrl;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public int getProType() {
        return proType;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    public boolean isBattle() {
        return isBattle;
    }

    public void setBattle(boolean battle) {
        isBattle = battle;
    }

    public int getSupportNum() {
        return supportNum;
    }

    public void setSupportNum(int supportNum) {
        this.supportNum = supportNum;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public Singer getSinger() {
        return singer;
    }

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public String getRelayNum() {
        return RelayNum;
    }

    public void setRelayNum(String relayNum) {
        RelayNum = relayNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
