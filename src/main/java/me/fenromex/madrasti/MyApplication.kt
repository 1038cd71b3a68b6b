/*
 * Runs once per process to set up Realm and OneSignal. It keeps the application context in
 * instance for code that has no activity, such as the notification handler.
 */
package me.fenromex.madrasti

import android.app.Application
import android.content.Context
import com.onesignal.OneSignal
import io.realm.Realm

class MyApplication: Application() {

    companion object {
        lateinit var instance: Context
            private set
    }


    override fun onCreate() {
        super.onCreate()

        // This is set before OneSignal starts, because the received handler uses it to send
        // broadcasts.
        instance = this;




        Realm.init(this)

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN)

        // OneSignal Initialization
        OneSignal.startInit(instance)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(false)
            .setNotificationReceivedHandler(MyNotificationReceivedHandler())
            .init()

        // This replaces the Notification option given to the builder, so notifications that arrive
        // while the app is in the foreground are not displayed.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
    }
}
