/*
 * Serializable profile of the signed-in account, read by the activities through
 * ZSBStoreApplication.USER. The numeric id becomes the 16-digit key when binding a card, and uid
 * serves as the merchant id and, with a "B" prefix, as the recharge key. user_email drives the
 * sub-account query. Most fields have both a getter and a setter, but id, xpoint and ypoint have
 * only getters and user_name only a setter.
 */
package com.cyrero.entity;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Zero-padded to 16 digits by AddBankCardActivity to form its AES key, so changing this type
     * or value changes that key.
     */
    private int id;
    /**
     * A string kept apart from the int id and from userId; it is sent as merchant_id when binding
     * a card and, prefixed with "B", as the recharge user_id.
     */
    private String uid;
    private String userId;
    private String user_email;
    private String user_pwd;
    private String user_name;
    private int user_login_status;
    private int status;
    private String supplier_name;
    private String supplier_preview;
    private String number_id;
    private String posId;
    /**
     * Coordinates are held as strings, so they must be parsed before numeric use such as
     * HttpConnUtil.DistanceOfTwoPoints.
     */
    private String xpoint;
    private String ypoint;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_login_status() {
        return user_login_status;
    }

    public void setUser_login_status(int user_login_status) {
        this.user_login_status = user_login_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public String getSupplier_preview() {
        return supplier_preview;
    }

    public void setSupplier_preview(String supplier_preview) {
        this.supplier_preview = supplier_preview;
    }

    public String getNumber_id() {
        return number_id;
    }

    public void setNumber_id(String number_id) {
        this.number_id = number_id;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getXpoint() {
        return xpoint;
    }

    public String getYpoint() {
        return ypoint;
    }
}
