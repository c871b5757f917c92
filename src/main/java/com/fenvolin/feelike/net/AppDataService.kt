/*
 * Declares the app's HTTP API as a Retrofit interface, where each method maps one server route and
 * its annotations turn arguments into query strings, form fields, path segments or a request body
 * object. Every method returns an RxJava Observable, and all but getCommentDetail wrap the payload
 * in BaseResult, so callers unwrap that envelope before using the data. The routes cover login and
 * account binding, profile and verification data, friends and followers, tree-hole posts with
 * comments and likes, chat messages, and file-upload tokens. Several methods share one route and
 * differ only in a fixed flag or in the type the response is parsed into.
 */
package com.fenvolin.feelike.net

import com.fenvolin.feelike.been.AppUpdateBean
import com.fenvolin.feelike.been.CommonContentBean
import com.fenvolin.feelike.been.CommonValueBean
import com.fenvolin.feelike.been.EducationBean
import com.fenvolin.feelike.been.LabelBean
import com.fenvolin.feelike.been.LocationBean
import com.fenvolin.feelike.been.LoginResult
import com.fenvolin.feelike.been.MyPhotosResult
import com.fenvolin.feelike.been.NormalAddResult
import com.fenvolin.feelike.been.NormalResult
import com.fenvolin.feelike.been.OccupationBean
import com.fenvolin.feelike.circle.bean.AddCommentResult
import com.fenvolin.feelike.circle.bean.DynamicCommentBean
import com.fenvolin.feelike.circle.bean.LikeResult
import com.fenvolin.feelike.circle.bean.PublicDynamicRequest
import com.fenvolin.feelike.circle.bean.SimpleDynamicBean
import com.fenvolin.feelike.manager.FileUploadToken
import com.fenvolin.feelike.message.ChatUserInfo
import com.fenvolin.feelike.message.SendMessageResult
import com.fenvolin.feelike.user.bean.ApplyDetailBean
import com.fenvolin.feelike.user.bean.ApplyFriendRequest
import com.fenvolin.feelike.user.bean.BlackUserResult
import com.fenvolin.feelike.user.bean.EducationVerifyBean
import com.fenvolin.feelike.user.bean.FansUserResult
import com.fenvolin.feelike.user.bean.FeedbackRequest
import com.fenvolin.feelike.user.bean.FindListData
import com.fenvolin.feelike.user.bean.FollowUserResult
import com.fenvolin.feelike.user.bean.GetFollowResult
import com.fenvolin.feelike.user.bean.GetFriendApplyListResult
import com.fenvolin.feelike.user.bean.GetFriendListResult
import com.fenvolin.feelike.user.bean.GetGuestResult
import com.fenvolin.feelike.user.bean.GetMyPhotoResult
import com.fenvolin.feelike.user.bean.GetTagListResult
import com.fenvolin.feelike.user.bean.IdCardVerifyBean
import com.fenvolin.feelike.user.bean.MyInviteExchangeInfoResult
import com.fenvolin.feelike.user.bean.MyInviteInfoResult
import com.fenvolin.feelike.user.bean.MyQuestionBean
import com.fenvolin.feelike.user.bean.PhotoVerifyData
import com.fenvolin.feelike.user.bean.PreferenceFilterBean
import com.fenvolin.feelike.user.bean.PreferenceFilterRequest
import com.fenvolin.feelike.user.bean.QuestionTypeBean
import com.fenvolin.feelike.user.bean.ReportUserRequest
import com.fenvolin.feelike.user.bean.TodayVisitUserBean
import com.fenvolin.feelike.user.bean.UpdateUserRequest
import com.fenvolin.feelike.user.bean.UserInfoDetailBean
import com.fenvolin.feelike.user.bean.UserInfoResult
import com.fenvolin.feelike.user.bean.UserTagBean

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime, and the request for a method runs when its
 * Observable is subscribed. Where a parameter has a Kotlin default, omitting it sends the default
 * value like any other argument.
 */
interface AppDataService {
    /**
     * Takes no arguments, so whatever identifies the current session must come from outside this
     * interface; the new credentials come back as a LoginResult, the same type every login method
     * returns.
     */
    @GET("/api/v1/user/token")
    fun refreshToken(): Observable<BaseResult<LoginResult>>

    /**
     * Sends the phone number and SMS code as form fields, so getLoginMsgCode has to be called
     * first for the code to exist. Retrofit leaves out a field whose value is null, so a null
     * invite_code means no invite_code field is sent.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/login")
    fun login(@Field("country_code") countryCode: String = "86",
              @Field("phone") phone: String?,
              @Field("sms_code") smsCode: String?,
              @Field("invite_code") invite_code: String?
    ): Observable<BaseResult<LoginResult>>


    /**
     * All four values are passed through untouched as form fields, and any that are null are left
     * out of the request body.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/local/phone/login")
    fun loginOneKey(@Field("token") token: String?,
                 @Field("opToken") opToken: String?,
                 @Field("operator") operator: String?,
                 @Field("md5") md5: String?
    ): Observable<BaseResult<LoginResult>>

    /**
     * Exchanges a WeChat authorization code for a LoginResult, and may carry an invite code.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/wx/login")
    fun loginWechat(@Field("code") code: String?, @Field("invite_code") invite_code: String?): Observable<BaseResult<LoginResult>>


    /**
     * There are no parameters and the response body is read as Any, so callers can only check
     * success or failure in the envelope.
     */
    @POST("/api/v1/user/loginOut")
    fun logout(): Observable<BaseResult<Any>>

    /**
     * Requests the SMS code that login later sends as sms_code. The country code is nullable here,
     * so an explicit null drops the country_code query, unlike sendBindPhoneCode where it can't be
     * null.
     */
    @GET("/api/v1/user/login/sms/code")
    fun getLoginMsgCode(@Query("phone") phone: String, @Query("country_code") countryCode: String? = "86"): Observable<BaseResult<String>>

    /**
     * 绑定手机号获取验证码
     */
    @GET("/api/v1/user/bind/phone/sms/code")
    fun sendBindPhoneCode(@Query("phone") phone: String, @Query("country_code") countryCode: String = "86"): Observable<BaseResult<Any>>


//绑定手机号
    @POST("/api/v1/user/bind/phone")
    fun bindPhone(@Query("phone") phone: String, @Query("sms_code") code: String, @Query("country_code") countryCode: String = "86"): Observable<BaseResult<Any>>

    /**
     * Same query parameters as bindPhone, but the server answers with a full LoginResult, so it
     * can finish a WeChat login that still needs a phone number.
     */
    @POST("/api/v1/user/bind/phone/with/wx/login")
    fun bindPhoneWithWxLogin(@Query("phone") phone: String, @Query("sms_code") code: String, @Query("country_code") countryCode: String = "86"): Observable<BaseResult<LoginResult>>


    /**
     * Links a WeChat authorization code to the account that is already signed in; the code goes in
     * the query string, not in a form body.
     */
    @POST("/api/v1/user/bind/wx")
    fun bindWechat(@Query("code") code: String): Observable<BaseResult<Any?>>

    /**
     * Has no parameters and its body is read as Any, so all a caller learns is whether the request
     * succeeded.
     */
    @POST("/api/v1/user/cancellation")
    fun cancellation(): Observable<BaseResult<Any>>

    /**
     * appType defaults to 0, so checkAppUpdate("1.2.0") sends version=1.2.0&app_type=0.
     */
    @GET("/api/v1/app/version/check")
    fun checkAppUpdate(@Query("version") version: String, @Query("app_type") appType: Int = 0): Observable<BaseResult<AppUpdateBean>>


    /**
     * The request object is written as the request body, which needs a converter for the
     * FeedbackRequest type.
     */
    @POST("/api/v1/app/version/feedback")
    fun feedback(@Body request: FeedbackRequest?): Observable<BaseResult<Any?>>

//    用户端

    @GET("/api/v1/user/info")
    fun getUserInfo(): Observable<BaseResult<UserInfoResult>>

//邀请兑换
    @POST("/api/v1/user/exchange")
    fun exchange(): Observable<BaseResult<Any>>


    /**
     * The latitude argument is sent under the query name "dimension", so any server-side rename
     * has to change that string and not the parameter name.
     */
    @PUT("/api/v1/user/location")
    fun uploadLocation(@Query("longitude") longitude: Double, @Query("dimension") latitude: Double): Observable<BaseResult<Any>>


    /**
     * Of the four upload-token methods, this one and the tree-hole and chat ones take the file
     * suffix, which is sent as suffix_name; getFileUploadToken takes none.
     */
    @GET("/api/v1/user/info/qiniu/token")
    fun getUserFileUploadToken(@Query("suffix_name") suffix: String): Observable<BaseResult<FileUploadToken>>

    /**
     * Fetches an upload token with no suffix parameter, on a route separate from
     * getUserFileUploadToken.
     */
    @GET("/api/v1/user/qiniu/token")
    fun getFileUploadToken(): Observable<BaseResult<FileUploadToken>>

    /**
     * Sends the whole UpdateUserRequest as the body, while completeBaseInfo updates only the base
     * fields as form data.
     */
    @PUT("/api/v1/user/info")
    fun completeUserInfo(@Body body: UpdateUserRequest): Observable<BaseResult<Any>>

    // 此接口可作为“完善信息——基本信息”的修改触发
    @FormUrlEncoded
    @PUT("/api/v1/user/info/base")
    fun completeBaseInfo(@Field("country") country: String = "中国", @Field("province") province: String?, @Field("city") city: String?, @Field("sex") sex: Int, @Field("birthday") birthday: String): Observable<BaseResult<Any>>


    //    入圈问题模版类型下拉列表
    @GET("/api/v1/user/friend/question/type/list")
    fun getQuestionTypeList(
        @Query("page") page: Int, @Query("pageSize") size: Int = 20
    ): Observable<BaseResult<CommonListResultBean<QuestionTypeBean>>>

//树洞举报原因列表
    @GET("/api/v1/tree/hole/report/reason/list")
    fun getReportReason(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): Observable<BaseResult<CommonListResultBean<CommonValueBean>>>

    /**
     * The user id fills the {userid} path segment and the optional request object is the body.
     */
    @POST("/api/v1/user/friend/report/{userid}")
    fun reportUser(@Path("userid") userId: Int, @Body request: ReportUserRequest?): Observable<BaseResult<Any?>>

//城市
    @GET("/api/v1/user/option/city")
    fun getCityList(
    ): Observable<BaseResult<List<LocationBean>>>


    /**
     * Reads back the education verification state that educationVerify submits on the same route
     * with POST.
     */
    @GET("/api/v1/user/auth/education")
    fun getEducationVerifyData(): Observable<BaseResult<EducationVerifyBean>>

    /**
     * The defaults ask for page 1 with 100 items, so a call with no arguments gets the first 100
     * label types.
     */
    @GET("/api/v1/user/supplement/list")
    fun getLabelTypeList(
        @Query("page") page: Int = 1, @Query("pageSize") pageSize: Int = 100
    ): Observable<BaseResult<CommonListResultBean<LabelBean>>>

//职业api
    @GET("/api/v1/user/occupation")
    fun getOccupationList(
    ): Observable<BaseResult<List<OccupationBean>>>


    /**
     * 兴趣标签列表
     */
    @GET("/api/v1/user/interest/label/list")
    fun getMyLabelList(
        @Query("f_user_interest_id") typeId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20
    ): Observable<BaseResult<CommonListResultBean<LabelBean>>>


    /**
     * 设置兴趣标签
     */
    @FormUrlEncoded
    @POST("/api/v1/user/interest/label")
    fun setMyLabel(@Field("f_user_interest_id") typeId: Int, @Field("lables") labels: String?): Observable<BaseResult<Any>>


    /**
     * Takes the same query parameters as getMyLabelList but calls a separate route; both parse
     * into pages of LabelBean.
     */
    @GET("/api/v1/user/interest/common/label/list")
    fun getLabelList(
        @Query("f_user_interest_id") typeId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20
    ): Observable<BaseResult<CommonListResultBean<LabelBean>>>


    /**
     * The default of 200 items lets most callers get the whole tag list in a single page.
     */
    @GET("/api/v1/user/interest/list")
    fun getTagList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 200
    ): Observable<BaseResult<GetTagListResult>>


    /**
     * Unlike the other label lists, this one parses items as UserTagBean and defaults to 400 per
     * page.
     */
    @GET("/api/v1/user/interest/hot/label/list")
    fun getHotTagList(
        @Query("f_user_interest_id") typeId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 400
    ): Observable<BaseResult<CommonListResultBean<UserTagBean>>>


    //    认证
    @GET("/api/v1/user/auth/life")
    fun getPhotoVerifyData(
    ): Observable<BaseResult<PhotoVerifyData>>

    /**
     * Submits the URL of an image that is already uploaded, normally with a token from one of the
     * upload-token methods, for the check whose state getPhotoVerifyData reads.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/auth/life")
    fun photoVerify(@Field("life_url") url: String): Observable<BaseResult<Any>>

    /**
     * Reads the ID-card verification state that idCardVerify posts to the same route.
     */
    @GET("/api/v1/user/auth/idcard")
    fun getIdCardVerifyData(): Observable<BaseResult<IdCardVerifyBean>>

    /**
     * id_url is nullable and is left out of the form when null, while number and name are always
     * sent; the result is parsed as an Int.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/auth/idcard")
    fun idCardVerify(
        @Field("id_number") number: String, @Field("name") name: String, @Field("id_url") url: String?
    ): Observable<BaseResult<Int>>


    /**
     * Returns a MyPhotosResult with no paging, unlike getMyPhotoList, which pages through
     * GetMyPhotoResult.
     */
    @GET("/api/v1/user/photo/my")
    fun getMyPhotos(): Observable<BaseResult<MyPhotosResult>>

    /**
     * The photo URL must point to a file that is already uploaded; NormalAddResult carries what
     * the server returns for the new entry.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/photo")
    fun addPhoto(@Field("photo_url") url: String): Observable<BaseResult<NormalAddResult>>


    /**
     * Uses the same DELETE route as delPhoto; this version reads the body as Any, so only the
     * envelope status can be used.
     */
    @DELETE("/api/v1/user/photo/{id}")
    fun deletePhoto(@Path("id") photoId: Int): Observable<BaseResult<Any>>

    /**
     * Same request as deletePhoto, but the body is parsed into NormalResult for callers that need
     * its fields.
     */
    @DELETE("/api/v1/user/photo/{id}")
    fun delPhoto(@Path("id") photoId: Int): Observable<BaseResult<NormalResult>>

    /**
     * Submits an album photo for review; cancelVerifyPhoto withdraws the pending review.
     */
    @POST("/api/v1/user/photo/{id}/verify")
    fun verifyPhoto(@Path("id") photoId: Int): Observable<BaseResult<NormalResult>>

    /**
     * Takes no photo id, so it acts on whatever review is pending and not on one chosen photo.
     */
    @DELETE("/api/v1/user/photo/verify")
    fun cancelVerifyPhoto(): Observable<BaseResult<NormalResult>>

    /**
     * The defaults ask for page 1 with 20 entries.
     */
    @GET("/api/v1/user/option/education")
    fun getEducationList(
        @Query("page") page: Int = 1, @Query("pageSize") size: Int = 20
    ): Observable<BaseResult<CommonListResultBean<EducationBean>>>


    /**
     * timeStr is sent under the form key "eduction_time". code and photoUrl are nullable, and when
     * null they are left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/auth/education")
    fun educationVerify(
        @Field("eduction_time") timeStr: String,
        @Field("education") educationStr: String,
        @Field("graduate_status") stateStr: String,
        @Field("school") school: String,
        @Field("code") code: String?,
        @Field("education_url") photoUrl: String?
    ): Observable<BaseResult<Any>>

    /**
     * The defaults of page 1 and 500 entries load the options in one page; getHotCityList and
     * getAgeList use the same defaults.
     */
    @GET("/api/v1/user/option/height")
    fun getHeightList(
        @Query("page") page: Int = 1, @Query("pageSize") size: Int = 500
    ): Observable<BaseResult<CommonListResultBean<CommonValueBean>>>


    /**
     * The defaults ask for page 1 with 20 entries.
     */
    @GET("/api/v1/user/option/constellation")
    fun getConstellationList(
        @Query("page") page: Int = 1, @Query("pageSize") size: Int = 20
    ): Observable<BaseResult<CommonListResultBean<CommonValueBean>>>


    /**
     * Returns hot cities as CommonValueBean pages, while getCityList returns a plain list of
     * LocationBean.
     */
    @GET("/api/v1/user/option/hot/city")
    fun getHotCityList(
        @Query("page") page: Int = 1, @Query("pageSize") size: Int = 500
    ): Observable<BaseResult<CommonListResultBean<CommonValueBean>>>


    /**
     * The defaults ask for page 1 with 500 entries.
     */
    @GET("/api/v1/user/option/age")
    fun getAgeList(
        @Query("page") page: Int = 1, @Query("pageSize") size: Int = 500
    ): Observable<BaseResult<CommonListResultBean<CommonValueBean>>>


    /**
     * 获取简介问题信息
     */
    @GET("/api/v1/user/question")
    fun getQuestionList(
        @Query("page") page: Int, @Query("pageSize") size: Int = 20
    ): Observable<BaseResult<CommonListResultBean<CommonContentBean>>>


    /**
     * Reads the saved question set that updateQuestion replaces with PUT.
     */
    @GET("/api/v1/user/question/list")
    fun getMyQuestion(): Observable<BaseResult<MyQuestionBean>>

    /**
     * All nine values go as form fields. Only desc can be null, and it is left out when it is; the
     * three question texts must always be present.
     */
    @FormUrlEncoded
    @PUT("/api/v1/user/question")
    fun updateQuestion(
        @Field("question1") q1: String,
        @Field("question2") q2: String,
        @Field("question3") q3: String,
        @Field("question_option") option: Int,
        @Field("question_type_id") question_type_id: String,
        @Field("question_type") question_type: String,
        @Field("answer_auth") answer_auth: Int,
        @Field("answer_photo") answer_photo: Int,
        @Field("question_description") desc: String?
    ): Observable<BaseResult<Any>>

    /**
     * Same route as getFriendList; the default is_friend=0 selects applications, while
     * getFriendList sends 1.
     */
    @GET("/api/v1/user/friend/list")
    fun getFriendApplyList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("is_friend") status: Int = 0
    ): Observable<BaseResult<CommonListResultBean<GetFriendApplyListResult>>>


    /**
     * Calls a separate blacklist route but still sends is_friend, which defaults to 0.
     */
    @GET("/api/v1/user/black/friend/list")
    fun getBlackList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20, @Query("is_friend") type: Int = 0
    ): Observable<BaseResult<CommonListResultBean<BlackUserResult>>>


    /**
     * getFriendList(1, 20) sends page=1&pageSize=20&is_friend=1 to the route getFriendApplyList
     * also calls, and the result is parsed as GetFriendListResult.
     */
    @GET("/api/v1/user/friend/list")
    fun getFriendList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("is_friend") status: Int = 1
    ): Observable<BaseResult<CommonListResultBean<GetFriendListResult>>>

    /**
     * Shares its route with getFansList; is_follow=1 here lists the users being followed.
     */
    @GET("/api/v1/user/follow/list")
    fun getFollowList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20, @Query("is_follow") type: Int = 1
    ): Observable<BaseResult<CommonListResultBean<GetFollowResult>>>

    /**
     * The default is_follow=0 turns the follow-list route into the follower list, parsed as
     * FansUserResult.
     */
    @GET("/api/v1/user/follow/list")
    fun getFansList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20, @Query("is_follow") type: Int = 0
    ): Observable<BaseResult<CommonListResultBean<FansUserResult>>>


    /**
     * The switch is sent as the integer form field is_open and not as a boolean.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/recommend")
    fun recommend(@Field("is_open") is_open: Int): Observable<BaseResult<Any>>

    /**
     * The target user's id goes as the form field f_to_user_id; unfollowUser puts the id in the
     * path instead.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/follow/add")
    fun followUser(@Field("f_to_user_id") userId: Int): Observable<BaseResult<FollowUserResult>>

    /**
     * The id is placed in the DELETE path, and there is no request body.
     */
    @DELETE("/api/v1/user/follow/{id}")
    fun unfollowUser(@Path("id") userId: Int): Observable<BaseResult<Any>>


    /**
     * is_visit defaults to 0, and the result is parsed as a single GetGuestResult and not as a
     * CommonListResultBean page.
     */
    @GET("/api/v1/user/visit/list")
    fun getVisitUserList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("is_visit") status: Int = 0
    ): Observable<BaseResult<GetGuestResult>>

    /**
     * 查看获取用户首页详情
     */
    @GET("/api/v1/feed/user/{id}/info")
    fun getOtherUserInfo(@Path("id") userId: Int): Observable<BaseResult<UserInfoDetailBean>>


    /**
     * Both page and pageSize must be given because neither has a default.
     */
    @GET("/api/v1/user/photo/list")
    fun getMyPhotoList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<BaseResult<GetMyPhotoResult>>

    /**
     * 查询推荐列表
     */
    @GET("/api/v1/feed/user/list")
    fun getRecommendList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 5
    ): Observable<BaseResult<FindListData>>

    /**
     * 查看今日访客
     */

    @GET("/api/v1/feed/user/today/visit/list")
    fun getTodayVisitUserList(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int = 15
    ): Observable<BaseResult<CommonListResultBean<TodayVisitUserBean>>>

    /**
     * The id goes in the path and the decision is the integer form field friend_status.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/friend/process/{id}")
    fun processUserApply(@Path("id") friendId: Int, @Field("friend_status") status: Int): Observable<BaseResult<Any>>


    /**
     * 申请成为朋友
     */
    @POST("/api/v1/user/friend/apply")
    fun applyToFriend(@Body request: ApplyFriendRequest): Observable<BaseResult<Any>>

    /**
     * is_from_answer defaults to 0, so applyDetail(42) requests
     * /api/v1/user/friend/apply/42?is_from_answer=0.
     */
    @GET("/api/v1/user/friend/apply/{id}")
    fun applyDetail(@Path("id") userId: Int, @Query("is_from_answer") is_from_answer: Int = 0): Observable<BaseResult<ApplyDetailBean>>

    /**
     * Reads the current invite information, and getMyInviteExchangeInfo reads the matching
     * exchange information.
     */
    @GET("/api/v1/user/invite/info")
    fun getMyInviteInfo(): Observable<BaseResult<MyInviteInfoResult>>

    /**
     * Reads the exchange information that goes with the exchange call.
     */
    @GET("/api/v1/user/exchange/info")
    fun getMyInviteExchangeInfo(): Observable<BaseResult<MyInviteExchangeInfoResult>>

    /**
     * The path string is used exactly as written, "reamrk" included, with the friend id filling
     * {id}.
     */
    @FormUrlEncoded
    @POST("/api/v1/user/friend/reamrk/{id}")
    fun remarkUser(@Path("id") friendId: Int, @Field("remark_name") name: String): Observable<BaseResult<Any>>

    /**
     * Sends no body; the target user's id fills the {to_user_id} path segment.
     */
    @POST("api/v1/user/remind/question/{to_user_id}")
    fun remindQuestion(@Path("to_user_id") userId: Int): Observable<BaseResult<Any>>


    /**
     * Sets the anonymous identifier for tree-hole posts, sent as form field anonymous_id.
     */
    @FormUrlEncoded
    @PUT("/api/v1/tree/hole/anonymous/id")
    fun updateDynamicUserId(@Field("anonymous_id") dynamicUserName: String): Observable<BaseResult<Any?>>


    /**
     * Both ids are nullable, and a null one is left out of the form, so the same call can send
     * either field or both.
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/publish/me")
    fun publishMe(@Field("f_tree_hole_id") dynamicId: Int?, @Field("to_fuser_id") toUserId: Int?): Observable<BaseResult<Any>>


    /**
     * 拉黑用户
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/shield")
    fun shieldUser(@Field("fuser_shield_id") userId: Int, @Field("f_tree_hole_id") f_tree_hole_id: Int): Observable<BaseResult<Any>>


    /**
     * Only the reported user id is always sent. Any of the post id, comment id or reason that is
     * null is left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/report")
    fun reportDynamicOrComment(
        @Field("fuser_reported_id") userId: Int,
        @Field("f_tree_hole_id") dynamicId: Int?,
        @Field("f_tree_hole_comment_id") commentId: Int?,
        @Field("reason") reason: String?
    ): Observable<BaseResult<Any>>

    /**
     * The post id fills {id} in the DELETE path.
     */
    @DELETE("/api/v1/tree/hole/{id}")
    fun deleteDynamic(@Path("id") dynamicId: Int): Observable<BaseResult<Any>>

    /**
     * Comment ids use their own route, separate from the one deleteDynamic calls.
     */
    @DELETE("/api/v1/tree/hole/comment/{id}")
    fun deleteComment(@Path("id") commentId: Int): Observable<BaseResult<Any>>

    /**
     * The PublicDynamicRequest is written as the request body, and any media in it would be
     * uploaded first with getDynamicFileUploadToken.
     */
    @POST("/api/v1/tree/hole")
    fun publicDynamic(@Body request: PublicDynamicRequest): Observable<BaseResult<Any>>


    /**
     * Returns an upload token for tree-hole media; the file suffix goes as suffix_name.
     */
    @GET("/api/v1/tree/hole/qiniu/token")
    fun getDynamicFileUploadToken(@Query("suffix_name") suffix: String): Observable<BaseResult<FileUploadToken>>

    /**
     * Null query values are left out by Retrofit, so getDynamicList(2, 10) sends only
     * page=2&pageSize=10&is_follow=0, and is_me or u_id appear only when given.
     */
    @GET("/api/v1/tree/hole/list")
    fun getDynamicList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("is_follow") follow: Int = 0,
        @Query("is_me") isMe: Int? = null,
        @Query("u_id") u_id: Int? = null
    ): Observable<BaseResult<CommonListResultBean<SimpleDynamicBean>>>


    /**
     * The response is parsed as the same SimpleDynamicBean type the list items use.
     */
    @GET("/api/v1/tree/hole/{id}")
    fun getDynamicDetail(@Path("id") dynamicId: Int): Observable<BaseResult<SimpleDynamicBean>>

    /**
     * A post id or a comment id chooses what is liked, and a null one is not sent. The LikeResult
     * that comes back goes with the like_id that unLikeDynamic needs.
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/like")
    fun likeDynamic(@Field("f_tree_hole_id") dynamicId: Int?, @Field("f_tree_hole_comment_id") commentId: Int?): Observable<BaseResult<LikeResult>>


    /**
     * like_id is always sent; the post and comment ids are left out when null.
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/unlike")
    fun unLikeDynamic(
        @Field("like_id") likeId: Int,
        @Field("f_tree_hole_id") dynamicId: Int?,
        @Field("f_tree_hole_comment_id") commentId: Int?
    ): Observable<BaseResult<Any>>

    /**
     * Null target and reply fields are left out, so a comment on a post sends only f_tree_hole_id,
     * content and scope=0 by default.
     */
    @FormUrlEncoded
    @POST("/api/v1/tree/hole/comment")
    fun commentDynamic(
        @Field("f_tree_hole_id") dynamicId: Int?,
        @Field("f_tree_hole_comment_id") commentId: Int?,
        @Field("reply_to_fuser_id") replyUserId: Int?,
        @Field("reply_to_fuser_name") reply_to_fuser_name: String?,
        @Field("content") content: String,
        @Field("scope") scope: Int = 0
    ): Observable<BaseResult<AddCommentResult>>

    /**
     * All four query values must be given; hotType is sent as is_hot.
     */
    @GET("/api/v1/tree/hole/comment/list")
    fun getDynamicComment(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int, @Query("f_tree_hole_id") dynamicId: Int, @Query(
            "is_hot"
        ) hotType: Int
    ): Observable<BaseResult<CommonListResultBean<DynamicCommentBean>>>

    /**
     * Reads the preference filter that setPreferenceFilter sends on the same route with POST.
     */
    @GET("/api/v1/user/preference")
    fun getPreferenceFilter(): Observable<BaseResult<PreferenceFilterBean>>


    /**
     * The response is parsed straight into DynamicCommentBean with no BaseResult envelope, so
     * callers get no envelope status.
     */
    @GET("/api/v1/tree/hole/comment/{id}")
    fun getCommentDetail(@Path("id") commentId: Int): Observable<DynamicCommentBean>

    /**
     * The request object is written as the body on the same route that getPreferenceFilter reads.
     */
    @POST("/api/v1/user/preference")
    fun setPreferenceFilter(@Body request: PreferenceFilterRequest): Observable<BaseResult<Any?>>

    /**
     * The image must already be uploaded, normally with getImFileUploadToken. All eight values are
     * required form fields, and the width and height are sent as floats.
     */
    @FormUrlEncoded
    @POST("/api/v1/im/sendMsgImage")
    fun sentImageMessage(@Field("to_accid") userId: String, @Field("url") url: String, @Field("md5") md5: String, @Field("name") name: String, @Field("ext") siffix: String, @Field("size") size: Long, @Field("w") width: Float, @Field("h") height: Float): Observable<BaseResult<SendMessageResult>>

    /**
     * The duration is sent as form field dur and the suffix as ext, next to the uploaded file's
     * URL, md5 and size.
     */
    @FormUrlEncoded
    @POST("/api/v1/im/sendMsgAudio")
    fun sentAudioMessage(@Field("to_accid") userId: String, @Field("url") url: String, @Field("md5") md5: String, @Field("ext") siffix: String, @Field("dur") duration: Long, @Field("size") size: Long): Observable<BaseResult<SendMessageResult>>


    /**
     * The recipient goes as to_accid and the text as msg.
     */
    @FormUrlEncoded
    @POST("/api/v1/im/sendMsgTxt")
    fun sentTextMessage(@Field("to_accid") userId: String, @Field("msg") content: String): Observable<BaseResult<SendMessageResult>>

    /**
     * The parameter named content holds the timetag value. to_accid is left out when null, while
     * msgId and timetag are always sent.
     */
    @FormUrlEncoded
    @POST("/api/v1/im/recallMsg")
    fun sentRecallMessage(@Field("to_accid") toAccid: String?,@Field("msgId") msgId: Long, @Field("timetag") content: Long): Observable<BaseResult<Int>>

    /**
     * Looks up chat settings by accid; getChatUerInfoByUserId calls the same route with user_id.
     */
    @GET("/api/v1/im/setting/info")
    fun getChatUerInfo(@Query("accid") accid: String): Observable<BaseResult<ChatUserInfo>>

    /**
     * Same route as getChatUerInfo, but the user is chosen with the integer user_id query.
     */
    @GET("/api/v1/im/setting/info")
    fun getChatUerInfoByUserId(@Query("user_id") user_id: Int): Observable<BaseResult<ChatUserInfo>>


    /**
     * Returns an upload token for chat files; the URL then goes to sentImageMessage or
     * sentAudioMessage.
     */
    @GET("/api/v1/im/qiniu/token")
    fun getImFileUploadToken(@Query("suffix_name") suffix: String): Observable<BaseResult<FileUploadToken>>
}
