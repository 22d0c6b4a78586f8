/*
 * Defines one generic event that carries a type code, a status, flag bits and an optional payload.
 * The companion names the allowed values. Type codes are grouped into small refresh codes, 11–12
 * for generic actions, 30–35 for preference changes, 42 for navigation, 50–53 for dispatch and
 * 100–101 for sync. User-refresh subtypes are built as TYPE_REFRESH_USER * 100 + n. Flags are
 * powers of two meant to be combined with or. Statuses are sequential plain codes.
 */
package com.drasatro.duck.event

class Event @JvmOverloads constructor(var type: Int, var status: Int = 0, var flags: Int = 0, var data: Any? = null) {
    companion object {
        /**
         * 只需要执行事件
         */
        const val TYPE_SYNC_DATA = 100
        /**
         * 执行事件
         */
        const val TYPE_SYNC_IFC = 101

        //------------------ 刷新 ------------------//

        const val TYPE_REFRESH_BOOK = 1

        const val TYPE_REFRESH_BILL = 2

        const val TYPE_REFRESH_CAPITAL = 3

        const val TYPE_REFRESH_CATEGORY = 4

        const val TYPE_REFRESH_STATISTICS = 5

        const val TYPE_REFRESH_USER = 6

        const val TYPE_REFRESH_BUDGET = 7

        const val TYPE_REFRESH_INVITE = 8
        // 刷新周期记账明细
        const val TYPE_REFRESH_CYCLE = 9
        // 刷新提醒
        const val TYPE_REFRESH_REMIND = 10

        /**
         * Codes 11 and 12 belong to the generic events declared further down, so the refresh codes
         * continue at 13.
         */
        const val TYPE_REFRESH_ACTIVE = 13

        // 更新皮肤
        const val TYPE_UPDATE_SKIN = 14

        // 刷新皮肤列表
        const val TYPE_REFRESH_SKIN_LIST = 15

        //------------------ 派发数据 ------------------//

        /**
         * 派发主要的数据
         */
        const val TYPE_DISPATCH_MAIN_DATA = 50
        /**
         * 派发只跟着T刷新而需要刷新的数据
         */
        const val TYPE_DISPATCH_T_DATA = 51
        /**
         * 派发资产原始数据
         */
        const val TYPE_DISPATCH_CAPITAL_RAW_DATA = 53

        /**
         * 准备派发愿望数据 或刷新愿望页面
         */
        const val TYPE_DISPATCH_WISH_DATA = 52

        //------------------ 派发数据 ------------------//
        const val FLAG_ADD = 1

        const val FLAG_DELETE = 2

        const val FLAG_UPDATE = 4

        /**
         * Equals 1 or 2 or 4 = 7, so flags and FLAG_OPERATOR is non-zero when any add, delete or
         * update bit is set.
         */
        const val FLAG_OPERATOR = FLAG_ADD or FLAG_DELETE or FLAG_UPDATE

        /**
         * This is the next free bit after the three operator bits.
         */
        const val FLAG_SPECIAL_1 = 8

        /**
         * FLAG_DISPATCH_WISH and FLAG_DISPATCH_WISH_PART reuse the values 1 and 2 of FLAG_ADD and
         * FLAG_DELETE. They can only be told apart by the event type.
         */
        const val FLAG_DISPATCH_WISH = 1

        const val FLAG_DISPATCH_WISH_PART = 2

        /**
         * The dispatch bits start at 16 so they can sit beside the operator bits and
         * FLAG_SPECIAL_1 in one flags value.
         */
        const val FLAG_DISPATCH_BOOK = 16

        const val FLAG_DISPATCH_CAPITAL = 32

        const val FLAG_DISPATCH_BILL = 64

        const val FLAG_DISPATCH_CATEGORY = 128

        const val FLAG_DISPATCH_BIND = 256

        const val FLAG_DISPATCH_AMOUNT_RECORD = 512

        const val FLAG_DISPATCH_TAG = 1024

        /**
         * 消息状态
         */
        const val STATUS_ADD = 1
        /**
         * Status values are consecutive integers rather than bits, so they are compared for
         * equality and not masked.
         */
        const val STATUS_DELETE = 2
        const val STATUS_UPDATE = 3
        const val STATUS_START = 4
        const val STATUS_FAILED = 5
        /**
         * 成功
         */
        const val STATUS_SUCCESS = 6
        /**
         * 成功，但没有变化
         */
        const val STATUS_SUCCESS_NO_CHANGE = 7

        //------------------ 通用事件 ------------------//
        /**
         * 结束 finish activity
         * 不需要事件体直接触发
         */
        const val TYPE_FINISH_ACTIVITY = 11

        /**
         * 取消多选操作
         * 不需要事件体，直接触发
         */
        const val TYPE_MULTI_SELECT_CANCEL = 12




        //------------------ 导航事件 ------------------//
        const val TYPE_OPEN_DRAWER_LAYOUT = 42




        //------------------ 更改小数点样式事件 ------------------//
        const val TYPE_PC_CHANGE_DECIMAL_SHOW = 31
        //------------------ 更改资产样式事件 ------------------//
        const val TYPE_PC_CHANGE_CAPITAL_ICON = 32
        //------------------ 更改资产名称事件 ------------------//
        const val TYPE_PC_CHANGE_CAPITAL_NAME = 33
        //------------------ 更改图表年份事件 ------------------//
        const val TYPE_PC_CHANGE_CHART_YEAR = 34
        //------------------ 更改简易分类事件 ------------------//
        const val TYPE_PC_CHANGE_SIMPLE_CATEGORY = 35
        //------------------ 更改收支颜色 ------------------//
        const val TYPE_PC_CHANGE_IE_COLOR = 30

        //------------------ 开通会员 ------------------//
        const val TYPE_REFRESH_USER_BY_OPEN_VIP = Event.TYPE_REFRESH_USER * 100 + 1
        //------------------ 切换预算成员模式 ------------------//
        /**
         * 切换预算成员模式
         */
        const val TYPE_REFRESH_USER_BY_CHANGE_BUDGET = Event.TYPE_REFRESH_USER * 100 + 3
        //------------------ 更改资产类型排序 ------------------//
        /**
         * 更改资产类型排序
         */
        const val TYPE_REFRESH_USER_BY_CHANGE_CAPITAL_TYPE_SORT = Event.TYPE_REFRESH_USER * 100 + 2

        //------------------ 更改副币 ------------------//
        /**
         * 更改副币
         */
        const val TYPE_REFRESH_USER_BY_CHANGE_SECONDARY = Event.TYPE_REFRESH_USER * 100 + 4
        //------------------ 更改账户隐私模式密码 ------------------//

        const val TYPE_REFRESH_USER_BY_CHANGE_PRIVACY_PWD = Event.TYPE_REFRESH_USER * 100 + 6

        /**
         * 愿望设置推送
         */
        const val TYPE_REFRESH_USER_BY_CHANGE_WISH = Event.TYPE_REFRESH_USER * 100 + 7

        /**
         * Equals 6 * 100 + 5 = 605. The user subtypes fill 601 to 607, one number each.
         */
        const val TYPE_REFRESH_USER_BY_CHANGE_CAPITAL = Event.TYPE_REFRESH_USER * 100 + 5

    }
}
