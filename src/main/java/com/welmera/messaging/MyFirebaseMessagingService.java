/*
 * Handles incoming Firebase Cloud Messaging messages. For a data payload it reads an optional
 * badge count and a message text. When the user is logged in and the text is non-empty, it posts a
 * system notification whose tap opens BaseActivityUsers and stores the badge count through Config.
 * If BaseActivityUsers is the top running activity, it also sends a broadcast so that screen can
 * refresh its badge. The count is kept in a static field shared across messages, and notification
 * payloads are only logged.
 */
package com.welmera.messaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.util.Config;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Last badge count received; static, so it lasts for the life of the process and is reused
     * whenever a payload has no badge_count.
     */
    private static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: ");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // A non-numeric badge_count makes Integer.valueOf throw NumberFormatException. The
                // catch below logs it, and no notification is posted for that message.
                if (!TextUtils.isEmpty(remoteMessage.getData().get("badge_count")))
                    count = Integer.valueOf(remoteMessage.getData().get("badge_count"));
                Log.d("GCMIntentService", "Notification Count --> " + count);

                String strMessage = "";
                // msg takes priority over message. If neither key is present the text stays empty,
                // and the login check below skips the notification.
                if (remoteMessage.getData().containsKey("msg")) {
                    strMessage = remoteMessage.getData().get("msg");
                } else if (remoteMessage.getData().containsKey("message")) {
                    strMessage = remoteMessage.getData().get("message");
                }
                if (Config.getISLOGGEDIN(this) && !TextUtils.isEmpty(strMessage)) {
                    Intent intent = new Intent(this, BaseActivityUsers.class);
                    intent.putExtra("new_notification", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Milliseconds since the epoch, cast to int, keep only the low 32 bits, so the
                    // value may be negative. It serves as both the PendingIntent request code and
                    // the notification id, so messages arriving in different milliseconds get
                    // separate notifications rather than replacing each other.
                    int notificationId = (int) ((new Date().getTime()));
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mNotifyBuilder;
                    // The fixed content text set here is overwritten further down by the message
                    // rendered from HTML.
                    mNotifyBuilder = new NotificationCompat.Builder(this)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText("You've received new message.")
                            .setSmallIcon(R.mipmap.ic_launcher);
                    mNotifyBuilder.setContentIntent(resultPendingIntent);
                    // Set Vibrate, Sound and Light
                    int defaults = 0;
                    defaults = defaults | Notification.DEFAULT_LIGHTS;
                    defaults = defaults | Notification.DEFAULT_VIBRATE;
                    defaults = defaults | Notification.DEFAULT_SOUND;

                    mNotifyBuilder.setDefaults(defaults);
                    // Set the content for Notification
                    mNotifyBuilder.setContentText(Html.fromHtml(strMessage));
                    // Set autocancel
                    mNotifyBuilder.setAutoCancel(true);
                    // Post a notification
                    mNotificationManager.notify(notificationId, mNotifyBuilder.build());
                    // The count is saved in both branches; the broadcast is sent only when the
                    // main screen is on top.
                    if (!mainScreenOpen()) {
                        Config.setNotificationCount(getApplicationContext(), count);
                    } else {
                        Config.setNotificationCount(getApplicationContext(), count);
                        updateNotificationBadgeCount();
                    }
                }
            } catch (Exception e) {
                Log.e("GCM --> ", e.toString());
            }
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Returns true only when the top activity of the most recent task has a package name starting
     * with this app's package and a class name equal to BaseActivityUsers, ignoring case. An empty
     * task list makes get(0) throw, and the caller's catch then logs the error after the
     * notification has already been posted.
     */
    private boolean mainScreenOpen() {
        boolean isHomeActivityOpen = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn != null && cn.getPackageName().startsWith(getPackageName()) && cn.getClassName().equalsIgnoreCase(BaseActivityUsers.class.getName())) {
            isHomeActivityOpen = true;
        }
        return isHomeActivityOpen;
    }

    /**
     * Checks only the class name of the top activity, then sends a broadcast with action
     * com.welmera.broadcast.notification for a receiver on that screen to pick up.
     */
    private void updateNotificationBadgeCount() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        if(cn.getClassName().equalsIgnoreCase(BaseActivityUsers.class.getName()))
        {
            Intent br_intent = new Intent("com.welmera.broadcast.notification");
            sendBroadcast(br_intent);
        }
    }

}
