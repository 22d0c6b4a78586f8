/*
 * Small Android helpers: HTML rendering of text or string resources, Gson parsing by reified type,
 * an end-only animation listener, alpha applied to colors, state-list builders, PendingIntent
 * flags chosen by API level and a 0/1 toggle, plus plain-function forms of several extensions.
 */
package com.drasatro.duck.util.ext

import android.app.PendingIntent.FLAG_IMMUTABLE
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.animation.Animation

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.drasatro.duck.util.context
import com.drasatro.duck.util.string
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.Pair

fun Int.html(): Spanned =  Html.fromHtml(string(this))

fun String.html(): Spanned = Html.fromHtml(this)

inline fun <reified T> Gson.fromJson(json: String): T =
    fromJson(json, T::class.java)

/**
 * An anonymous TypeToken subclass keeps generic arguments such as List<Bill> past erasure, which
 * fromJson above cannot, as it passes only the raw class.
 */
inline fun <reified T> Gson.fromJsonToType(json: String): T =
    fromJson(json, object : TypeToken<T>() {}.type)

/**
 * Replaces any listener already set on the animation and returns the receiver so calls can chain.
 */
fun Animation.setEndListener(block: () -> Unit): Animation {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            block()
        }

        override fun onAnimationStart(animation: Animation?) {

        }
    })
    return this
}

fun @receiver:ColorRes Int.color(alpha: Float): Int {
    return ContextCompat.getColor(context, this).alpha(alpha)
}

infix fun @receiver:ColorInt Int.alpha(alpha: Float): Int {
    val alphaInt = (alpha * 255.0f).toInt()
    // Clamps alpha to 0..255, puts it in the top byte and keeps the RGB; 0.5f gives 127, so
    // 0xFF112233 becomes 0x7F112233.
    return (Math.min(255, Math.max(0, alphaInt)) shl 24) + (this and 0x00FFFFFF)
}

fun generateStateListDrawable(vararg pair: Pair<IntArray, Drawable>) : StateListDrawable {
    val stateListDrawable = StateListDrawable()
    pair.forEach {
        stateListDrawable.addState(it.first, it.second)
    }
    return stateListDrawable
}

fun generateColorStateList(state: Array<IntArray>, colors: IntArray) : ColorStateList{
    return ColorStateList(state, colors)
}

// From Android 12 on, the given flags are replaced by FLAG_IMMUTABLE
fun Int.support33(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        FLAG_IMMUTABLE
    } else {
        this
    }
}

/**
 * Maps 0 to 1 and every other value, including 1, to 0.
 */
fun Int.reverse() = if (this == 0) 1 else 0

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("alphaOf")
fun alpha(@ColorInt color: Int, alpha: Float): Int = color alpha alpha

@JvmName("htmlOf")
fun html(text: String): Spanned = text.html()

/**
 * Shares the JVM name htmlOf with the String overload; the different parameter types keep the two
 * signatures distinct.
 */
@JvmName("htmlOf")
fun html(id: Int): Spanned = id.html()

@JvmName("support33Of")
fun support33(flags: Int): Int = flags.support33()

@JvmName("reverseOf")
fun reverse(value: Int): Int = value.reverse()
