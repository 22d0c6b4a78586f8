/*
 * Turns server result codes into exceptions, and exceptions into toast messages, and URL-encodes
 * strings. A caller passes a ResultBean through dataConvert, which hands it back only when status
 * is 1 and throws for every other code. Whatever it throws can then be shown with toast.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.exception.ForcedUpdatingException
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.exception.UserException
import com.drasatro.duck.util.toast
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

fun <T> ResultBean<T>.dataConvert(): ResultBean<T> {
  when (status) {
    1 -> {
      return this
    }
    7 -> throw OverCountException("上传次数超当日上限")
    // The server's own message is carried into the update exception.
    42 -> throw ForcedUpdatingException(message)
    500 -> throw UserException(message, status)
    404 -> throw UserException("用户已注销", status)
    8 -> throw UserException("密码被修改，请重新登录", status)
    else -> throw Exception(message)
  }
}


/**
 * 针对错误异常进行捕捉提示
 */
fun Exception.toast() {
  // Known network and parsing failures get fixed texts; any other exception shows its message, or
  // an empty string when it has none.
  when {
    this is SocketTimeoutException -> toast("连接超时")
    this is ConnectException -> toast("网络异常")
    this is JSONException -> toast("解析异常")
    this is UnknownHostException -> toast("网络错误，请检查网络")
    // Cancelled work shows no toast.
    this is CancellationException -> {}
    this is HttpException -> toast("服务器异常")
    else -> toast(message ?: "")
  }
}

/**
 * Uses form-style encoding, so a space becomes a plus sign.
 */
fun String.encode(): String = URLEncoder.encode(this, "UTF-8")

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("dataConvertOf")
fun <T> dataConvert(result: ResultBean<T>): ResultBean<T> = result.dataConvert()

@JvmName("toastOf")
fun toast(e: Exception) = e.toast()
