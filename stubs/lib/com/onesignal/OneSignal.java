// Stand-in for OneSignal (com.onesignal): push SDK facade with a per-process device id; see README.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;
import org.json.JSONObject;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler { void notificationReceived(OSNotification notification); }

    public interface IdsAvailableHandler { void idsAvailable(String userId, String registrationId); }

    static final String userId = UUID.randomUUID().toString();
    static NotificationReceivedHandler received;

    public static class Builder {
        private NotificationReceivedHandler handler;

        /**
         * The option is ignored, as are those of unsubscribeWhenNotificationsAreDisabled and
         * setInFocusDisplaying; OneSignal uses them to decide how notifications show and whether
         * to unsubscribe.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { return this; }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) { return this; }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) { this.handler = handler; return this; }

        public void init() { received = handler; }
    }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {}

    public static Builder startInit(Context context) { return new Builder(); }

    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {}

    public static void idsAvailable(IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(userId, null));
    }

    public static void handleNotification(JSONObject additionalData) {
        OSNotification n = new OSNotification();
        n.payload.additionalData = additionalData;
        if (received != null) received.notificationReceived(n);
    }
}
