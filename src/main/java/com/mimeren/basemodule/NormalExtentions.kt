package com.mimeren.basemodule

import com.mimeren.basemodule.utils.DensityUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

val Number.dp get() = DensityUtil.dp2px(this.toFloat())

/**
 * Runs upstream work on the IO pool and delivers results on the main thread.
 */
fun <T : Any?> Observable<T>.dispatchDefault(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * The same as the extension form, for calls written as dispatchDefault(observable).
 */
@JvmName("dispatchDefaultOf")
fun <T : Any?> dispatchDefault(o: Observable<T>): Observable<T> = o.dispatchDefault()

/**
 * value dp in px, as [dp].
 */
fun getDp(value: Int): Int = value.dp

@JvmName("intGetDp")
fun Int.getDp(): Int = dp

/**
 * After a failed later page, ends the load-more footer and answers the page counter to keep: the
 * page before, so the next load-more asks for the same page, unless a newer request has moved on.
 * A failed page 1 changes nothing.
 */
fun RefreshLayout.loadMoreFailed(page: Int, currentPage: Int): Int {
    if (page <= 1) {
        return currentPage
    }
    finishLoadMore()
    return if (currentPage == page) page - 1 else currentPage
}
