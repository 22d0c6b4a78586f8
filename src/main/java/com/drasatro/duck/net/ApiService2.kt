/*
 * Declares the app's Retrofit HTTP API as suspend functions, so each call must run inside a
 * coroutine, and a non-2xx response is thrown as an exception by Retrofit instead of being
 * returned. Calls to the app's own server use a relative path and a @Body object serialized by the
 * configured converter. Most also send the "dtoken" header, and their replies come wrapped in
 * ResultBean, where ResultBean<*> leaves the payload type open. For sync, the fetch*Changes calls
 * send SyncTimestampParams and receive ChangesResult lists, while the add, edit and delete calls
 * return SyncEdit* or EditResultBean wrappers. The Baidu and WeChat calls instead take an absolute
 * @Url plus query parameters and return bare response types.
 */
package com.drasatro.duck.net

import com.drasatro.duck.data.model.ActiveBean
import com.drasatro.duck.data.model.Amount
import com.drasatro.duck.data.model.Announcement
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.ChangesResult
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.EditBean
import com.drasatro.duck.data.model.EditDeleteBean
import com.drasatro.duck.data.model.EditResultBean
import com.drasatro.duck.data.model.FeatherBean
import com.drasatro.duck.data.model.HelperBean
import com.drasatro.duck.data.model.IBC
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.data.model.Notification
import com.drasatro.duck.data.model.Order
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.SignInInfo
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.model.SkinFreeBean
import com.drasatro.duck.data.model.SyncEditAccount
import com.drasatro.duck.data.model.SyncEditAmountUpdate
import com.drasatro.duck.data.model.SyncEditBill
import com.drasatro.duck.data.model.SyncEditBook
import com.drasatro.duck.data.model.SyncEditResult
import com.drasatro.duck.data.model.UnreadCount
import com.drasatro.duck.data.model.User
import com.drasatro.duck.data.model.VersionCheck
import com.drasatro.duck.data.model.WXOauth
import com.drasatro.duck.data.model.WXUserInfo
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.data.params.AddBookParams
import com.drasatro.duck.data.params.AddCapitalAmountUpdateRecordParams
import com.drasatro.duck.data.params.AlipayParmParams
import com.drasatro.duck.data.params.BindParams
import com.drasatro.duck.data.params.BindSendCodeParams
import com.drasatro.duck.data.params.ChangeEmailParams
import com.drasatro.duck.data.params.ChangePhoneParams
import com.drasatro.duck.data.params.ClearDataParams
import com.drasatro.duck.data.params.ConfigParams
import com.drasatro.duck.data.params.DataToParams
import com.drasatro.duck.data.params.DeleteBillsParams
import com.drasatro.duck.data.params.DeleteIdParams
import com.drasatro.duck.data.params.DeleteIdsParams
import com.drasatro.duck.data.params.DeleteNoticeParams
import com.drasatro.duck.data.params.ExportExcelParams
import com.drasatro.duck.data.params.FeatherRecordParams
import com.drasatro.duck.data.params.FinishActivityParams
import com.drasatro.duck.data.params.IBCParams
import com.drasatro.duck.data.params.IDFAParams
import com.drasatro.duck.data.params.InviteParams
import com.drasatro.duck.data.params.MedalParams
import com.drasatro.duck.data.params.OpenBudgetParams
import com.drasatro.duck.data.params.OpinionParams
import com.drasatro.duck.data.params.PhoneCodeParams
import com.drasatro.duck.data.params.RedeemCodeParams
import com.drasatro.duck.data.params.RegisterParams
import com.drasatro.duck.data.params.ResetPasswordParams
import com.drasatro.duck.data.params.RewardParams
import com.drasatro.duck.data.params.SetReadingParams
import com.drasatro.duck.data.params.ShareCodeParams
import com.drasatro.duck.data.params.SignParams
import com.drasatro.duck.data.params.SyncTimestampParams
import com.drasatro.duck.data.params.TestSignInParams
import com.drasatro.duck.data.params.UnbindParams
import com.drasatro.duck.data.params.UpdateAvatarUrlParams
import com.drasatro.duck.data.params.UpdateCapitalSortParams
import com.drasatro.duck.data.params.UpdateGesturePwdParams
import com.drasatro.duck.data.params.UpdateIsOpenCapitalParams
import com.drasatro.duck.data.params.UpdateIsTouchIDParams
import com.drasatro.duck.data.params.UpdateNicknameParams
import com.drasatro.duck.data.params.UpdateNumberPwdParams
import com.drasatro.duck.data.params.UpdatePasswordParams
import com.drasatro.duck.data.params.UsefulParams
import com.drasatro.duck.data.params.UserCancelParams
import com.drasatro.duck.data.params.UserInfoParams
import com.drasatro.duck.data.params.UserSwitchParams
import com.drasatro.duck.data.params.VerifyCodeParams
import com.drasatro.duck.data.params.VerifyPasswordParams
import com.drasatro.duck.data.params.VersionCheckParams
import com.drasatro.duck.data.params.VersionParams
import com.drasatro.duck.feature.annual.BDClient
import com.drasatro.duck.feature.annual.BDParams
import com.drasatro.duck.feature.annual.BDResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit请求接口2
 */
interface ApiService2 {

    /**
     *  检查版本更新
     */
    @POST("SysSetting/PostVersionCheck")
    suspend fun versionCheck(@Body params: VersionCheckParams): ResultBean<VersionCheck>

    /**
     *  写入全局配置
     * @return ResultBean<User>
     */
    @POST("SysSetting/PostWriteConfig")
    suspend fun writeConfig(@Body params: ConfigParams) : ResultBean<User>

    /**
     *  获取全局配置
     * @return ResultBean<User>
     */
    @POST("SysSetting/PostOpenConfig")
    suspend fun getConfig(@Body params: ConfigParams) : ResultBean<User>

    /**
     *  活动弹框
     */
    @POST("SysSetting/PostActivity")
    suspend fun activity(@Body params: DataToParams,
                     @Header("dtoken") cookie: String) : ResultBean<List<ActiveBean>>

    /**
     *  公告弹框-始终只返回最新一条
     */
    @POST("SysSetting/PostAnnouncement")
    suspend fun announcement(@Body params: DataToParams,
                         @Header("dtoken") cookie: String) : ResultBean<Announcement>

    /**
     *  消息通知列表
     */
    @POST("SysSetting/PostNotification")
    suspend fun notification(@Body params: DataToParams,
                         @Header("dtoken") cookie: String) : ResultBean<List<Notification>>

    /**
     *  消息通知数量
     */
    @POST("SysSetting/PostUnReadCount")
    suspend fun unreadCount(@Body params: DataToParams,
                        @Header("dtoken") cookie: String) : ResultBean<UnreadCount>

    /**
     *  设置为已读
     */
    @POST("SysSetting/PostSetReading")
    suspend fun setReading(@Body params: SetReadingParams,
                       @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  删除通知
     */
    @POST("SysSetting/PostDeleteNotice")
    suspend fun deleteNotice(@Body params: DeleteNoticeParams,
                         @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     * 检查邀请码
     * data == 1时，邀请码可用
     */
    @POST("SysSetting/PostInviteReward")
    suspend fun inviteReward(@Body params: RewardParams,
                         @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  使用邀请码
     */
    @POST("SysSetting/PostRedeemCode")
    suspend fun redeemCode(@Body params: RedeemCodeParams,
                       @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  问题反馈
     */
    @POST("SysSetting/PostOpinion")
    suspend fun opinion(@Body params: OpinionParams,
                    @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  教程列表
     */
    @POST("SysSetting/PostHelper")
    suspend fun helper(@Body params: VersionParams,
                   @Header("dtoken") cookie: String): ResultBean<List<HelperBean>>

    /**
     *  有用反馈
     */
    @POST("SysSetting/PostUseful")
    suspend fun useful(@Body params: UsefulParams,
                   @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  话费支付url
     */
    @POST("Pay/PostAliPay")
    suspend fun toAlipayParm(@Body params: AlipayParmParams,
                         @Header("dtoken") cookie: String) : ResultBean<String>

    /**
     *  邀请支付url
     */
    @POST("Pay/PostToAlipayParm_Invite")
    suspend fun toAlipayParmInvite(@Body params: AlipayParmParams,
                               @Header("dtoken") cookie: String) : ResultBean<Order>

    /**
     *  支付订单
     */
    @POST("Pay/PostAmountByAndroid")
    suspend fun amount(@Body params: VersionParams,
                   @Header("dtoken") cookie: String) : ResultBean<Amount>

    /**
     *  发送验证码
     */
    @POST("User/PostSendCode")
    suspend fun sendCode(@Body params: VersionParams,
                     @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  发送验证码-登录/注册后
     */
    @POST("User/PostBindSendCode")
    suspend fun bindSendCode(@Body params: BindSendCodeParams,
                         @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  设置密码
     */
    @POST("User/PostSetPassword")
    suspend fun resetPassword(@Body params: ResetPasswordParams,
                          @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  是否开启数据清除
     */
    @POST("User/PostIsClearData")
    suspend fun isClearData(@Body params: ClearDataParams,
                        @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  注册
     */
    @POST("User/PostUserRegisterRegular")
    suspend fun register(@Body params: RegisterParams,
                     @Header("dtoken") cookie: String,
                     @Header("apptoken") token: String): ResultBean<User>

    /**
     *  登录
     */
    @POST("User/PostUserLoginRegular")
    suspend fun login(@Body params: RegisterParams,
                  @Header("dtoken") cookie: String,
                  @Header("apptoken") token: String): ResultBean<User>

    /**
     *  解绑
     */
    @POST("User/PostUnBund")
    suspend fun unbind(@Body params: UnbindParams,
                   @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  绑定
     */
    @POST("User/PostBind")
    suspend fun bind(@Body params: BindParams,
                 @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  用户信息
     */
    @POST("User/PostUserInfo")
    suspend fun userInfo(@Body params: UserInfoParams,
                     @Header("dtoken") cookie: String) : ResultBean<User>

    /**
     *  刷新用户信息
     */
    @POST("User/PostRefreshUserInfo")
    suspend fun refreshUserInfo(@Body params: UserInfoParams,
                        @Header("dtoken") cookie: String) : ResultBean<User>

    /**
     *  更新密码
     */
    @POST("User/PostUpdatePassword")
    suspend fun updatePassword(@Body params: UpdatePasswordParams,
                    @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新昵称
     */
    @POST("User/PostUpdateNickname")
    suspend fun updateNickname(@Body params: UpdateNicknameParams,
                    @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新头像
     */
    @POST("User/PostUpdateAvatarUrl")
    suspend fun updateAvatarUrl(@Body params: UpdateAvatarUrlParams,
                        @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更换手机号
     */
    @POST("User/PostChangePhone")
    suspend fun changePhone(@Body params: ChangePhoneParams,
                        @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更换邮箱
     */
    @POST("User/PostChangeEmail")
    suspend fun changeEmail(@Body params: ChangeEmailParams,
                        @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  是否绑定手机号
     * 0===未绑定 1===已绑定
     */
    @POST("User/PostIsBindPhone")
    suspend fun isBindPhone(@Body params: VersionParams,
                        @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  校验密码
     */
    @POST("User/PostVerifyPassword")
    suspend fun verifyPassword(@Body params: VerifyPasswordParams,
                    @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  校验验证码
     */
    @POST("User/PostVerifCode")
    suspend fun verifyCode(@Body params: VerifyCodeParams,
                @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  设置手机验证码
     */
    @POST("User/PostPhoneCode")
    suspend fun phoneCode(@Body params: PhoneCodeParams,
                      @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  设置数字密码
     */
    @POST("User/PostUpdatePrivacyPwd")
    suspend fun updatePrivacyPwd(@Body params: UpdateNumberPwdParams,
                          @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  去除数字密码
     */
    @POST("User/PostRemovePrivacyPwd")
    suspend fun removePrivacyPwd(@Body params: VersionParams,
                         @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  设置手势密码
     */
    @POST("User/PostUpdateGesturePwd")
    suspend fun updateGesturePwd(@Body params: UpdateGesturePwdParams,
                          @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新当前是否开启隐私密码
     */
    @POST("User/PostUpdateIsOpen")
    suspend fun updateIsOpen(@Body params: UserSwitchParams,
                 @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新指纹/面容
     */
    @POST("User/PostUpdateIsTouchID")
    suspend fun updateIsTouchID(@Body params: UpdateIsTouchIDParams,
                  @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新是否开启账户
     */
    @POST("User/PostUpdateIsOpenCapital")
    suspend fun updateIsOpenCapital(@Body params: UpdateIsOpenCapitalParams,
                     @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新是否开启预算
     */
    @POST("User/PostUpdateIsOpenBudget")
    suspend fun updateOpenBudget(@Body params: OpenBudgetParams,
                             @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  开启成就/签到活动
     */
    @POST("User/PostFinishActivity")
    suspend fun finishActivity(@Body params: FinishActivityParams,
                     @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  更新资产顺序
     */
    @POST("User/PostUpdateCapitalSort")
    suspend fun updateCapitalSort(@Body params: UpdateCapitalSortParams,
                     @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  转化用户勋章数据为多元勋章数据
     */
    @POST("User/PostUserGetMedal")
    suspend fun userGetMedal(@Body params: MedalParams,
                    @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  返回二维码数据以及注册用户基本数据
     */
    @POST("User/PostUserBehaviorCount")
    suspend fun userBehaviorCount(@Body params: MedalParams,
                  @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  标记删除用户-开启清除缓存
     */
    @POST("User/PostUserCancel")
    suspend fun userCancel(@Body params: UserCancelParams,
                   @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     *  获取用户签到信息
     */
    @POST("User/PostSignInInfo")
    suspend fun signInInfo(@Body params: TestSignInParams,
                        @Header("dtoken") cookie: String): ResultBean<SignInInfo>

    /**
     *  用户签到
     */
    @POST("User/PostUserSignIn")
    suspend fun signIn(@Body params: TestSignInParams,
                    @Header("dtoken") cookie: String): ResultBean<Int>

    /**
     *  获取用户邀请信息
     */
    @POST("User/PostUserInviteInfo")
    suspend fun userInviteInfo(@Body params: VersionParams,
                           @Header("dtoken") cookie: String): ResultBean<InviteInfo>

    /**
     *  填写邀请码
     */
    @POST("User/PostInvite")
    suspend fun invite(@Body params: InviteParams,
                       @Header("dtoken") cookie: String): ResultBean<String>

    /**
     *  获取用户积分记录
     */
    @POST("User/PostPointRecord")
    suspend fun pointRecord(@Body params: FeatherRecordParams,
                        @Header("dtoken") cookie: String): ResultBean<List<FeatherBean>>

    /**
     *  修改签到信息
     */
    @POST("User/PostUpdateLogUserInfo")
    suspend fun updateLogUserInfo(@Body params: SignParams,
                                @Header("dtoken") cookie: String) : ResultBean<*>

    /**
     * This call sends only a body, with no "dtoken" header, like versionCheck, writeConfig and
     * getConfig, so it does not need a session value to be sent. Its route sits under SysSetting
     * even though it is declared among the User calls. It answers with ResultBean<*>, so callers
     * get no typed payload.
     */
    @POST("SysSetting/PostInsertIDFA")
    suspend fun insertIDFA(@Body params: IDFAParams): ResultBean<*>

    /**
     *  增量拉取同步数据——记账
     */
    @POST("Bill/PostFetchBillChanges")
    suspend fun fetchBillChanges(@Body params: SyncTimestampParams,
                             @Header("dtoken") cookie: String) : ResultBean<ChangesResult<Bill>>

    /**
     *  增量拉取同步数据——获取所有账本
     */
    @POST("Bill/PostUserAccountBook")
    suspend fun fetchBookChanges(@Body params: SyncTimestampParams,
                             @Header("dtoken") cookie: String): ResultBean<ChangesResult<Book>>

    /**
     *  增量拉取同步数据——获取所有分类
     */
    @POST("Bill/PostFetchCategoryChangesRegular")
    suspend fun fetchCategoryChanges(@Body params: SyncTimestampParams,
                                 @Header("dtoken") cookie: String,
                                 @Header("apptoken") token: String) : ResultBean<ChangesResult<Category>>

    /**
     *  增量拉取同步数据——所有的标签
     */
    @POST("Bill/PostFetchTagChanges")
    suspend fun fetchTagChanges(@Body params: SyncTimestampParams,
                            @Header("dtoken") cookie: String): ResultBean<ChangesResult<BillTag>>

    /**
     *  增量拉取同步数据——获取所有资产账户
     */
    @POST("Bill/PostFetchCapitalAccountChanges")
    suspend fun fetchCapitalAccountChanges(@Body params: SyncTimestampParams,
                                       @Header("dtoken") cookie: String): ResultBean<ChangesResult<CapitalAccount>>

    /**
     *  增量拉取同步数据——获取所有账户流水
     */
    @POST("Bill/PostFetchCapitalAmountUpdateRecordChanges")
    suspend fun fetchCapitalAmountUpdateRecordChanges(@Body params: SyncTimestampParams,
                                                  @Header("dtoken") cookie: String): ResultBean<ChangesResult<CapitalAmountUpdateRecordBean>>

    /**
     *  增量拉取同步数据——获取所有资产与账本关联关系
     */
    @POST("Bill/PostFetchCapitalBookChanges")
    suspend fun fetchCapitalBookChanges(@Body params: SyncTimestampParams,
                                    @Header("dtoken") cookie: String): ResultBean<ChangesResult<CapitalBindBook>>

    /**
     *  增量拉取心愿碎片
     */
    @POST("Bill/PostFetchFragmentChanges")
    suspend fun fetchFragmentChanges(@Body params: SyncTimestampParams,
                                 @Header("dtoken") cookie: String) : ResultBean<ChangesResult<WishPartBean>>

    /**
     *  增量拉取心愿清单
     */
    @POST("Bill/PostFetchWishTodoChanges")
    suspend fun fetchWishTodoChanges(@Body params: SyncTimestampParams,
                                 @Header("dtoken") cookie: String) : ResultBean<ChangesResult<WishBean>>

    // ------------------------------------同步数据--------------------------------------------------

    /**
     *  添加账本
     */
    @POST("Bill/PostAddAccountBook")
    suspend fun addBook(@Body params: AddBookParams,
                    @Header("dtoken") cookie: String): ResultBean<SyncEditBook>

    /**
     *  编辑账本
     */
    @POST("Bill/PostEditAccountBook")
    suspend fun updateBook(@Body book: Book,
                       @Header("dtoken") cookie: String): ResultBean<SyncEditBook>

    /**
     *  真实删除账本
     */
    @POST("Bill/PostClearAccountBook")
    suspend fun realDeleteBook(@Body params: DeleteIdsParams,
                           @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  添加账单
     */
    @POST("Bill/PostAddBill")
    suspend fun addBill(@Body params: Bill,
                    @Header("dtoken") cookie: String): ResultBean<SyncEditBill>

    /**
     *  删除账单
     */
    @POST("Bill/PostDelBill")
    suspend fun deleteBills(@Body params: DeleteBillsParams,
                        @Header("dtoken") cookie: String): ResultBean<SyncEditBill>

    /**
     *  编辑账单
     */
    @POST("Bill/PostEditBill")
    suspend fun updateBill(@Body bill: Bill,
                       @Header("dtoken") cookie: String): ResultBean<SyncEditBill>

    /**
     *  账单分类-添加
     */
    @POST("Bill/PostAddCategory")
    suspend fun addCategory(@Body category: Category,
                        @Header("dtoken") cookie: String): ResultBean<SyncEditResult<Category>>

    /**
     *  账单分类-删除
     */
    @POST("Bill/PostDelCategory")
    suspend fun deleteCategory(@Body params: DeleteIdsParams,
                           @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  账单分类-编辑
     */
    @POST("Bill/PostEditCategory")
    suspend fun updateCategory(@Body category: Category,
                        @Header("dtoken") cookie: String): ResultBean<SyncEditResult<Category>>

    /**
     *  添加心愿碎片
     */
    @POST("Bill/PostAddFragments")
    suspend fun addFragments(@Body editBean: EditBean<WishPartBean>,
                         @Header("dtoken") cookie: String): ResultBean<ChangesResult<WishPartBean>>

    /**
     *  删除心愿碎片
     */
    @POST("Bill/PostDelFragments")
    suspend fun delFragments(@Body idsParams: DeleteIdsParams,
                         @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  编辑心愿清单
     */
    @POST("Bill/PostEditWishTodo")
    suspend fun editWishTodo(@Body editBean: EditBean<WishBean>,
                         @Header("dtoken") cookie: String): ResultBean<ChangesResult<WishBean>>

    /**
     *  删除心愿清单
     */
    @POST("Bill/PostDelWishTodos")
    suspend fun delWishTodo(@Body idsParams: DeleteIdsParams,
                        @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  添加账本与资产的关联关系
     */
    @POST("Bill/PostAddCapitalBook")
    suspend fun addCapitalBook(@Body params: CapitalBindBook,
                           @Header("dtoken") cookie: String): ResultBean<SyncEditResult<CapitalBindBook>>

    /**
     *  删除账户与本账本的关系
     */
    @POST("Bill/PostDelCapitalBook")
    suspend fun deleteBind(@Body params: DeleteIdsParams,
                       @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  添加资产
     */
    @POST("Bill/PostAddCapitalAccount")
    suspend fun addCapitalAccount(@Body params: CapitalAccount,
                              @Header("dtoken") cookie: String): ResultBean<SyncEditAccount>

    /**
     *  编辑资产
     */
    @POST("Bill/PostEditCapitalAccount")
    suspend fun updateCapitalAccount(@Body params: CapitalAccount,
                              @Header("dtoken") cookie: String): ResultBean<SyncEditResult<CapitalAccount>>

    /**
     *  删除资产
     */
    @POST("Bill/PostDelCapitalAccount")
    suspend fun deleteAccount(@Body params: DeleteIdsParams,
                          @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  添加资产流水
     */
    @POST("Bill/PostAddCapitalAmountUpdateRecord")
    suspend fun addCapitalAmountUpdateRecord(@Body params: AddCapitalAmountUpdateRecordParams,
                                         @Header("dtoken") cookie: String): ResultBean<SyncEditAmountUpdate>

    /**
     *  删除资产流水
     */
    @POST("Bill/PostDeleteCapitalAmountUpdateRecord")
    suspend fun deleteCapitalAmountUpdateRecord(@Body params: DeleteIdsParams,
                                            @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  编辑账单标签
     */
    @POST("Bill/PostEditTags")
    suspend fun editTag(@Body editBean: EditBean<BillTag>,
                    @Header("dtoken") cookie: String): ResultBean<EditResultBean<BillTag>>

    /**
     *  删除账单标签
     */
    @POST("Bill/PostDelTags")
    suspend fun deleteTag(@Body params: EditDeleteBean<BillTag>,
                    @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  周期账单-列表
     */
    @POST("Bill/PostCycleBillList")
    suspend fun requestCycleBillList(@Body params: VersionParams,
                                @Header("dtoken") cookie: String): ResultBean<List<CycleBill>>

    /**
     *  周期账单-增加
     */
    @POST("Bill/PostAddCycleBillRecord")
    suspend fun addCycleBill(@Body params: CycleBill,
                         @Header("dtoken") cookie: String): ResultBean<SyncEditBill>

    /**
     *  周期账单-修改
     */
    @POST("Bill/PostUpdateCycleBillRecord")
    suspend fun updateCycleBill(@Body params: CycleBill,
                        @Header("dtoken") cookie: String): ResultBean<SyncEditBill>

    /**
     *  周期账单-删除
     */
    @POST("Bill/PostDeleteCycleBillRecord")
    suspend fun deleteCycleBill(@Body params: CycleBill,
                        @Header("dtoken") cookie: String): ResultBean<*>

    // ------------------------------------导入导出--------------------------------------------------

    @POST("Bill/PostSysIFC")
    suspend fun sysIFC(@Body params: IBCParams,
                @Header("dtoken") cookie: String): ResultBean<IBC>

    /**
     *  导出Excel
     */
    @POST("Bill/PostExportToExcel")
    suspend fun exportToExcel(@Body params: ExportExcelParams,
                        @Header("dtoken") cookie: String): ResultBean<*>

    /**
     *  皮肤-获取用户皮肤列表
     */
    @POST("Bill/PostUserSkinBean")
    suspend fun userSkinBean(@Body params: SyncTimestampParams,
                         @Header("dtoken") cookie: String): ResultBean<List<SkinFreeBean>>

    /**
     *  使用分享皮肤
     */
    @POST("Bill/PostUseShareSkinBean")
    suspend fun useShareSkinBean(@Body params: ShareCodeParams,
                     @Header("dtoken") cookie: String): ResultBean<SkinBean>

    /**
     *  皮肤-修改用户使用的皮肤信息
     */
    @POST("Bill/PostUpdateShareSkinBean")
    suspend fun updateShareSkinBean(@Body params: SkinBean,
                        @Header("dtoken") cookie: String): ResultBean<SkinBean>


    /**
     *  皮肤-获取活动皮肤
     */
    @POST("Bill/PostUserShareSkinBean")
    suspend fun userShareSkinBean(@Body params: VersionParams,
                            @Header("dtoken") cookie: String): ResultBean<List<SkinBean>>

    /**
     *  皮肤-分享皮肤
     */
    @POST("Bill/PostShareSkinBean")
    suspend fun shareSkinBean(@Body params: SkinBean,
                     @Header("dtoken") cookie: String): ResultBean<String>

    /**
     *  皮肤-删除分享皮肤
     */
    @POST("Bill/PostDelShareSkinBean")
    suspend fun delShareSkinBean(@Body params: DeleteIdParams,
                    @Header("dtoken") cookie: String): ResultBean<*>

    // 百度词法分析接口
    @POST
    suspend fun bdRpc(@Url url: String,
                  @Query("access_token") token: String,
                  @Query("charset") charset: String,
                  @Body params: BDParams): BDResult

    /**
     * 获取百度官方access_token
     */
    @GET
    suspend fun bdOauthInfo(@Url url: String,
                        @Query("grant_type") grant_type: String,
                        @Query("client_id") client_id: String,
                        @Query("client_secret") client_secret: String): BDClient

    /**
     * 获取微信官方access_token
     */
    @GET
    suspend fun wxOauthInfo(@Url url: String,
                        @Query("appid") app_id: String,
                        @Query("secret") secret: String,
                        @Query("code") code: String,
                        @Query("grant_type") grant_type: String): WXOauth

    /**
     * 获取微信官方用户信息
     */
    @GET
    suspend fun wxUserInfo(@Url url: String,
                       @Query("access_token") token: String,
                       @Query("openid") openId: String): WXUserInfo

    companion object {

        /**
         * 百度官方接口
         */
        const val URL_BD_OAUTH_INFO_URL = "https://aip.baidubce.com/oauth/2.0/token?"
        /**
         * This is the lexical-analysis endpoint that matches bdRpc. bdRpc sends a token as
         * access_token, and bdOauthInfo is the call that fetches that token using grant_type,
         * client_id and client_secret, so bdOauthInfo has to succeed first. bdRpc's body is
         * BDParams and its reply is a plain BDResult, not a ResultBean.
         */
        const val URL_BD_RPC_URL = "https://aip.baidubce.com/rpc/2.0/nlp/v1/lexer?"

        /**
         * 微信官方接口
         */
        const val URL_WX_OAUTH_INFO = "https://api.weixin.qq.com/sns/oauth2/access_token?"
        /**
         * This is the user-info endpoint that matches wxUserInfo, which needs an access_token and
         * an openid. wxOauthInfo fetches the access token by sending the code with appid, secret
         * and grant_type, so it has to run before wxUserInfo. Both replies are plain WXOauth and
         * WXUserInfo objects, not ResultBean wrappers.
         */
        const val URL_WX_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?"
    }
}
