package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.BoostingActivity;

/**
 * Started by CustomPagerAdapter with the "launchedapp" extra. It goes to the foreground at once,
 * opens BoostingActivity for that package in a new task and stops.
 */
public class BoostingService extends Service {

    private static final int NOTIFICATION_ID = 1201;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, AppLauncheCheckService.notification(this, "Boosting game").build());

        Intent boostIntent = new Intent(this, BoostingActivity.class);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.putExtra("launchedapp", intent.getStringExtra("launchedapp"));
        startActivity(boostIntent);

        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
