/*
 * Holds the signed-in user's session in memory and in the "fl_user" SharedPreferences file: the
 * API token, the IM account id and token, the last login phone, and the profile JSON. Getters load
 * these lazily through initFromFile, and each save method updates both the field and the file.
 * refreshUser fetches the profile from the server and stores it through saveUserInfo. logout wipes
 * the file except the API url, resets other managers, and marks the data unloaded so the next read
 * reloads it. Launch and privacy flags live in separate "fl_user_app" and "fl_user_login" files.
 */
package com.fenvolin.feelike.been;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.network.RetrofitManger;
import com.mimeren.basemodule.utils.GsonUtils;
import com.mimeren.basemodule.utils.TextUtil;
import com.fenvolin.feelike.manager.NormalDataManager;
import com.fenvolin.feelike.message.ImMessageManager;
import com.fenvolin.feelike.net.ApiObservable;
import com.fenvolin.feelike.net.AppDataService;
import com.fenvolin.feelike.net.BaseResult;
import com.fenvolin.feelike.user.bean.UserInfoDetailBean;
import com.fenvolin.feelike.user.bean.UserInfoResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <pre>
 * desc   : 用户 manager
 * </pre>
 */
public class UserInfoManager {

    private UserInfoManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class loading makes that creation happen once.
     */
    private static class UserInfoManagerHolder {
        private static UserInfoManager INSTANCE = new UserInfoManager();
    }

    /**
     * While this is false, the token, IM, phone, and profile getters call initFromFile before
     * returning.
     */
    private boolean isInit = false;

    private String token;
    private String accId;
    private String accToken;
    private String lastLoginPhone;

    private UserInfoDetailBean myInfo;

    /**
     * These counts come from the last saveUserInfo. They are kept only in memory, so they read 0
     * after a restart until refreshUser succeeds.
     */
    private int follow_count;
    private int friend_count;
    private int my_follow_count;
    private int visit_count;
    private int percent;

    //用户是否在加载
    private boolean isLoading;

    /**
     * Copies the profile and counts into memory, but only the profile is persisted, as JSON under
     * "user_detail".
     */
    public void saveUserInfo(@Nullable UserInfoResult userInfoResult) {
        myInfo = userInfoResult.getInfo();
        follow_count = userInfoResult.getFollow_count();
        friend_count = userInfoResult.getFriend_count();
        my_follow_count = userInfoResult.getMy_follow_count();
        visit_count = userInfoResult.getVisit_count();
        percent = userInfoResult.getPercent();
        save("user_detail", GsonUtils.toJson(myInfo));
    }

    /**
     * Never returns null. When nothing is cached it returns a fresh empty bean, so callers can't
     * use null to detect a missing profile. Once isInit is true, a null profile is not reloaded.
     */
    public UserInfoDetailBean getUserInfo() {
        if (myInfo == null && !isInit) {
            //为未初始化,重新从缓存中获取
            initFromFile();
        }
        return myInfo == null ? new UserInfoDetailBean() : myInfo;
    }

    //上一个登陆号码
    @NotNull
    public String lastLoginPhone() {
        // Returns "" when no phone has been saved. logout clears the file and resets isInit, so
        // afterwards this reloads and returns "".
        if (!isInit) initFromFile();
        return lastLoginPhone;
    }

    public static UserInfoManager getInstance() {
        return UserInfoManagerHolder.INSTANCE;
    }

    /**
     * Returns "" rather than null when no token is stored. After logout the field is null, but
     * isInit is false, so this reloads "" from the cleared file.
     */
    public String getToken() {
        if (isInit) return token;
        initFromFile();
        return token;
    }

    /**
     * Every string defaults to "" and the profile JSON is parsed only if it is non-empty. isInit
     * is set even when the file is empty, so the file isn't read again on each call.
     */
    private void initFromFile() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        accId = sp.getString("acc_id", "");
        accToken = sp.getString("acc_token", "");
        String detailJson = sp.getString("user_detail", "");
        lastLoginPhone=sp.getString("last_login_phone", "");
        if (!TextUtils.isEmpty(detailJson)) {
            myInfo = (UserInfoDetailBean) GsonUtils.convertObj(detailJson, TypeToken.get(UserInfoDetailBean.class).getType());
        }
        isInit = true;
    }

    /**
     * Writing both the field and the file keeps them equal, so a later reload in initFromFile
     * returns the same token.
     */
    public void saveToken(String token) {
        this.token = token;
        save("token", token);
    }

    public void saveImInfo(String accId, String accToken) {
        this.accId = accId;
        this.accToken = accToken;

        save("acc_id", accId);
        save("acc_token", accToken);
    }

    public void saveLastLoginPhone(String lastLoginPhone){
        this.lastLoginPhone=lastLoginPhone;
        save("last_login_phone", lastLoginPhone);
    }

    public String getAccId() {
        if (isInit) return accId;
        initFromFile();
        return accId;
    }

    public String getAccToken() {
        if (isInit) return accToken;
        initFromFile();
        return accToken;
    }

    /**
     * Read straight from the file on every call, never cached. Returns "" when unset.
     */
    public String getAPIUrl() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        return sp.getString("api_url", "");
    }

    public void setAPIUrl(String url) {
        save("api_url", url);
    }

    public boolean getIsAgreee() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        return sp.getBoolean("is_agree", false);
    }

    public void setAgree(boolean isAgreee) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_agree", isAgreee).commit();
    }

    /**
     * commit() writes synchronously, so the calling thread waits for the disk write.
     */
    private void save(String key, String value) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Defaults to true until setShowPhotoNoPass stores false.
     */
    public boolean getShowPhotoNoPass() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        return sp.getBoolean("photo_life", true);
    }

    /**
     * Reads a boolean under the key the caller passes, defaulting to false. getShowPhotoNoPassOk
     * does exactly the same, so only the key tells the two apart.
     */
    public boolean getShowPhotoNoPassNotice(String tip) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        return sp.getBoolean(tip, false);
    }

    public boolean getShowPhotoNoPassOk(String tip) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        return sp.getBoolean(tip, false);
    }

    /**
     * Writes under the caller's key, the same way as setShowPhotoNoPassOk.
     */
    public void setShowPhotoNoPassNotice(String tip, boolean tipnumber) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().putBoolean(tip, tipnumber).commit();
    }

    public void setShowPhotoNoPassOk(String tip, boolean tipnumber) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().putBoolean(tip, tipnumber).commit();
    }

    public void setShowPhotoNoPass(boolean isShow) {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().putBoolean("photo_life", isShow).commit();
    }

    /**
     * Stored in "fl_user_app", which logout's clear does not wipe. It reads true until cleanFirst
     * runs.
     */
    public boolean isFirst() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_app", Context.MODE_PRIVATE);
        return sp.getBoolean("fl_user_app", true);
    }

    public void cleanFirst() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_app", Context.MODE_PRIVATE);
        sp.edit().putBoolean("fl_user_app",new Boolean(false)).commit();
    }

    public boolean isFirstPricy() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_app", Context.MODE_PRIVATE);
        return sp.getBoolean("first_pricy", true);
    }

    public void cleanFirstPricy() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_app", Context.MODE_PRIVATE);
        sp.edit().putBoolean("first_pricy",new Boolean(false)).commit();
    }

    /**
     * Logged in means the token is non-empty. Going through getToken triggers the lazy load.
     */
    public boolean isLogin() {
        return !TextUtil.isEmpty(getToken());
    }

    /**
     * Kept in "fl_user_login", which logout never touches, so this flag survives logout.
     */
    public boolean isFirstLogin() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_login", Context.MODE_PRIVATE);
        return sp.getBoolean("is_first_login", true);
    }

    public void cleanFirstLogin() {
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user_login", Context.MODE_PRIVATE);
        sp.edit().putBoolean("is_first_login", new Boolean(false)).commit();
    }

    /**
     * The API url must be read before clear() and is written back only if it was non-empty. For
     * example, a saved url is kept, while "" stays absent.
     */
    public void logout() {
        //设置过api_url的保存
        String api_url = getAPIUrl();
        SharedPreferences sp = BaseSdk.getContext().getSharedPreferences("fl_user", Context.MODE_PRIVATE);
        sp.edit().clear().commit();

        if (!TextUtil.isEmpty(api_url)) {
            setAPIUrl(api_url);
        }

        ImMessageManager.getInstance().logout();
        NormalDataManager.getInstance().clearData();
        // These set both flags to false, so after logout isFirst and isFirstPricy return false.
        cleanFirst();
        cleanFirstPricy();
        myInfo = null;
        token = null;
        accId = null;
        accToken = null;
        // With isInit false, the next getter reloads from the now-cleared file and gets "" values.
        isInit = false;
    }

    /**
     * Returns the raw field, which may be null, and never loads from the file, unlike getUserInfo.
     */
    public UserInfoDetailBean getMyInfo() {
        return myInfo;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public int getFriend_count() {
        return friend_count;
    }

    public int getMy_follow_count() {
        return my_follow_count;
    }

    public int getVisit_count() {
        return visit_count;
    }

    public int getPercent() {
        return percent;
    }

    public void refreshUser() {
        // If a request is already pending, this call is ignored. The flag is reset in both
        // onResult and onError, so a later call can fetch again.
        if (isLoading) {
            return;
        }
        isLoading = true;
        RetrofitManger.getInstance().getService(AppDataService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObservable<BaseResult<UserInfoResult>>() {
                    @Override
                    protected void onResult(BaseResult<UserInfoResult> userInfoResultBaseResult) {
                        isLoading = false;
                        // Only a successful result replaces the cached profile and sends the
                        // load-success event. A failed result leaves the old data in place.
                        if (userInfoResultBaseResult.isSuccess()) {
                            //请求数据成功
                            saveUserInfo(userInfoResultBaseResult.getData());
                            BaseSdk.sendLoadUserSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                    }
                });
    }
}
