package com.pririzo.gamespeedbooster.free.best.gamebooster.dimmer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;

/**
 * Lays a dark overlay over the whole screen that touches pass through. Its notification's action,
 * like MainActivity, sends the action "Stop", which removes the overlay and stops the service.
 */
public class ScreenDimmer extends Service {

    /**
     * True while the overlay is up; FloatingPanelActivity reads it to switch the dimmer off.
     */
    public static boolean isDimming = false;
    private static final int NOTIFICATION_ID = 1304;
    private WindowManager windowManager;
    private View dimView;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent stop = new Intent(this, ScreenDimmer.class);
        stop.setAction("Stop");
        PendingIntent stopIntent = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);
        startForeground(NOTIFICATION_ID, AppLauncheCheckService.notification(this, "Screen dimmer is on")
                .addAction(R.drawable.stop, "Stop", stopIntent).build());

        dimView = new View(this);
        dimView.setBackgroundColor(0x99000000);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // From Android 12 touches pass through another app's overlay only when it is at most 0.8
        // opaque.
        params.alpha = 0.8f;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(dimView, params);
        isDimming = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "Stop".equals(intent.getAction())) {
            removeOverlay();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void removeOverlay() {
        if (dimView != null) {
            windowManager.removeView(dimView);
            dimView = null;
        }
        isDimming = false;
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
