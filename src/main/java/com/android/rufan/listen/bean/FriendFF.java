/*
 * Holds one user's display data: profile image, name, sex, a free-text line, focus and fan flags,
 * an unread message count, a message time and a VIP level. The two filled constructors each set a
 * different subset of these fields, leaving the rest at null, 0 or false.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

public class FriendFF implements Serializable {

    /**
     * userId is set only through setUserId; no constructor fills it.
     */
    private String userId;
    private String imgUrl;
    private String name;
    private int sex;
    private String feel;
    /**
     * The boolean accessors drop the is prefix in their setters, as setFocus and setFans.
     */
    private boolean isFocus;
    private boolean isFans;
    private int newMsgNum;
    private String msgTime;
    private int vipLevel;

    public FriendFF() {
    }

    /**
     * Sets the relationship fields; newMsgNum, msgTime, vipLevel and userId stay unset.
     */
    public FriendFF(String imgUrl, String name, int sex, String feel, boolean isFocus, boolean isFans) {
        this.imgUrl = imgUrl;
        this.name = name;
        this.sex = sex;
        this.feel = feel;
        this.isFocus = isFocus;
        this.isFans = isFans;
    }

    /**
     * Sets the message fields; sex stays 0, isFocus and isFans stay false, and userId stays null.
     */
    public FriendFF(String imgUrl, String name, String feel, int newMsgNum, String msgTime, int vipLevel) {
        this.imgUrl = imgUrl;
        this.name = name;
        this.feel = feel;
        this.newMsgNum = newMsgNum;
        this.msgTime = msgTime;
        this.vipLevel = vipLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFeel() {
        return feel;
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isFans() {
        return isFans;
    }

    public void setFans(boolean fans) {
        isFans = fans;
    }
}
