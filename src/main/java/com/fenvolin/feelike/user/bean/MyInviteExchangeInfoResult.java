/*
 * Invite exchange data: invite_count, wait_paid and a list of past exchanges. Field names follow
 * the keys in the comment below.
 */
package com.fenvolin.feelike.user.bean;

import java.util.List;

/**
 * 获取兑换信息
 */
public class MyInviteExchangeInfoResult {
    /**
     * invite_count : 6
     * wait_paid : 9
     * exchange_logs : [{"_id":1,"money":60,"create_time":"2018-01-12 14:41:44"}]
     */

    public int invite_count;
    public int wait_paid;
    public List<InviteExchangeLog> exchange_logs;

    /**
     * One exchange record, holding only money and create_time.
     */
    public static class InviteExchangeLog {
        /**
         * _id : 1
         * money : 60
         * create_time : 2018-01-12 14:41:44
         */

        public int money;
        public String create_time;
    }
}
