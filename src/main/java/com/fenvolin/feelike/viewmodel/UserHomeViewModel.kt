/*
 * Backs a user's profile screen: it loads another user's details and runs the follow, unfollow,
 * friend-removal, block, unblock, remark and remind actions against the remote service. Each
 * action builds a Retrofit call, runs it through dispatchDefault, registers its subscription in a
 * shared CompositeDisposable and updates state only inside onResult. Profile data lives in one
 * LiveData bean that is mutated in place and then re-published, while follow changes also go to a
 * separate boolean LiveData, NormalDataManager and an RxBus event. setUserId must run before
 * loadUserInfo and the other profile actions, because they read the stored id.
 */
package com.fenvolin.feelike.viewmodel

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.constant.FollowUserEvent
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.user.bean.FollowUserResult
import com.fenvolin.feelike.user.bean.UserInfoDetailBean

import io.reactivex.disposables.CompositeDisposable

class UserHomeViewModel:ViewModel() {
    /**
     * Stays 0 until setUserId is called; every request except remindQuestion sends this value.
     */
    private var userId = 0
    private val _userInfo = MutableLiveData<UserInfoDetailBean>()
    val userInfo: LiveData<UserInfoDetailBean>get() = _userInfo

    private val _followUserState = MutableLiveData<Boolean>()
    val followUserState:LiveData<Boolean>get()=_followUserState
    /**
     * Every subscription is added here so that onCleared can cancel requests still in flight when
     * the screen goes away.
     */
    private val dispose = CompositeDisposable()

    fun setUserId(userId: Int){
        this.userId = userId
    }

    /**
     * Takes its own id argument and ignores the stored userId; success only shows a toast and
     * changes no state.
     */
    fun remindQuestion(userId: Int){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .remindQuestion(userId)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object :ApiObservable<BaseResult<Any>>(){
                override fun onResult(t: BaseResult<Any>) {
                    ToastUtils.showToast("已提醒Ta出题", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)

                }

            })


    }

    /**
     * Unlike the other actions, this chain has no autoProcess step, so onResult handles both the
     * success and the failure branch itself.
     */
    fun loadUserInfo(){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getOtherUserInfo(userId)
            .dispatchDefault()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object :ApiObservable<BaseResult<UserInfoDetailBean>>(){
                override fun onResult(t: BaseResult<UserInfoDetailBean>) {
                    if (t.isSuccess && t.data!=null){
                        // The elvis binds tighter than the comparison, so this is (follow_id ?: 0)
                        // > 0: a null follow_id gives 0 > 0, which is false, and follow_id 12
                        // gives true.
                        NormalDataManager.getInstance().setUserFollow(userId,t.data?.follow_id?:0>0)
                        _userInfo.value = t.data
                    }else{
                        // failed lookups are published as a bean whose id is the negated status
                        _userInfo.value = UserInfoDetailBean().apply {
                            // Such an id is at most zero for any non-negative status, so
                            // unFollowUser's get_id() check stops the unfollow request for a bean
                            // made here.
                            _id = -t.status!!
                        }
                    }
                }

                override fun process(): Boolean = true

            })
    }

    fun followUser(){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .followUser(userId)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object : ApiObservable<BaseResult<FollowUserResult>>(){
                // The bean is changed in place without re-publishing _userInfo, so observers learn
                // of the follow through followUserState instead.
                override fun onResult(t: BaseResult<FollowUserResult>) {
                    NormalDataManager.getInstance()
                        .setUserFollow(userId,true)
                    _userInfo.value?.setFollowId(t.data._id,UserInfoManager.getInstance().myInfo._id)
                    _followUserState.value = true
                    RxBus.getInstance()
                        .send(FollowUserEvent(userId,true,t.data._id))
                    ToastUtils.showToast("已关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)

                }
            })
    }
    fun unFollowUser(){
        // The unfollow request sends the loaded bean's id rather than the stored userId, so
        // nothing is sent until loadUserInfo has published a bean with a positive id.
        userInfo?.value?.let { userInfo ->
            if (userInfo.get_id()<=0){
                return
            }
            RetrofitManger.getInstance()
                .getService(AppDataService::class.java)
                .unfollowUser(userInfo._id!!)
                .dispatchDefault()
                .autoProcess()
                .doOnSubscribe { dispose.add(it) }
                .subscribe(object :ApiObservable<BaseResult<Any>>(){
                    override fun onResult(t: BaseResult<Any>) {
                        // The follow cache is keyed by the stored userId here, but the event below
                        // carries the bean's id.
                        NormalDataManager.getInstance()
                            .setUserFollow(userId,false)
                        _userInfo.value?.remoreFollowData()
                        _followUserState.value = false
                        ToastUtils.showToast("已取消关注", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                        RxBus.getInstance()
                            .send(FollowUserEvent(userInfo!!._id,false,0))

                    }

                })
        }

    }

    fun deleteFriend(){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(userId,0)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>(){
                // The bean is edited field by field and then assigned back to itself, because
                // changing fields in place does not notify LiveData observers.
                override fun onResult(t: BaseResult<Any>) {
                    _userInfo.value?.friend_status = 0
                    _userInfo.value?.friend_id = 0
                    _userInfo.value?.friend_remark_name = null
                    ToastUtils.showToast("已删除好友", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    _userInfo.value = _userInfo.value
                }

            })
    }

    fun addBlackUser(){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(userId,5)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>(){
                override fun onResult(t: BaseResult<Any>) {
                    // The stored friend_status is the same code that was sent to processUserApply,
                    // here 5.
                    _userInfo.value?.friend_status = 5
                    ToastUtils.showToast("已拉黑", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    _userInfo.value = _userInfo.value
                }

            })
    }

    fun remoreBlackUser(){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .processUserApply(userId,4)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>(){
                override fun onResult(t: BaseResult<Any>) {
                    // As with blocking, the local status mirrors the code sent to the server, here
                    // 4.
                    _userInfo.value?.friend_status = 4
                    ToastUtils.showToast("已解除拉黑", Toast.LENGTH_LONG, R.mipmap.icon_toast_right)
                    _userInfo.value = _userInfo.value
                }

            })
    }

    fun setRemarkName(name:String){
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .remarkUser(userId,name)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { dispose.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>(){
                // The bean's remark is updated only after the server accepts it, then the bean is
                // re-published so the screen redraws.
                override fun onResult(t: BaseResult<Any>) {
                    _userInfo.value?.setRemarkName(name)
                    _userInfo.value = _userInfo.value


                }
            })
    }



    /**
     * Clearing disposes of every pending subscription, so no callback writes to the LiveData after
     * the ViewModel has been cleared.
     */
    override fun onCleared() {
        super.onCleared()
        dispose?.clear()
    }

}
