package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.BoostingActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

/**
 * Started by CustomPagerAdapter with the "launchedapp" extra. It goes to the foreground at once,
 * opens BoostingActivity for that package in a new task and stops.
 */
public class BoostingService extends Service {

    private static final int NOTIFICATION_ID = 1201;
    private static final String CHANNEL_ID = "boosting_channel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Boosting", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_anim)
                .setContentTitle("Boosting game")
                .build());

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
