/* Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from a Bundle of intent extras. */
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String FROM = "from";
    public static final String TITLE = "gcm.notification.title";
    public static final String BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        from = bundle.getString(FROM);
        String title = bundle.getString(TITLE);
        String body = bundle.getString(BODY);
        notification = (title != null || body != null) ? new Notification(title, body) : null;
        // This stub leaves only these three keys out of the data map. Firebase's RemoteMessage
        // also leaves out other reserved keys, such as those starting with gcm. or google.
        for (String key : bundle.keySet()) {
            if (key.equals(FROM) || key.equals(TITLE) || key.equals(BODY)) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
