package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;

/**
 * Watches a running game session. While UNLOCKED and the session's game is in front, the
 * floating widget is kept up; when another app (not this one) comes to the front, the session
 * ends: the widget stops, the saved device settings come back and both states return to LOCKED.
 */
public class FloatingWidgetClosingService extends Service {

    public static States states = States.LOCKED;
    private static boolean isServiceRunning = false;
    private static final int NOTIFICATION_ID = 1302;
    private Handler handler;
    private TinyDB tinydb;
    /**
     * The session's game: the first listed game seen in front while UNLOCKED. This app's own
     * screens clear it, so a game launched from them becomes the new one.
     */
    private String game;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            String front = AppLauncheCheckService.getForegroundApp(FloatingWidgetClosingService.this);
            if (front != null && front.equals(getPackageName())) {
                game = null;
            } else if (front != null && states == States.UNLOCKED) {
                if (game == null && tinydb.getListString("GameList").contains(front)) {
                    game = front;
                }
                if (front.equals(game)) {
                    showWidget();
                } else {
                    endSession();
                }
            }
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
        startForeground(NOTIFICATION_ID, AppLauncheCheckService.notification(this, "Watching your game session").build());
        tinydb = new TinyDB(this);
        handler = new Handler(Looper.getMainLooper());
        handler.post(check);
    }

    private void showWidget() {
        if (FloatingWidgetService_New.instance == null) {
            Intent intent = new Intent(this, FloatingWidgetService_New.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private void endSession() {
        if (FloatingWidgetService_New.instance != null) {
            FloatingWidgetService_New.instance.stopFloatingWidget();
        }
        ModeManager.getInstance(getApplicationContext()).applyDefaultMode();
        states = States.LOCKED;
        AppLauncheCheckService.states = States.LOCKED;
        game = null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
