/*
 * Serializable data holder for one bonus record: text content, an int count and type, a double
 * value, release time and transaction number as strings, and an int yqCount. Each field is exposed
 * through an unchecked getter and setter.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class Packet implements Serializable {

    private String adver_content;
    private int bonusCount;
    private double bonusValue;
    /**
     * Kept as a bare int code; no range is checked, so any value set here is returned unchanged.
     */
    private int bonus_type;
    /**
     * Time held as a string with no parsing, so its format is whatever the setter received.
     */
    private String releaseTime;
    private String transactionNo;
    private int yqCount;

    public String getAdver_content() {
        return adver_content;
    }

    public void setAdver_content(String adver_content) {
        this.adver_content = adver_content;
    }

    public int getBonusCount() {
        return bonusCount;
    }

    public void setBonusCount(int bonusCount) {
        this.bonusCount = bonusCount;
    }

    public double getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(double bonusValue) {
        this.bonusValue = bonusValue;
    }

    public int getBonus_type() {
        return bonus_type;
    }

    public void setBonus_type(int bonus_type) {
        this.bonus_type = bonus_type;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public int getYqCount() {
        return yqCount;
    }

    public void setYqCount(int yqCount) {
        this.yqCount = yqCount;
    }
}
