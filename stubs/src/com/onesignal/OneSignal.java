// Stand-in for the OneSignal push SDK: no OneSignal server, so init makes a user id once per
// install, kept in the app's preferences, and idsAvailable hands it on.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {
    private static String userId;
    private static IdsAvailableHandler pendingHandler;

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void idsAvailable(IdsAvailableHandler handler) {
        if (userId == null) {
            pendingHandler = handler;
        } else {
            deliver(handler);
        }
    }

    private static void deliver(final IdsAvailableHandler handler) {
        final String id = userId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(id, null);
            }
        });
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * The option is ignored here, while the OneSignal SDK uses it to choose how a notification
         * shows when the app is in focus.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /**
         * Ignored in this stub, while the OneSignal SDK uses it to unsubscribe the device while
         * notifications are turned off.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            String id = prefs.getString("user_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("user_id", id).apply();
            }
            synchronized (OneSignal.class) {
                userId = id;
                if (pendingHandler != null) deliver(pendingHandler);
                pendingHandler = null;
            }
        }
    }
}
