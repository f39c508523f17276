/*
 * Read-only, Serializable record of one bank card: name, number, open state and bind id. With no
 * setters or constructor, its fields are filled only by reflection, such as a JSON mapper.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class BankCard implements Serializable {

    private String cardName;
    private String bankCardNum;
    private String openState;
    private String bindId;

    public String getCardName() {
        return cardName;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getOpenState() {
        return openState;
    }

    public String getBindId() {
        return bindId;
    }
}
