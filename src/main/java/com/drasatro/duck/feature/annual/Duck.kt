/*
 * Fixed set of six duck personas, each pairing a display name with a slogan.
 */
package com.drasatro.duck.feature.annual

enum class Duck(val duckName:String,val slogan:String) {
    DUCK1("幸福鸭", "一年四季，有TA有钱"),
    DUCK2("暴富鸭", "往后余生，暴富是你"),
    DUCK3("好运鸭", "好事连连，多赚钱钱"),
    DUCK4("努力鸭", "哪有什么一夜暴富，其实都是百炼成钢"),
    DUCK5("守财鸭", "忙里偷闲，数不完钱"),
    DUCK6("佛系鸭", "该吃吃，该喝喝，赚钱重在参与")
}
