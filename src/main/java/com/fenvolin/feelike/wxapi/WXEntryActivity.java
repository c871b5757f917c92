// WeChat's callback screen: WeChat opens it with its answer to the app's SendAuth request; an authorisation code goes out as WechatLogonEvent.
package com.fenvolin.feelike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolin.feelike.auth.TecentManager;
import com.fenvolin.feelike.auth.WeChatLoginResultBean;
import com.fenvolin.feelike.constant.WechatLogonEvent;
import com.mimeren.basemodule.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Only a granted authorisation is posted: the screens waiting for WechatLogonEvent (login, account binding) take
 * every event's code as WeChat's consent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TecentManager.getManager().getWeChat().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatLoginResultBean bean = new WeChatLoginResultBean();
            bean.type = WeChatLoginResultBean.TYPE.SUCCESS;
            bean.code = ((SendAuth.Resp) resp).code;
            RxBus.getInstance().send(new WechatLogonEvent(bean));
        }
    }
}
