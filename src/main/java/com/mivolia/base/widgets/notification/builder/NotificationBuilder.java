/*
 * Gathers notification settings in public fields and chainable setters. show passes them through
 * buildCompat into a NotificationCompat.Builder, builds the Notification and posts it through
 * NotificationHelper under id. buildCompat reads NotificationHelper.appContext, so
 * NotificationHelper.init must run first. The sound, vibrate and lights switches are OR-ed onto
 * defaults.
 */
package com.mivolia.base.widgets.notification.builder;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mivolia.base.widgets.notification.NotificationHelper;

import java.util.List;

public class NotificationBuilder {
    public int id;
    public int smallIcon;
    public int largeIcon;
    /**
     * Used as the ticker text, not as the content title.
     */
    public CharSequence defaultTitle = "您有新的消息";
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public boolean ongoing;
    public boolean onlyAlertOnce = false;
    public int priority = Notification.PRIORITY_DEFAULT;
    /**
     * Base value for setDefaults; the three enabled switches below only add bits to it.
     */
    public int defaults = Notification.DEFAULT_LIGHTS;
    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;
    public boolean lightsEnabled = true;
    public int visibility = Notification.VISIBILITY_SECRET; // 锁屏不显示

    public PendingIntent fullScreenIntent;

    public List<Action> actions;

    /**
     * When true, show adds FLAG_NO_CLEAR so that clear-all leaves the notification.
     */
    public boolean noClear = false;

    protected NotificationCompat.Builder compatBuilder;


    /**
     * One action button; buildCompat passes each entry of actions to addAction.
     */
    public static class Action {
        public int icon;
        public CharSequence text;
        public PendingIntent intent;
    }

    public NotificationBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public NotificationBuilder setContent(int smallIcon, CharSequence title, CharSequence message) {
        this.smallIcon = smallIcon;
        contentTitle = title;
        contentText = message;
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        this.contentIntent = intent;
        return this;
    }

    public void buildCompat() {
        compatBuilder = new NotificationCompat.Builder(NotificationHelper.appContext)
                .setContentIntent(contentIntent);
        // Icon ids of 0 or below, including the unset default of 0, are skipped.
        if (smallIcon > 0)
            compatBuilder.setSmallIcon(smallIcon);
        if (largeIcon > 0)
            compatBuilder.setLargeIcon(BitmapFactory.decodeResource(NotificationHelper.appContext.getResources(), largeIcon));

        compatBuilder.setTicker(defaultTitle)
                .setContentTitle(contentTitle);

        if (!TextUtils.isEmpty(contentText))
            compatBuilder.setContentText(contentText);

        compatBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setPriority(priority);

        // Example: defaults is DEFAULT_LIGHTS and all three switches are true, giving
        // LIGHTS|SOUND|VIBRATE. Setting lightsEnabled false still keeps lights, because that bit
        // comes from defaults.
        int flags = defaults;
        if (soundEnabled) flags |= Notification.DEFAULT_SOUND;
        if (vibrateEnabled) flags |= Notification.DEFAULT_VIBRATE;
        if (lightsEnabled) flags |= Notification.DEFAULT_LIGHTS;
        compatBuilder.setDefaults(flags);

        if (actions != null && actions.size() > 0) {
            for (Action action : actions) {
                compatBuilder.addAction(action.icon, action.text, action.intent);
            }
        }

        compatBuilder.setOngoing(ongoing);

        // Overrides the earlier ticker when defaultTitle has been set to empty or null.
        if (TextUtils.isEmpty(defaultTitle))
            compatBuilder.setTicker("你有新的消息");
        compatBuilder.setOnlyAlertOnce(onlyAlertOnce)
                .setFullScreenIntent(fullScreenIntent, true)
                .setVisibility(visibility);
    }

    public void show() {
        buildCompat();
        Notification notification = compatBuilder.build();
        if (noClear)
            notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationHelper.notify(id, notification);
    }
}
