/*
 * A NotificationBuilder with no changes, returned by NotificationHelper.create.
 */
package com.mivolia.base.widgets.notification.builder;

public class DefaultNotificationBuilder extends NotificationBuilder {
}
