/*
 * Read-only, Serializable entry for one received packet: user name, face, receive time and a
 * double bonus value, exposed through getters alone.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class PacketItem implements Serializable {

    private String user_name;
    private String face;
    private String receiveTime;
    private double bonusValue;

    public String getUser_name() {
        return user_name;
    }

    public String getFace() {
        return face;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public double getBonusValue() {
        return bonusValue;
    }
}
