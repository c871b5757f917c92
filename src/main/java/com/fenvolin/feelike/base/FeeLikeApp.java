/*
 * Application class that sets up app-wide libraries. onCreate only stores the instance and starts
 * the NIM IM client with the saved login and the options built here. Everything else waits until a
 * caller runs initThirdSDK, which the isInit flag limits to one full run per process. That method
 * sets up analytics, images, and the HTTP client, whose header getter reads the current token on
 * every request. It then sets up WeChat, and, in the main process only, the IM UI kit, attachment
 * parsing, and push, followed by album, map, location, and audio managers. A static block installs
 * the default pull-to-refresh header and footer when the class loads.
 */
package com.fenvolin.feelike.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.base.BaseApp;
import com.mimeren.basemodule.image.ApiImageLoader;
import com.mimeren.basemodule.image.ImageLoaderUtil;
import com.mimeren.basemodule.image.factory.GlideFactory;
import com.mimeren.basemodule.image.glide.GlideImageLoader;
import com.mimeren.basemodule.network.interceptor.HeaderGetter;
import com.fenvolin.feelike.R;
import com.fenvolin.feelike.auth.TecentManager;
import com.fenvolin.feelike.been.UserInfoManager;
import com.fenvolin.feelike.manager.LocationManager;
import com.fenvolin.feelike.message.ChatActivity;
import com.fenvolin.feelike.message.CustomAttachmentParse;
import com.fenvolin.feelike.net.AppDataService;
import com.fenvolin.feelike.net.UrlConstant;
import com.fenvolin.feelike.player.AudioPlayManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.NotificationExtraTypeEnum;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tendcloud.tenddata.TCAgent;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeeLikeApp extends BaseApp {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static FeeLikeApp instance;

    /**
     * Set to true only after the last step, so if an exception escapes midway, the next call
     * starts over from the beginning.
     */
    private boolean isInit = false;

    static {
        // Runs when the class loads, before onCreate, so every SmartRefreshLayout without its own
        // header or footer uses the classic ones.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    public static FeeLikeApp getInstance() {
        return ((FeeLikeApp) instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // loginInfo() reads UserInfoManager here, which triggers its lazy load from the
        // preferences file. It passes null when no token is stored.
        NIMClient.init(this, loginInfo(), options());
    }

    /**
     * onCreate does not call this, so some other code must call it before the image loader, the
     * network client, or TecentManager.getManager are used.
     */
    public void initThirdSDK() {
        if (!isInit) {
            initBase();
            TCAgent.LOG_ON = false;
            TCAgent.init(this);
            TCAgent.setReportUncaughtExceptions(true); //是否上抛异常
            ApiImageLoader.getInstance().setFactory(new GlideFactory());
            ImageLoaderUtil.initialize(new GlideImageLoader());
            // Every getHeaders call reuses this one map, overwriting the same two keys each time.
            Map<String,String> map=new HashMap<>();
            BaseSdk.networkBuilder()
                    .baseUrl(UrlConstant.getApiUrl())
                    .headersGetter(new HeaderGetter() {
                        @Override
                        public Map<String, String> getHeaders() {
                            // The token is read on each request, so login and logout take effect
                            // without rebuilding the client. After logout, getToken returns "",
                            // which gives "Bearer ".
                            map.put("Authorization", "Bearer " + UserInfoManager.getInstance().getToken());
                            map.put("device", "android");
                            return map;
                        }
                    })
                    .build(AppDataService.class);

            TecentManager.init(this);
            // The steps inside run only in the app's main process; other processes skip them.
            if (NIMUtil.isMainProcess(this)) {
                initUiKit();
                NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParse());  //自定义附件解析器
                ActivityMgr.INST.init(this);
                HeytapPushManager.init(this,true); //oppo推送

            }
            // The album loader delegates to the ImageLoaderUtil that was initialized with Glide
            // above.
            initAlbum();
            //统计位置地址
            SDKInitializer.initialize(this);
            //设置坐标类型为BD09LL
            SDKInitializer.setCoordType(CoordType.BD09LL);

            LocationManager.getInstance().init(this);
            AudioPlayManager.getInstance().init(this);

            isInit = true;
        }
    }

    private void initUiKit() {
        // 初始化
        NimUIKit.init(this);
    }

    // 未登录时返回 null
    private LoginInfo loginInfo() {
        // The check uses the API token, but the value built below uses the IM account id and token
        // from the same preferences file.
        if (UserInfoManager.getInstance().isLogin()) {
            return new LoginInfo(UserInfoManager.getInstance().getAccId(), UserInfoManager.getInstance().getAccToken());
        }
        return null;
    }

    /**
     * Builds the NIM options: app key, attachment preloading, push settings for several vendors,
     * and a status-bar notification setup.
     */
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        options.appKey = "YOUR_NIM_APP_KEY";
        options.preloadAttach = true;  // 收取附件

        //配置第三方推送
        options.mixPushConfig = new MixPushConfig();
        //配置华为推送的参数
        options.mixPushConfig.hwAppId = "YOUR_HUAWEI_APP_ID";
        options.mixPushConfig.hwCertificateName = "HuaWeiPush";
        //配置Oppo推送
        options.mixPushConfig.oppoAppId = "YOUR_OPPO_APP_ID";
        options.mixPushConfig.oppoAppKey = "YOUR_OPPO_APP_KEY";
        options.mixPushConfig.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        options.mixPushConfig.oppoCertificateName = "OppoPush";
        //小米推送
        options.mixPushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        options.mixPushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        options.mixPushConfig.xmCertificateName = "XiaoMiPush";
        //VIVO推送
        options.mixPushConfig.vivoCertificateName = "VivoPush";

        // 配置通知栏小图标
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = ChatActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The LED is lit for 1000 ms and dark for 1500 ms in each cycle.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        // 保存到options

        config.notificationExtraType = NotificationExtraTypeEnum.MESSAGE;
        options.statusBarNotificationConfig = config;
        return options;
    }

    private void initAlbum() {
        // Both load variants route through the shared ImageLoaderUtil: one takes a file's path and
        // the other takes a url string.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new AlbumLoader() {
                    @Override
                    public void load(ImageView imageView, AlbumFile albumFile) {
                        ImageLoaderUtil.with().loadImage(mContext, imageView, albumFile.getPath());
                    }

                    @Override
                    public void load(ImageView imageView, String url) {
                        ImageLoaderUtil.with().loadImage(mContext, imageView, url);
                    }
                })
                .setLocale(Locale.getDefault())
                .build()
        );
    }
}
