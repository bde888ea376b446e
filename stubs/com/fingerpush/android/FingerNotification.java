// Stand-in for the FingerPush SDK's notification builder: posts a real notification whose title
// and text are the message's URL-encoded data.title and data.message, decoded.
package com.fingerpush.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FingerNotification {
    private final Context context;
    private final NotificationManager manager;
    private int identifier;
    private int icon;
    private Bitmap largeIcon;
    private int color;
    private String channelId;
    private long[] vibrate;
    private int lightColor, lightOn, lightOff;

    public FingerNotification(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNofiticaionIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void createChannel(String id, String name) {
        manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
        channelId = id;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setLights(int color, int on, int off) {
        lightColor = color;
        lightOn = on;
        lightOff = off;
    }

    public void showNotification(Bundle bundle, PendingIntent pendingIntent) {
        Notification.Builder builder = channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setVibrate(vibrate)
                .setLights(lightColor, lightOn, lightOff)
                .setContentTitle(decode(bundle.getString("data.title")))
                .setContentText(decode(bundle.getString("data.message")))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(identifier, builder.build());
    }

    private static String decode(String text) {
        try {
            return text == null ? null : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
