/*
 * Robolectric tests of sessions that follow the foreground app. The watcher opens BoostingActivity
 * for games on the "GameList" list, and FloatingWidgetClosingService keeps the floating widget up
 * during a game and ends the session when another app comes forward, undoing mode settings.
 * Notification blocking runs through NotificationListenerExampleService. A change of foreground
 * app is faked by adding a MOVE_TO_FOREGROUND usage event and advancing the main looper. Services
 * are not started by the framework: started() pulls the intent the code asked for, and run()
 * creates the service from it and records the controller for tearDown. setUp clears the manager
 * singletons and puts both services in LOCKED.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.BoostingActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.FloatingPanelActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.NotificationListnerAppPermissionDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.DatabaseModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.RecyclerviewAdManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.BoostingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetService_New;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.NotificationListenerExampleService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Auto boost, the game session and notification blocking. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {
    private static final String GAME = "com.example.racer";
    private static final String OTHER = "com.example.chat";
    private static final String PUZZLE = "com.example.puzzle";
    private Application app;
    /**
     * The timestamp of the last faked usage event, kept strictly rising across front() calls.
     */
    private long lastEvent;
    /**
     * Raised for each posted notification, so each post gets a fresh key.
     */
    private int notificationId;
    /**
     * Every controller made by run(); tearDown destroys them, so no service outlives its test.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLauncheCheckService.states = States.LOCKED;
        FloatingWidgetClosingService.states = States.LOCKED;
        FloatingWidgetService_New.instance = null;
        ModeManager.instance = null;
        ModeManager.defaultmode = null;
        DatabaseModeManager.instance = null;
        RecyclerviewAdManager.instance = null;
        // Overlay drawing is allowed, so the widget can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        // Frames (and the boost screen's endless radar) run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> c : services) c.destroy();
    }

    @Test
    public void autoBoostSwitchStartsWatcherAfterEnableAndStopsIt() {
        new TinyDB(app).putBoolean("autooptimize", false);
        listGame();
        MainActivity main = startMain();
        SwitchButton autoboost = main.findViewById(R.id.autoboost_switch);

        // The first tap alone starts no watcher: the null shows that the dialog's positive button
        // must be confirmed first.
        tap(autoboost);
        assertNull(started(AppLauncheCheckService.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks due now, after which the watcher's start is recorded.
        idle(0);
        ServiceController<?> watcher = run(AppLauncheCheckService.class, started(AppLauncheCheckService.class));

        // The second tap is expected to stop the watcher. The test then destroys it itself and
        // removes it from services, so tearDown does not destroy it twice.
        tap(autoboost);
        assertEquals(AppLauncheCheckService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        services.remove(watcher);
        watcher.destroy();
        front(GAME);
        // With the watcher gone, the game coming forward opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listedGameInFrontOpensBoostingOnceAndUnlistedAppDoesNot() {
        listGame();
        // The watcher is expected to run in the foreground with a notification.
        assertNotNull(shadowOf(run(AppLauncheCheckService.class, new Intent(app, AppLauncheCheckService.class)).get()).getLastForegroundNotification());

        front(OTHER);
        // OTHER is not on the list, so nothing is opened for it.
        assertNull(shadowOf(app).getNextStartedActivity());

        front(GAME);
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostingActivity.class.getName(), boost.getComponent().getClassName());
        // The "launchedapp" extra carries the game's package, and NEW_TASK is needed because the
        // start comes from a service.
        assertEquals(GAME, boost.getStringExtra("launchedapp"));
        assertTrue((boost.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(States.UNLOCKING, AppLauncheCheckService.states);
        // Three more seconds with no new start show that the same game opens BoostingActivity only
        // once.
        idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gameLaunchedWithBoostKeepsWidgetUpAndLeavingItEndsTheSessionRestoringSettingsOnce() {
        // The installed game is expected to fill grid position 0. Its "Power Play" mode is stored,
        // and brightness 80 is saved as the user's value.
        installGame();
        new TinyDB(app).putBoolean("autooptimize", false);
        ModeManager.getInstance(app).setAppMode(GAME, "Power Play");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        MainActivity main = startMain();
        assertNotNull(shadowOf(run(FloatingWidgetClosingService.class, started(FloatingWidgetClosingService.class)).get()).getLastForegroundNotification());

        AdapterView<?> grid = main.findViewById(R.id.apps_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The mode's brightness of 100 is expected to be applied right on the tap, before
        // BoostingService runs.
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        run(BoostingService.class, started(BoostingService.class));
        // BoostingActivity is built from the intent the app asked for. Six seconds run its timers
        // until it starts the game's launch intent, which names package GAME.
        Robolectric.buildActivity(BoostingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(6000);
        assertEquals(GAME, shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);

        front(GAME);
        // The first front(GAME) starts the widget. The second checks that seeing the game again
        // adds no second widget.
        run(FloatingWidgetService_New.class, started(FloatingWidgetService_New.class));
        front(GAME);
        assertEquals(1, widgets());

        // Another app coming forward ends the session: the widget goes, brightness returns to 80,
        // and both states return to LOCKED.
        front(OTHER);
        assertEquals(0, widgets());
        assertEquals(80, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(States.LOCKED, FloatingWidgetClosingService.states);
        assertEquals(States.LOCKED, AppLauncheCheckService.states);

        // A later game without a mode, auto boosted from the launcher, ends with what the user set since.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        new TinyDB(app).putListString("GameList", new ArrayList<>(Collections.singletonList(PUZZLE)));
        run(AppLauncheCheckService.class, new Intent(app, AppLauncheCheckService.class));
        front(PUZZLE);
        Robolectric.buildActivity(BoostingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(6000);
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);
        // PUZZLE is brought forward again as the launched game, then OTHER ends the session.
        front(PUZZLE);
        front(OTHER);
        assertEquals(States.LOCKED, FloatingWidgetClosingService.states);
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void thisAppsOwnScreensEndNoSession() {
        listGame();
        run(FloatingWidgetClosingService.class, new Intent(app, FloatingWidgetClosingService.class));
        // This app's own package comes forward first, then a boost follows. Both states are
        // expected to stay UNLOCKED, and the game is expected to get its widget.
        front(app.getPackageName());
        boost(GAME);
        idle(2000);
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);
        assertEquals(States.UNLOCKED, AppLauncheCheckService.states);
        front(GAME);
        assertNotNull(started(FloatingWidgetService_New.class));
    }

    @Test
    public void blockingCancelsOtherAppsNotificationsOnlyDuringASession() {
        // Writing the listener's component into enabled_notification_listeners records
        // notification access as granted, so the switch shows no permission dialog.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListenerExampleService.class).flattenToString());
        MainActivity main = startMain();
        SwitchButton block = main.findViewById(R.id.notificationblock_switch);
        tap(block);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NotificationListnerAppPermissionDialouge);
        NotificationListenerExampleService listener = Robolectric.buildService(NotificationListenerExampleService.class).create().get();
        // Before any session, other apps' notifications are kept.
        assertTrue(kept(listener, OTHER));

        boost(GAME);
        assertFalse(kept(listener, OTHER));
        // During a session, other apps' notifications are cancelled and this app's own are kept.
        // Opening the panel does not end the blocking.
        assertTrue(kept(listener, app.getPackageName()));
        Robolectric.buildActivity(FloatingPanelActivity.class).setup();
        assertFalse(kept(listener, OTHER));

        // Turning the switch off stops blocking even while the session lasts.
        tap(block);
        assertTrue(kept(listener, OTHER));
    }

    @Test
    public void blockSwitchWithoutAccessAsksForItAndCancellingTurnsItOff() {
        MainActivity main = startMain();
        SwitchButton block = main.findViewById(R.id.notificationblock_switch);
        tap(block);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotificationListnerAppPermissionDialouge && dialog.isShowing());
        dialog.cancel();
        settle();
        // Cancelling the permission dialog is expected to turn the switch off and store false
        // under "blocknotification".
        assertFalse(block.isChecked());
        assertFalse(new TinyDB(app).getBoolean("blocknotification"));

        tap(block);
        dialog = ShadowDialog.getLatestDialog();
        // The dialog's button opens the notification listener settings for a result and closes the
        // dialog.
        dialog.findViewById(R.id.go_permission).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertFalse(dialog.isShowing());
    }

    /** BoostingActivity for the game, as the watcher or BoostingService opens it, run to its launch. */
    private void boost(String pkg) {
        // The intent is built directly with the "launchedapp" extra, without going through a
        // watcher.
        Robolectric.buildActivity(BoostingActivity.class, new Intent(app, BoostingActivity.class).putExtra("launchedapp", pkg)).setup();
        idle(6000);
    }

    /** Posts a notification from pkg to the listener; whether it is still showing afterwards. */
    private boolean kept(NotificationListenerExampleService listener, String pkg) {
        // addActiveNotification puts the notification in the shadow's active list and returns its
        // key. The test then calls onNotificationPosted itself with that entry, and a cancel by
        // the listener removes the entry from the list checked next.
        String key = ((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(pkg, ++notificationId, new Notification());
        Arrays.stream(listener.getActiveNotifications()).filter(n -> n.getKey().equals(key)).forEach(listener::onNotificationPosted);
        return Arrays.stream(listener.getActiveNotifications()).anyMatch(n -> n.getKey().equals(key));
    }

    private void installGame() {
        PackageInfo p = new PackageInfo();
        p.packageName = GAME;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = GAME;
        // FLAG_IS_GAME marks the package as a game. The MAIN and LAUNCHER filter gives it a launch
        // activity, so the package manager can build the intent that test 845 expects to be
        // started for GAME.
        p.applicationInfo.flags = ApplicationInfo.FLAG_IS_GAME;
        p.applicationInfo.sourceDir = "/data/app/" + GAME + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(p);
        ComponentName launcher = new ComponentName(GAME, GAME + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private void listGame() {
        new TinyDB(app).putListString("GameList", new ArrayList<>(Collections.singletonList(GAME)));
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time after setup before the test acts.
        idle(1000);
        return main;
    }

    /** A tap on the switch: the change is reported when its animation ends. */
    private void tap(SwitchButton button) {
        button.toggle();
        settle();
    }

    private static void settle() {
        // One second of looper time, advanced in 50 ms steps.
        for (int i = 0; i < 20; i++) idle(50);
    }

    /** The next start of that service, dropping other services' starts before it; null if none. */
    private Intent started(Class<?> cls) {
        Intent i;
        // getNextStartedService consumes each start, so tests must ask for services in the order
        // the code starts them.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** Android creating and starting the service for that start. */
    private <T extends Service> ServiceController<T> run(Class<T> cls, Intent start) {
        // A null start fails with the service's simple name, for example "BoostingService was not
        // started".
        assertNotNull(cls.getSimpleName() + " was not started", start);
        // Creates the service and delivers one start command with flags 0 and startId 1.
        ServiceController<T> c = Robolectric.buildService(cls, start).create().startCommand(0, 1);
        services.add(c);
        return c;
    }

    /** That app's activity comes to the front; the watchers get a second to see it. */
    private void front(String pkg) {
        // The event is stamped half a second back, or 1 ms after the previous event if that is
        // later. For example, two calls in the same millisecond get t and t+1, so every event is
        // strictly later than the one before it.
        lastEvent = Math.max(System.currentTimeMillis() - 500, lastEvent + 1);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
                .setClass(pkg + ".Main").setTimeStamp(lastEvent).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(1000);
    }

    /** The floating widgets laid over other apps. */
    private int widgets() {
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Counts every window that holds a floating button, whatever its window type.
            if (v.findViewById(R.id.floating_button) != null) n++;
        }
        return n;
    }

    private static void idle(long ms) {
        // Advances the main looper clock and runs the tasks that come due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
