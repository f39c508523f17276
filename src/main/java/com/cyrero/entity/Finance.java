/*
 * Plain data holder for one day's figures: a day label, an int count and four double amounts. Each
 * field is read and written through an unchecked getter and setter pair, so callers fill it
 * themselves.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class Finance implements Serializable {

    /**
     * Day key kept as free text; nothing parses or checks its format, and it stays null until
     * setDay is called.
     */
    private String day;
    private int dayCount;
    private double dayIntegralPayment;
    private double dayLinePaymentTotal;
    private double dayOnlinePaymentTotal;
    /**
     * Stored, not computed: setting the other amounts does not update this total, so it can
     * disagree with them.
     */
    private double dayTotalAmount;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public double getDayIntegralPayment() {
        return dayIntegralPayment;
    }

    public void setDayIntegralPayment(double dayIntegralPayment) {
        this.dayIntegralPayment = dayIntegralPayment;
    }

    public double getDayLinePaymentTotal() {
        return dayLinePaymentTotal;
    }

    public void setDayLinePaymentTotal(double dayLinePaymentTotal) {
        this.dayLinePaymentTotal = dayLinePaymentTotal;
    }

    public double getDayOnlinePaymentTotal() {
        return dayOnlinePaymentTotal;
    }

    public void setDayOnlinePaymentTotal(double dayOnlinePaymentTotal) {
        this.dayOnlinePaymentTotal = dayOnlinePaymentTotal;
    }

    public double getDayTotalAmount() {
        return dayTotalAmount;
    }

    public void setDayTotalAmount(double dayTotalAmount) {
        this.dayTotalAmount = dayTotalAmount;
    }
}
