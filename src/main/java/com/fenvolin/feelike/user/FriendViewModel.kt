/*
 * Loads seven paged user lists from AppDataService and publishes each one as LiveData for
 * fragments to observe. Every loader takes the same path: it requests the given page with 30 as
 * the second argument and registers the subscription in one CompositeDisposable. On success it
 * either replaces the private backing list (page 1) or extends it (any other page), then emits
 * that list with the server's count. On failure it writes the requested page to that list's failed
 * LiveData instead. All pending subscriptions are disposed when the ViewModel is cleared.
 */
package com.fenvolin.feelike.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.network.RetrofitManger
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.user.bean.BlackUserResult
import com.fenvolin.feelike.user.bean.FansUserResult
import com.fenvolin.feelike.user.bean.GetFollowResult
import com.fenvolin.feelike.user.bean.GetFriendApplyListResult
import com.fenvolin.feelike.user.bean.GetFriendListResult
import com.fenvolin.feelike.user.bean.GetGuestResult

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the paged user lists and the two guest summary texts. Each list keeps a private mutable
 * backing store and is exposed as read-only LiveData, while the two summary strings and the failed
 * pages are public MutableLiveData.
 */
class FriendViewModel : ViewModel() {

    private val _friendList = MutableLiveData<CommonListResultBean<GetFriendListResult>>()
    val friendList: LiveData<CommonListResultBean<GetFriendListResult>>
        get() = _friendList

    private val _friendApplyList =
        MutableLiveData<CommonListResultBean<GetFriendApplyListResult>>()
    val friendApplyList: LiveData<CommonListResultBean<GetFriendApplyListResult>>
        get() = _friendApplyList

    private val _fansList =
        MutableLiveData<CommonListResultBean<FansUserResult>>()
    val fansList: LiveData<CommonListResultBean<FansUserResult>>
        get() = _fansList

    private val _blackList =
        MutableLiveData<CommonListResultBean<BlackUserResult>>()
    val blackList: LiveData<CommonListResultBean<BlackUserResult>>
        get() = _blackList

    private val _followList =
        MutableLiveData<CommonListResultBean<GetFollowResult>>()
    val followList: LiveData<CommonListResultBean<GetFollowResult>>
        get() = _followList

    private val _iSeeGuestList =
        MutableLiveData<CommonListResultBean<GetGuestResult.GuestBean>>()
    val iSeeGuestList: LiveData<CommonListResultBean<GetGuestResult.GuestBean>>
        get() = _iSeeGuestList
    private val _seeMeGuestList =
        MutableLiveData<CommonListResultBean<GetGuestResult.GuestBean>>()
    val seeMeGuestList: LiveData<CommonListResultBean<GetGuestResult.GuestBean>>
        get() = _seeMeGuestList

    /**
     * Both texts are rewritten on every successful guest page, not only page 1, so they follow the
     * latest response. A failed request leaves the previous text in place.
     */
    val iSeeGuestShow = MutableLiveData<String>()
    val seeMeGuestShow = MutableLiveData<String>()

    /**
     * These hold the page of each list's last failed request, so that its fragment can end the
     * load-more footer and step its page counter back.
     */
    val friendListFailed = MutableLiveData<Int>()
    val friendApplyListFailed = MutableLiveData<Int>()
    val blackListFailed = MutableLiveData<Int>()
    val fansListFailed = MutableLiveData<Int>()
    val followListFailed = MutableLiveData<Int>()
    val iSeeGuestListFailed = MutableLiveData<Int>()
    val seeMeGuestListFailed = MutableLiveData<Int>()

    /**
     * These stores accumulate pages. They are var because page 1 swaps in the list object from the
     * response, and later pages append to whichever list that was.
     */
    private var friendListData = mutableListOf<GetFriendListResult>()
    private var friendApplyListData = mutableListOf<GetFriendApplyListResult>()
    private var fansListData = mutableListOf<FansUserResult>()
    private var blackListData = mutableListOf<BlackUserResult>()
    private var followListData = mutableListOf<GetFollowResult>()

    private var iSeeGuestListData = mutableListOf<GetGuestResult.GuestBean>()
    private var seeMeGuestListData = mutableListOf<GetGuestResult.GuestBean>()


    /**
     * Collects the subscription of every request so that onCleared can dispose all of them
     * together.
     */
    private val disposable = CompositeDisposable()

    override fun onCleared() {
        // Disposing here stops a request that is still in flight from applying its result once the
        // ViewModel is cleared. clear, unlike dispose, leaves the container usable.
        disposable.clear()
        super.onCleared()
    }

    /**
     * Fetches one page of friends. Only page 1 resets the list; any other value, including 0,
     * appends. Calls are not ordered against each other, so results are applied in the order they
     * arrive, and page n+1 should be requested only after page n has been delivered or has failed.
     */
    fun getFriendList(page: Int) {
        // The second argument, 30, is repeated in all seven loaders, so changing the page size
        // means changing it in each of them.
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getFriendList(page, 30)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                // The subscription is registered when it is made, before any result exists, so it
                // is tracked even if it never emits.
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<GetFriendListResult>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<GetFriendListResult>>) {
                    // Page 1 acts as a refresh. Swapping the backing reference drops every older
                    // item, so a reload after several pages starts again from a single page.
                    if (page == 1) {
                        friendListData = t.data.datas
                        // Assigning value calls setValue, which LiveData allows only on the main
                        // thread, so these callbacks must be delivered there or LiveData throws.
                        _friendList.value =
                            CommonListResultBean(t.data.count, friendListData)
                    } else {
                        // An empty or null later page leaves the items unchanged, but the bean
                        // below is still emitted. For example, with 45 friends loaded and page 3
                        // returning nothing, observers still get the same 45 items along with the
                        // new count.
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            friendListData.addAll(t.data.datas)
                        }
                        // A new bean is set for every page, so observers are notified even when
                        // only the count changed.
                        _friendList.value =
                            CommonListResultBean(t.data.count, friendListData)
                    }
                }

                // The items and the list LiveData keep their previous values; only the failed page
                // is published. Because LiveData retains its last value, an observer that attaches
                // later also receives that page.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    friendListFailed.value = page
                }

            })
    }

    /**
     * Uses the same page handling as getFriendList, with its own backing store and its own failed
     * LiveData.
     */
    fun getFriendApplyList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getFriendApplyList(page, 30)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<GetFriendApplyListResult>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<GetFriendApplyListResult>>) {
                    if (page == 1) {
                        friendApplyListData = t.data.datas
                        _friendApplyList.value =
                            CommonListResultBean(t.data.count, friendApplyListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            friendApplyListData.addAll(t.data.datas)
                        }
                        _friendApplyList.value =
                            CommonListResultBean(t.data.count, friendApplyListData)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    friendApplyListFailed.value = page
                }

            })
    }


    /**
     * Uses the same replace-or-append handling for the black list; a failure is reported through
     * blackListFailed.
     */
    fun getBlackList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getBlackList(page, 30)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<BlackUserResult>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<BlackUserResult>>) {
                    if (page == 1) {
                        blackListData = t.data.datas
                        _blackList.value =
                            CommonListResultBean(t.data.count, blackListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            blackListData.addAll(t.data.datas)
                        }
                        _blackList.value =
                            CommonListResultBean(t.data.count, blackListData)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    blackListFailed.value = page
                }

            })
    }

    /**
     * Uses the same replace-or-append handling for the fans list; a failure is reported through
     * fansListFailed.
     */
    fun getFansList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getFansList(page, 30)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<FansUserResult>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<FansUserResult>>) {
                    if (page == 1) {
                        fansListData = t.data.datas
                        _fansList.value =
                            CommonListResultBean(t.data.count, fansListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            fansListData.addAll(t.data.datas)
                        }
                        _fansList.value =
                            CommonListResultBean(t.data.count, fansListData)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    fansListFailed.value = page
                }

            })
    }

    /**
     * Uses the same replace-or-append handling for the follow list; a failure is reported through
     * followListFailed.
     */
    fun getFollowList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getFollowList(page, 30)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<CommonListResultBean<GetFollowResult>>>() {
                override fun onResult(t: BaseResult<CommonListResultBean<GetFollowResult>>) {
                    if (page == 1) {
                        followListData = t.data.datas
                        _followList.value =
                            CommonListResultBean(t.data.count, followListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            followListData.addAll(t.data.datas)
                        }
                        _followList.value =
                            CommonListResultBean(t.data.count, followListData)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    followListFailed.value = page
                }

            })
    }

    /**
     * Loads one of the two guest lists from getVisitUserList. The third argument, 0 here and 1 in
     * getSeeMeGuestList, is the only difference between the two requests. Besides the list, each
     * success also rebuilds iSeeGuestShow.
     */
    fun getISeeGuestList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getVisitUserList(page, 30, 0)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<GetGuestResult>>() {
                // The response is a GetGuestResult rather than a CommonListResultBean, so its
                // count and datas are rewrapped into a CommonListResultBean for the list LiveData.
                override fun onResult(t: BaseResult<GetGuestResult>) {
                    if (page == 1) {
                        iSeeGuestListData = t.data.datas
                        _iSeeGuestList.value =
                            CommonListResultBean(t.data.count, iSeeGuestListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            iSeeGuestListData.addAll(t.data.datas)
                        }
                        _iSeeGuestList.value =
                            CommonListResultBean(t.data.count, iSeeGuestListData)
                    }
                    // Runs after the page branch on every success. The text combines today_count
                    // and total_visit_count from this response; for example, 3 and 12 produce a
                    // line reporting 3 people today and 12 visits.
                    iSeeGuestShow.value =
                        "今日访问 ${t.data.today_count}人 | ${t.data.total_visit_count}次"
                }

                // A failure leaves both the list and iSeeGuestShow unchanged and records only the
                // page.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    iSeeGuestListFailed.value = page
                }

            })
    }

    /**
     * Mirrors getISeeGuestList with 1 as the third argument, writing to the seeMe list, the seeMe
     * text and the seeMe failed LiveData.
     */
    fun getSeeMeGuestList(page: Int) {
        RetrofitManger.getInstance()
            .getService(AppDataService::class.java)
            .getVisitUserList(page, 30, 1)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object :
                ApiObservable<BaseResult<GetGuestResult>>() {
                override fun onResult(t: BaseResult<GetGuestResult>) {
                    if (page == 1) {
                        // As in every other loader, page 1 discards the guests loaded earlier.
                        seeMeGuestListData = t.data.datas
                        _seeMeGuestList.value =
                            CommonListResultBean(t.data.count, seeMeGuestListData)
                    } else {
                        if (t.data.datas != null && t.data.datas.isNotEmpty()) {
                            seeMeGuestListData.addAll(t.data.datas)
                        }
                        _seeMeGuestList.value =
                            CommonListResultBean(t.data.count, seeMeGuestListData)
                    }
                    // This text is built from the response for the 1 request, so the two guest
                    // texts can show different numbers.
                    seeMeGuestShow.value =
                        "今日访问 ${t.data.today_count}人 | ${t.data.total_visit_count}次"
                }

                // A failed page leaves seeMeGuestShow at its last text, as in the other guest
                // loader.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    seeMeGuestListFailed.value = page
                }

            })
    }
}
