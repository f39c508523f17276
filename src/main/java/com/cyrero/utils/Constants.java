/*
 * Static addresses, socket settings and two-character code strings.
 */
package com.cyrero.utils;

public class Constants {
    public static final String ACTION_ACTIVITY_LOGIN = "action_activity_login";

    public static final String BASE_URL = "http://www.store-service.example/";
	public static final String MAPI_URL = BASE_URL + "mapi/index.php?";
    /**
     * Read from the system property store.socket.ip when the class loads, with the default address
     * as fallback. ZFB_BCAK_URL is built from it at that same moment, so later property changes
     * affect neither value.
     */
    public static final String SOCKET_IP = System.getProperty("store.socket.ip", "203.0.113.10");
    public static final int SOCKET_PORT = 5566;

    public static final String TRANSACTION_TYPE = "03";

    /**
     * 支付宝消费
     */
    public static final String CONSUME_TYPE_ZHIFUBAO = "04";
    /**
     * 微信消费
     */
    public static final String CONSUME_TYPE_WEIXIN = "05";
    /**
     * 易宝消费
     */
    public static final String CONSUME_TYPE_YIBAO = "06";

    public static final String ZFB_BCAK_URL = "http://" + SOCKET_IP + ":8888";
    public static final String ZFB_BCAK_WEB_URL = "m.alipay.com";

    public static  String PAY_WEB_SUCCESS = "success";


}
