/*
 * Enumerates the import source kinds, with NONE as an extra entry alongside them.
 */
package com.drasatro.duck.feature.data.lead.platforms

/**
 * 导入时目前的几个分类
 */
enum class PLead {
    NONE,
    ALIPAY_PC, ALIPAY_PHONE, DUCK_CSV, QIANJI, SHAYU, TIMI, WECHAT, SUISHOUJI_CSV, YIYU, DAODAO, HAITUN,
    DUCK_XLS, QUANZI, YIMU, YOUYU, WEIJIZHANG, SONGSHU, DUCK_XLSX, DUCK_MUBAN, SUISHOUJI, WACAI, WANGYI
}
