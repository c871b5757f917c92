package com.fenvolin.feelike.net;

import com.fenvolin.feelike.been.UserInfoManager;
import com.mimeren.basemodule.utils.TextUtil;

/**
 * <pre>
 * desc   : 接口地址(正式/测试环境)
 * </pre>
 * The two server addresses are settings: the system properties feelike.api.prod and
 * feelike.api.test, which default to servers on this machine. The chosen one is kept as
 * UserInfoManager's api_url, which logout keeps; with none chosen the prod address is used.
 */
public class UrlConstant {

    public static final String PROP_PROD_URL = "feelike.api.prod";
    public static final String PROP_TEST_URL = "feelike.api.test";

    private static String prodUrl() {
        return System.getProperty(PROP_PROD_URL, "http://127.0.0.1:8080/");
    }

    private static String testUrl() {
        return System.getProperty(PROP_TEST_URL, "http://127.0.0.1:8081/");
    }

    public static String getApiUrl() {
        String url = UserInfoManager.getInstance().getAPIUrl();
        return TextUtil.isEmpty(url) ? prodUrl() : url;
    }

    public static void setApiUrl(boolean prod) {
        UserInfoManager.getInstance().setAPIUrl(prod ? prodUrl() : testUrl());
    }

    public static boolean isProd() {
        return !testUrl().equals(getApiUrl());
    }
}
