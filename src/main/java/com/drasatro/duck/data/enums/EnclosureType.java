package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 附件类型，标识云端附件服务器上传的文件类型
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface EnclosureType {
    /** 图片 */
    int IMAGE = 1;

    /** 视频 */
    int VIDEO = 2;

    /** 音频 */
    int AUDIO = 3;

    /** 文件 */
    int FILE = 4;

    /** 周期账目 的图片*/
    int CYCLE_IMAGE = 5;

    /** 心愿照片 */
    int WISH_IMAGE = 6;

    /** 账本封面照片*/
    int BOOK_IMAGE = 7;

    /** 换肤、头像上传 */
    int SKIN_IMAGE = 8;
}
