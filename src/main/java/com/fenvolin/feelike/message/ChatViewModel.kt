/*
 * Loads a chat partner's profile over the network and hands it to the UI. getUserInfo(accid)
 * requests the profile from AppDataService and adds the subscription to the CompositeDisposable. A
 * result is posted to userChange and also cached in NormalDataManager under the same accid.
 * onCleared disposes any request still pending. The no-argument getUserInfo returns the last
 * posted value, which is null until the first result arrives.
 */
package com.fenvolin.feelike.message

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.manager.NormalDataManager
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.autoProcess

import io.reactivex.disposables.CompositeDisposable

class ChatViewModel : ViewModel() {
    private var accid: String? = null
    private var _userChange = MutableLiveData<ChatUserInfo>()
    val userChange: LiveData<ChatUserInfo> = _userChange

    private val disposable = CompositeDisposable()
    fun getUserInfo(accid: String?) {
        // A null accid does nothing: no request is made and the stored accid keeps its previous
        // value.
        accid?.run {
            this@ChatViewModel.accid = accid
            RetrofitManger.getInstance().getService(AppDataService::class.java).getChatUerInfo(accid)
                .autoProcess()
                .doOnSubscribe {
                    disposable.add(it)
                }
                .dispatchDefault()
                .subscribe(object : ApiObservable<BaseResult<ChatUserInfo>>() {
                    override fun onResult(t: BaseResult<ChatUserInfo>) {
                        _userChange.value = t.data
                        NormalDataManager.getInstance().setChatUserInfo(accid, t.data)
                    }
                })
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.clear()
    }

    fun getUserInfo() = _userChange.value


}
