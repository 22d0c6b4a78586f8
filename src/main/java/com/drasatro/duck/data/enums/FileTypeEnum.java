/*
 * Maps file-type names, and hex strings of a file's leading bytes, to constants, with
 * NOT_EXITS_ENUM as the fallback for empty or unmatched input.
 */
package com.drasatro.duck.data.enums;

import android.text.TextUtils;

/**
 * @description: 文件类型与前8位魔数值对应关系
 */

public enum FileTypeEnum {

    XLS("XLS", "D0CF11E0"),
    XLSX("XLSX", "504B0304"),
    /**
     * 不存在枚举
     */
    NOT_EXITS_ENUM("", "");

    /**
     * 文件类型
     */
    private String fileTypeName;
    /**
     * 文件前8位对应的code
     */
    private String magicNumberCode;

    FileTypeEnum(String fileTypeName, String magicNumberCode) {
        this.fileTypeName = fileTypeName;
        this.magicNumberCode = magicNumberCode;
    }

    public String getFileTypeName() {
        return fileTypeName;
    }

    public String getMagicNumberCode() {
        return magicNumberCode;
    }


    /**
     * 通过文件魔数值获取到文件类型，如果不存在于列表中，返回NOT_EXITS_ENUM的枚举值
     */
    public static FileTypeEnum getByMagicNumberCode(String magicNumberCode) {
        if (TextUtils.isEmpty(magicNumberCode)) {
            return NOT_EXITS_ENUM;
        }
        FileTypeEnum[] fteAry = values();
        for (FileTypeEnum fte : fteAry) {
            // Input is uppercased and prefix-matched in declaration order, so longer hex strings
            // still match. NOT_EXITS_ENUM's empty code matches anything, so unmatched input ends
            // on it.
            if (magicNumberCode.toUpperCase().startsWith(fte.getMagicNumberCode())) {
                return fte;
            }
        }
        return NOT_EXITS_ENUM;
    }

    /**
     * 通过文件类型名字获取到枚举的值，如果不存在返回NOT_EXITS_ENUM
     */
    public static FileTypeEnum getByFileTypeName(String fileTypeEnumName) {
        if (TextUtils.isEmpty(fileTypeEnumName)) {
            return NOT_EXITS_ENUM;
        }
        FileTypeEnum[] fteAry = values();
        for (FileTypeEnum fte : fteAry) {
            // The comparison is exact and case-sensitive, so "xls" finds nothing and returns
            // NOT_EXITS_ENUM.
            if (fte.getFileTypeName().equals(fileTypeEnumName)) {
                return fte;
            }
        }
        return NOT_EXITS_ENUM;
    }


}
