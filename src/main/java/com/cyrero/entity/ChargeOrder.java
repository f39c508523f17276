/*
 * Read-only, Serializable record of one recharge order, with its time, transaction type, recharge
 * state and amount all kept as strings. No setter or constructor assigns them, so they stay null
 * unless filled reflectively.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class ChargeOrder implements Serializable {

    private String order_time;
    private String transaction_type;
    private String rech_state;
    private String order_money;

    public String getOrder_time() {
        return order_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getRech_state() {
        return rech_state;
    }

    public String getOrder_money() {
        return order_money;
    }
}
