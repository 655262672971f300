/*
 * Robolectric tests for game modes, meaning saved presets of brightness, sound, rotation and icon.
 * They go through the mode list, the mode editor and the games grid's selection, apply and remove
 * controls. ModeManager keeps the mode list and the per-package assignments, and
 * DatabaseModeManager backs them. Both are reached through static singletons that each test clears
 * first, so state from one test cannot leak into the next. Helpers build and idle activities,
 * install fake game packages, find grid tiles by label and synthesise row taps, and the tests then
 * assert on the manager state, the views, toasts and system settings.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.EditModeActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.ModeListActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.DatabaseModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * Context whose package manager receives the fake games and whose content resolver holds the
     * system settings under test.
     */
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Nulling the singletons makes the next getInstance build new ones. Clearing defaultmode lets
     * a test detect whether applying a mode stored the device's previous settings.
     */
    @Before
    public void reset() {
        ModeManager.instance = null;
        ModeManager.defaultmode = null;
        DatabaseModeManager.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity with the given intent, then drains the looper so any work posted during
     * creation is done before the caller looks at it.
     */
    static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /**
     * An empty name opens the editor for a new mode, which newMode relies on.
     */
    static EditModeActivity edit(String modename) {
        return start(EditModeActivity.class, new Intent().putExtra("modename", modename));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A tap (down, up) on row pos, as RecyclerTouchListener sees it. */
    static void tap(RecyclerView rv, int pos) {
        View row = rv.getChildAt(pos);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks the first view whose text is the save string; this throws IndexOutOfBoundsException
     * if there is none.
     */
    static void save(EditModeActivity edit) {
        ArrayList<View> found = new ArrayList<>();
        edit.getWindow().getDecorView().findViewsWithText(found, edit.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void newMode(String name) {
        EditModeActivity edit = edit("");
        ((EditText) edit.findViewById(R.id.editText_modename)).setText(name);
        save(edit);
    }

    /**
     * Installs a package flagged FLAG_IS_GAME, with a fixed label and a placeholder source path,
     * so the games grid lists it.
     */
    void game(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.nonLocalizedLabel = label;
        p.applicationInfo.flags = ApplicationInfo.FLAG_IS_GAME;
        p.applicationInfo.sourceDir = "/none.apk";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * Child 0 of the pager is the games page. The method throws AssertionError carrying the label
     * if no tile's title matches.
     */
    static View tile(MainActivity main, String label) {
        GridView grid = ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.apps_gridview);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i).findViewById(R.id.title)).equals(label)) return grid.getChildAt(i);
        throw new AssertionError(label);
    }

    static void click(View tile) {
        GridView grid = (GridView) tile.getParent();
        // Goes through the grid's item click path with id 0, as a real tap on the tile would.
        grid.performItemClick(tile, grid.indexOfChild(tile), 0);
    }

    /**
     * Returns the drawable resource id of the mode badge, or 0 when the badge is hidden.
     */
    static int modeIcon(View tile) {
        ImageView icon = tile.findViewById(R.id.mode_icon);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * The three built-in modes come first in fixed order. After a user mode is added, rebuilding
     * the manager still yields exactly four names, so the built-ins are not added a second time.
     */
    @Test
    public void builtInModesAreSeededOnceAndListedFirst() {
        ModeListActivity list = start(ModeListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.mode_recylerview);
        assertEquals(3, rv.getChildCount());
        assertEquals("Offline Play", text(rv.getChildAt(0).findViewById(R.id.title)));
        assertEquals("Power Play", text(rv.getChildAt(1).findViewById(R.id.title)));
        assertEquals("Long Play", text(rv.getChildAt(2).findViewById(R.id.title)));

        newMode("Alpha");
        ModeManager.instance = null; // the next start seeds again
        List<String> names = new ArrayList<>();
        for (ConfigurationModes m : ModeManager.getInstance(app).modes_list) names.add(m.ModeName);
        assertEquals(List.of("Offline Play", "Power Play", "Long Play", "Alpha"), names);
    }

    /**
     * With nothing ticked, apply only shows the hint and no mode list. After two games are ticked,
     * tapping row 1 (Power Play) assigns that mode to both, shows its badge and makes the boost
     * control visible.
     */
    @Test
    public void tickedGamesGetTheModeChosenInApplyModeView() {
        game("com.game.one", "One");
        game("com.game.two", "Two");
        MainActivity main = start(MainActivity.class, null);
        View apply = main.findViewById(R.id.applymode_text);
        main.findViewById(R.id.mode).performClick();
        idle();
        apply.performClick(); // nothing ticked: only the hint
        assertTrue(FirstFragment.instance.tooltipview.getIsVisible());
        assertNull(main.findViewById(R.id.modes_recyclerview));
        main.findViewById(R.id.removetooltip).performClick();

        click(tile(main, "One"));
        click(tile(main, "Two"));
        apply.performClick();
        idle();
        tap((RecyclerView) main.findViewById(R.id.modes_recyclerview), 1);

        assertEquals("Power Play", ModeManager.instance.getAppMode("com.game.one").ModeName);
        assertEquals("Power Play", ModeManager.instance.getAppMode("com.game.two").ModeName);
        assertEquals(R.drawable.mode2, modeIcon(tile(main, "One")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.boostmode).getVisibility());
    }

    /**
     * One already has Long Play (badge mode1) and Two has no mode. Remove is enabled only while a
     * ticked game has a mode: ticking Two leaves it off, ticking One turns it on, and unticking
     * One turns it off again.
     */
    @Test
    public void removeIsEnabledOnlyForATickedGameWithAModeAndClearsIt() {
        game("com.game.one", "One");
        game("com.game.two", "Two");
        ModeManager.getInstance(app).setAppMode("com.game.one", "Long Play");
        MainActivity main = start(MainActivity.class, null);
        assertEquals(R.drawable.mode1, modeIcon(tile(main, "One")));
        View remove = main.findViewById(R.id.removemode);
        main.findViewById(R.id.mode).performClick();
        idle();

        click(tile(main, "Two"));
        assertFalse(remove.isClickable());
        click(tile(main, "One"));
        assertTrue(remove.isClickable());
        click(tile(main, "One"));
        assertFalse(remove.isClickable());
        click(tile(main, "One"));
        remove.performClick();
        idle();

        // Removing clears the assignment, hides the badge and disables remove again.
        assertNull(ModeManager.instance.getAppMode("com.game.one"));
        assertEquals(0, modeIcon(tile(main, "One")));
        assertFalse(remove.isClickable());
    }

    @Test
    public void modeListOpensAModeAndSavingWritesItsValues() {
        ModeListActivity list = start(ModeListActivity.class, null);
        // Row 2 is Long Play. The list passes its name in the "modename" extra and finishes
        // itself.
        tap((RecyclerView) list.findViewById(R.id.mode_recylerview), 2);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("Long Play", next.getStringExtra("modename"));
        assertTrue(list.isFinishing());

        EditModeActivity edit = start(EditModeActivity.class, next);
        assertEquals("Long Play", text(edit.findViewById(R.id.editText_modename)));
        // 150 / 255 = 0.588, shown as 58%, so the percentage is cut off, not rounded.
        assertEquals("58%", text(edit.findViewById(R.id.brightness_value))); // 150 of 255
        assertEquals("Vibrate", text(edit.findViewById(R.id.sound_value)));

        edit.findViewById(R.id.brightness_value).performClick();
        ((SeekBar) edit.findViewById(R.id.seekBar)).setProgress(51);
        // 51 / 255 = 0.20, so 20%.
        assertEquals("20%", text(edit.findViewById(R.id.brightness_value)));
        edit.findViewById(R.id.sound_value).performClick();
        edit.findViewById(R.id.sound_off).performClick();
        ((Checkable) edit.findViewById(R.id.screenrotation_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch animates
        edit.findViewById(R.id.icon5).performClick();
        save(edit);

        assertEquals("SAVED", ShadowToast.getTextOfLatestToast());
        assertEquals(ModeListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        ConfigurationModes saved = ModeManager.instance.modes_list.get(2);
        assertEquals(51, saved.Brightness);
        assertEquals(0, saved.Sound);
        assertTrue(saved.Screenrotation);
        // Picking icon5 stores 4, so the stored index starts from zero.
        assertEquals(4, saved.Icon);
        // Saving an existing mode updates it in place and does not add a new one.
        assertEquals(3, ModeManager.instance.modes_list.size());

        EditModeActivity again = edit("Long Play"); // read back from the database
        assertEquals("20%", text(again.findViewById(R.id.brightness_value)));
        assertEquals("Off", text(again.findViewById(R.id.sound_value)));
        assertTrue(((Checkable) again.findViewById(R.id.screenrotation_check)).isChecked());
    }

    /**
     * An empty name is refused with a toast, the editor stays open and no mode is added. With
     * three built-ins, four user modes make seven, and at seven the new-mode button is hidden.
     */
    @Test
    public void newModeWithAnEmptyNameIsRefusedAndNewModeHidesAtSeven() {
        ModeListActivity list = start(ModeListActivity.class, null);
        list.findViewById(R.id.newmode).performClick();
        EditModeActivity edit = start(EditModeActivity.class, shadowOf(list).getNextStartedActivity());
        save(edit);
        assertEquals("Please enter valid mode name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(3, ModeManager.instance.modes_list.size());

        newMode("A");
        newMode("B");
        newMode("C");
        list = start(ModeListActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.newmode).getVisibility());
        newMode("D");
        list = start(ModeListActivity.class, null);
        assertEquals(View.GONE, list.findViewById(R.id.newmode).getVisibility());
        assertEquals(7, ((RecyclerView) list.findViewById(R.id.mode_recylerview)).getAdapter().getItemCount());
    }

    /**
     * The device starts at brightness 40, rotation off and Bluetooth on.
     */
    @Test
    public void applyModeNeedsTheWriteGrantThenWritesTheModeAndApplyDefaultModePutsTheDeviceBack() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ContentResolver cr = app.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 40);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        game("com.game.one", "One");
        ModeManager.getInstance(app).setAppMode("com.game.one", "Power Play"); // 100, rotation on, Bluetooth off
        View one = tile(start(MainActivity.class, null), "One");

        click(one); // launch with boost, no write-settings grant
        // Without the write-settings grant the mode is not applied, brightness stays 40 and no
        // default snapshot is stored.
        assertEquals(40, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertNull(ModeManager.defaultmode);

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        click(one);
        assertEquals("Power Play Applied", ShadowToast.getTextOfLatestToast());
        assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertFalse(bt.isEnabled());

        // Restores brightness 40, rotation off and Bluetooth on, which were the values from before
        // the mode was applied.
        ModeManager.instance.applyDefaultMode();
        assertEquals(40, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(bt.isEnabled());
    }
}
