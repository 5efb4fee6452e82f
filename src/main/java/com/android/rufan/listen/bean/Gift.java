package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * A gift of the system's catalogue, with its price in coins; or, built with a count, a gift that
 * a work received.
 */
public class Gift implements Serializable {

    private int id;
    private String imgUrl;
    private String name;
    private int price;
    private int num;

    public Gift() {
    }

    public Gift(int num, String imgUrl, String name) {
        this.num = num;
        this.imgUrl = imgUrl;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }
}
