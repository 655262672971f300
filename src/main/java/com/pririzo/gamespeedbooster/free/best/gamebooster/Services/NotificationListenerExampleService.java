package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;

/**
 * With "blocknotification" on, cancels every other app's notification posted while a game
 * session runs (the game or the floating panel in front).
 */
public class NotificationListenerExampleService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        States states = FloatingWidgetClosingService.states;
        if ((states == States.UNLOCKED || states == States.FLOATINGACTIVITY)
                && new TinyDB(this).getBoolean("blocknotification")
                && !sbn.getPackageName().equals(getPackageName())) {
            cancelNotification(sbn.getKey());
        }
    }
}
