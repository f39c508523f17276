/*
 * Serializable record of one order: order and user ids, phone, three money amounts as doubles,
 * time, merchant name, transaction status and type. Every field is read-only except the
 * transaction status, so code holding an order can change its state after it has been loaded.
 * Unfilled fields keep their defaults of null, 0 or 0.0.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class Order implements Serializable {

    private String order_id;
    private int user_id;
    private String phone;
    private double order_money;
    private double pay_money;
    private double balanceValue;
    private String order_time;
    private String merchant_name;
    private String transaction_status;
    private String transaction_type;

    public String getOrder_id() {
        return order_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getPhone() {
        return phone;
    }

    public double getOrder_money() {
        return order_money;
    }

    public double getPay_money() {
        return pay_money;
    }

    public double getBalanceValue() {
        return balanceValue;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    /**
     * The only setter in the class; every other field keeps the value it was given when the object
     * was filled.
     */
    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    public String getTransaction_type() {
        return transaction_type;
    }
}
