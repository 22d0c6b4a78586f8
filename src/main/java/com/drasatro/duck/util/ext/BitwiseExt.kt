package com.drasatro.duck.util.ext

/**
 * 获取一个正整型int的二进制字符串
 */
fun Int.getBinaryNumber(): String {
    var tempInt = this
    val num = StringBuilder()
    // Zero and negatives skip the loop and give an empty string. Digits are appended lowest first,
    // so 6 builds "011" and the reverse gives "110".
    while (tempInt > 0) {
        num.append(tempInt % 2)
        tempInt /= 2
    }
    return num.reverse().toString()
}

/**
 * 添加多个flag
 */
fun Int.addFlags(vararg flags: Int): Int {
    var result = this
    flags.forEach {
        result = result or it
    }
    return result
}

/**
 * 判断当前flag中是否包含给定flag中的任意一个
 */
fun Int.hasFlags(vararg flags: Int): Boolean {
    var result = false
    flags.forEach {
        // A zero flag always matches. Passing no flags returns false.
        if ((this and it) == it) {
            result = true
        }
    }
    return result
}

/**
 * 移除某个flag
 */
fun Int.removeFlags(flags: Int): Int {
    return this and flags.inv()
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("addFlagsOf")
fun addFlags(value: Int, vararg flags: Int): Int = value.addFlags(*flags)

@JvmName("hasFlagsOf")
fun hasFlags(value: Int, vararg flags: Int): Boolean = value.hasFlags(*flags)

@JvmName("removeFlagsOf")
fun removeFlags(value: Int, flags: Int): Int = value.removeFlags(flags)
