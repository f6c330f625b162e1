/*
 * Base for the app's services that, on Android 8.0 and later, posts a notification on the channel
 * from getNotificationChannel and promotes the service to the foreground with it. The stop side
 * takes that notification down again, and on older versions only the stop side does anything.
 */
package com.drarifen.universal.dev2018.services

import android.app.Service
import android.os.Build

import androidx.core.app.NotificationCompat

import com.drarifen.universal.R

abstract class DrarifenService : Service()
{
    /**
     * Removes the foreground notification only on Android 8.0 and later, then stops the service on
     * every version.
     */
    protected fun stopNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true)

        stopSelf()

    }

    protected fun startNotification(notificationID: Int, title: String, content: String)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForeGround(notificationID, title, content)
        }
    }


    /**
     * Subclasses may override this to post on a different channel.
     */
    protected open fun getNotificationChannel(): String {
        return DrarifenNotifyHelper.createNotificationChannelForService(applicationContext)
    }

    protected fun startForeGround(notificationID: Int, title: String, content: String)
    {
        val channelId = this.getNotificationChannel()

        val notification = NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_drarifen_cartoon_logo)
                .setOngoing(false)
                .setVibrate(null)
                .setSound(null)
                .build()

        startForeground(notificationID, notification)
    }

}
