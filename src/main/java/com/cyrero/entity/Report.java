/*
 * Read-only, Serializable report row: member id, nickname, phone, face, a double requestValue, an
 * int count, and a transaction number and time. Only getters exist, so the fields keep their
 * defaults (null, 0, 0.0) unless filled reflectively.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class Report implements Serializable {

    private String memberId;
    private String nickname;
    private String phone;
    private double requestValue;
    private int count;
    private String face;
    private String transactionNo;
    private String transactionTime;

    public String getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public double getRequestValue() {
        return requestValue;
    }

    public int getCount() {
        return count;
    }

    public String getFace() {
        return face;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getTransactionTime() {
        return transactionTime;
    }
}
