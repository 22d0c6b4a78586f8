/*
 * Retrofit interface for the app's server API plus two WeChat OAuth calls. Each method returns an
 * RxJava 1 Observable, and a request is sent when it is subscribed. Most methods POST a params or
 * model object as the body and send the session value as the COOKIE header. Server replies come
 * wrapped in ResultBean, with the payload type as its parameter. Paths are relative to the base
 * URL the Retrofit instance is built with, and grouped by prefix: User, Bill for syncing books,
 * bills, categories and capital accounts, Pay, and SysSetting.
 */
package com.drasatro.duck.net;

import com.drasatro.duck.data.model.Amount;
import com.drasatro.duck.data.model.Announcement;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.CapitalAccount;
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;
import com.drasatro.duck.data.model.CapitalBindBook;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.data.model.ChangesResult;
import com.drasatro.duck.data.model.HelperBean;
import com.drasatro.duck.data.model.IBC;
import com.drasatro.duck.data.model.InviteInfo;
import com.drasatro.duck.data.model.Notification;
import com.drasatro.duck.data.model.Order;
import com.drasatro.duck.data.model.ResultBean;
import com.drasatro.duck.data.model.SyncEditAccount;
import com.drasatro.duck.data.model.SyncEditAmountUpdate;
import com.drasatro.duck.data.model.SyncEditBill;
import com.drasatro.duck.data.model.SyncEditBook;
import com.drasatro.duck.data.model.SyncEditResult;
import com.drasatro.duck.data.model.Token;
import com.drasatro.duck.data.model.UnreadCount;
import com.drasatro.duck.data.model.VersionCheck;
import com.drasatro.duck.data.model.WXOauth;
import com.drasatro.duck.data.model.WXUserInfo;
import com.drasatro.duck.data.params.AddBookParams;
import com.drasatro.duck.data.params.AddCapitalAmountUpdateRecordParams;
import com.drasatro.duck.data.params.AlipayParmParams;
import com.drasatro.duck.data.params.BindParams;
import com.drasatro.duck.data.params.BindSendCodeParams;
import com.drasatro.duck.data.params.ChangeEmailParams;
import com.drasatro.duck.data.params.ChangePhoneParams;
import com.drasatro.duck.data.params.ClearDataParams;
import com.drasatro.duck.data.params.DataToParams;
import com.drasatro.duck.data.params.DeleteBillsParams;
import com.drasatro.duck.data.params.DeleteBooksParams;
import com.drasatro.duck.data.params.DeleteCategoriesParams;
import com.drasatro.duck.data.params.DeleteIdsParams;
import com.drasatro.duck.data.params.DeleteNoticeParams;
import com.drasatro.duck.data.params.ExportExcelParams;
import com.drasatro.duck.data.params.FindBugParams;
import com.drasatro.duck.data.params.IBCParams;
import com.drasatro.duck.data.params.IDFAParams;
import com.drasatro.duck.data.params.InviteParams;
import com.drasatro.duck.data.params.OpenBudgetParams;
import com.drasatro.duck.data.params.OpinionParams;
import com.drasatro.duck.data.params.QiniuOperationParams;
import com.drasatro.duck.data.params.RedeemCodeParams;
import com.drasatro.duck.data.params.ResetPasswordParams;
import com.drasatro.duck.data.params.RewardParams;
import com.drasatro.duck.data.params.SetReadingParams;
import com.drasatro.duck.data.params.SignParams;
import com.drasatro.duck.data.params.SyncTimestampParams;
import com.drasatro.duck.data.params.UnbindParams;
import com.drasatro.duck.data.params.UpdateAvatarUrlParams;
import com.drasatro.duck.data.params.UpdateCapitalSortParams;
import com.drasatro.duck.data.params.UpdateGesturePwdParams;
import com.drasatro.duck.data.params.UpdateIsOpenCapitalParams;
import com.drasatro.duck.data.params.UpdateIsTouchIDParams;
import com.drasatro.duck.data.params.UpdateNicknameParams;
import com.drasatro.duck.data.params.UpdateNumberPwdParams;
import com.drasatro.duck.data.params.UpdatePasswordParams;
import com.drasatro.duck.data.params.UsefulParams;
import com.drasatro.duck.data.params.UserCancelParams;
import com.drasatro.duck.data.params.VerifyCodeParams;
import com.drasatro.duck.data.params.VerifyPasswordParams;
import com.drasatro.duck.data.params.VersionCheckParams;
import com.drasatro.duck.data.params.VersionParams;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

  String COOKIE = "dtoken";
  String TOKEN = "apptoken";

  /**
   * Sends no session header, unlike most calls here; the reply payload is a Token.
   */
  @POST("QiniuManage/PostQiniuOperation")
  Observable<ResultBean<Token>> qiniuOperation(@Body QiniuOperationParams params);

  /**
   * Pay endpoint posting only VersionParams with the session header; the payload is an Amount.
   */
  @POST("Pay/PostAmountByAndroid")
  Observable<ResultBean<Amount>> amount(@Body VersionParams params, @Header(COOKIE) String cookie);

  /**
   * Passed as the url argument of wxOauthInfo. Because it is absolute, Retrofit uses it instead of
   * the base URL and adds the query parameters to it.
   */
  String WX_OAUTH_INFO_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";

  @GET
  Observable<WXOauth> wxOauthInfo(
      @Url String url, @Query("appid") String appid, @Query("secret") String secret,
      @Query("code") String code, @Query("grant_type") String grantType);

  /**
   * Absolute URL for wxUserInfo, used the same way as WX_OAUTH_INFO_URL.
   */
  String WX_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?";

  /**
   * Takes the access token and openid, e.g. from a WXOauth result, as query parameters; it returns
   * WXUserInfo directly.
   */
  @GET
  Observable<WXUserInfo> wxUserInfo(
      @Url String url, @Query("access_token") String accessToken, @Query("openid") String openid);

  /**
   * Posts only version information plus the session header; callers that need only the status use
   * the raw ResultBean, with no payload type.
   */
  @POST("User/PostSendCode")
  Observable<ResultBean> sendCode(@Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("User/PostVerifyPassword")
  Observable<ResultBean> verifyPassword(
      @Body VerifyPasswordParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdatePassword")
  Observable<ResultBean> updatePassword(
      @Body UpdatePasswordParams params, @Header(COOKIE) String cookie);

  @POST("User/PostSetPassword")
  Observable<ResultBean> setPassword(
      @Body ResetPasswordParams params, @Header(COOKIE) String cookie);

  @POST("User/PostChangeEmail")
  Observable<ResultBean> changeEmail(
      @Body ChangeEmailParams params, @Header(COOKIE) String cookie);

  @POST("User/PostChangePhone")
  Observable<ResultBean> changePhone(
      @Body ChangePhoneParams params, @Header(COOKIE) String cookie);

  @POST("User/PostBindSendCode")
  Observable<ResultBean> bindSendCode(
      @Body BindSendCodeParams params, @Header(COOKIE) String cookie);

  /**
   * The path string must match the server route exactly as written, whatever the method name is.
   */
  @POST("User/PostVerifCode")
  Observable<ResultBean> verifyCode(@Body VerifyCodeParams params, @Header(COOKIE) String cookie);

  @POST("User/PostBind")
  Observable<ResultBean> bind(@Body BindParams params, @Header(COOKIE) String cookie);

  @POST("User/PostIsBindPhone")
  Observable<ResultBean> isBindPhone(
      @Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateLogUserInfo")
  Observable<ResultBean> updateLogUserInfo(@Body SignParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUnBund")
  Observable<ResultBean> unbind(@Body UnbindParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateIsTouchID")
  Observable<ResultBean> updateIsTouchID(
      @Body UpdateIsTouchIDParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateGesturePwd")
  Observable<ResultBean> updateGesturePwd(
      @Body UpdateGesturePwdParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdatePrivacyPwd")
  Observable<ResultBean> updatePrivacyPwd(
      @Body UpdateNumberPwdParams params, @Header(COOKIE) String cookie);

  @POST("User/PostRemovePrivacyPwd")
  Observable<ResultBean> removePrivacyPwd(
      @Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateNickname")
  Observable<ResultBean> updateNickname(
      @Body UpdateNicknameParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateAvatarUrl")
  Observable<ResultBean> updateAvatarUrl(
      @Body UpdateAvatarUrlParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateIsOpenCapital")
  Observable<ResultBean> updateIsOpenCapital(
      @Body UpdateIsOpenCapitalParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateIsOpenBudget")
  Observable<ResultBean> updateOpenBudget(
      @Body OpenBudgetParams params, @Header(COOKIE) String cookie);

  @POST("User/PostIsClearData")
  Observable<ResultBean> isClearData(
      @Body ClearDataParams params, @Header(COOKIE) String cookie);

  /**
   * The only User call whose payload is a String.
   */
  @POST("User/PostInvite")
  Observable<ResultBean<String>> invite(
      @Body InviteParams params, @Header(COOKIE) String cookie);

  /**
   * Returns the invite details as an InviteInfo payload.
   */
  @POST("User/PostUserInviteInfo")
  Observable<ResultBean<InviteInfo>> userInviteInfo(
      @Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUserShare")
  Observable<ResultBean> userShare(@Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("User/PostUpdateCapitalSort")
  Observable<ResultBean> updateCapitalSort(
      @Body UpdateCapitalSortParams params, @Header(COOKIE) String cookie);

  /**
   * The account-cancel request carries its own UserCancelParams body.
   */
  @POST("User/PostUserCancel")
  Observable<ResultBean> userCancel(
      @Body UserCancelParams userCancelParam, @Header(COOKIE) String cookie);

  /**
   * Sync read for bills. It posts SyncTimestampParams and gets a ChangesResult of Bill. The same
   * pattern repeats for books, capital-book bindings, amount-update records, capital accounts and
   * categories.
   */
  @POST("Bill/PostFetchBillChanges")
  Observable<ResultBean<ChangesResult<Bill>>> fetchBillChanges(
      @Body SyncTimestampParams params, @Header(COOKIE) String cookie);

  /**
   * Add and edit post the whole Bill object as the body; both return SyncEditBill, as does
   * deleteBills, which posts DeleteBillsParams instead.
   */
  @POST("Bill/PostAddBill")
  Observable<ResultBean<SyncEditBill>> addBill(
      @Body Bill bill, @Header(COOKIE) String cookie);

  @POST("Bill/PostEditBill")
  Observable<ResultBean<SyncEditBill>> updateBill(
      @Body Bill bill, @Header(COOKIE) String cookie);

  @POST("Bill/PostDelBill")
  Observable<ResultBean<SyncEditBill>> deleteBills(
      @Body DeleteBillsParams params, @Header(COOKIE) String cookie);

  @POST("Bill/PostUserAccountBook")
  Observable<ResultBean<ChangesResult<Book>>> fetchBookChanges(
      @Body SyncTimestampParams params, @Header(COOKIE) String cookie);

  /**
   * Adding a book posts AddBookParams, while edit, recover and markDeleteBook post the Book model
   * itself.
   */
  @POST("Bill/PostAddAccountBook")
  Observable<ResultBean<SyncEditBook>> addBook(
      @Body AddBookParams book, @Header(COOKIE) String cookie);

  @POST("Bill/PostEditAccountBook")
  Observable<ResultBean<SyncEditBook>> updateBook(
      @Body Book book, @Header(COOKIE) String cookie);

  @POST("Bill/PostRecoverAccountBook")
  Observable<ResultBean> recoverBook(
      @Body Book book, @Header(COOKIE) String cookie);

  /**
   * Posts a DeleteBooksParams body to PostClearAccountBook, whereas markDeleteBook posts a single
   * Book to PostDelAccountBook.
   */
  @POST("Bill/PostClearAccountBook")
  Observable<ResultBean> realDeleteBook(
      @Body DeleteBooksParams params, @Header(COOKIE) String cookie);

  @POST("Bill/PostDelAccountBook")
  Observable<ResultBean> markDeleteBook(
      @Body Book book, @Header(COOKIE) String cookie);

  @POST("Bill/PostFetchCapitalBookChanges")
  Observable<ResultBean<ChangesResult<CapitalBindBook>>> fetchCapitalBookChanges(
      @Body SyncTimestampParams syncTimestampParams, @Header(COOKIE) String cookie);

  /**
   * Binds a capital account to a book and returns the stored binding in a SyncEditResult;
   * deleteBind removes bindings by DeleteIdsParams.
   */
  @POST("Bill/PostAddCapitalBook")
  Observable<ResultBean<SyncEditResult<CapitalBindBook>>> addCapitalBook(
      @Body CapitalBindBook book, @Header(COOKIE) String cookie);

  @POST("Bill/PostDelCapitalBook")
  Observable<ResultBean> deleteBind(
      @Body DeleteIdsParams params, @Header(COOKIE) String cookie);

  @POST("Bill/PostFetchCapitalAmountUpdateRecordChanges")
  Observable<ResultBean<ChangesResult<CapitalAmountUpdateRecordBean>>> fetchCapitalAmountUpdateRecordChanges(
      @Body SyncTimestampParams syncTimestampParams, @Header(COOKIE) String cookie);

  /**
   * Posts AddCapitalAmountUpdateRecordParams rather than the record model, and gets back a
   * SyncEditAmountUpdate.
   */
  @POST("Bill/PostAddCapitalAmountUpdateRecord")
  Observable<ResultBean<SyncEditAmountUpdate>> addCapitalAmountUpdateRecord(
      @Body AddCapitalAmountUpdateRecordParams addCapitalAmountUpdateRecordParams, @Header(COOKIE) String cookie);

  @POST("Bill/PostFetchCapitalAccountChanges")
  Observable<ResultBean<ChangesResult<CapitalAccount>>> fetchCapitalAccountChanges(
      @Body SyncTimestampParams syncTimestampParams, @Header(COOKIE) String cookie);

  /**
   * The add reply is a SyncEditAccount, but the edit reply below is a SyncEditResult of
   * CapitalAccount, so callers handle two result shapes.
   */
  @POST("Bill/PostAddCapitalAccount")
  Observable<ResultBean<SyncEditAccount>> addCapitalAccount(
      @Body CapitalAccount account, @Header(COOKIE) String cookie);

  @POST("Bill/PostEditCapitalAccount")
  Observable<ResultBean<SyncEditResult<CapitalAccount>>> updateCapitalAccount(
      @Body CapitalAccount account, @Header(COOKIE) String cookie);

  /**
   * Uses the same DeleteIdsParams body type as deleteBind.
   */
  @POST("Bill/PostDelCapitalAccount")
  Observable<ResultBean> deleteAccount(
      @Body DeleteIdsParams deleteIdsParams, @Header(COOKIE) String cookie);

  @POST("Bill/PostFetchCategoryChanges")
  Observable<ResultBean<ChangesResult<Category>>> fetchCategoryChanges(
      @Body SyncTimestampParams params, @Header(COOKIE) String cookie);

  /**
   * Category add and edit both post the Category model and return a SyncEditResult of Category;
   * deletes use DeleteCategoriesParams.
   */
  @POST("Bill/PostAddCategory")
  Observable<ResultBean<SyncEditResult<Category>>> addCategory(
      @Body Category category, @Header(COOKIE) String cookie);

  @POST("Bill/PostEditCategory")
  Observable<ResultBean<SyncEditResult<Category>>> updateCategory(
      @Body Category category, @Header(COOKIE) String cookie);

  @POST("Bill/PostDelCategory")
  Observable<ResultBean> deleteCategory(
      @Body DeleteCategoriesParams params, @Header(COOKIE) String cookie);

  /**
   * The export request has no typed payload in its reply.
   */
  @POST("Bill/PostExportToExcel")
  Observable<ResultBean> exportToExcel(
      @Body ExportExcelParams params, @Header(COOKIE) String cookie);

  /**
   * Two order endpoints take the same AlipayParmParams and return an Order; they differ only in
   * path.
   */
  @POST("Pay/PostToAlipayParm")
  Observable<ResultBean<Order>> toAlipayParm(
      @Body AlipayParmParams params, @Header(COOKIE) String cookie);

  @POST("Pay/PostToAlipayParm_Invite")
  Observable<ResultBean<Order>> toAlipayParmInvite(
      @Body AlipayParmParams params, @Header(COOKIE) String cookie);

  /**
   * Posts IBCParams to PostSysIFC; the method name and path differ, so keep both as written.
   */
  @POST("Bill/PostSysIFC")
  Observable<ResultBean<IBC>> getIBC(@Body IBCParams params, @Header(COOKIE) String cookie);

  /**
   * Announcement, notification list and unread count all post DataToParams; only the payload types
   * differ.
   */
  @POST("SysSetting/PostAnnouncement")
  Observable<ResultBean<Announcement>> announcement(
      @Body DataToParams params, @Header(COOKIE) String cookie);

  @POST("SysSetting/PostNotification")
  Observable<ResultBean<List<Notification>>> notification(
      @Body DataToParams params, @Header(COOKIE) String cookie);

  /**
   * Notice deletion and read marking each post their own params type and expect no typed payload.
   */
  @POST("SysSetting/PostDeleteNotice")
  Observable<ResultBean> deleteNotice(
      @Body DeleteNoticeParams noticeParams, @Header(COOKIE) String cookie);

  @POST("SysSetting/PostSetReading")
  Observable<ResultBean> setReading(
      @Body SetReadingParams readParams, @Header(COOKIE) String cookie);

  @POST("SysSetting/PostUnReadCount")
  Observable<ResultBean<UnreadCount>> unreadCount(
      @Body DataToParams params, @Header(COOKIE) String cookie);

  /**
   * Returns a list of HelperBean in one reply.
   */
  @POST("SysSetting/PostHelper")
  Observable<ResultBean<List<HelperBean>>> helper(
      @Body VersionParams params, @Header(COOKIE) String cookie);

  @POST("SysSetting/PostOpinion")
  Observable<ResultBean> opinion(@Body OpinionParams params, @Header(COOKIE) String cookie);

  /**
   * Method name and server path differ: findBug posts FindBugParams to PostLogs.
   */
  @POST("SysSetting/PostLogs")
  Observable<ResultBean> findBug(@Body FindBugParams params, @Header(COOKIE) String cookie);

  @POST("SysSetting/PostUseful")
  Observable<ResultBean> useful(@Body UsefulParams params, @Header(COOKIE) String cookie);

  /**
   * Sends no session header, so it does not depend on a login value.
   */
  @POST("SysSetting/PostVersionCheck")
  Observable<ResultBean<VersionCheck>> versionCheck(@Body VersionCheckParams params);

  @POST("SysSetting/PostRedeemCode")
  Observable<ResultBean> redeemCode(
      @Body RedeemCodeParams params, @Header(COOKIE) String cookie);

  /**
   * Also sends no session header.
   */
  @POST("SysSetting/PostInsertIDFA")
  Observable<ResultBean> insertIDFA(@Body IDFAParams params);

  /**
   * Reward request with the session header; the reply carries no typed payload.
   */
  @POST("SysSetting/PostInviteReward")
  Observable<ResultBean> inviteReward(
      @Body RewardParams params, @Header(COOKIE) String cookie);

}
