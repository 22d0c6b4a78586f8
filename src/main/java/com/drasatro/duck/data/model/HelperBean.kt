package com.drasatro.duck.data.model

/**
 * 小帮手
 * "combo": {
 * "id": 4,
 * "title": "花呗信用卡",  标题
 * "answerUrl": h5答案
 * "sort": 3,   排序字段
 * "usefulCount": 25,  答案有用统计
 * "isAgree": 0   是否点赞. 0:没有, 1: 有
 * }
 */
data class HelperBean(
        var id: Int, //id
        var question: String,  //标题
        var answerUrl: String, //h5答案
        var sort: Int,  //排序字段
        var usefulCount: Int, //答案有用统计
        var isAgree: Int //是否点赞. 0:没有, 1: 有
)
