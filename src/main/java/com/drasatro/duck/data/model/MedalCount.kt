package com.drasatro.duck.data.model

/**
 *  勋章汇总信息
 *  "combo": {
"medalCount": 15,  //我的总勋章数量
"abilityMedalCount": 2,  //能力勋章数量
"advancedMedalCount": 3,   荣誉勋章数量
"hymMedalCount": 3,  好友勋章数量
"limitMedalCount": 7,   限量勋章数量
"exceedPer": 11.1（支出排行）or 8.1（储蓄排行） or 11（负债排行）    小于100，数值前置，大于100，数值后置
</br>
"rankTip": x人（支出排行）or 储蓄排行第x.x%（储蓄排行）or 负债排行第x.x%（负债排行）  小于100，前置，大于100，后置
}

 */
data class MedalCount(
        var exceedPer: String,  //排行数值
        var medalCount: Int,  //我的总勋章数量
        var abilityMedalCount: Int,  //能力勋章数量
        var advancedMedalCount: Int,   //荣誉勋章数量
        var hymMedalCount: Int,  //好友勋章数量
        var limitMedalCount: Int,   //限量勋章数量
        var rankTip: String?  //排行提示
)
