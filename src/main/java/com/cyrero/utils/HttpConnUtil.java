/*
 * Helpers for building API URLs, Volley retry policies, current date and time strings, zero
 * padding and distances between two coordinates. The date helpers format the present moment in the
 * device's default time zone, each with its own pattern.
 */
package com.cyrero.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class HttpConnUtil {

    public static String getUrl(String act, Map<String, String> params) {
        // Appends act and then each parameter as key=value& without URL encoding, so every URL
        // ends in '&', e.g. act "list" with email "a@b" gives MAPI_URL + "act=list&email=a@b&"; a
        // HashMap gives no set parameter order.
        StringBuilder url = new StringBuilder(Constants.MAPI_URL).append("act=").append(act).append('&');
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return url.toString();
    }

    public static RetryPolicy getVolleyRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public static RetryPolicy getVolleyRetryPolicy(int timeoutMs) {
        // Only the initial timeout changes; the retry count and backoff multiplier stay at
        // Volley's defaults.
        return new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    private static String now(String pattern) {
        // A new SimpleDateFormat on every call, because instances are not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getToday() {
        return now("yyyy-MM-dd");
    }

    public static String getYear() {
        return now("yyyy");
    }

    /**
     * Two-digit month of the current date, e.g. "03".
     */
    public static String getMouth() {
        return now("MM");
    }

    public static String getDay() {
        return now("dd");
    }

    public static String getTime() {
        return now("yyyy-MM-dd HH:mm");
    }

    /**
     * Fourteen digits with no separators, e.g. "20240105093012"; the recharge order sends it as
     * createtime.
     */
    public static String getPacketTime() {
        return now("yyyyMMddHHmmss");
    }

    public static String gethour() {
        return now("yyyyMMddHH");
    }

    /**
     * Only pads on the left and never truncates, e.g. ("B7", 4) gives "00B7", while a string
     * already len long or longer comes back unchanged.
     */
    public static String leftadd0(String s, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Great-circle distance in metres. */
    public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula: s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Scales by 6378137 m, the WGS-84 equatorial radius; one degree of longitude along the
        // equator gives about 0.0174533 rad, or about 111319 m.
        return s * 6378137.0;
    }
}
