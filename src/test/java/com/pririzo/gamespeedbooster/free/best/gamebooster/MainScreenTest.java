/*
 * Robolectric tests for the intro pager, the main screen's tabs, menus and back handling, the
 * chain of settings prompts, and the Device Info numbers, all on a 360x640dp xhdpi screen. Each
 * test arranges shadow state first (app-op modes, notification-policy access, memory, GL, StatFs
 * and battery properties) and only then builds the activity with setup(), because the activity
 * reads that state while it starts. Work the UI posts, and broadcasts, only land after idle()
 * drains the main looper. Prompt tests answer each dialog through ok() and feed the returned
 * intent back with receiveResult to move the chain on.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static com.pririzo.gamespeedbooster.free.best.gamebooster.GiftBoxTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.IntroActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.privacy;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepOne;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepThree;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepTwo;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.SystemInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The intro, the main screen and Device Info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Application context shared by every test; it supplies the package name, the system services
     * whose shadows are configured, and the broadcast target.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Store URI that both the exit dialog's rate button and the menu's feedback item are expected
     * to open.
     */
    private final String market = "market://details?id=" + app.getPackageName();

    /**
     * Runs everything queued on the main looper, so tab and pager changes, clicks and broadcast
     * receivers have finished before a test reads views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is not in the current layout.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Sets the mode of one app op for this app's uid and package in the shadow AppOpsManager,
     * which is what MainActivity's write-settings and usage-stats checks then see.
     */
    private void setOp(String op, int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    /** Presses OK on the latest prompt and returns the settings screen it opened for a result. */
    private static IntentForResult ok(MainActivity main, String message) {
        // Relies on the prompt being a support AlertDialog; any other dialog type fails with
        // ClassCastException.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The message is compared word for word, so any change to the prompt strings breaks these
        // tests.
        assertEquals(message, ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns null if pressing OK started nothing for a result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Walks pages 0, 1 and 2 and checks each page's fragment class, that its view and title text
     * are shown, and that the done button appears only on the last page (i == 2).
     */
    @Test
    public void introShowsThreeStepsAndDoneOpensMainActivity() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        PagerAdapter steps = pager.getAdapter();
        assertEquals(3, steps.getCount());
        Class<?>[] kinds = {StepOne.class, StepTwo.class, StepThree.class};
        int[] titles = {R.string.intro1_title, R.string.intro2_title, R.string.intro3_title};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            idle();
            Fragment step = (Fragment) steps.instantiateItem(pager, i);
            assertEquals(kinds[i], step.getClass());
            assertTrue(step.getView().isShown());
            assertEquals(i == 2, intro.findViewById(R.id.done).isShown());
            // The result of GiftBoxTest.withText must be non-empty, meaning the step's title
            // string is found somewhere in the intro.
            assertFalse(GiftBoxTest.withText(intro, intro.getString(titles[i])).isEmpty());
        }
        // Done starts MainActivity and finishes the intro, so back does not lead back to the
        // intro.
        intro.findViewById(R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /**
     * Each tab has a selected and an unselected image, and exactly one of each pair is visible.
     * Page 0 shows tab1_selected and tab2_unselected, page 1 shows the other two, and going 0, 1,
     * 0 checks that the swap also works in reverse.
     */
    @Test
    public void mainScreenTabsSwapTheirImagesAsThePageChanges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_host);
        assertEquals("Games", tabs.getTabAt(0).getText().toString());
        assertEquals("Device Info", tabs.getTabAt(1).getText().toString());
        int[] images = {R.id.tab1_selected, R.id.tab1_unselected, R.id.tab2_selected, R.id.tab2_unselected};
        for (int page : new int[]{0, 1, 0}) {
            tabs.getTabAt(page).select();
            idle();
            int[] shown = page == 0 ? new int[]{View.VISIBLE, View.GONE, View.GONE, View.VISIBLE}
                    : new int[]{View.GONE, View.VISIBLE, View.VISIBLE, View.GONE};
            for (int i = 0; i < 4; i++) assertEquals(shown[i], main.findViewById(images[i]).getVisibility());
        }
    }

    /**
     * The chain always asks for overlay first, then write settings, then Do Not Disturb. Every
     * result comes back with code 0 (RESULT_CANCELED), yet the chain still advances once the
     * shadow grant is set, so the activity goes by the grant it re-checks, not by the result code.
     */
    @Test
    public void settingsPromptsGoFromOverlayToWriteSettingsToDoNotDisturb() {
        // Write settings is errored, notification-policy access is denied and overlay is left
        // ungranted, so all three prompts are needed.
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        IntentForResult overlay = ok(main, "Enable \"System Overlay\" permission");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, 0, null);

        IntentForResult write = ok(main, "Allow write setting permission so that app can set different setting for game boost.");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());
        // The write-settings screen is aimed at this package through a package: data URI.
        assertEquals("package:" + app.getPackageName(), write.intent.getDataString());
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(write.intent, 0, null);

        IntentForResult dnd = ok(main, "Enable \"Do Not Disturb\" to automatically change your settings for better gaming experience.");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, dnd.intent.getAction());
    }

    /**
     * With overlay granted up front, the first prompt is write settings. Building a fresh activity
     * after write settings is granted goes straight to the Do Not Disturb prompt, so the chain is
     * resumed from the grants checked at start.
     */
    @Test
    public void withOverlayAlreadyGrantedTheChainGoesOnToWriteSettingsThenDoNotDisturb() {
        ShadowSettings.setCanDrawOverlays(true);
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult write = ok(main, "Allow write setting permission so that app can set different setting for game boost.");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());

        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult dnd = ok(main, "Enable \"Do Not Disturb\" to automatically change your settings for better gaming experience.");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, dnd.intent.getAction());
    }

    /**
     * A grant that is still missing when its result arrives is asked for again with the "You must
     * allow" message and the same settings action. Once every grant is present, no further prompt
     * is shown.
     */
    @Test
    public void aDeniedSettingIsAskedForAgainAndAllGrantedEndsTheChain() {
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult overlay = ok(main, "Enable \"System Overlay\" permission");
        shadowOf(main).receiveResult(overlay.intent, 0, null);
        overlay = ok(main, "You must allow this permission for app to work.");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, 0, null);
        IntentForResult write = ok(main, "Allow write setting permission so that app can set different setting for game boost.");
        shadowOf(main).receiveResult(write.intent, 0, null);
        write = ok(main, "You must allow this permission for app to work.");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.getAction());

        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // Captured before the result is delivered, so an unchanged latest dialog proves that
        // nothing new was shown.
        Dialog last = ShadowDialog.getLatestDialog();
        shadowOf(main).receiveResult(write.intent, 0, null);
        idle();
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    /**
     * With the usage-stats op at MODE_DEFAULT, the outcome follows the PACKAGE_USAGE_STATS
     * permission. If it is granted, nothing is started; if it is denied, the usage access settings
     * screen is opened at start.
     */
    @Test
    public void withoutUsageAccessMainActivityOpensTheUsageAccessSettings() {
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * The first back press only hides the open gift box. The second shows the exit dialog, where
     * rate opens the store and keeps the activity, and exit finishes it.
     */
    @Test
    public void backClosesTheGiftBoxThenShowsTheExitDialogWhoseRateOpensTheStoreAndExitCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, "Gift Box");
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.scrollview_apps).getVisibility());
        // Held so that the next back press can be shown to create a different, showing dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != before && exit.isShowing());
        exit.findViewById(R.id.rateBtn).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(market, rate.getDataString());
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.exitBTN).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * The share text ends with the web store link, privacy opens the privacy activity, and
     * feedback opens the market URI.
     */
    @Test
    public void dropDownMenuSharesTheStoreLinkOpensPrivacyAndFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickText(main, "Menu");
        main.findViewById(R.id.sharethisapp).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        main.findViewById(R.id.privacypolicy).performClick();
        assertEquals(privacy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.feedback).performClick();
        assertEquals(market, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Every expected string here follows from the seeded values and the qualifier screen.
     */
    @Test
    public void deviceInfoTabShowsTheSystemInformation() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Total 4096 MB and free 1024 MB in bytes (n << 20 means n times 1048576), so used is 4096
        // - 1024 = 3072 MB.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(am).setMemoryInfo(memory);
        ConfigurationInfo gl = new ConfigurationInfo();
        // The major GL ES version sits in the upper 16 bits and the minor in the lower, so 0x30002
        // reads as 3.2.
        gl.reqGlEsVersion = 0x30002;
        shadowOf(am).setDeviceConfigurationInfo(gl);
        // With the shadow's 4096-byte blocks, 2097152 blocks are 8192 MB and 524288 blocks are
        // 2048 MB, which leaves 6144 MB in use.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 524288, 524288); // 8 GB, 2 GB free

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_host)).getTabAt(1).select();
        idle();
        assertEquals(Build.MODEL, text(main, R.id.device_model));
        assertEquals(Build.VERSION.RELEASE, text(main, R.id.android_version));
        // Compared with the processor count of the JVM running the test, not with a seeded value.
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(main, R.id.cpu_core));
        // The CPU is named by one of this machine's Hardware, model name or Processor lines, else left empty.
        Matcher line = Pattern.compile("(?m)^(?:Hardware|model name|Processor)\\s*:\\s*(.*?)\\s*$")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))));
        // Every matching line's value is collected, because the machine may have several such
        // lines or none at all.
        List<String> names = new ArrayList<>();
        while (line.find()) names.add(line.group(1));
        String cpu = text(main, R.id.cpu_model);
        // The shown name is passed as the failure message, so a mismatch reports what the screen
        // displayed.
        assertTrue(cpu, names.isEmpty() ? cpu.isEmpty() : names.contains(cpu));
        assertEquals("V3.2", text(main, R.id.opengl_version));
        // 360x640 dp at xhdpi (factor 2) gives 720x1280 px, shown height first, and xhdpi is 320
        // dpi.
        assertEquals("1280x720", text(main, R.id.resolution));
        assertEquals("320dpi", text(main, R.id.density));
        assertEquals("1,024MB", text(main, R.id.free_ram));
        assertEquals("3,072MB", text(main, R.id.ram_usage));
        assertEquals("4,096MB", text(main, R.id.total_ram));
        assertEquals("Free : 2,048MB", text(main, R.id.free_storage));
        assertEquals("Usage : 6,144MB", text(main, R.id.usage_storage));
        assertEquals("Total : 8,192MB", text(main, R.id.total_storage));
    }

    /**
     * Extras come as alternating key/value pairs, and each value must be a String or an Integer.
     * An odd count throws ArrayIndexOutOfBoundsException and any other value type throws
     * ClassCastException. idle() then delivers the broadcast to the registered receivers.
     */
    private void battery(boolean present, Object... extras) {
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, present);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof String) changed.putExtra((String) extras[i], (String) extras[i + 1]);
            else changed.putExtra((String) extras[i], (Integer) extras[i + 1]);
        }
        app.sendBroadcast(changed);
        idle();
    }

    /**
     * Level 150 of scale 200 gives 75%, temperature 315 in tenths of a degree is shown as 31°C,
     * and capacity is the charge counter divided by the level percentage: 3000 mAh / 0.60 = 5000
     * mAh.
     */
    @Test
    public void aBatteryBroadcastUpdatesDeviceInfoAndTheGamesTab() {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3_000_000); // µAh
        shadowOf(battery).setLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 60); // %
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        battery(true, BatteryManager.EXTRA_LEVEL, 150, BatteryManager.EXTRA_SCALE, 200,
                BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD,
                BatteryManager.EXTRA_TEMPERATURE, 315, BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        assertEquals("75%", text(main, R.id.battery_level));
        assertEquals("Good", text(main, R.id.battery_health));
        assertEquals("31°C", text(main, R.id.battery_temperature));
        assertEquals("Li-ion", text(main, R.id.battery_technology));
        // The Games tab mirrors the health, and shows the temperature with a "Device :" prefix.
        assertEquals("Good", text(main, R.id.battry_status));
        assertEquals("Device : 31°C", text(main, R.id.battry_temperature));
        assertEquals("5000mAh", SystemInformation.BattryCapacity);

        // Missing or out-of-range readings keep the last values; an absent battery changes nothing.
        battery(true, BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT,
                BatteryManager.EXTRA_TEMPERATURE, 0, BatteryManager.EXTRA_TECHNOLOGY, "");
        // This broadcast carries DEAD health and level 10, yet both are ignored because the
        // battery is marked absent. Level stays 75% and health stays Over Heat from the previous
        // broadcast.
        battery(false, BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.EXTRA_LEVEL, 10);
        assertEquals("75%", text(main, R.id.battery_level));
        assertEquals("Over Heat", text(main, R.id.battery_health));
        assertEquals("Over Heat", text(main, R.id.battry_status));
        assertEquals("31°C", text(main, R.id.battery_temperature));
        assertEquals("Li-ion", text(main, R.id.battery_technology));
    }
}
