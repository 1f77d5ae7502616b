package com.dianping.znct.holy.dckeepalive.notifylistenerservice;

import android.service.notification.NotificationListenerService;

/**
 * Once the user grants notification access, the system binds this service and keeps the app's
 * process alive; the notifications themselves are not used.
 */
public class DCNotificationListenerService extends NotificationListenerService {
}
