package com.fenvolin.feelike.utils;

import com.mimeren.basemodule.utils.TextUtil;

/**
 * <pre>
 * desc   : 通用显示规则
 * </pre>
 */
public class NormalUtil {

    /**
     * friend_status 4 is friends and 5 a friend who was blocked.
     */
    public static final int FRIEND_STATUS_FRIEND = 4;
    public static final int FRIEND_STATUS_BLOCKED = 5;

    /**
     * "省 市", or one name when the other is missing or both name the same place, as with
     * municipalities: ("上海市", "上海") gives "上海市".
     */
    public static String getShowCity(String province, String city) {
        String p = province == null ? "" : province.trim();
        String c = city == null ? "" : city.trim();
        if (TextUtil.isEmpty(p)) {
            return c;
        }
        if (TextUtil.isEmpty(c) || placeName(p).equals(placeName(c))) {
            return p;
        }
        return p + " " + c;
    }

    private static String placeName(String name) {
        return name.endsWith("省") || name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    public static boolean isFriend(int friendStatus) {
        return friendStatus == FRIEND_STATUS_FRIEND || friendStatus == FRIEND_STATUS_BLOCKED;
    }
}
