// Stand-in for OneSignal (com.onesignal): a received notification and its payload; see README.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public Payload payload = new Payload();

    public static class Payload { public JSONObject additionalData; }
}
