/*
 * Holds the user's profile as a plain Serializable bean, which lets the whole object travel in an
 * Intent extra. Each of the eleven fields has a getter and a setter that store and return it
 * unchanged, and no value is checked or converted. Most fields are Strings, so dates and measures
 * reach the screens as the text that was set.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * The user's own profile, as GET_USER_INFO returns it; handed from MyInfoActivity to
 * ChangeInfoActivity.
 */
public class UserInfo implements Serializable {

    /**
     * A String id, compared as text, not as a number.
     */
    private String userId;
    private String imgUrl;
    /**
     * Stored as a raw int code; this class defines no meaning for its values, and 0 is what an
     * unset profile reads.
     */
    private int sex;
    /**
     * Kept as the text given; no date parsing happens here.
     */
    private String birthday;
    /**
     * Text rather than a number, so units or blanks pass through unchanged.
     */
    private String height;
    private String education;
    private String nativePlace;
    private String address;
    private String profession;
    /**
     * The signature line the user writes about themselves; null until set.
     */
    private String autograph;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
