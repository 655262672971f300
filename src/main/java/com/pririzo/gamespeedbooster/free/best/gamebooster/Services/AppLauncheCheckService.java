/*
 * Runs as a foreground service and polls usage events once a second on the main looper to find the
 * app in front. When a package in the "GameList" list appears while the shared state is LOCKED, it
 * moves the state to UNLOCKING and opens BoostingActivity for that package. The static states
 * field is also written by FloatingPanelActivity and FloatingWidgetClosingService.
 * getForegroundApp and notification are static helpers that the other services reuse.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.BoostingActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;

/**
 * Auto boost watcher. Every second it reads the app in front; a game from "GameList" coming to
 * the front while no session runs (LOCKED) starts one: UNLOCKING, and BoostingActivity opens for
 * it. BoostingActivity then sets UNLOCKED.
 */
public class AppLauncheCheckService extends Service {

    /**
     * Starting at LOCKED means the first listed game seen in front triggers a boost.
     */
    public static States states = States.LOCKED;
    private static boolean isServiceRunning = false;
    private static final int NOTIFICATION_ID = 1301;
    private static final String CHANNEL_ID = "game_session_channel";
    private Handler handler;
    private TinyDB tinydb;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String front = getForegroundApp(AppLauncheCheckService.this);
            // Setting UNLOCKING before starting the activity stops later ticks, which need LOCKED,
            // from opening BoostingActivity again while the game stays in front.
            if (front != null && states == States.LOCKED && tinydb.getListString("GameList").contains(front)) {
                states = States.UNLOCKING;
                Intent boostIntent = new Intent(AppLauncheCheckService.this, BoostingActivity.class);
                boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boostIntent.putExtra("launchedapp", front);
                startActivity(boostIntent);
            }
            // The check reschedules itself on every tick, hit or miss, so polling goes on until
            // onDestroy removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    public static boolean isIsServiceRunning() {
        return isServiceRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = true;
        // The ongoing notification keeps the service in the foreground while it polls.
        startForeground(NOTIFICATION_ID, notification(this, "Auto boost is on").build());
        tinydb = new TinyDB(this);
        handler = new Handler(Looper.getMainLooper());
        handler.post(check);
    }

    @Override
    public void onDestroy() {
        // Without removing the pending check, the runnable would keep posting itself on the main
        // looper after the service is gone.
        handler.removeCallbacks(check);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The package of the latest activity moved to the front in the last ten minutes, or null when
     * there is none. Needs usage access.
     */
    public static String getForegroundApp(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only the last ten minutes are searched, so an app brought to the front before that
        // yields null.
        UsageEvents events = usm.queryEvents(now - 10 * 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String front = null;
        long latest = 0;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // With >=, a later-read event with the same timestamp replaces the earlier one, so
            // ties go to the last one read.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= latest) {
                latest = event.getTimeStamp();
                front = event.getPackageName();
            }
        }
        return front;
    }

    /**
     * The ongoing notification of this app's foreground services, on one quiet channel.
     */
    public static NotificationCompat.Builder notification(Context context, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // runs on every call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Game session", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_anim)
                .setContentTitle("Game Booster")
                .setContentText(text)
                .setOngoing(true);
    }
}
