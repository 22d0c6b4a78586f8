// Backend stand-in (not the app's real server): the in-memory state and the work of each endpoint it serves.
package com.drasatro.duck.stub.backend;

import com.drasatro.duck.stub.backend.BackendStandIn.Json;
import com.drasatro.duck.stub.backend.BackendStandIn.Reply;
import com.drasatro.duck.stub.backend.BackendStandIn.Request;
import com.drasatro.duck.util.AES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts (by guid, e-mail, phone, WeChat union id, QQ open id), issued codes, the sync tables of every user,
 * cycle bills, shared skins, notices, sign-in days and the config the app writes. Nothing is answered that was not
 * sent before, except the small system templates of Bill/PostSysIFC.
 */
final class Store {

    /** The calls the app sends through its sign service (SignDataEncryptInterceptor). */
    static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "User/PostUserRegisterRegular", "User/PostUserLoginRegular", "Bill/PostFetchCategoryChangesRegular"));

    /** Free-tier quotas a new account gets (the server's settings). */
    private static final int BILL_LIMIT = 100;
    private static final int BOOK_LIMIT = 3;
    private static final int CATEGORY_LIMIT = 50;
    private static final int CAPITAL_LIMIT = 10;
    private static final int TAG_LIMIT = 20;
    private static final int PLAN_LIMIT = 3;
    private static final int MEDIA_LIMIT = 3;
    private static final int SKIN_LIMIT = 3;
    /** Bill quota added by a daily sign-in. */
    private static final int SIGN_IN_REWARD = 5;
    /** Rows per page of a fetch; a full page sets isGetNext. */
    private static final int PAGE = 500;

    private static final String BILL = "bill", BOOK = "book", CATEGORY = "category", TAG = "tag",
            CAPITAL = "capital", AMOUNT_RECORD = "amountRecord", CAPITAL_BOOK = "capitalBook",
            FRAGMENT = "fragment", WISH = "wish", CYCLE = "cycle", SKIN_FREE = "skinFree", SKIN = "skin";

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Passwords by guid, as the user set them (after the app's AES is taken off). */
    private final Map<String, String> passwords = new HashMap<>();
    /** Codes issued by account (e-mail or phone). */
    private final Map<String, String> codes = new HashMap<>();
    /** The tables of each user: guid -> table -> rows. */
    private final Map<String, Map<String, Table>> tables = new HashMap<>();
    /** Shared skins by share code. */
    private final Map<String, JsonObject> sharedSkins = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    private final Map<String, List<String>> signInDays = new HashMap<>();
    private final Map<String, JsonObject> configs = new HashMap<>();
    private int noticeId;
    // Releases, announcements, help entries, orders, feedback, medals and points.
    private static final int ACTIVITY_POINTS = 10;
    /** The page addresses of the task centre and the medals, under the stand-in's own address. */
    String pages = "";
    /** Where uploaded files are served (the Qiniu stand-in), the users' imageDomain. */
    String images = "";
    private JsonObject release;
    int annualReport;
    private final List<JsonObject> announcements = new ArrayList<>();
    private final Map<String, Set<String>> readAnnouncements = new HashMap<>();
    private final List<JsonObject> helpers = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> opinions = new ArrayList<>();
    private final Map<String, JsonObject> behaviors = new HashMap<>();
    private final Map<String, JsonObject> medals = new HashMap<>();
    private final Map<String, List<JsonObject>> pointRecords = new HashMap<>();
    private int contentId;
    private final JsonObject templates = Templates.create();

    String issuedCode(String account) {
        return codes.get(account);
    }

    Reply handle(Request r) {
        switch (r.endpoint) {
            // ---------------------------------------------------------------- accounts
            case "User/PostUserRegisterRegular":
                return register(r);
            case "User/PostUserLoginRegular":
                return login(r);
            case "User/PostUserInfo":
            case "User/PostRefreshUserInfo":
                return userInfo(r);
            case "User/PostSendCode":
            case "User/PostBindSendCode":
                return sendCode(r.endpoint.equals("User/PostSendCode") ? r.subject : r.str("email"));
            case "User/PostVerifCode":
                return checkCode(r.subject, r.str("code")) ? Reply.ok(null) : Reply.fail("验证码错误");
            case "User/PostPhoneCode":
                return r.integer("type") == 1 ? sendCode(r.str("phone"))
                        : checkCode(r.str("phone"), r.str("code")) ? Reply.ok(null) : Reply.fail("验证码错误");
            case "User/PostSetPassword":
                return resetPassword(r);
            case "User/PostIsBindPhone":
                return findBy("phone", r.subject) != null ? Reply.status(10, "手机号已注册") : Reply.ok(null);
            case "User/PostUserCancel":
                return cancel(r);
            case "Pay/PostToAlipayParm":
                return Reply.fail("未支付");
            case "Pay/PostAmountByAndroid":
                return Reply.ok(prices());
            case "SysSetting/PostVersionCheck":
                return versionCheck(r);
            case "SysSetting/PostOpenConfig":
                return Reply.ok(configs.getOrDefault(r.str("appStore") + "/" + r.str("platform"), new JsonObject()));
            case "SysSetting/PostWriteConfig":
                configs.put(r.str("appStore") + "/" + r.str("platform"), r.body);
                return Reply.ok(r.body);
            case "SysSetting/PostInsertIDFA":
                return Reply.ok(null);
            case "QiniuManage/PostQiniuOperation": {
                JsonObject token = new JsonObject();
                token.addProperty("userUpToken", BackendStandIn.uploadToken());
                token.addProperty("pictureToken", BackendStandIn.uploadToken());
                return Reply.ok(token);
            }
            case "Bill/PostSysIFC":
                return Reply.ok(Templates.since(templates, r.body));
            case "SysSetting/PostAnnouncement":
                return announcement(r.subject);
            case "SysSetting/PostActivity":
                return Reply.ok(new JsonArray());
            case "SysSetting/PostHelper": {
                JsonArray list = new JsonArray();
                helpers.forEach(list::add);
                return Reply.ok(list);
            }
            default:
                break;
        }
        // Every other call is made for a logged-in user, named by the cookie.
        JsonObject user = users.get(r.subject);
        if (user == null) {
            return Reply.status(BackendStandIn.NO_USER, "用户不存在");
        }
        Reply reply = userCall(r, user);
        if (reply == null) {
            reply = syncCall(r, user);
        }
        return reply != null ? reply : Reply.fail("接口不可用");
    }

    // -------------------------------------------------------------------------------------- accounts

    /** The account a register or login names: 1 e-mail, 2 WeChat, 3 QQ, 4 phone (RegisterParams.type). */
    private static String[] account(JsonObject body) {
        switch (body.get("type") == null ? 0 : body.get("type").getAsInt()) {
            case 1:
                JsonObject email = Json.obj(body, "emailRegisterQuery");
                return new String[]{"email", Json.str(email, "email"), Json.str(email, "password")};
            case 2:
                return new String[]{"wxUnionId", Json.str(Json.obj(body, "wxRegisterQuery"), "wxUnionId"), null};
            case 3:
                return new String[]{"qqOpenId", Json.str(Json.obj(body, "qqRegisterQuery"), "qqOpenId"), null};
            case 4:
                JsonObject phone = Json.obj(body, "phoneRegisterQuery");
                return new String[]{"phone", Json.str(phone, "phone"), Json.str(phone, "password")};
            default:
                return null;
        }
    }

    private JsonObject findBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject user : users.values()) {
            if (value.equals(Json.str(user, field))) {
                return user;
            }
        }
        return null;
    }

    private Reply register(Request r) {
        String[] account = account(r.body);
        if (account == null || account[1].isEmpty()) {
            return Reply.fail("注册信息不完整");
        }
        if (findBy(account[0], account[1]) != null) {
            return Reply.fail("账号已注册");
        }
        String password = account[2] == null ? null : AES.decryptByBase64(account[2]);
        if (account[2] != null && (password == null || password.isEmpty())) {
            return Reply.fail("请输入密码");
        }
        String guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JsonObject user = new JsonObject();
        user.addProperty("guid", guid);
        user.addProperty(account[0], account[1]);
        String nickname = r.str("nickname");
        user.addProperty("nickname", nickname.isEmpty() ? account[1] : nickname);
        // no picture until one is uploaded (User/PostUpdateAvatarUrl)
        user.addProperty("avatarUrl", "");
        user.addProperty("registerPlatform", r.integer("registerPlatform"));
        user.addProperty("createDate", BackendStandIn.now());
        user.addProperty("lastUseDate", BackendStandIn.now());
        user.addProperty("isNewUser", 1);
        user.addProperty("isRegisterUser", 1);
        user.addProperty("isVip", 0);
        user.addProperty("vipType", 0);
        user.addProperty("useDays", 1);
        user.addProperty("inviteCode", BackendStandIn.randomCode(6));
        // The host of template and icon images (no images are served here).
        user.addProperty("iconDomain", "");
        user.addProperty("imageDomain", images);
        user.addProperty("billLimitCount", BILL_LIMIT);
        user.addProperty("bookLimitCount", BOOK_LIMIT);
        user.addProperty("categoryLimitCount", CATEGORY_LIMIT);
        user.addProperty("capitalAccountLimitCount", CAPITAL_LIMIT);
        user.addProperty("tagLimitCount", TAG_LIMIT);
        user.addProperty("planLimitCount", PLAN_LIMIT);
        user.addProperty("mediaLimitCount", MEDIA_LIMIT);
        user.addProperty("enclosureLimitCount", MEDIA_LIMIT);
        user.addProperty("skinBeanLimitCount", SKIN_LIMIT);
        user.addProperty("isOpenCapital", 1);
        user.addProperty("isOpenBudget", 1);
        user.addProperty("isOpenWish", 1);
        users.put(guid, user);
        if (password != null) {
            passwords.put(guid, password);
        }
        return Reply.ok("注册成功", user);
    }

    private Reply login(Request r) {
        String[] account = account(r.body);
        JsonObject user = account == null ? null : findBy(account[0], account[1]);
        if (user == null) {
            return Reply.fail("账号不存在");
        }
        if (account[2] != null && !account[2].isEmpty()
                && !String.valueOf(AES.decryptByBase64(account[2])).equals(passwords.get(Json.str(user, "guid")))) {
            return Reply.fail("账号或密码错误");
        }
        if (account[2] != null && account[2].isEmpty()) {
            return Reply.fail("请输入密码");
        }
        user.addProperty("isNewUser", 0);
        user.addProperty("lastUseDate", BackendStandIn.now());
        return Reply.ok("登录成功", user);
    }

    private Reply userInfo(Request r) {
        JsonObject user = users.get(r.subject);
        if (user == null) {
            return Reply.status(BackendStandIn.NO_USER, "用户不存在");
        }
        if (!r.str("phoneIMEI").isEmpty()) {
            user.addProperty("phoneIMEI", r.str("phoneIMEI"));
        }
        if (!r.str("lastUseDate").isEmpty()) {
            user.addProperty("lastUseDate", r.str("lastUseDate"));
        }
        return Reply.ok(withActivityInfo(user, r));
    }

    private Reply sendCode(String account) {
        if (account == null || account.isEmpty()) {
            return Reply.fail("请输入账号");
        }
        String code = BackendStandIn.randomDigits(6);
        codes.put(account, code);
        // What the mail or SMS would carry.
        System.out.println("[backend stand-in] code for " + account + ": " + code);
        return Reply.ok("验证码已发送", null);
    }

    private boolean checkCode(String account, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(account));
    }

    /** ResetPasswordParams: the account is the cookie's subject, type 1 e-mail or 2 phone; a code must have been issued. */
    private Reply resetPassword(Request r) {
        JsonObject user = findBy(r.integer("type") == 2 ? "phone" : "email", r.subject);
        if (user == null) {
            return Reply.fail("账号不存在");
        }
        if (!codes.containsKey(r.subject)) {
            return Reply.fail("请先获取验证码");
        }
        String password = AES.decryptByBase64(r.str("password"));
        passwords.put(Json.str(user, "guid"), password == null || password.isEmpty() ? r.str("password") : password);
        codes.remove(r.subject);
        return Reply.ok("密码已重置", null);
    }

    /** UserCancelParams: the password as typed; on the e-mail path the code sent to that address (a phone's code is the SMS service's). */
    private Reply cancel(Request r) {
        JsonObject user = users.get(r.subject);
        if (user == null) {
            return Reply.status(BackendStandIn.NO_USER, "用户不存在");
        }
        if (!r.str("email").isEmpty() && !checkCode(r.str("email"), r.str("code"))) {
            return Reply.fail("验证码错误");
        }
        if (passwords.containsKey(r.subject) && !r.str("password").equals(passwords.get(r.subject))) {
            return Reply.fail("密码错误");
        }
        users.remove(r.subject);
        passwords.remove(r.subject);
        tables.remove(r.subject);
        notices.remove(r.subject);
        signInDays.remove(r.subject);
        return Reply.ok("账号已注销", null);
    }

    /** The newest release when it is newer than the one the app runs; else the version it sent. */
    private Reply versionCheck(Request r) {
        if (release != null && newer(Json.str(release, "versionNum"), r.str("versionNum"))) {
            return Reply.ok(release);
        }
        JsonObject version = new JsonObject();
        version.addProperty("versionNum", r.str("versionNum"));
        version.addProperty("versionGuid", r.str("versionGuid"));
        version.addProperty("isUpdate", 0);
        version.addProperty("isForced", 0);
        return Reply.ok(version);
    }

    private Reply userCall(Request r, JsonObject user) {
        String guid = r.subject;
        switch (r.endpoint) {
            case "User/PostUpdatePassword": {
                String old = AES.decryptByBase64(r.str("oldPassword"));
                if (old == null || !old.equals(passwords.get(guid))) {
                    return Reply.fail("原密码错误");
                }
                passwords.put(guid, AES.decryptByBase64(r.str("newPassword")));
                return Reply.ok("密码已修改", null);
            }
            case "User/PostVerifyPassword": {
                String password = AES.decryptByBase64(r.str("password"));
                return password != null && password.equals(passwords.get(guid)) ? Reply.ok(null) : Reply.fail("密码错误");
            }
            case "User/PostUpdateNickname":
                return set(user, "nickname", r.body.get("nickname"));
            case "User/PostUpdateAvatarUrl":
                // The app sends the uploaded file's key; the picture is served from the image domain.
                return set(user, "avatarUrl", Json.of(images + "/" + r.str("avatarUrl")));
            case "User/PostChangePhone":
                if (findBy("phone", r.str("phone")) != null) {
                    return Reply.fail("手机号已被绑定");
                }
                return set(user, "phone", r.body.get("phone"));
            case "User/PostChangeEmail":
                if (!checkCode(r.str("email"), r.str("code"))) {
                    return Reply.fail("验证码错误");
                }
                return set(user, "email", r.body.get("email"));
            case "User/PostBind": {
                String[] account = account(r.body);
                if (account == null || account[1].isEmpty()) {
                    return Reply.fail("绑定信息不完整");
                }
                if (findBy(account[0], account[1]) != null) {
                    return Reply.fail("该账号已被绑定");
                }
                user.addProperty(account[0], account[1]);
                if (account[2] != null && !account[2].isEmpty()) {
                    passwords.put(guid, AES.decryptByBase64(account[2]));
                }
                return Reply.ok("绑定成功", user);
            }
            case "User/PostUnBund": {
                String password = AES.decryptByBase64(r.str("password"));
                if (passwords.containsKey(guid) && (password == null || !password.equals(passwords.get(guid)))) {
                    return Reply.fail("密码错误");
                }
                String field = new String[]{"", "email", "wxUnionId", "qqOpenId", "phone"}[Math.max(0, Math.min(4, r.integer("type")))];
                if (field.isEmpty()) {
                    return Reply.fail("解绑类型错误");
                }
                user.remove(field);
                return Reply.ok("解绑成功", user);
            }
            case "User/PostUpdatePrivacyPwd":
                return set(user, "privacyPwd", r.body.get("privacyPwd"));
            case "User/PostRemovePrivacyPwd":
                user.remove("privacyPwd");
                return Reply.ok(null);
            case "User/PostUpdateGesturePwd":
                return set(user, "gesturePwd", r.body.get("gesturePwd"));
            case "User/PostUpdateIsTouchID":
                return set(user, "isTouchId", r.body.get("isTouchId"));
            case "User/PostUpdateIsOpenCapital":
                return set(user, "isOpenCapital", r.body.get("isOpenCapital"));
            case "User/PostUpdateIsOpenBudget":
                return set(user, "isOpenBudget", r.body.get("isOpenBudget"));
            case "User/PostUpdateIsOpen":
                // UserSwitchType: 1 secondary accounts, 2 wishes.
                return set(user, r.integer("type") == 1 ? "isOpenSecondary" : "isOpenWish", r.body.get("isOpen"));
            case "User/PostUpdateCapitalSort":
                user.add("capitalSortUpdateDate", r.body.get("capitalSortUpdateDate"));
                return set(user, "capitalSort", r.body.get("capitalSort"));
            case "User/PostUpdateLogUserInfo":
                return Reply.ok(null);
            case "User/PostSignInInfo":
                return Reply.ok(signInInfo(guid, r.str("signInDate")));
            case "User/PostUserSignIn":
                return signIn(guid, user, r.str("signInDate"));
            case "User/PostIsClearData":
                // type 1 asks before the confirmation dialog; type 2 clears
                if (r.integer("type") != 2) {
                    return Reply.ok(null);
                }
                tables.remove(guid);
                return Reply.ok("数据已清除", null);
            // ---------------------------------------------------------------- notices
            case "SysSetting/PostNotification": {
                JsonArray list = new JsonArray();
                notices(guid).forEach(list::add);
                return Reply.ok(list);
            }
            case "SysSetting/PostUnReadCount": {
                int unread = 0;
                for (JsonObject notice : notices(guid)) {
                    unread += notice.get("isReaded").getAsInt() == 0 ? 1 : 0;
                }
                JsonObject count = new JsonObject();
                count.addProperty("notificationCount", unread);
                return Reply.ok(count);
            }
            case "SysSetting/PostSetReading":
                // SetReadingParams: type 1 the notice list (the newest id read marks it and all before it), 2 an
                // announcement, 3 an activity.
                if (r.integer("type") == 1) {
                    for (JsonObject notice : notices(guid)) {
                        if (notice.get("id").getAsLong() <= r.body.get("readedId").getAsLong()) {
                            notice.addProperty("isReaded", 1);
                        }
                    }
                } else {
                    readAnnouncements.computeIfAbsent(guid, g -> new HashSet<>()).add(r.str("readedId"));
                }
                return Reply.ok(null);
            case "SysSetting/PostDeleteNotice":
                notices(guid).removeIf(n -> n.get("id").getAsInt() == r.integer("notificationId"));
                return Reply.ok(null);
            case "SysSetting/PostOpinion":
                if (r.str("content").trim().isEmpty()) {
                    return Reply.fail("请输入反馈内容");
                }
                opinions.add(r.body);
                notice(guid, "意见反馈", "已收到你的反馈：" + r.str("content"));
                return Reply.ok("反馈已提交", null);
            // ---------------------------------------------------------------- membership, medals, points
            case "Pay/PostAliPay":
                return Reply.ok(Json.of(order(guid, r.integer("orderType"), r.integer("payFrom"), 0)));
            case "Pay/PostToAlipayParm_Invite": {
                JsonObject order = new JsonObject();
                order.addProperty("payType", r.integer("orderType"));
                order.addProperty("orderInfo", order(guid, r.integer("orderType"), r.integer("payFrom"), r.integer("expansionId")));
                return Reply.ok(order);
            }
            case "SysSetting/PostRedeemCode":
                // Codes are issued by the operator; none is issued here, so every code is refused.
                return Reply.fail("兑换码无效或已被使用");
            case "SysSetting/PostUseful":
                for (JsonObject helper : helpers) {
                    if (helper.get("id").getAsInt() == r.integer("helperId")) {
                        helper.addProperty("usefulCount", helper.get("usefulCount").getAsInt() + 1);
                        return Reply.ok(null);
                    }
                }
                return Reply.fail("条目不存在");
            case "User/PostFinishActivity":
                return points(guid, "完成活动 " + r.str("activityId"), ACTIVITY_POINTS);
            case "User/PostUserBehaviorCount": {
                JsonObject behavior = behaviors.computeIfAbsent(guid, g -> new JsonObject());
                String way = r.str("wayType");
                int count = (behavior.has(way) ? behavior.get(way).getAsInt() : 0) + Integer.parseInt(r.str("count"));
                behavior.addProperty(way, count);
                return Reply.ok(behavior);
            }
            case "User/PostUserGetMedal": {
                JsonObject medal = medals.computeIfAbsent(guid, g -> new JsonObject());
                medal.addProperty(r.str("wayType"), r.str("count"));
                user.addProperty("medalCount", medal.size());
                return Reply.ok(medal);
            }
            case "User/PostPointRecord": {
                long lastId = r.body.has("lastId") ? r.body.get("lastId").getAsLong() : 0;
                JsonArray page = new JsonArray();
                for (JsonObject record : pointRecords.getOrDefault(guid, new ArrayList<>())) {
                    if ((lastId <= 0 || record.get("id").getAsLong() < lastId) && page.size() < r.integer("size")) {
                        page.add(record);
                    }
                }
                return Reply.ok(page);
            }
            // ---------------------------------------------------------------- skins
            case "Bill/PostShareSkinBean": {
                String code = BackendStandIn.randomCode(8);
                JsonObject skin = r.body.deepCopy();
                skin.addProperty("shareCode", code);
                skin.addProperty("userGuid", guid);
                skin.addProperty("syncTimestamp", BackendStandIn.nextTimestamp());
                sharedSkins.put(code, skin);
                return Reply.ok(Json.of(code));
            }
            case "Bill/PostUseShareSkinBean": {
                JsonObject skin = sharedSkins.get(r.str("shareCode"));
                return skin == null ? Reply.fail("分享码不存在") : Reply.ok(skin);
            }
            case "Bill/PostUserShareSkinBean": {
                JsonArray list = new JsonArray();
                sharedSkins.values().stream().filter(s -> guid.equals(Json.str(s, "userGuid"))).forEach(list::add);
                return Reply.ok(list);
            }
            case "Bill/PostUpdateShareSkinBean":
                for (Map.Entry<String, JsonObject> e : sharedSkins.entrySet()) {
                    if (guid.equals(Json.str(e.getValue(), "userGuid")) && r.str("localId").equals(Json.str(e.getValue(), "localId"))) {
                        JsonObject skin = r.body.deepCopy();
                        skin.addProperty("shareCode", e.getKey());
                        skin.addProperty("userGuid", guid);
                        skin.addProperty("syncTimestamp", BackendStandIn.nextTimestamp());
                        e.setValue(skin);
                        return Reply.ok(skin);
                    }
                }
                // Not one the user shared (a skin taken by code, an edited copy): kept as the user's skin.
                return Reply.ok(table(guid, SKIN).put(r.body, guid));
            case "Bill/PostDelShareSkinBean":
                return sharedSkins.values().removeIf(s -> guid.equals(Json.str(s, "userGuid")) && r.str("localId").equals(Json.str(s, "localId")))
                        ? Reply.ok(null) : Reply.fail("皮肤未分享");
            case "Bill/PostUserSkinBean":
                return Reply.ok(table(guid, SKIN_FREE).changedSince(r.str("syncTimestamp"), Integer.MAX_VALUE));
            // ---------------------------------------------------------------- cycle bills
            case "Bill/PostCycleBillList":
                return Reply.ok(table(guid, CYCLE).changedSince("", Integer.MAX_VALUE));
            case "Bill/PostAddCycleBillRecord":
            case "Bill/PostUpdateCycleBillRecord": {
                // A SyncEditBill with no bill edited: the cycle bill itself is read back by PostCycleBillList.
                // A bill that never ends is sent without an end date and kept with an empty one, which the list reads.
                if (!r.body.has("endDate") || r.body.get("endDate").isJsonNull()) r.body.addProperty("endDate", "");
                table(guid, CYCLE).put(r.body, guid);
                JsonObject result = new JsonObject();
                result.add("updateList", new JsonArray());
                result.add("deleteList", new JsonArray());
                return Reply.ok(result);
            }
            case "Bill/PostDeleteCycleBillRecord":
                table(guid, CYCLE).delete(r.str("localId"));
                return Reply.ok(null);
            case "Bill/PostExportToExcel":
                return exportBills(guid, r);
            default:
                return null;
        }
    }

    /**
     * ExportExcelParams: the bills of one book (between startDate and endDate when given) written to an .xls file,
     * as the mail to params.email would carry it; the file goes to the temp folder and its path to stdout.
     */
    private Reply exportBills(String guid, Request r) {
        String email = r.str("email");
        if (email.isEmpty()) {
            return Reply.fail("请输入邮箱");
        }
        String book = r.str("accountBookId");
        String start = r.str("startDate");
        String end = r.str("endDate");
        Map<String, String> categoryNames = new HashMap<>();
        for (JsonElement c : table(guid, CATEGORY).changedSince("", Integer.MAX_VALUE)) {
            categoryNames.put(Json.str(c.getAsJsonObject(), "localId"), Json.str(c.getAsJsonObject(), "name"));
        }
        java.io.File dir = new java.io.File(System.getProperty("java.io.tmpdir"), "duck-stand-in-mail");
        java.io.File file = new java.io.File(dir, "bills-" + BackendStandIn.nextTimestamp() + ".xls");
        int rows = 0;
        try {
            dir.mkdirs();
            jxl.write.WritableWorkbook workbook = jxl.Workbook.createWorkbook(file);
            jxl.write.WritableSheet sheet = workbook.createSheet("账单", 0);
            String[] header = {"日期", "类型", "分类", "金额", "备注"};
            for (int i = 0; i < header.length; i++) {
                sheet.addCell(new jxl.write.Label(i, 0, header[i]));
            }
            for (JsonElement e : table(guid, BILL).changedSince("", Integer.MAX_VALUE)) {
                JsonObject bill = e.getAsJsonObject();
                String date = Json.str(bill, "createDate");
                if (!book.equals(Json.str(bill, "accountBookId"))
                        || (!start.isEmpty() && date.compareTo(start) < 0) || (!end.isEmpty() && date.compareTo(end) > 0)) {
                    continue;
                }
                rows++;
                int attribute = bill.has("attribute") ? bill.get("attribute").getAsInt() : 0;
                sheet.addCell(new jxl.write.Label(0, rows, date));
                sheet.addCell(new jxl.write.Label(1, rows, attribute == 1 ? "支出" : attribute == 2 ? "收入" : attribute == 3 ? "转账" : String.valueOf(attribute)));
                sheet.addCell(new jxl.write.Label(2, rows, categoryNames.getOrDefault(Json.str(bill, "categoryId"), "")));
                sheet.addCell(new jxl.write.Number(3, rows, bill.has("amount") ? bill.get("amount").getAsDouble() : 0));
                sheet.addCell(new jxl.write.Label(4, rows, Json.str(bill, "remarks")));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            return Reply.fail("导出失败");
        }
        System.out.println("[backend stand-in] mail to " + email + ": " + rows + " bills in " + file);
        return Reply.ok("已发送至邮箱 " + email, null);
    }

    private static Reply set(JsonObject user, String field, JsonElement value) {
        user.add(field, value);
        return Reply.ok(user);
    }

    private List<JsonObject> notices(String guid) {
        return notices.computeIfAbsent(guid, g -> new ArrayList<>());
    }

    private void notice(String guid, String title, String content) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", ++noticeId);
        notice.addProperty("isReaded", 0);
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("createDate", BackendStandIn.now());
        notice.addProperty("toUserGuid", guid);
        notice.addProperty("dataTo", 2);
        notice.addProperty("type", 1);
        notice.addProperty("url", "");
        notice.addProperty("theUUID", UUID.randomUUID().toString());
        notices(guid).add(0, notice);
    }

    /** Days in a row up to the given day ("yyyyMMdd"), and whether that day is signed. */
    private JsonObject signInInfo(String guid, String day) {
        List<String> days = signInDays.computeIfAbsent(guid, g -> new ArrayList<>());
        int series = 0;
        java.util.Calendar c = java.util.Calendar.getInstance();
        try {
            c.setTime(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).parse(day));
        } catch (java.text.ParseException e) {
            return new JsonObject();
        }
        if (!days.contains(day)) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        while (days.contains(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(c.getTime()))) {
            series++;
            c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        JsonObject info = new JsonObject();
        info.addProperty("isSignIn", days.contains(day) ? 1 : 0);
        info.addProperty("seriesCount", series);
        info.addProperty("signInTip", "每日签到#账单上限+" + SIGN_IN_REWARD);
        info.addProperty("inviteRewardTip", "");
        return info;
    }

    private Reply signIn(String guid, JsonObject user, String day) {
        List<String> days = signInDays.computeIfAbsent(guid, g -> new ArrayList<>());
        if (day.length() != 8 || days.contains(day)) {
            return Reply.fail("今日已签到");
        }
        days.add(day);
        user.addProperty("billLimitCount", user.get("billLimitCount").getAsInt() + SIGN_IN_REWARD);
        notice(guid, "签到", "签到成功，账单上限+" + SIGN_IN_REWARD);
        return Reply.ok("签到成功，账单上限+" + SIGN_IN_REWARD, new JsonPrimitive(SIGN_IN_REWARD));
    }

    // ------------------------------------------------------ membership, releases, announcements, help, points

    /** The plan prices (the server's settings); no offer is running, so seconds is 0. */
    private static JsonObject prices() {
        JsonObject amount = new JsonObject();
        String[][] plans = {{"month", "6"}, {"halfYear", "18"}, {"year", "28"}, {"forever", "68"}};
        for (String[] plan : plans) {
            amount.addProperty(plan[0] + "Price", plan[1]);
            amount.addProperty(plan[0] + "PrePrice", plan[1]);
        }
        amount.addProperty("tip", "");
        amount.addProperty("seconds", 0);
        return amount;
    }

    /** Places an order with Alipay: it stays unpaid (Alipay can't be reached), so the user stays free. */
    private String order(String guid, int orderType, int payFrom, int expansionId) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", BackendStandIn.nextTimestamp() + BackendStandIn.randomDigits(4));
        order.addProperty("userGuid", guid);
        order.addProperty("orderType", orderType);
        order.addProperty("payFrom", payFrom);
        order.addProperty("expansionId", expansionId);
        order.addProperty("payStatus", 0);
        orders.add(order);
        return "out_trade_no=" + Json.str(order, "orderNo") + "&order_type=" + orderType + "&total_amount=" + orderType;
    }

    int unpaidOrders(String guid) {
        return (int) orders.stream().filter(o -> guid.equals(Json.str(o, "userGuid")) && o.get("payStatus").getAsInt() == 0).count();
    }

    List<JsonObject> opinions() {
        return opinions;
    }

    /** Whether version a ("4.1.0") comes after version b, part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    void publishRelease(String versionNum, String content, boolean forced) {
        release = new JsonObject();
        release.addProperty("versionNum", versionNum);
        release.addProperty("content", content);
        release.addProperty("isUpdate", 1);
        release.addProperty("isForced", forced ? 1 : 0);
    }

    void publishAnnouncement(String title, String content, int type, String url, String imgUrl) {
        JsonObject a = new JsonObject();
        a.addProperty("id", ++contentId);
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("type", type);
        a.addProperty("url", url);
        a.addProperty("imgUrl", imgUrl);
        a.addProperty("leftButtonText", "关闭");
        a.addProperty("rightButtonText", "查看");
        announcements.add(0, a);
    }

    void publishHelper(String question, String answerUrl) {
        JsonObject h = new JsonObject();
        h.addProperty("id", ++contentId);
        h.addProperty("question", question);
        h.addProperty("answerUrl", answerUrl);
        h.addProperty("sort", helpers.size());
        h.addProperty("usefulCount", 0);
        h.addProperty("isAgree", 0);
        helpers.add(h);
    }

    void sendNotice(String guid, String title, String content) {
        notice(guid, title, content);
    }

    int usefulCount(int helperIndex) {
        return helpers.get(helperIndex).get("usefulCount").getAsInt();
    }

    /** The newest announcement this user has not read (setReading type 2 marks it). */
    private Reply announcement(String guid) {
        Set<String> read = readAnnouncements.getOrDefault(guid, new HashSet<>());
        for (JsonObject a : announcements) {
            if (!read.contains(Json.str(a, "id"))) {
                return Reply.ok(a);
            }
        }
        return Reply.fail("暂无公告");
    }

    private Reply points(String guid, String title, int count) {
        List<JsonObject> records = pointRecords.computeIfAbsent(guid, g -> new ArrayList<>());
        JsonObject record = new JsonObject();
        record.addProperty("id", ++contentId);
        record.addProperty("title", title);
        record.addProperty("pointCount", count);
        record.addProperty("createDate", BackendStandIn.now());
        records.add(0, record);
        return Reply.ok(record);
    }

    /**
     * The user as userInfo answers it: the task centre's config (HYMJsonBean: the pages' addresses and whether today
     * is signed), and a forced release newer than the app's version as versionUpdateInfo.
     */
    private JsonObject withActivityInfo(JsonObject user, Request r) {
        String guid = Json.str(user, "guid");
        JsonObject info = new JsonObject();
        info.addProperty("activityUrl_HYM", pages + "hym?uid=" + guid);
        info.addProperty("activityUrl_Medal", pages + "medal?uid=" + guid);
        info.addProperty("isSignIn", signInDays.getOrDefault(guid, new ArrayList<>()).contains(BackendStandIn.now().substring(0, 8)) ? 1 : 0);
        user.addProperty("activityInfoJson", info.toString());
        user.addProperty("isOpenAnnualReport", annualReport);
        if (!user.has("medalCount")) {
            user.addProperty("medalCount", 0);
        }
        JsonObject reply = user.deepCopy();
        if (release != null && release.get("isForced").getAsInt() == 1 && newer(Json.str(release, "versionNum"), r.str("versionNum"))) {
            reply.addProperty("versionUpdateInfo", Json.str(release, "content"));
        }
        return reply;
    }

    // -------------------------------------------------------------------------------------- sync

    private Table table(String guid, String name) {
        return tables.computeIfAbsent(guid, g -> new HashMap<>()).computeIfAbsent(name, n -> new Table());
    }

    private static final Map<String, String> FETCH = new HashMap<>();

    static {
        FETCH.put("Bill/PostFetchBillChanges", BILL);
        FETCH.put("Bill/PostUserAccountBook", BOOK);
        FETCH.put("Bill/PostFetchCategoryChangesRegular", CATEGORY);
        FETCH.put("Bill/PostFetchCategoryChanges", CATEGORY);
        FETCH.put("Bill/PostFetchTagChanges", TAG);
        FETCH.put("Bill/PostFetchCapitalAccountChanges", CAPITAL);
        FETCH.put("Bill/PostFetchCapitalAmountUpdateRecordChanges", AMOUNT_RECORD);
        FETCH.put("Bill/PostFetchCapitalBookChanges", CAPITAL_BOOK);
        FETCH.put("Bill/PostFetchFragmentChanges", FRAGMENT);
        FETCH.put("Bill/PostFetchWishTodoChanges", WISH);
    }

    /** DeleteIdsParams calls: comma-separated localIds. */
    private static final Map<String, String> DELETE = new HashMap<>();

    static {
        DELETE.put("Bill/PostClearAccountBook", BOOK);
        DELETE.put("Bill/PostDelCategory", CATEGORY);
        DELETE.put("Bill/PostDelCapitalAccount", CAPITAL);
        DELETE.put("Bill/PostDelCapitalBook", CAPITAL_BOOK);
        DELETE.put("Bill/PostDeleteCapitalAmountUpdateRecord", AMOUNT_RECORD);
        DELETE.put("Bill/PostDelFragments", FRAGMENT);
        DELETE.put("Bill/PostDelWishTodos", WISH);
    }

    private Reply syncCall(Request r, JsonObject user) {
        String guid = r.subject;
        String fetch = FETCH.get(r.endpoint);
        if (fetch != null) {
            return Reply.ok(table(guid, fetch).changes(r.str("syncTimestamp"), r.str("delSyncTimestamp")));
        }
        String delete = DELETE.get(r.endpoint);
        if (delete != null) {
            for (String id : r.str("localIds").split(",")) {
                table(guid, delete).delete(id.trim());
            }
            return Reply.ok(null);
        }
        switch (r.endpoint) {
            case "Bill/PostAddBill":
            case "Bill/PostEditBill": {
                if (r.endpoint.equals("Bill/PostAddBill") && table(guid, BILL).count() >= user.get("billLimitCount").getAsInt()
                        && user.get("isVip").getAsInt() == 0) {
                    return Reply.status(7, "上传次数超当日上限");
                }
                JsonObject bill = table(guid, BILL).put(r.body, guid);
                JsonObject result = table(guid, BILL).changes(r.str("billTimestamp"), r.str("billTimestamp"));
                result.add("editModel", bill);
                addCapitalChanges(result, guid, r.str("capitalAccountTimestamp"));
                return Reply.ok(result);
            }
            case "Bill/PostDelBill": {
                for (String id : r.str("localIds").split(",")) {
                    table(guid, BILL).delete(id.trim());
                }
                JsonObject result = new JsonObject();
                addCapitalChanges(result, guid, r.str("capitalAccountTimestamp"));
                return Reply.ok(result);
            }
            case "Bill/PostAddAccountBook": {
                JsonObject result = table(guid, BOOK).changes(r.str("accountBookTimestamp"), r.str("accountBookTimestamp"));
                result.add("editModel", table(guid, BOOK).put(Json.obj(r.body, "accountBook"), guid));
                JsonArray categories = new JsonArray();
                for (JsonElement category : Json.arr(r.body, "categoryList")) {
                    categories.add(table(guid, CATEGORY).put(category.getAsJsonObject(), guid));
                }
                result.add("editCategoryList", categories);
                JsonObject categoryChanges = table(guid, CATEGORY).changes(r.str("categoryTimestamp"), r.str("categoryTimestamp"));
                result.add("updateCategoryList", categoryChanges.get("updateList"));
                result.add("deleteCategoryList", categoryChanges.get("deleteList"));
                return Reply.ok(result);
            }
            case "Bill/PostEditAccountBook":
                return Reply.ok(edited(table(guid, BOOK).put(r.body, guid)));
            case "Bill/PostAddCategory":
            case "Bill/PostEditCategory":
                return Reply.ok(edited(table(guid, CATEGORY).put(r.body, guid)));
            case "Bill/PostAddCapitalBook":
                return Reply.ok(edited(table(guid, CAPITAL_BOOK).put(r.body, guid)));
            case "Bill/PostAddCapitalAccount": {
                JsonObject result = edited(table(guid, CAPITAL).put(r.body, guid));
                result.add("updateRecordList", new JsonArray());
                return Reply.ok(result);
            }
            case "Bill/PostEditCapitalAccount":
                return Reply.ok(edited(table(guid, CAPITAL).put(r.body, guid)));
            case "Bill/PostAddCapitalAmountUpdateRecord": {
                JsonArray records = new JsonArray();
                for (JsonElement record : Json.arr(r.body, "updateRecordList")) {
                    records.add(table(guid, AMOUNT_RECORD).put(record.getAsJsonObject(), guid));
                }
                JsonObject result = new JsonObject();
                result.add("updateList", records);
                addCapitalChanges(result, guid, r.str("capitalAccountTimestamp"));
                return Reply.ok(result);
            }
            case "Bill/PostEditTags":
                return Reply.ok(editList(table(guid, TAG), r, guid));
            case "Bill/PostDelTags":
                for (JsonElement tag : Json.arr(r.body, "delInfoList")) {
                    table(guid, TAG).delete(Json.str(tag.getAsJsonObject(), "localId"));
                }
                return Reply.ok(null);
            case "Bill/PostEditWishTodo":
                return Reply.ok(editList(table(guid, WISH), r, guid));
            case "Bill/PostAddFragments":
                return Reply.ok(editList(table(guid, FRAGMENT), r, guid));
            default:
                return null;
        }
    }

    /** A SyncEditResult: the stored row and, as no cursor was sent, no other changes. */
    private static JsonObject edited(JsonObject row) {
        JsonObject result = new JsonObject();
        result.add("editModel", row);
        result.add("updateList", new JsonArray());
        result.add("deleteList", new JsonArray());
        return result;
    }

    /** EditBean {type, syncTimestamp, targetList}: stores each target, answers editList plus the changes since the cursor. */
    private static JsonObject editList(Table table, Request r, String guid) {
        JsonObject result = table.changes(r.str("syncTimestamp"), r.str("syncTimestamp"));
        JsonArray edited = new JsonArray();
        for (JsonElement target : Json.arr(r.body, "targetList")) {
            edited.add(table.put(target.getAsJsonObject(), guid));
        }
        result.add("editList", edited);
        return result;
    }

    private void addCapitalChanges(JsonObject result, String guid, String since) {
        JsonObject capitals = table(guid, CAPITAL).changes(since, since);
        result.add("updateCapitalAccountList", capitals.get("updateList"));
        result.add("deleteCapitalAccountList", capitals.get("deleteList"));
    }

    /** One user's rows of one kind by localId, each stamped with the syncTimestamp of its last change. */
    static final class Table {
        private final Map<String, JsonObject> rows = new LinkedHashMap<>();
        private final Map<String, JsonObject> deleted = new LinkedHashMap<>();

        JsonObject put(JsonObject sent, String guid) {
            if (sent == null) {
                return null;
            }
            JsonObject row = sent.deepCopy();
            String localId = Json.str(row, "localId");
            if (localId.isEmpty()) {
                localId = UUID.randomUUID().toString();
                row.addProperty("localId", localId);
            }
            row.addProperty("userGuid", guid);
            row.addProperty("dataStatus", 0);
            row.addProperty("syncTimestamp", BackendStandIn.nextTimestamp());
            rows.put(localId, row);
            deleted.remove(localId);
            return row;
        }

        void delete(String localId) {
            JsonObject row = rows.remove(localId);
            if (row != null) {
                row.addProperty("syncTimestamp", BackendStandIn.nextTimestamp());
                deleted.put(localId, row);
            }
        }

        int count() {
            return rows.size();
        }

        JsonArray changedSince(String since, int limit) {
            return since(rows, since, limit);
        }

        /** A ChangesResult: rows changed after syncTimestamp, rows deleted after delSyncTimestamp, a page at a time. */
        JsonObject changes(String since, String delSince) {
            JsonArray update = since(rows, since, PAGE);
            JsonArray delete = since(deleted, delSince, PAGE);
            JsonObject result = new JsonObject();
            result.add("updateList", update);
            result.add("deleteList", delete);
            result.addProperty("isGetNext", update.size() >= PAGE || delete.size() >= PAGE ? 1 : 0);
            return result;
        }

        private static JsonArray since(Map<String, JsonObject> map, String since, int limit) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : map.values()) {
                if (since == null || since.isEmpty() || Json.str(row, "syncTimestamp").compareTo(since) > 0) {
                    list.add(row);
                }
            }
            list.sort((a, b) -> Json.str(a, "syncTimestamp").compareTo(Json.str(b, "syncTimestamp")));
            JsonArray array = new JsonArray();
            for (int i = 0; i < list.size() && i < limit; i++) {
                array.add(list.get(i));
            }
            return array;
        }
    }
}
