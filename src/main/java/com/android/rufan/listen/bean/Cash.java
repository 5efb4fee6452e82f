/*
 * Holds one cash-withdrawal record as a plain Serializable bean, so it can move between screens as
 * an Intent extra. Every field is set through its setter after the no-argument constructor, and
 * none is checked, so a Cash carries exactly what was last set.
 */
package com.android.rufan.listen.bean;

import java.io.Serializable;

/**
 * 提现记录. Travels between the screens as the "cur_cash" extra.
 */
public class Cash implements Serializable {

    /**
     * A String id, compared as text wherever used, not as a number.
     */
    private String id;
    /**
     * The amount is kept as text, so no arithmetic or rounding happens here.
     */
    private String money;
    private String bankName;
    private String bankAccount;
    private String cashTime;
    /**
     * 1 processing, 2 succeeded, 3 failed.
     */
    private int type;
    private String reason;
    /**
     * The success time; a record that is still processing or failed may never have it set, leaving
     * it null.
     */
    private String sucTime;

    /**
     * Empty constructor: every String starts null and type starts 0.
     */
    public Cash() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getCashTime() {
        return cashTime;
    }

    public void setCashTime(String cashTime) {
        this.cashTime = cashTime;
    }

    /**
     * Returns the raw code; 0 means setType was never called, which is none of the three states
     * listed on the field.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSucTime() {
        return sucTime;
    }

    public void setSucTime(String sucTime) {
        this.sucTime = sucTime;
    }
}
