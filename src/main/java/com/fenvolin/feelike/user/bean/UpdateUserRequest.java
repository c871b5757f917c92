package com.fenvolin.feelike.user.bean;

/**
 * <pre>
 * desc   : 完善资料请求
 * </pre>
 * Body of completeUserInfo. Nothing sets a field yet, so it is sent as an empty object.
 */
public class UpdateUserRequest {
}
