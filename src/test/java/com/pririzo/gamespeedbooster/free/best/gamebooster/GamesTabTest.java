/*
 * Robolectric tests that drive the games tab of the main screen from start to finish. They install
 * fake packages through the shadow package manager and start MainActivity. They then read the
 * pager's tiles, the dialogs, the stored "GameList" entries, toasts, started services and
 * activities, and scheduled alarms. setUp clears the static singletons and static states that the
 * screens share, and pauses the choreographer. Helpers build each page's grid through the pager
 * adapter, so assertions see every page. Timed steps, such as the boost wheel and the boosting
 * screen's delays, are reached by stepping the main looper in 10 ms slices.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.BoostingActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.BroadCastRecivers.Alaram_Booster;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.AppChooseDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.DatabaseModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.RecyclerviewAdManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.BoostingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamesTabTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drop any manager instance left in these static fields, so the first getInstance in this
        // test builds one against this test's application, packages and preferences.
        ModeManager.instance = null;
        DatabaseModeManager.instance = null;
        RecyclerviewAdManager.instance = null;
        FirstFragment.is_in_boostingwindow = false;
        // The tests assert moves from LOCKED to UNLOCKING or UNLOCKED, so both static states start
        // at LOCKED.
        AppLauncheCheckService.states = States.LOCKED;
        FloatingWidgetClosingService.states = States.LOCKED;
        // Paths that check the overlay permission see it as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // Frames run only as the test moves the clock, so running animations do not move it.
        ShadowChoreographer.setPaused(true);
        // Stored before any activity starts, so the screens read "autooptimize" as false.
        new TinyDB(app).putBoolean("autooptimize", false);
    }

    /**
     * Registers one package with the shadow package manager. The label goes into both name and
     * nonLocalizedLabel, so tile titles equal it. flags decide game or system, and installed
     * becomes firstInstallTime, which sets the newest-first order the tests check.
     */
    private void install(String pkg, String label, int flags, long installed) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.firstInstallTime = installed;
        ApplicationInfo a = p.applicationInfo = new ApplicationInfo();
        a.packageName = pkg;
        a.name = label;
        a.nonLocalizedLabel = label;
        a.flags = flags;
        a.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private FirstFragment startMain() {
        // setup() takes the activity through create, start and resume. The following idle runs
        // work posted during startup, such as the fragment filling its pager.
        // FirstFragment.instance is read as the fragment the activity attached.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(50);
        return FirstFragment.instance;
    }

    /** Lets time pass in steps (one idleFor moves the clock first, then runs what is due); the
     *  frames in it lift the traversal's hold on the queue. */
    private static void idleFor(long ms) {
        // Steps in 10 ms slices and rounds up to the next slice. For example, 50 gives five steps,
        // 4100 gives 410, and 55 would give six steps, that is 60 ms.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static GridView grid(ViewPager pager, int page) {
        // instantiateItem into a throwaway FrameLayout builds a fresh view for that page index.
        // This lets the test read any page, whatever the pager has attached. The cast assumes the
        // adapter returns the page view itself.
        View v = (View) pager.getAdapter().instantiateItem(new FrameLayout(pager.getContext()), page);
        return v.findViewById(R.id.apps_gridview);
    }

    private static ViewPager games(FirstFragment f) {
        return f.getView().findViewById(R.id.viewpager);
    }

    private static String title(GridView g, int i) {
        // A null convertView makes the adapter build a new tile view for position i.
        return text(g.getAdapter().getView(i, null, g), R.id.title);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Tile titles page by page, ad tiles included (the ads feed may answer: they take a slot). */
    private static List<List<String>> pages(ViewPager pager) {
        List<List<String>> pages = new ArrayList<>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            GridView g = grid(pager, p);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < g.getAdapter().getCount(); i++) titles.add(title(g, i));
            pages.add(titles);
        }
        return pages;
    }

    /** Checks 8 tiles a page, "Add Games" last, and the non-ad tiles in order. */
    private static void assertTiles(FirstFragment f, String... expected) {
        List<List<String>> pages = pages(games(f));
        List<String> all = new ArrayList<>();
        for (int p = 0; p < pages.size(); p++) {
            // Every page but the last must hold exactly 8 tiles, and the last may be short. For
            // example, ten non-ad tiles give pages of 8 and 2, or 8 and 3 with one ad tile.
            if (p < pages.size() - 1) assertEquals(8, pages.get(p).size());
            for (String t : pages.get(p)) if (!t.endsWith("(Ad)")) all.add(t);
        }
        List<String> last = pages.get(pages.size() - 1);
        assertEquals("Add Games", last.get(last.size() - 1));
        // The expected list ends with "Add Games" itself, since only "(Ad)" tiles were dropped.
        assertEquals(Arrays.asList(expected), all);
    }

    /** Position of the tile with that title (an ad tile may sit anywhere on the first page). */
    private static int indexOf(GridView g, String title) {
        int i = 0;
        while (!title(g, i).equals(title)) i++;
        return i;
    }

    private static void click(GridView g, String title) {
        int i = indexOf(g, title);
        // Clicks with a freshly built tile view at position i and id 0, as the grid's item-click
        // listener would receive them.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, 0);
    }

    @Test
    public void gamesAndStoredEntriesShowNewestFirstEightAPageWithBatteryLabels() {
        // Eight games installed at 1000 to 8000 ms, so newest first puts Game 8 ahead of Game 1.
        for (int i = 1; i <= 8; i++) install("com.game.g" + i, "Game " + i, ApplicationInfo.FLAG_IS_GAME, i * 1000L);
        // Not a game, but listed in GameList below, so it shows and, at 9000 ms, comes first.
        // "Other" is neither, so it is left out. The system game is left out despite FLAG_IS_GAME,
        // and "com.gone" is stored but not installed, so it gets no tile.
        install("com.tool.stored", "Stored", 0, 9000L);
        install("com.tool.other", "Other", 0, 9500L);
        install("com.sys.game", "System Game", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_IS_GAME, 9900L);
        new TinyDB(app).putListString("GameList", new ArrayList<>(Arrays.asList("com.tool.stored", "com.gone")));

        FirstFragment f = startMain();

        assertTiles(f, "Stored", "Game 8", "Game 7", "Game 6", "Game 5", "Game 4", "Game 3", "Game 2", "Game 1", "Add Games");
        // Games found by the scan are written back into the stored "GameList".
        assertTrue(new TinyDB(app).getListString("GameList").contains("com.game.g5"));

        // EXTRA_TEMPERATURE is in tenths of a degree, so 315 shows as 31°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        idleFor(50);
        assertEquals("Good", text(f.getView(), R.id.battry_status));
        assertEquals("Device : 31°C", text(f.getView(), R.id.battry_temperature));
    }

    @Test
    public void chooserListsOtherUserAppsAndAddStoresTheChosenOnes() throws Exception {
        install("com.game.a", "Game A", ApplicationInfo.FLAG_IS_GAME, 1000L);
        install("com.tool.b", "Tool B", 0, 2000L);
        install("com.tool.c", "Tool C", 0, 3000L);
        install("com.sys.d", "Sys D", ApplicationInfo.FLAG_SYSTEM, 4000L);
        // Expected to be left out of the chooser along with the system app and Game A, which is
        // already stored. Only Tool C and Tool B remain.
        install("com.android.e", "Android E", 0, 5000L);
        FirstFragment f = startMain();

        // Add while the scan still runs: nothing is chosen yet, so the dialog just closes.
        click(grid(games(f), 0), "Add Games");
        Dialog early = ShadowDialog.getLatestDialog();
        early.findViewById(R.id.add_apps).performClick();
        assertFalse(early.isShowing());
        assertEquals(Arrays.asList("com.game.a"), new TinyDB(app).getListString("GameList"));

        click(grid(games(f), 0), "Add Games");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppChooseDialouge);
        // The app scan runs off the main thread. Each of up to 400 rounds sleeps real time and
        // then runs what reached the main looper, until the progress bar is gone (about 20 s at
        // most).
        for (int k = 0; k < 400 && dialog.findViewById(R.id.progressBar_dialouge).getVisibility() != View.GONE; k++) {
            Thread.sleep(50);
            idleFor(50);
        }
        ViewPager pager = dialog.findViewById(R.id.viewpager_dialouge);
        // Tool C (3000 ms) comes before Tool B (2000 ms): newest first, on one page.
        assertEquals(Arrays.asList(Arrays.asList("Tool C", "Tool B")), pages(pager));

        click(grid(pager, 0), "Tool C");
        dialog.findViewById(R.id.add_apps).performClick();
        idleFor(50);

        assertFalse(dialog.isShowing());
        // The chosen package is appended after the entries already stored.
        assertEquals(Arrays.asList("com.game.a", "com.tool.c"), new TinyDB(app).getListString("GameList"));
        assertTiles(f, "Tool C", "Game A", "Add Games");
    }

    @Test
    public void longPressAndYesRemovesAGame() {
        install("com.game.a", "Game A", ApplicationInfo.FLAG_IS_GAME, 1000L);
        install("com.tool.b", "Tool B", 0, 2000L);
        new TinyDB(app).putListString("GameList", new ArrayList<>(Arrays.asList("com.tool.b")));
        FirstFragment f = startMain();
        assertTiles(f, "Tool B", "Game A", "Add Games");

        GridView g = grid(games(f), 0);
        int b = indexOf(g, "Tool B");
        // Calls the long-click listener directly with a freshly built tile for "Tool B".
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(b, null, g), b, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove \"Tool B\" ?", shadowOf(confirm).getTitle().toString());
        // The positive button confirms the removal, which the next steps check in both storage and
        // the grid.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);

        assertFalse(new TinyDB(app).getListString("GameList").contains("com.tool.b"));
        assertTiles(f, "Game A", "Add Games");
    }

    /**
     * Registers a MAIN/LAUNCHER activity, so the package manager can give a launch intent for
     * com.game.racer.
     */
    private void installLaunchableGame() {
        install("com.game.racer", "Racer", ApplicationInfo.FLAG_IS_GAME, 1000L);
        ComponentName main = new ComponentName("com.game.racer", "com.game.racer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void tappingAGameAppliesItsModeAndBoostsThenLaunchesIt() {
        installLaunchableGame();
        // A distinct drawable instance, so assertSame can prove the boosting screen shows this
        // exact icon.
        ColorDrawable icon = new ColorDrawable(0xffff0000);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.game.racer", icon);
        // Brightness starts at 30, so reading 100 afterwards shows that the stored mode was
        // applied.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        ModeManager.getInstance(app).setAppMode("com.game.racer", "Power Play");
        FirstFragment f = startMain();
        MainActivity main = MainActivity.instance;

        click(grid(games(f), 0), "Racer");

        assertEquals("Power Play Applied", ShadowToast.getTextOfLatestToast());
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(States.UNLOCKING, AppLauncheCheckService.states);
        assertTrue(main.isFinishing());
        // Other services may start first, so they are skipped until BoostingService's intent turns
        // up.
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(BoostingService.class.getName()))
            service = shadowOf(app).getNextStartedService();
        assertEquals("com.game.racer", service.getStringExtra("launchedapp"));

        // Starts the service by hand with the captured intent, flags 0 and start id 1.
        ServiceController<BoostingService> boosting = Robolectric.buildService(BoostingService.class, service).create().startCommand(0, 1);
        assertTrue(shadowOf(boosting.get()).isStoppedBySelf());
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostingActivity.class.getName(), boost.getComponent().getClassName());

        BoostingActivity activity = Robolectric.buildActivity(BoostingActivity.class, boost).setup().get();
        assertEquals("Racer", text(activity.getWindow().getDecorView(), R.id.appname));
        assertSame(icon, ((ImageView) activity.findViewById(R.id.imageview)).getDrawable());
        // At 4100 ms the screen reads "Boosted" but has not launched the game yet. After 2000 ms
        // more (6100 in all) it launches the game, unlocks both states and finishes.
        idleFor(4100);
        assertEquals("Boosted", text(activity.getWindow().getDecorView(), R.id.boosting));
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(2000);

        assertEquals("com.game.racer", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(States.UNLOCKED, AppLauncheCheckService.states);
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostScreenWithoutAPackageLaunchesNoApp() {
        installLaunchableGame();
        // No intent extras, so no package: after the same 6100 ms nothing is launched, but the
        // screen still finishes.
        BoostingActivity activity = Robolectric.buildActivity(BoostingActivity.class).setup().get();
        idleFor(6100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheWatcherRunningAGameWithoutModeLaunchesDirectly() {
        installLaunchableGame();
        FirstFragment f = startMain();
        // Only create() is called. With the watcher created, tapping a game with no stored mode
        // launches it straight from MainActivity, with no toast, no state change and no finish.
        ServiceController<AppLauncheCheckService> watcher = Robolectric.buildService(AppLauncheCheckService.class).create();
        try {
            click(grid(games(f), 0), "Racer");
            assertEquals("com.game.racer", shadowOf(MainActivity.instance).getNextStartedActivity().getComponent().getPackageName());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(States.LOCKED, AppLauncheCheckService.states);
            assertFalse(MainActivity.instance.isFinishing());
        } finally {
            // Destroyed in finally, so the service is torn down even when an assertion fails.
            watcher.destroy();
        }
    }

    @Test
    public void boostButtonRunsTheArcArmsTheAlarmAndTheAlarmReArmsTheBooster() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 MB of free memory, the value the freed-memory figure is checked against.
        memory.availMem = 2048L * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        FirstFragment f = startMain();
        View root = f.getView(), boostingView = root.findViewById(R.id.boosting_view);
        SharedPreferences jordan = app.getSharedPreferences("jordan", 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        long now = System.currentTimeMillis();
        root.findViewById(R.id.boost).performClick();
        assertTrue(FirstFragment.is_in_boostingwindow);
        assertEquals(R.id.boostingwindow, ((View) boostingView.getParent()).getId());
        assertEquals("0", jordan.getString("booster", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm is due 100 s after the click, with up to 1 s allowed for the time the click
        // takes.
        assertTrue(Math.abs(now + 100_000 - alarm.getTriggerAtMs()) < 1000);
        assertEquals(Alaram_Booster.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        idleFor(2500);
        // Part way through the wheel the centre shows a percentage.
        assertTrue(text(root, R.id.centree), text(root, R.id.centree).matches("\\d+%"));
        idleFor(1000);
        long freed = Long.parseLong(text(root, R.id.centree).replace(" MB", ""));
        // At 3500 ms the centre shows megabytes, from 1919 (2048 − 129) up to 2048.
        assertTrue(freed <= 2048 && freed >= 2048 - 129);
        assertTrue(FirstFragment.is_in_boostingwindow);
        idleFor(1000);
        // At 4500 ms the window is closed, and the boosting view is back under childparent.
        assertFalse(FirstFragment.is_in_boostingwindow);
        assertEquals(R.id.childparent, ((View) boostingView.getParent()).getId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.mainview).getVisibility());

        // While "booster" is "0" a boost runs the wheel only and arms no new alarm.
        root.findViewById(R.id.boost).performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Robolectric matches broadcasts by action only; the system hands this explicit one to the
        // manifest receiver it names.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Hands the alarm's saved intent to every registered receiver whose class the intent
        // names, which should flip "booster" back to "1".
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver.getClass().getName().equals(fired.getComponent().getClassName()))
                w.broadcastReceiver.onReceive(app, fired);
        assertEquals("1", jordan.getString("booster", null));
    }
}
