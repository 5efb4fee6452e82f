/*
 * Holds one battle between two performances of a song, a challenging side and an accepting side.
 * Each side has its own singer, cover, two slide image paths, audio file path, lyric and fan
 * count. The battle also carries shared counters and a status. It is a plain Serializable bean
 * with no logic, so it can be written through Java serialization, for example into a Bundle; both
 * Singer references are Serializable too, since Singer implements the interface.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

public class BattleSong implements Serializable{

    private int id;

    /**
     * opusType and musicId are plain ints that stay 0 until set; nothing here constrains their
     * values.
     */
    private int opusType;

    private int musicId;

    private String musicName;

    private String battleCover;//封面

    /**
     * Accepting side's cover; this field and the other capitalised Accept fields are assigned by
     * their setters without this, which works because the parameter names start in lowercase.
     */
    private String AcceptCover;

    private String battleSlidePath1;//幻灯片路径

    private String battleSlidePath2;//幻灯片路径

    private String AcceptSlidePath1;//接受歌曲的幻灯片路径

    private String AcceptSlidePath2;//接受歌曲的幻灯片路径

    private String battleFilePath;//歌曲地址

    private String AcceptFilePath;//接受歌曲的歌曲地址

    /**
     * The challenger's Singer is read through getBattleSingle and setBattleSingle; it and
     * acceptSinger stay null until set, since the class has only the implicit no-argument
     * constructor.
     */
    private Singer battleSingle;//挑战歌手

    /**
     * Fan counts and the counters below are kept as strings, so they are shown as received and
     * need parsing before any arithmetic.
     */
    private String battleFansCount;

    private String battleDescription;

    private String battleLyric;

    private Singer acceptSinger;//接受歌手

    private String acceptFansCount;

    private String acceptLyric;

    /**
     * Listen, comment, gift and relay counts, held once for the battle rather than per side.
     */
    private String listenNum;
    private String commentNum;
    private String giftNum;
    private String RelayNum;

    /**
     * Status of the battle; no values are defined here, so its meaning comes from whatever code
     * sets it.
     */
    private int battleStatus;

    public int getBattleStatus() {
        return battleStatus;
    }

    public void setBattleStatus(int battleStatus) {
        this.battleStatus = battleStatus;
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

    public int getOpusType() {
        return opusType;
    }

    public void setOpusType(int opusType) {
        this.opusType = opusType;
    }

    public String getBattleFansCount() {
        return battleFansCount;
    }

    public void setBattleFansCount(String battleFansCount) {
        this.battleFansCount = battleFansCount;
    }

    public String getAcceptFansCount() {
        return acceptFansCount;
    }

    public void setAcceptFansCount(String acceptFansCount) {
        this.acceptFansCount = acceptFansCount;
    }

    public String getBattleDescription() {
        return battleDescription;
    }

    public void setBattleDescription(String battleDescription) {
        this.battleDescription = battleDescription;
    }

    public String getBattleLyric() {
        return battleLyric;
    }

    public void setBattleLyric(String battleLyric) {
        this.battleLyric = battleLyric;
    }

    public String getAcceptLyric() {
        return acceptLyric;
    }

    public void setAcceptLyric(String acceptLyric) {
        this.acceptLyric = acceptLyric;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getBattleCover() {
        return battleCover;
    }

    public void setBattleCover(String battleCover) {
        this.battleCover = battleCover;
    }

    public String getBattleSlidePath1() {
        return battleSlidePath1;
    }

    public void setBattleSlidePath1(String battleSlidePath1) {
        this.battleSlidePath1 = battleSlidePath1;
    }

    public String getBattleSlidePath2() {
        return battleSlidePath2;
    }

    public void setBattleSlidePath2(String battleSlidePath2) {
        this.battleSlidePath2 = battleSlidePath2;
    }

    public String getBattleFilePath() {
        return battleFilePath;
    }

    public void setBattleFilePath(String battleFilePath) {
        this.battleFilePath = battleFilePath;
    }

    public String getAcceptCover() {
        return AcceptCover;
    }

    public void setAcceptCover(String acceptCover) {
        AcceptCover = acceptCover;
    }

    public String getAcceptSlidePath1() {
        return AcceptSlidePath1;
    }

    public void setAcceptSlidePath1(String acceptSlidePath1) {
        AcceptSlidePath1 = acceptSlidePath1;
    }

    public String getAcceptSlidePath2() {
        return AcceptSlidePath2;
    }

    public void setAcceptSlidePath2(String acceptSlidePath2) {
        AcceptSlidePath2 = acceptSlidePath2;
    }

    public String getAcceptFilePath() {
        return AcceptFilePath;
    }

    public void setAcceptFilePath(String acceptFilePath) {
        AcceptFilePath = acceptFilePath;
    }

    public Singer getAcceptSinger() {
        return acceptSinger;
    }

    public void setAcceptSinger(Singer acceptSinger) {
        this.acceptSinger = acceptSinger;
    }

    public Singer getBattleSingle() {
        return battleSingle;
    }

    public void setBattleSingle(Singer battleSingle) {
        this.battleSingle = battleSingle;
    }
}
