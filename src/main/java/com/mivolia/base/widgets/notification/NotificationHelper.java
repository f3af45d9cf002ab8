/*
 * Static access to system notifications. init stores the context and the NotificationManager.
 * create returns a DefaultNotificationBuilder filled with an id, icon, title, message and click
 * intent, and notify posts a built Notification. init must run before notify, and before any
 * builder's buildCompat, which reads appContext.
 */
package com.mivolia.base.widgets.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.mivolia.base.widgets.notification.builder.DefaultNotificationBuilder;

public class NotificationHelper  {
    private static NotificationManager notificationManager;
    public static Context appContext;

    public static void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationHelper() {
    }

    /**
     * 创建默认的通知构建器
     *
     * @param id      通知id
     * @param icon    小图标
     * @param title   标题
     * @param message 信息
     * @param intent  点击通知时的意图
     */
    public static DefaultNotificationBuilder create(int id, int icon, CharSequence title, CharSequence message, PendingIntent intent) {
        DefaultNotificationBuilder builder = new DefaultNotificationBuilder();
        // setContent stores the icon as the notification's small icon.
        builder.setContent(icon, title, message).setId(id).setContentIntent(intent);
        return builder;
    }

    public static void notify(int id, Notification notification) {
        // notificationManager is null until init runs; cancelAll checks for this, but notify does
        // not.
        notificationManager.notify(id, notification);
    }

    public static void cancelAll() {
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
