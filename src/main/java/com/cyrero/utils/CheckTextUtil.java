/*
 * matches requires the whole string to fit: a phone is "1" and exactly ten more digits, e.g.
 * "12345678901", and a password is exactly six ASCII letters or digits; null fails both.
 */
package com.cyrero.utils;

public class CheckTextUtil {

    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean checkPassword(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6}");
    }
}
