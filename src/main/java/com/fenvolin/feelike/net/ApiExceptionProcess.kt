package com.fenvolin.feelike.net

import com.mimeren.basemodule.network.ApiException
import io.reactivex.Observable

/**
 * @Description:    将请求失败的结果转换为 ApiException 异常抛出
 *
 */

fun <T : Any?> Observable<BaseResult<T>>.autoProcess() = this.flatMap {
    // Throwing inside flatMap makes a failed result reach subscribers as onError carrying
    // ApiException.
    if (!it.isSuccess()) {
        throw ApiException(it.status, it.message)
    } else {
        Observable.create<BaseResult<T>> { em -> em.onNext(it); em.onComplete() }
    }
}

/**
 * The same as the extension form, for calls written as autoProcess(observable).
 */
@JvmName("autoProcessOf")
fun <T : Any?> autoProcess(o: Observable<BaseResult<T>>): Observable<BaseResult<T>> = o.autoProcess()
