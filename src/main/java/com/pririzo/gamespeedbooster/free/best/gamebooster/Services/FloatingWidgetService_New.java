/*
 * Runs in the foreground and adds floating_widget as an overlay window near the top-left corner.
 * Its button opens FloatingPanelActivity, and its timer text is refreshed each second from
 * YoutubeStreamService's streaming time. The tick loop runs on the main looper from startTimer
 * until the stream service instance is gone or stopTimer is called. The static instance lets other
 * code find the running widget and end it through stopFloatingWidget; onDestroy also clears the
 * loop, the window and instance.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.FloatingPanelActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

/**
 * A small floating button over the running game; a tap opens FloatingPanelActivity. Beside it a
 * timer shows the live stream's time while a stream runs.
 */
public class FloatingWidgetService_New extends Service {

    public static FloatingWidgetService_New instance;
    private static final int NOTIFICATION_ID = 1303;
    private WindowManager windowManager;
    private View floatingView;
    private TextView timer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each tick reads the current stream afresh; once it is null, the timer hides and the loop
     * ends without rescheduling.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            YoutubeStreamService stream = YoutubeStreamService.Companion.getInstance();
            if (stream == null) {
                stopTimer();
                return;
            }
            timer.setText(stream.getstreamingtime());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(NOTIFICATION_ID, AppLauncheCheckService.notification(this, "Tap the floating button for game tools").build());

        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        timer = floatingView.findViewById(R.id.floating_timer);
        floatingView.findViewById(R.id.floating_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent panel = new Intent(FloatingWidgetService_New.this, FloatingPanelActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                panel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(panel);
            }
        });

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // WRAP_CONTENT sizes the window to the inflated layout, and FLAG_NOT_FOCUSABLE keeps key
        // input with the game.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // With TOP|START gravity, y is pixels down from the top edge, and x stays at its default
        // of 0.
        params.y = 200;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        // A widget brought back during a stream shows its time again.
        if (YoutubeStreamService.Companion.getInstance() != null) {
            startTimer();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void startTimer() {
        timer.setVisibility(View.VISIBLE);
        // Removing before posting keeps repeated startTimer calls from running two loops that
        // would tick twice a second.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
        timer.setVisibility(View.GONE);
    }

    /**
     * Unlike stopTimer, this leaves the tick loop running behind the hidden timer.
     */
    public void hidecontrols() {
        timer.setVisibility(View.GONE);
    }

    public void stopFloatingWidget() {
        removeOverlay();
        // instance is cleared at once, before onDestroy runs, so
        // FloatingWidgetClosingService.showWidget sees no widget and can start a new one.
        instance = null;
        stopSelf();
    }

    private void removeOverlay() {
        // The null check makes removal happen only once, since onDestroy calls this again after
        // stopFloatingWidget.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removing tick stops the loop from writing to the timer after the service is gone.
        handler.removeCallbacks(tick);
        removeOverlay();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
