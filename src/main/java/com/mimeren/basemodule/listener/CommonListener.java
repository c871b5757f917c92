package com.mimeren.basemodule.listener;

/**
 * Callbacks for network loss and recovery, user info loading and login expiry.
 */
public interface CommonListener {
    /**
     * 无网络
     */
    void networkLost();

    /**
     * 网络恢复
     */
    void networkAvailable();

    /**
     * 用户信息获取成功
     */
    void loadUserSuccess();

    /**
     * 登录失效
     *
     * @param msg 信息
     */
    void loginInvalid(String msg);
}
