/*
 * Holds the state behind a paged list of recommended users: loadUserList fetches pages of 10
 * through the shared Retrofit service, appends them into one list published on userList, and
 * records the server's total in dataCount so haveMoreFeedData and haveNoData can compare against
 * it. A response without feed data publishes the raw payload on lastData and, for page 1,
 * schedules delayed reloads on retryTimer bounded by maxTims. Notices from any response go to
 * notieBean. followUser sends follow or unfollow requests and, on success, updates
 * NormalDataManager and broadcasts a FollowUserEvent on RxBus. Every subscription is added to
 * dispose, and onCleared cancels the timer and clears those subscriptions.
 */
package com.fenvolin.feelike.viewmodel

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.utils.ToastUtils
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.R
import com.fenvolin.feelike.constant.FollowUserEvent
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.user.bean.FindListData
import com.fenvolin.feelike.user.bean.FollowUserResult
import com.fenvolin.feelike.user.bean.UserInfoDetailBean

import io.reactivex.disposables.CompositeDisposable

import java.util.Timer
import java.util.TimerTask

class FindViewModel: ViewModel() {
    /**
     * Total item count reported by the last response that carried feed data, compared against the
     * list size to decide whether more pages exist.
     */
    internal var dataCount = 0
    internal val _userList: MutableLiveData<List<UserInfoDetailBean>> = MutableLiveData()
    val userList: LiveData<List<UserInfoDetailBean>> = _userList
    internal val _lastData: MutableLiveData<FindListData> = MutableLiveData()
    val lastData: LiveData<FindListData> = _lastData
    internal val _notieBean: MutableLiveData<FindListData.NoticeBean> = MutableLiveData()
    val notieBean: LiveData<FindListData.NoticeBean> = _notieBean
    /**
     * Collects each request's disposable via doOnSubscribe so onCleared can cancel requests still
     * in flight.
     */
    private val dispose = CompositeDisposable()
    private val retryTimer = Timer()
    /**
     * Remaining automatic retries for an empty first page; it is decremented by each retry and
     * never reset in this class, so the limit covers the whole ViewModel lifetime.
     */
    var maxTims = 3

    override fun onCleared() {
        // Cancelling the timer drops any pending retry so it cannot start a new request once the
        // subscriptions are cleared.
        retryTimer.cancel()
        dispose.clear()
        super.onCleared()
    }

    fun loadUserList(page: Int){
        RetrofitManger.getInstance().getService(AppDataService::class.java)
                .getRecommendList(page, 10)
                .dispatchDefault()
                .autoProcess()
                .doOnSubscribe {
                    dispose.add(it)
                }
                .subscribe(object : ApiObservable<BaseResult<FindListData>>() {
                    override fun onResult(t: BaseResult<FindListData>) {
                        if (t.data.feed_data == null) {
                            if (page == 1) {
                                _userList.value = arrayListOf()
                                // Retry the first page while no feed data is available, up to maxTims times
                                retryTimer.schedule(object: TimerTask() {
                                    override fun run() {
                                        if (maxTims > 0) {
                                            // The retry runs on the timer's thread and counts down
                                            // only after issuing the request; with maxTims at 3
                                            // and every answer empty, exactly three reloads follow
                                            // the first empty response, and the fourth scheduled
                                            // run finds 0 and stops.
                                            loadUserList(page)
                                            maxTims--
                                        } else {
                                            Timer().cancel()
                                        }
                                    }
                                }, 3000)
                            }
                            _lastData.value = t.data
                        } else {
                            Timer().cancel()
                            // Page 1 empties the current list in place so the new results replace,
                            // rather than extend, data from an earlier load.
                            if (page == 1) {
                                (_userList.value as? MutableList<UserInfoDetailBean>)?.clear()
                            }
                            dataCount = t.data.feed_data.count
                            var dataList = _userList.value
                            // An empty or null later page leaves the current value untouched; an empty
                            // page 1 publishes the cleared list.
                            if (!t.data.feed_data.datas.isNullOrEmpty()) {
                                if (dataList == null) {
                                    dataList = arrayListOf()
                                }
                                (dataList as MutableList<UserInfoDetailBean>).addAll(t.data.feed_data.datas as MutableList<UserInfoDetailBean>)
                                _userList.value = dataList
                            } else if (page == 1 && dataList != null) {
                                _userList.value = dataList
                            }
                        }
                        if (t.data.notice != null) {
                            _notieBean.value = t.data.notice
                        }
                    }
                })
    }

    fun haveMoreFeedData(): Boolean {
        // True while the list is null or its size differs from dataCount; e.g. with dataCount 25,
        // pages of 10, 10 and 5 bring the size to 25 and this returns false.
        return !(_userList.value != null && _userList.value!!.size == dataCount)
    }

    fun haveNoData(): Boolean {
        // Besides the list reaching dataCount, this needs lastData, which only a response without
        // feed data sets.
        return _userList.value != null && _userList.value!!.size == dataCount && _lastData.value != null
    }
    fun followUser(_id : Int, follow: Boolean){
        if (follow) {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .followUser(_id)
                    .dispatchDefault()
                    .autoProcess()
                    .doOnSubscribe {
                        dispose.add(it)
                    }
                    .subscribe(object : ApiObservable<BaseResult<FollowUserResult>>() {
                        override fun onResult(t: BaseResult<FollowUserResult>) {
                            ToastUtils.showToast("已关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            NormalDataManager.getInstance().setUserFollow(_id, true)
                            // The event carries the id returned by the follow request, while the
                            // unfollow branch sends 0 in that position.
                            RxBus.getInstance().send(FollowUserEvent(_id, true, t.data._id))
                        }
                    })
        } else {
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                    .unfollowUser(_id)
                    .dispatchDefault()
                    .autoProcess()
                    .doOnSubscribe {
                        dispose.add(it)
                    }
                    .subscribe(object : ApiObservable<BaseResult<Any>>() {
                        override fun onResult(t: BaseResult<Any>) {
                            ToastUtils.showToast("已取消关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                            // Local follow state is updated before the event goes out on RxBus, in
                            // the same order as the follow branch.
                            NormalDataManager.getInstance().setUserFollow(_id, false)
                            RxBus.getInstance().send(FollowUserEvent(_id, false, 0))
                        }
                    })
        }
    }


}
