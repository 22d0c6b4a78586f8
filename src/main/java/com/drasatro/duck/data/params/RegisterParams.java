/*
 * Builds the registration request for one of four account kinds (email, WeChat, QQ, phone), along
 * with device values read at construction. Each kind-specific setter records the kind in type and
 * clears the other three queries, so at most one query is set at a time; the email and phone
 * setters also replace the password with its AES form. toJson serializes the whole object with
 * Gson and AES-encrypts the result, while getCookie hashes the identifying field of whichever
 * query is set.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.common.Common;
import com.drasatro.duck.util.AES;
import com.drasatro.duck.util.DeviceUtils;
import com.drasatro.duck.util.DuckUtils;
import com.drasatro.duck.util.MD5;
import com.drasatro.duck.util.MD5Util;
import com.drasatro.duck.util.TLog;
import com.google.gson.Gson;

public class RegisterParams extends VersionParams {

    private static final String TAG = "RegisterParams";

    /**
     * Sent as a fixed value of 2; nothing in this class changes it.
     */
    private int registerPlatform = 2;
    private String at, aab;
    private String nickname;    //用户昵称,用于显示
    private String phoneIMEI, phoneModel;
    /**
     * 1.邮箱，2微信，3.QQ，4.手机
     */
    private int type;
    private Email emailRegisterQuery;
    private Wechat wxRegisterQuery;
    private QQ qqRegisterQuery;
    private Phone phoneRegisterQuery;

    /**
     * Plain holders filled only through their setters; nothing in this class computes them.
     */
    private String sign, sha1, md5, hash;

    /**
     * Reads device values once: aab is the MD5 of DuckUtils.getSHA1(), and phoneIMEI is filled
     * from DeviceUtils.getIDFA().
     */
    public RegisterParams() {
        this.aab = MD5.getMD5(DuckUtils.getSHA1());
        this.phoneModel = Common.getDeviceName();
        this.phoneIMEI = DeviceUtils.getIDFA();
    }

    /**
     * Private so that type only changes together with clearing all four queries; each public query
     * setter calls it before storing its own query, which keeps a single query per request.
     */
    private void setType(int type) {
        this.type = type;
        emailRegisterQuery = null;
        wxRegisterQuery = null;
        qqRegisterQuery = null;
        phoneRegisterQuery = null;
    }

    /**
     * A null argument throws at the encryption step, after the other queries have already been
     * cleared. The password inside the passed object is overwritten with its encrypted form, so
     * the caller's object loses the plain text, and passing the same object again would encrypt an
     * already encrypted value.
     */
    public void setEmailRegisterQuery(Email emailRegisterQuery) {
        setType(1);
        this.emailRegisterQuery = emailRegisterQuery;
        emailRegisterQuery.password = AES.encryptByBase64(emailRegisterQuery.password);
    }

    /**
     * WeChat and QQ queries carry no password, so they are stored as given.
     */
    public void setWxRegisterQuery(Wechat wxRegisterQuery) {
        setType(2);
        this.wxRegisterQuery = wxRegisterQuery;
    }

    public void setQqRegisterQuery(QQ qqRegisterQuery) {
        setType(3);
        this.qqRegisterQuery = qqRegisterQuery;
    }

    /**
     * Same in-place password encryption as the email setter, with the same effect on the caller's
     * object.
     */
    public void setPhoneRegisterQuery(Phone phoneRegisterQuery) {
        setType(4);
        this.phoneRegisterQuery = phoneRegisterQuery;
        phoneRegisterQuery.password = AES.encryptByBase64(phoneRegisterQuery.password);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public Wechat getWxRegisterQuery() {
        return wxRegisterQuery;
    }

    public QQ getQqRegisterQuery() {
        return qqRegisterQuery;
    }

    public Email getEmailRegisterQuery() {
        return emailRegisterQuery;
    }

    public Phone getPhoneRegisterQuery() {
        return phoneRegisterQuery;
    }

    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    public void setPhoneIMEI(String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public static class Email {    //邮箱
        public String email, password;
    }

    public static class Wechat {    //微信
        public String wxUnionId;
    }

    public static class QQ {    //QQ
        public String qqOpenId;
        public int versionType;
    }

    public static class Phone {    //手机号码
        public String phone, password;
    }

    /**
     * Gson includes the inherited version fields and leaves out static ones such as TAG and, by
     * default, null fields, so only the chosen query is written. Only the length is logged, before
     * encryption.
     */
    public String toJson() {
        String json = new Gson().toJson(this);
        TLog.e(TAG, "encrypt json, length:" + json.length());
        return AES.encryptByBase64(json);
    }

    /**
     * Picks the identifier of the query that matches type and passes it with type to MD5Util; for
     * example, after setPhoneRegisterQuery, type is 4 and the phone number is hashed. Before any
     * query setter runs, type is 0 and the result is null.
     */
    public String getCookie() {
        switch (type) {
            case 1:
                return MD5Util.getMD5(emailRegisterQuery.email, type);
            case 2:
                return MD5Util.getMD5(wxRegisterQuery.wxUnionId, type);
            case 3:
                return MD5Util.getMD5(qqRegisterQuery.qqOpenId, type);
            case 4:
                return MD5Util.getMD5(phoneRegisterQuery.phone, type);
            default:
                return null;
        }
    }

}
