/*
 * Posts a notification that restores the float window. init registers a silent, high-importance
 * channel on API 26 and later, and sendFloatRestore posts an ongoing notification on that channel.
 * Tapping that notification fires a broadcast with FloatBroadcast.ACTION_RESTORE_FLOAT. On API 26
 * and later, init must run before sendFloatRestore, because a notification posted to an
 * unregistered channel is not shown.
 */
package com.drasatro.duck.manager

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.feature.floats.FloatBroadcast
import com.drasatro.duck.util.ext.support33

/**
 * The name shadows android.app.NotificationManager, so the system class is written fully qualified
 * below.
 */
object NotificationManager {

    fun init() {
        // Notification channels exist only from API 26, and NotificationCompat ignores the channel
        // id below that.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel(
                LauncherNotificationChannel,
                NOTIFICATION_CHANNEL_NAME_BACKGROUND,
                android.app.NotificationManager.IMPORTANCE_HIGH
            )
        }

    }

    /**
     * The same id is used to register the channel and to post on it, so both must stay in step.
     */
    private val LauncherNotificationChannel: String = "float"
    private val NOTIFICATION_CHANNEL_NAME_BACKGROUND = "悬浮窗恢复"

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        val manager = App.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // Once a channel exists, re-creating it with the same id does not change its sound or
        // importance, so such changes need a new id.
        channel.setSound(null, null) //没有声音
        manager.createNotificationChannel(channel)
    }

    /**
     * With a fixed id, each call replaces the earlier restore notification instead of adding
     * another.
     */
    private const val NOTIFICATION_QUICK_RECORD = 2512
    // 悬浮窗恢复
    fun sendFloatRestore() {
        val intent = Intent().setAction(FloatBroadcast.ACTION_RESTORE_FLOAT)
        val contentIntent = PendingIntent.getBroadcast(
            App.getApp(),
            5,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT.support33()
        )
        // The later setPriority(PRIORITY_MAX) overrides PRIORITY_HIGH, and the priority only
        // applies below API 26. Being ongoing keeps the notification from being swiped away, while
        // auto-cancel removes it on tap.
        val notification = NotificationCompat.Builder(App.getApp(), LauncherNotificationChannel)
            .setSmallIcon(R.drawable.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle("点击恢复记账悬浮窗")
            .setOngoing(true)
            .setLargeIcon(BitmapFactory.decodeResource(App.getApp().getResources(), R.drawable.ic_launcher))
            .setSmallIcon(R.drawable.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setFullScreenIntent(null, false)
            .setDefaults(8)
            .setSound(null)
            .build()
        val manager = App.getApp().getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        manager.notify(NOTIFICATION_QUICK_RECORD, notification)
    }

}
