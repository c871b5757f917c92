/*
 * Wraps a WeChat login result bean, which may be null, in an event.
 */
package com.fenvolin.feelike.constant

import com.fenvolin.feelike.auth.WeChatLoginResultBean

class WechatLogonEvent constructor(val bean: WeChatLoginResultBean?) {

}
