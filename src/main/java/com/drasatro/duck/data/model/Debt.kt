package com.drasatro.duck.data.model

//可选字段 借入，借出
data class Debt(
        var borrowDate: String? = null,//借入借出日期
        var repayDate: String? = null,//预计归还日期
        var remind: RemindAdv? = null//提醒
)
