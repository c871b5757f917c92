/*
 * Holds the state behind a detail screen for one post: its two comment lists, the post itself and
 * single-comment updates, each exposed as LiveData. Callers set the post first with
 * setDynamicData, or set dynamicId directly, because every request reads that id and it stays 0
 * until then. Each request runs the same chain: service call, dispatchDefault, autoProcess, then a
 * subscribe whose disposable joins one shared CompositeDisposable that onCleared clears.
 * Successful writes change the passed comment objects in place and post the changed comment to
 * commentChange. Changes to the post's comment count are sent over RxBus.
 */
package com.fenvolin.feelike.circle

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimeren.basemodule.dispatchDefault
import com.mimeren.basemodule.RxBus
import com.mimeren.basemodule.network.RetrofitManger
import com.mimeren.basemodule.utils.TimeUtil
import com.mimeren.basemodule.utils.ToastUtils
import com.fenvolin.feelike.R
import com.fenvolin.feelike.been.UserInfoManager
import com.fenvolin.feelike.circle.bean.AddCommentResult
import com.fenvolin.feelike.circle.bean.DynamicCommentBean
import com.fenvolin.feelike.circle.bean.LikeResult
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.net.autoProcess
import com.fenvolin.feelike.net.ApiObservable
import com.fenvolin.feelike.net.AppDataService
import com.fenvolin.feelike.net.BaseResult
import com.fenvolin.feelike.net.CommonListResultBean

import io.reactivex.disposables.CompositeDisposable

class DynamicDetailViewModel : ViewModel() {

    /**
     * Id of the post that every request targets; it stays 0 until setDynamicData runs or a caller
     * assigns it.
     */
    var dynamicId: Int = 0
    /**
     * Collects the subscription of each request started here so onCleared can cancel them
     * together; it is assigned in init, before any request can run.
     */
    private lateinit var disposable: CompositeDisposable

    /**
     * Hot comments, filled by getCommentList when type is not 0.
     */
    private val _hotCommentList = MutableLiveData<CommonListResultBean<DynamicCommentBean>>()
    val hotCommentList : LiveData<CommonListResultBean<DynamicCommentBean>> = _hotCommentList

    /**
     * Newest comments, filled by getCommentList when type is 0.
     */
    private val _newCommentList = MutableLiveData<CommonListResultBean<DynamicCommentBean>>()
    val newCommentList : LiveData<CommonListResultBean<DynamicCommentBean>> =_newCommentList

    /**
     * Receives the error message from failures of getCommentList and getDynamicDetail; the message
     * itself may be null.
     */
    val loadErroe = MutableLiveData<String>()

    /**
     * Carries the comment whose content changed: the parent after a delete, like or reply, or a
     * newly built top-level comment after commentDynamic.
     */
    private val _commentChange = MutableLiveData<DynamicCommentBean>()
    val commentChange : LiveData<DynamicCommentBean> = _commentChange

    /**
     * Cached post whose comment_count is adjusted locally after deletes and additions; it is null
     * until setDynamicData or getDynamicDetail succeeds.
     */
    private var dynamicBean : SimpleDynamicBean? = null

    init {
        disposable = CompositeDisposable()
    }

    /**
     * Loads one page of 20 comments into the newest list for type 0, or into the hot list for any
     * other value. Page 1 replaces the stored bean. Later pages append their items to it and take
     * over its count. Example: page 1 returns 20 items with count 45, page 2 adds 20 more, and the
     * list holds 40 items with count 45.
     */
    fun getCommentList(type : Int, currentPage : Int){
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getDynamicComment(currentPage, 20, dynamicId, type)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe{
                disposable.add(it)
            }
            .subscribe(object :
            ApiObservable<BaseResult<CommonListResultBean<DynamicCommentBean>>>() {
            override fun onResult(t: BaseResult<CommonListResultBean<DynamicCommentBean>>) {
                if (type == 0){
                    // A first page resets the list and drops items kept from earlier pages.
                    if (currentPage == 1){
                        _newCommentList.value = t.data
                    }else{
                        var old = _newCommentList.value
                        // No earlier page was kept, so this page becomes the whole list.
                        if (old == null){
                            old = t.data
                        }else{
                            // An empty page leaves both the items and the count unchanged, and the
                            // same bean is posted again.
                            if (t.data.datas != null && t.data.datas.size > 0){
                                old.count = t.data.count
                                old.datas.addAll(t.data.datas)
                            }
                        }
                        _newCommentList.value = old
                    }
                }else{
                    if (currentPage == 1){
                        _hotCommentList.value = t.data
                    }else{
                        var old = _hotCommentList.value
                        if (old == null){
                            old = t.data
                        }else{
                            if (t.data.datas != null && t.data.datas.size > 0){
                                old.count = t.data.count
                                old.datas.addAll(t.data.datas)
                            }
                        }
                        _hotCommentList.value = old
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Set after the base handling so observers can show the message.
                loadErroe.value = e.message
            }
        })
    }

    /**
     * 设置外部列表传进来的数据
     */
    fun setDynamicData(data : SimpleDynamicBean){
        // The id comes from the bean, so later requests and the cached bean refer to the same
        // post.
        this.dynamicId = data._id
        this.dynamicBean = data
    }

    fun getDynamicData() : SimpleDynamicBean? = dynamicBean

    /**
     * 删除评论或回复
     */
    fun deleteComment(commentParent : DynamicCommentBean, commentThis : DynamicCommentBean){
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .deleteComment(commentThis._id)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe {
                disposable.add(it)
            }
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    // Number of comments removed from the post's count: the deleted item itself
                    // plus, for a top-level comment, each reply it holds. Example: a comment with
                    // 3 replies lowers comment_count by 4. Matching _id values mark a top-level
                    // deletion; otherwise commentThis is a reply under commentParent.
                    var commentCount = 1
                    if (commentParent._id == commentThis._id){
                        //删除评论
                        commentParent.delete = true
                        // The top-level comment is flagged as deleted rather than removed, and
                        // observers receive it back.
                        _commentChange.value = commentParent
                        if (commentParent.comments != null && commentParent.comments.size > 0){
                            commentCount += commentParent.comments.size
                        }
                    }else{
                        //删除回复
                        commentParent.deleteChild(commentThis)
                        // The reply is removed through deleteChild on its parent, and the parent
                        // is posted.
                        _commentChange.value = commentParent
                    }
                    dynamicBean?.let {
                        // The count is lowered only when it is above zero.
                        if (it.comment_count > 0){
                            it.comment_count -= commentCount
                        }
                        // The updated post is broadcast so RxBus listeners see the new count.
                        RxBus.getInstance().send(dynamicBean)
                    }
                }
            })
    }

    /**
     * 点赞或取消评论
     */
    fun likeOrUnlikeComment(commentParent : DynamicCommentBean, commentThis : DynamicCommentBean, isLike : Boolean){
        if (isLike){
            // Liking sends only the comment id and stores the returned like_id, which the unlike
            // path needs later.
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .likeDynamic(null, commentThis._id)
                .dispatchDefault()
                .autoProcess()
                .doOnSubscribe { disposable.add(it) }
                .subscribe(object : ApiObservable<BaseResult<LikeResult>>() {
                    override fun onResult(t: BaseResult<LikeResult>) {
                        commentThis.like_id = t.data.like_id
                        commentThis.like_count += 1
                        // The parent is posted even when commentThis is a reply, so observers
                        // always receive a top-level comment.
                        _commentChange.value = commentParent
                    }
                })
        }else{
            // Unliking passes the stored like_id with the comment id, then resets like_id to 0 and
            // lowers like_count without going below zero.
            RetrofitManger.getInstance().getService(AppDataService::class.java)
                .unLikeDynamic(commentThis.like_id, null, commentThis._id)
                .dispatchDefault()
                .autoProcess()
                .doOnSubscribe { disposable.add(it) }
                .subscribe(object : ApiObservable<BaseResult<Any>>() {
                    override fun onResult(t: BaseResult<Any>) {
                        commentThis.like_id = 0
                        if (commentThis.like_count > 0){
                            commentThis.like_count -= 1
                        }
                        _commentChange.value = commentParent
                    }
                })
        }
    }

    /**
     * 提交对动态的评论
     */
    fun commentDynamic(content : String, isNoName : Boolean){
        // Anonymous posting maps to scope 1 and named posting to 0; only the post id is sent.
        comment(dynamicId = dynamicId, content = content, scope = if (isNoName) 1 else 0)
    }

    /**
     * 提交对评论的评论
     */
    fun commentComment(content : String, isNoName : Boolean, replyUserId : Int?, replyUserName : String?, parentComment : DynamicCommentBean?){
        // Only the parent comment id and the reply target are sent, not the post id; the parent is
        // passed through so the result is added under it.
        comment(commentId = parentComment?._id, replayUserId = replyUserId, replayUserName = replyUserName, content = content, scope = if (isNoName) 1 else 0, parentComment = parentComment)
    }

    /**
     * Shared submit path: commentDynamic passes only dynamicId and commentComment passes only
     * commentId. With no parentComment, a new top-level bean is built from the response id and
     * user fields plus the sent content and the current time. Otherwise the reply is appended to
     * the parent through addChildComment.
     */
    private fun comment(dynamicId : Int? = null, commentId : Int? = null, replayUserId : Int? = null, replayUserName : String?= null, content : String, scope : Int, parentComment : DynamicCommentBean? = null){

        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .commentDynamic(dynamicId, commentId, replayUserId, replayUserName, content, scope)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { disposable.add(it) }
            .subscribe(object : ApiObservable<BaseResult<AddCommentResult>>() {
                override fun onResult(t: BaseResult<AddCommentResult>) {
                    if (parentComment == null){
                        val comment = DynamicCommentBean()
                        comment._id = t.data._id
                        comment.content = content
                        // Create and update times come from the device clock when the response
                        // arrives, not from the server.
                        comment.create_time = TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                        comment.last_update_time =  TimeUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
                        // The qualifier reads the property, because the dynamicId parameter of
                        // comment shadows it.
                        comment.f_tree_hole_id = this@DynamicDetailViewModel.dynamicId
                        comment.fuser_head_url = t.data.fuser_head_url
                        comment.fuser_id = UserInfoManager.getInstance().myInfo._id
                        comment.fuser_name = t.data.fuser_name
                        _commentChange.value = comment
                    }else{
                        parentComment.addChildComment(t.data._id, UserInfoManager.getInstance().myInfo._id, t.data.fuser_name, t.data.fuser_head_url, content, replayUserId, replayUserName)
                        _commentChange.value = parentComment
                    }
                    dynamicBean?.let {
                        // Each new comment or reply adds one to the post's count before the post
                        // is broadcast.
                        it.comment_count += 1
                        RxBus.getInstance().send(dynamicBean)
                    }
                }
            })

    }

    /**
     * 获取动态详情
     */
    fun getDynamicDetail(){
        // Replaces the cached post with the server copy. A null payload becomes an empty
        // SimpleDynamicBean, so later count updates and getDynamicData still have an object. The
        // result reaches observers only through RxBus, not LiveData.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .getDynamicDetail(dynamicId)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { disposable.add(it) }
            .subscribe(object : ApiObservable<BaseResult<SimpleDynamicBean>>() {
                override fun onResult(t: BaseResult<SimpleDynamicBean>) {
                    dynamicBean = t.data
                    if (dynamicBean == null){
                        dynamicBean = SimpleDynamicBean()
                    }
                    RxBus.getInstance().send(dynamicBean)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    loadErroe.value = e.message
                }
            })
    }

    /**
     * 屏蔽列主
     */
    fun setNoSeeDynamic(fuserId : Int, f_tree_hole_id : Int){
        // Shields the given user for this post; success only shows a toast and changes no local
        // state.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .shieldUser(fuserId, f_tree_hole_id)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { disposable.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    ToastUtils
                        .showToast(
                            "已屏蔽",
                            Toast.LENGTH_LONG,
                            R.mipmap.icon_toast_right
                        )
                }
            })
    }

    /**
     * 举报
     */
    fun reportDynamic(userId : Int, dynamicId : Int? = null, commentId  : Int? = null, content : String){
        // dynamicId or commentId identifies the reported item; success only shows a toast.
        RetrofitManger.getInstance().getService(AppDataService::class.java)
            .reportDynamicOrComment(userId, dynamicId, commentId, content)
            .dispatchDefault()
            .autoProcess()
            .doOnSubscribe { disposable.add(it) }
            .subscribe(object : ApiObservable<BaseResult<Any>>() {
                override fun onResult(t: BaseResult<Any>?) {
                    ToastUtils
                        .showToast(
                            "已举报",
                            Toast.LENGTH_LONG,
                            R.mipmap.icon_toast_right
                        )
                }
            })
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every request still running, so no callback sets LiveData after the
        // ViewModel is cleared.
        disposable.clear()
    }

}
