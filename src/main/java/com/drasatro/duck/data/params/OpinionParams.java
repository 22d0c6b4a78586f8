/*
 * Collects feedback text and a contact email, with opinionType defaulting to TYPE_SUGGEST and
 * dataFrom fixed at 2. The phone model and OS version are read from Platform when the object is
 * built.
 */
package com.drasatro.duck.data.params;

import com.drasatro.duck.util.Platform;

public class OpinionParams extends VersionParams {


    private String content;
    private String contactEmail;
    private int opinionType = 1;//1建议，2反馈问题,3帮助
    private int dataFrom = 2;
    private String mobileVersion = Platform.getPhoneVersion();//手机型号
    private String mobileSysVersion = Platform.getAndroidVersion();//手机操作系统版本

    /**
     * These match the codes 1 to 3 noted on opinionType; setOpinionType accepts any int, so pass
     * one of these.
     */
    public static final int TYPE_SUGGEST = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_HELP = 3;

    public int getOpinionType() {
        return opinionType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContent() {
        return content;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setOpinionType(int opinionType) {
        this.opinionType = opinionType;
    }
}
