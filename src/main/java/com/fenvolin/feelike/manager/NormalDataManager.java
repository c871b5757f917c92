/*
 * Keeps app-wide in-memory data in one lazily created singleton: location and occupation lists,
 * report reasons, a per-user follow cache, chat relation info keyed by chat user id, and a static
 * list of found users. The two maps are created on first write, so lookups made earlier return
 * false or null instead of failing. clearData drops only the found-user list and the follow cache.
 * getCacheSize and clearCache cover the same folders.
 */
package com.fenvolin.feelike.manager;

import com.mimeren.basemodule.BaseSdk;
import com.mimeren.basemodule.utils.FileUtil;
import com.fenvolin.feelike.been.CommonValueBean;
import com.fenvolin.feelike.been.LocationBean;
import com.fenvolin.feelike.been.OccupationBean;
import com.fenvolin.feelike.constant.Constant;
import com.fenvolin.feelike.message.ChatUserInfo;
import com.fenvolin.feelike.user.bean.UserInfoDetailBean;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalDataManager {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile NormalDataManager instance;

    private List<LocationBean> locationBeans;
    private List<OccupationBean> ocucupationBeans;
    /**
     * Static, so it belongs to the class rather than the instance; clearData sets it back to null.
     */
    public static List<UserInfoDetailBean> findUserList;
    private Map<String, Boolean> userFollowMap;
    private Map<String, ChatUserInfo> userRelationMap;
    private List<CommonValueBean> reportReasonList;

    private NormalDataManager() {
    }

    public static NormalDataManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (NormalDataManager.class) {
                if (instance == null) {
                    instance = new NormalDataManager();
                }
            }
        }
        return instance;
    }

    public void clearData() {
        findUserList = null;
        userFollowMap = null;
    }


    public void setLocationBeans(List<LocationBean> locationBeans) {
        // A null or empty list is ignored, so any earlier list stays; the getter returns null
        // until a non-empty list has been set.
        if (locationBeans == null || locationBeans.size() == 0) {
            return;
        }
        this.locationBeans = locationBeans;
    }

    public List<LocationBean> getLocationBeans() {
        return locationBeans;
    }


    public void setOccupationBeans(List<OccupationBean> ocucupationBeans) {
        // Same rule as setLocationBeans: null or empty input keeps the current list.
        if (ocucupationBeans == null || ocucupationBeans.size() == 0) {
            return;
        }
        this.ocucupationBeans = ocucupationBeans;
    }

    public List<OccupationBean> getOccupationBeans() {
        return ocucupationBeans;
    }

    public long getCacheSize() {
        long size1 = FileUtil.getFolderSize(new File(Constant.ABLUM_IMAGE_PATH));
        long size2 = FileUtil.getFolderSize(new File(Constant.IMAGE_PATH));
        long size3 = FileUtil.getFolderSize(BaseSdk.getContext().getCacheDir());
        long size4 = 0;
        // The Glide folder is counted only while write permission is held, the same check
        // clearCache uses, so the total covers what clearCache would delete.
        if (AndPermission.hasPermissions(BaseSdk.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            size4 = FileUtil.getFolderSize(new File(Constant.GLIDE_IMAGE_PATH));
        }
        return size1 + size2 + size3 + size4;
    }


    public void clearCache() {
        // Deletion runs on the io scheduler and this method returns at once. The success consumer
        // is empty and errors are only printed, so callers get no completion signal. A
        // getCacheSize call made right after may still count files that have not been removed yet.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FileUtil.deleteDir(new File(Constant.ABLUM_IMAGE_PATH));
                FileUtil.deleteDir(new File(Constant.IMAGE_PATH));
                FileUtil.deleteDir(BaseSdk.getContext().getCacheDir());
                if (AndPermission.hasPermissions(BaseSdk.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    FileUtil.deleteDir(new File(Constant.GLIDE_IMAGE_PATH));
                }
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public List<CommonValueBean> getReportReasonList() {
        return reportReasonList;
    }

    /**
     * Unlike the location and occupation setters, this stores null or empty lists as given.
     */
    public void setReportReasonList(List<CommonValueBean> reportReasonList) {
        this.reportReasonList = reportReasonList;
    }


    public boolean isHaveRecordFollow(int userId) {
        //还没有记录过该用户的关注状态
        if (userFollowMap == null || !userFollowMap.containsKey(String.valueOf(userId))) {
            return false;
        }
        return true;
    }

    public void setUserFollow(int userId, boolean isFollow) {
        if (userFollowMap == null) {
            userFollowMap = new HashMap<>();
        }
        userFollowMap.put(String.valueOf(userId), isFollow);
    }


    public boolean isFollowUser(int userId) {
        if (userFollowMap != null && userFollowMap.containsKey(String.valueOf(userId))) {
            return userFollowMap.get(String.valueOf(userId));
        } else {
            return false;
        }
    }


    /* 聊天界面的好友关系*/
    public void setChatUserInfo(String chatUserId, ChatUserInfo chatUserInfo) {
        if (userRelationMap == null) {
            userRelationMap = new HashMap<>();
        }
        userRelationMap.put(chatUserId, chatUserInfo);
    }

    public ChatUserInfo getChatUserInfo(String chatUserId) {
        // Returns null both when the map has not been created yet and when no entry exists for
        // this id.
        if (userRelationMap != null && userRelationMap.containsKey(chatUserId)) {
            return userRelationMap.get(chatUserId);
        }
        return null;
    }
}
