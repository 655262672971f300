/*
 * Robolectric tests of the in-game overlay pieces: the floating button service and the panel
 * activity its tap opens, the stream timer on the button, the screen dimmer overlay, and the touch
 * lock screen. setUp resets the static fields these classes share, namely the widget and stream
 * service instances, the dimming flag and both services' States, because static values can carry
 * over from one test to the next. It also grants overlay drawing. Each test starts services
 * through ServiceController or activities through ActivityController, drives them by clicks,
 * commands or looper time, and then checks windows, started intents, states and notifications.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralarex.ramk.facebooklivestreamtest.ui.StreamSettingDialog;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.FloatingPanelActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.LockScreenTouch;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.YoutubeActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.DialougeBoxes.RecordingSettingsDialog;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetService_New;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.YoutubeStreamService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.dimmer.service.ScreenDimmer;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FloatingWidgetService_New.instance = null;
        YoutubeStreamService.Companion.setInstance(null);
        ScreenDimmer.isDimming = false;
        AppLauncheCheckService.states = States.UNLOCKED;
        FloatingWidgetClosingService.states = States.UNLOCKED;
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The windows laid over other apps (activities' and dialogs' own windows left out). */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // The shadow window manager lists every view added through addView. Each one is cast to
        // WindowManager.LayoutParams, so only the overlay type is kept.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) overlays.add(view);
        }
        return overlays;
    }

    private ServiceController<FloatingWidgetService_New> startWidget() {
        // Creates the service, then delivers its first start command with flags 0 and startId 1,
        // as Android does on a first start.
        return Robolectric.buildService(FloatingWidgetService_New.class, new Intent(app, FloatingWidgetService_New.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void widgetShowsOneButtonOverTheGameAndItsTapOpensThePanel() {
        ServiceController<FloatingWidgetService_New> widget = startWidget();
        // A second start command must not add a second button, which the count of one below
        // checks.
        widget.startCommand(0, 2);
        assertEquals(1, overlays().size());
        // The widget is expected to run in the foreground with a notification.
        assertNotNull(shadowOf(widget.get()).getLastForegroundNotification());

        overlays().get(0).findViewById(R.id.floating_button).performClick();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingPanelActivity.class.getName(), panel.getComponent().getClassName());
        // NEW_TASK is needed because the start comes from a service context rather than from an
        // activity.
        assertTrue((panel.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Destroying the service is expected to remove its overlay and clear the static instance.
        widget.destroy();
        assertTrue(overlays().isEmpty());
        assertNull(FloatingWidgetService_New.instance);
    }

    @Test
    public void mainActivityOpeningStopsTheWidget() {
        ServiceController<FloatingWidgetService_New> widget = startWidget();
        // Setting up MainActivity while the widget is running is expected to make the service
        // remove its overlay and stop itself.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(overlays().isEmpty());
        assertNull(FloatingWidgetService_New.instance);
        assertTrue(shadowOf(widget.get()).isStoppedBySelf());
    }

    @Test
    public void timerShowsTheStreamTimeEverySecondAndHidesWhenTheStreamStops() {
        startWidget();
        // The timer starts hidden, before any stream exists.
        TextView timer = overlays().get(0).findViewById(R.id.floating_timer);
        assertEquals(View.GONE, timer.getVisibility());

        Intent start = new Intent(app, YoutubeStreamService.class).putExtra("stream", 0);
        // The "stream" extra 0 starts a stream; the later command with 1 stops it.
        ServiceController<YoutubeStreamService> stream = Robolectric.buildService(YoutubeStreamService.class, start).create().startCommand(0, 1);
        // The start is moved back 65.2 s, which is 1 min 5 s. The 200 ms margin and the pattern's
        // [56] accept the seconds whether they are truncated or rounded.
        stream.get().setStartingtime(new Date(System.currentTimeMillis() - 65_200));
        // -1 is Activity.RESULT_OK, passed as the result code with an empty data intent.
        stream.get().startStreaming(-1, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:01:0[56]"));

        // Moved back 3,725.2 s, which is 1 h 2 min 5 s. One second of looper time lets the
        // per-second update read the new start and show "01:02:05" or "01:02:06".
        stream.get().setStartingtime(new Date(System.currentTimeMillis() - 3_725_200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("01:02:0[56]"));

        // The same controller gets a second command, startId 2, with the stop extra, and the timer
        // is expected to hide.
        stream.withIntent(new Intent(app, YoutubeStreamService.class).putExtra("stream", 1)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void panelEntriesStartWhatTheyNameAndItHoldsTheSessionWhileOpen() {
        // While the panel is open, both services' states are expected to be FLOATINGACTIVITY; they
        // are checked again after destroy.
        ActivityController<FloatingPanelActivity> controller = Robolectric.buildActivity(FloatingPanelActivity.class).setup();
        FloatingPanelActivity panel = controller.get();
        assertEquals(States.FLOATINGACTIVITY, AppLauncheCheckService.states);
        assertEquals(States.FLOATINGACTIVITY, FloatingWidgetClosingService.states);

        panel.findViewById(R.id.panel_record).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecordingSettingsDialog);
        // Each dialog is dismissed so the next entry is tried from the bare panel.
        ShadowDialog.getLatestDialog().dismiss();
        panel.findViewById(R.id.panel_golive).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StreamSettingDialog);
        ShadowDialog.getLatestDialog().dismiss();

        panel.findViewById(R.id.panel_dimmer).performClick();
        Intent dimmer = shadowOf(app).getNextStartedService();
        assertEquals(ScreenDimmer.class.getName(), dimmer.getComponent().getClassName());
        // When the screen is not dimming, the dimmer entry starts the service with no action. The
        // flag is then set by hand, without running the dimmer, so the same entry is expected to
        // send the action "Stop".
        assertNull(dimmer.getAction());
        ScreenDimmer.isDimming = true;
        panel.findViewById(R.id.panel_dimmer).performClick();
        assertEquals("Stop", shadowOf(app).getNextStartedService().getAction());

        panel.findViewById(R.id.panel_touchlock).performClick();
        assertEquals(LockScreenTouch.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        panel.findViewById(R.id.panel_close).performClick();
        // Close finishes the panel; the states go back to UNLOCKED only by the time destroy has
        // run.
        assertTrue(panel.isFinishing());
        controller.destroy();
        assertEquals(States.UNLOCKED, AppLauncheCheckService.states);
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);
    }

    @Test
    public void goLiveNextOpensYoutubeActivityAndClosesThePanel() {
        // Camera permission is granted beforehand. The test expects the dialog's Next, after one
        // second of looper time, to open YoutubeActivity and finish the panel.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        FloatingPanelActivity panel = Robolectric.buildActivity(FloatingPanelActivity.class).setup().get();
        panel.findViewById(R.id.panel_golive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(YoutubeActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void dimmerLaysAPassThroughOverlayAndItsNotificationStopRemovesIt() throws Exception {
        // The dimmer is expected to lay one full-screen overlay that has FLAG_NOT_TOUCHABLE, so
        // touches pass through to the app below.
        ServiceController<ScreenDimmer> dimmer = Robolectric.buildService(ScreenDimmer.class).create().startCommand(0, 1);
        assertEquals(1, overlays().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);

        Notification notification = shadowOf(dimmer.get()).getLastForegroundNotification();
        // getSavedIntent recovers the intent held in the notification's first action. Delivering
        // it as a new start command plays the user tapping that action.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        dimmer.withIntent(stop).startCommand(0, 2);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(dimmer.get()).isStoppedBySelf());
        // Stopping is also expected to clear the shared dimming flag.
        assertFalse(ScreenDimmer.isDimming);
    }

    @Test
    public void mainActivitySendsARunningDimmerStop() {
        ServiceController<ScreenDimmer> dimmer = Robolectric.buildService(ScreenDimmer.class).create().startCommand(0, 1);
        // The ActivityManager shadow reports only the services set on it, so this entry makes the
        // dimmer look running when matched by its class name.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenDimmer.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent stop = null;
        // All recorded service starts are drained, and the last one aimed at ScreenDimmer is kept
        // as the stop to deliver.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (ScreenDimmer.class.getName().equals(started.getComponent().getClassName())) stop = started;
        }
        dimmer.withIntent(stop).startCommand(0, 2);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(dimmer.get()).isStoppedBySelf());
    }

    @Test
    public void touchLockStaysOnBackAndShortSwipesAndClosesOnAWideSwipe() {
        LockScreenTouch lock = Robolectric.buildActivity(LockScreenTouch.class).setup().get();
        lock.onBackPressed();
        swipe(lock, 100, 140);
        assertFalse(lock.isFinishing());
        swipe(lock, 100, 141);
        assertTrue(lock.isFinishing());
    }

    private static void swipe(LockScreenTouch lock, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // Down and up happen 100 ms apart at the same y of 300, so only the horizontal distance
        // changes between calls. The events go straight to the activity's dispatchTouchEvent.
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 300, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 300, 0));
    }
}
