/*
 * Supplies the shared drawing data for the wish money-box feature: outline polygons for four jar
 * shapes, an image resource for each shape, eight preloaded coin bitmaps, and a routine that
 * breaks an amount into counts of eight coin denominations. One shape key from TYPE_BOX to
 * TYPE_BEAR picks both an outline from getMoneyBox and an image from boxMap. The coin indices 0 to
 * 7 returned by getMoneyCoinMap are the keys of coinMap, so a caller can look up the bitmap for
 * each counted coin directly. As a Kotlin object, its properties are initialized once on first
 * access and shared by every caller.
 */
package com.drasatro.duck.feature.wish

import android.graphics.BitmapFactory
import android.graphics.Rect
import java.math.BigDecimal
import com.drasatro.duck.App
import com.drasatro.duck.R

object MoneyBoxHelper {

    /**
     * These four keys are read by the when branches of getMoneyBox and are also the keys of
     * boxMap. A new shape needs an entry in both places, or getMoneyBox returns an empty list for
     * it.
     */
    const val TYPE_BOX = 0x00
    const val TYPE_HOUSE = 0x01
    const val TYPE_DUCK = 0x02
    const val TYPE_BEAR = 0x03

    // 获取不同存钱罐轮廓的坐标点（首尾相同，闭合）
    fun getMoneyBox(type: Int): List<Pair<Float, Float>> {
        // A fresh list is built on every call, so a caller may change the result without affecting
        // later calls. A type outside the four branches matches no case, and the empty list is
        // returned.
        val boxPointList = mutableListOf<Pair<Float, Float>>()
        when(type){
            // Each branch lists the outline vertices in drawing order and repeats the first point
            // as the last, so joining consecutive points closes the shape with no extra step.
            TYPE_BOX -> {
                boxPointList.add(328f to 33f)
                boxPointList.add(293f to 41f)
                boxPointList.add(284f to 64f)
                boxPointList.add(293f to 88f)
                boxPointList.add(328f to 104f)
                boxPointList.add(328f to 136f)
                boxPointList.add(288f to 192f)
                boxPointList.add(254f to 248f)
                boxPointList.add(236f to 304f)
                boxPointList.add(230f to 360f)
                boxPointList.add(234f to 416f)
                boxPointList.add(304f to 712f)
                boxPointList.add(319f to 736f+1f)
                boxPointList.add(336f to 750f)
                boxPointList.add(352f to 757f)
                boxPointList.add(728f to 757f)
                boxPointList.add(752f to 746f)
                boxPointList.add(768f to 728f)
                boxPointList.add(776f to 712f)
                boxPointList.add(848f to 408f)
                boxPointList.add(848f to 320f)
                boxPointList.add(832f to 264f)
                boxPointList.add(816f to 224f)
                boxPointList.add(769f to 160f)
                boxPointList.add(753f to 124f)
                boxPointList.add(753f to 100f)
                boxPointList.add(787f to 90f)
                boxPointList.add(798f to 64f)
                boxPointList.add(776f to 37f)
                boxPointList.add(328f to 33f)
            }
            TYPE_HOUSE -> {
                boxPointList.add(512f to 48f)
                boxPointList.add(152f to 312f)
                boxPointList.add(132f to 339f)
                boxPointList.add(136f to 392f)
                boxPointList.add(176f to 432f)
                boxPointList.add(261f to 440f)
                boxPointList.add(262f to 680f)
                boxPointList.add(266f to 704f)
                boxPointList.add(277f to 720f)
                boxPointList.add(299f to 733f)
                boxPointList.add(368f to 741f)
                boxPointList.add(696f to 741f)
                boxPointList.add(752f to 738f)
                boxPointList.add(784f to 731f)
                boxPointList.add(808f to 712f)
                boxPointList.add(818f to 680f)
                boxPointList.add(819f to 440f)
                boxPointList.add(904f to 432f)
                boxPointList.add(944f to 392f)
                boxPointList.add(947f to 344f)
                boxPointList.add(928f to 312f)
                boxPointList.add(820f to 232f)
                boxPointList.add(820f to 102f)
                boxPointList.add(790f to 82f)
                boxPointList.add(724f to 82f)
                boxPointList.add(704f to 100f)
                boxPointList.add(700f to 128f)
                boxPointList.add(688f to 136f)
                boxPointList.add(568f to 48f)
                boxPointList.add(512f to 48f)
            }
            TYPE_DUCK -> {
                boxPointList.add(360f to 64f)
                boxPointList.add(272f to 139f)
                boxPointList.add(200f to 160f)
                boxPointList.add(184f to 184f)
                boxPointList.add(200f to 208f)
                boxPointList.add(320f to 267f)
                boxPointList.add(336f to 320f)
                boxPointList.add(328f to 360f)
                boxPointList.add(240f to 424f)
                boxPointList.add(200f to 504f)
                boxPointList.add(198f to 576f)
                boxPointList.add(240f to 664f)
                boxPointList.add(352f to 728f)
                boxPointList.add(456f to 752f)
                boxPointList.add(600f to 752f)
                boxPointList.add(736f to 720f)
                boxPointList.add(836f to 664f)
                boxPointList.add(882f to 600f)
                boxPointList.add(899f to 464f)
                boxPointList.add(872f to 320f)
                boxPointList.add(824f to 256f)
                boxPointList.add(784f to 256f)
                boxPointList.add(720f to 350f)
                boxPointList.add(632f to 384f)
                boxPointList.add(544f to 368f)
                boxPointList.add(624f to 264f)
                boxPointList.add(638f to 176f)
                boxPointList.add(586f to 76f)
                boxPointList.add(472f to 32f)
                boxPointList.add(360f to 64f)
            }
            TYPE_BEAR -> {
                boxPointList.add(432f to 56f)
                boxPointList.add(360f to 24f)
                boxPointList.add(302f to 48f)
                boxPointList.add(282f to 96f)
                boxPointList.add(296f to 144f)
                boxPointList.add(322f to 176f)
                boxPointList.add(320f to 272f)
                boxPointList.add(334f to 328f)
                boxPointList.add(294f to 376f)
                boxPointList.add(222f to 504f)
                boxPointList.add(216f to 552f)
                boxPointList.add(248f to 584f)
                boxPointList.add(296f to 600f)
                boxPointList.add(324f to 584f)
                boxPointList.add(376f to 664f)
                boxPointList.add(352f to 704f)
                boxPointList.add(344f to 744f)
                boxPointList.add(360f to 760f)
                boxPointList.add(472f to 760f)
                boxPointList.add(504f to 744f)
                boxPointList.add(504f to 712f)
                boxPointList.add(576f to 712f)
                boxPointList.add(576f to 744f)
                boxPointList.add(600f to 760f)
                boxPointList.add(720f to 760f)
                boxPointList.add(736f to 744f)
                boxPointList.add(728f to 704f)
                boxPointList.add(704f to 664f)
                boxPointList.add(752f to 584f)
                boxPointList.add(784f to 600f)
                boxPointList.add(832f to 584f)
                boxPointList.add(864f to 552f)
                boxPointList.add(858f to 504f)
                boxPointList.add(784f to 376f)
                boxPointList.add(744f to 328f)
                boxPointList.add(760f to 272f)
                boxPointList.add(760f to 176f)
                boxPointList.add(784f to 144f)
                boxPointList.add(798f to 96f)
                boxPointList.add(776f to 48f)
                boxPointList.add(720f to 24f)
                boxPointList.add(648f to 56f)
                boxPointList.add(576f to 35f)
                boxPointList.add(504f to 35f)
                boxPointList.add(432f to 56f)
            }
        }
        return boxPointList
    }

    /**
     * linkedMapOf keeps insertion order, so iterating boxMap yields box, house, duck, bear in that
     * order. The values are resource ids, not decoded images.
     */
    val boxMap = linkedMapOf(
        TYPE_BOX to R.mipmap.ic_wish_box_jar,
        TYPE_HOUSE to R.mipmap.ic_wish_box_house,
        TYPE_DUCK to R.mipmap.ic_wish_box_duck,
        TYPE_BEAR to R.mipmap.ic_wish_box_bear)

    /**
     * All eight coin images are decoded when the object is first initialized, not on demand.
     * App.getContext() must therefore return a usable context before any non-const member of
     * MoneyBoxHelper is first touched. The keys match the coin indices produced by
     * getMoneyCoinMap.
     */
    val coinMap = mapOf(
        0x00 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin1),
        0x01 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin2),
        0x02 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin3),
        0x03 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin4),
        0x04 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin5),
        0x05 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin6),
        0x06 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin7),
        0x07 to BitmapFactory.decodeResource(App.getContext().resources, R.mipmap.ic_wish_coin8)
    )

    // 将价值拆解为不同的价值的数量
    // 返回的Map<Int, Int> key = 硬币的index(0~7)，value = 该硬币的数量
    // 硬币面值依次为 0.01, 0.25, 6.25, 156.25, 3906.25, 97656.25, 2441406.25, 61035156.25
    fun getMoneyCoinMap(money: Double): Map<Int, Int>{
        // Each denomination is 25 times the one before, so the chained remainders remove the
        // largest coins first. rest1 is what is left after whole 61035156.25 coins, rest2 after
        // 2441406.25 coins, and so on down to rest6, which is below 6.25. Kotlin's % keeps the
        // sign of the dividend, so a negative amount yields negative or zero counts.
        val rest1 = money % 61035156.25
        val rest2 = rest1 % 2441406.25
        val rest3 = rest2 % 97656.25
        val rest4 = rest3 % 3906.25
        val rest5 = rest4 % 156.25
        val rest6 = rest5 % 6.25

        // Each count divides the remainder left by the next larger coin and truncates with toInt,
        // which caps index 7 at Int.MAX_VALUE for huge amounts. The smallest coin uses BigDecimal
        // instead: valueOf takes the double's decimal text, remainder 0.25 leaves 0 to 0.24, and
        // movePointRight(2) turns that into a cent count. Example for 7.38: rest1 to rest5 stay
        // 7.38 and rest6 is 1.13, so index 2 gets 1, index 1 gets 4 and index 0 gets 13, which
        // gives 6.25 + 1.00 + 0.13.
        return mapOf(
            0x00 to BigDecimal.valueOf(money).remainder(BigDecimal("0.25")).movePointRight(2).toInt(),
            0x01 to (rest6 / 0.25).toInt(),
            0x02 to (rest5 / 6.25).toInt(),
            0x03 to (rest4 / 156.25).toInt(),
            0x04 to (rest3 / 3906.25).toInt(),
            0x05 to (rest2 / 97656.25).toInt(),
            0x06 to (rest1 / 2441406.25).toInt(),
            0x07 to (money / 61035156.25).toInt(),
        )
    }

    /**
     * A single mutable Rect is shared by every user of this object, so any code that changes its
     * bounds changes them for all other readers as well.
     */
    val ballRect = Rect(0,0,200, 200)
    val ballRadius = 30f



}
