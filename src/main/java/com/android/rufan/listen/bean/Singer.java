/*
 * Holds one singer's profile and standing: user id, name, avatar URL, a VIP flag and level, a
 * follow flag, a gift count as a string, a ranking number and a total play count. Four
 * constructors set different subsets, from the name alone up to name, image, VIP level, follow
 * flag and gift count. Every other field keeps its default of null, 0 or false. It is
 * Serializable, so Song and BattleSong, which embed it, can be serialized as well.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

public class Singer implements Serializable{

    private String userId;
    private String name;
    private String imgUrl;
    private int vipLevel;
    private boolean isFocus;
    private String giftNum;
    private int rankingNum;
    /**
     * isVip is a separate flag from vipLevel; nothing here keeps the two consistent, so a level
     * above 0 does not set it.
     */
    private boolean isVip;
    private int playAllNum;

    public Singer(String name, String imgUrl) {
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public Singer(String name, String imgUrl, int vipLevel, boolean isFocus, String giftNum) {
        this.name = name;
        this.imgUrl = imgUrl;
        this.vipLevel = vipLevel;
        this.isFocus = isFocus;
        this.giftNum = giftNum;
    }

    public Singer(String name) {
        this.name = name;
    }

    /**
     * The no-argument form leaves every field at its default.
     */
    public Singer() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPlayAllNum() {
        return playAllNum;
    }

    public void setPlayAllNum(int playAllNum) {
        this.playAllNum = playAllNum;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public int getRankingNum() {
        return rankingNum;
    }

    public void setRankingNum(int rankingNum) {
        this.rankingNum = rankingNum;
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

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    @Override
    public String toString() {
        // Builds a one-line text of every field except userId.
        return "Singer{" +
                "name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", vipLevel=" + vipLevel +
                ", isFocus=" + isFocus +
                ", giftNum='" + giftNum + '\'' +
                ", rankingNum=" + rankingNum +
                ", isVip=" + isVip +
                ", playAllNum=" + playAllNum +
                '}';
    }
}
