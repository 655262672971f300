/*
 * Routes each of the panel's five buttons to its tool and marks the session state for the rest of
 * the app. Recording and stream settings open as dialogs, the dimmer button starts or stops
 * ScreenDimmer, touch lock opens LockScreenTouch, and close finishes the activity. The state is
 * set in onCreate and reset in onDestroy, and beginstreaming goes through finish, so it resets the
 * state too. NotificationListenerExampleService keeps blocking notifications in FLOATINGACTIVITY
 * as it does in UNLOCKED.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dralarex.ramk.facebooklivestreamtest.ui.StreamSettingDialog;
import com.pririzo.gamespeedbooster.free.best.gamebooster.DialougeBoxes.RecordingSettingsDialog;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.dimmer.service.ScreenDimmer;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.App;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;

/**
 * The in-game tools panel the floating button opens: record, go live, dimmer, touch lock. While
 * it is open both services are in FLOATINGACTIVITY; closing it returns them to UNLOCKED.
 */
public class FloatingPanelActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so these two
        // calls cannot swap places.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floating_panel);
        // AppLauncheCheckService acts only on LOCKED, so while FLOATINGACTIVITY holds, a listed
        // game coming to the front opens no new BoostingActivity.
        AppLauncheCheckService.states = States.FLOATINGACTIVITY;
        FloatingWidgetClosingService.states = States.FLOATINGACTIVITY;
        findViewById(R.id.panel_record).setOnClickListener(this);
        findViewById(R.id.panel_golive).setOnClickListener(this);
        findViewById(R.id.panel_dimmer).setOnClickListener(this);
        findViewById(R.id.panel_touchlock).setOnClickListener(this);
        findViewById(R.id.panel_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panel_record:
                new RecordingSettingsDialog(this).show();
                break;
            case R.id.panel_golive:
                new StreamSettingDialog(this, new App(getString(R.string.app_name)), "youtube").show();
                break;
            case R.id.panel_dimmer:
                Intent dimmer = new Intent(this, ScreenDimmer.class);
                // Without this check the same button would start a second dimmer instead of
                // sending "Stop" to the running one.
                if (ScreenDimmer.isDimming) {
                    dimmer.setAction("Stop");
                }
                // From Android 8 a service started from here must enter the foreground soon after,
                // which ScreenDimmer does in its onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(dimmer);
                } else {
                    startService(dimmer);
                }
                break;
            case R.id.panel_touchlock:
                startActivity(new Intent(this, LockScreenTouch.class));
                break;
            case R.id.panel_close:
                finish();
                break;
        }
    }

    /**
     * Called by StreamSettingDialog once the stream settings are saved.
     */
    public void beginstreaming() {
        // Finishing right after the hand-off runs onDestroy, so the streaming screen starts with
        // both states back at UNLOCKED.
        startActivity(new Intent(this, YoutubeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // UNLOCKED, not LOCKED, hands the session back to FloatingWidgetClosingService's check,
        // which ends it if the next app in front is not the session's game.
        AppLauncheCheckService.states = States.UNLOCKED;
        FloatingWidgetClosingService.states = States.UNLOCKED;
        super.onDestroy();
    }
}
