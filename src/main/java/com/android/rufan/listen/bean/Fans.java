/*
 * Holds one row of a work's listeners as a plain Serializable bean. The gift fields and the
 * comment fields are both optional: a gift entry may leave the comment fields unset, and a comment
 * entry may leave giftNum null. Each getter returns exactly what its setter stored, or null, 0 or
 * false before that.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * A listener of a work: one who gave it gifts (giftNum is their total), or one who commented on
 * it (the comment, its likes and whether the viewer liked it).
 */
public class Fans implements Serializable {

    private String imgUrl;
    private String name;
    /**
     * Kept as text, so it is displayed as given and not summed here.
     */
    private String giftNum;
    /**
     * Comment ids are ints, unlike the String gift count; 0 means no id was set.
     */
    private int commentID;
    private String comments;
    private int commentNum;
    private String time;
    /**
     * false until setVoteFlg(true) is called.
     */
    private boolean voteFlg;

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

    public String getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isVoteFlg() {
        return voteFlg;
    }

    public void setVoteFlg(boolean voteFlg) {
        this.voteFlg = voteFlg;
    }
}
