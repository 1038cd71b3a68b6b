/*
 * Turns OneSignal chat notifications into in-app local broadcasts. When the payload's type is
 * teacherchattostudent, the from, to, content and created_at fields are copied as string extras
 * onto an Intent. Receivers must register for that exact action string.
 */
package me.fenromex.madrasti

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import org.json.JSONException

class MyNotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification) {

        val data = notification.payload.additionalData
        Log.i("OneSignalExample", "value: " + data!!.toString())

        try {
            // JSONObject.get throws JSONException for a missing key. Such a payload is logged by
            // the catch below and never broadcast, even when only created_at is absent.
            if (data.get("type").toString() == "teacherchattostudent") {
                Log.d("sender", "Broadcasting message")
                val intent = Intent("recived-notifiction-chat")
                // You can also include some extra data.
                intent.putExtra("from", data.get("from").toString())
                intent.putExtra("to", data.get("to").toString())
                intent.putExtra("content", data.get("content").toString())
                intent.putExtra("created_at", data.get("created_at").toString())
                LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
