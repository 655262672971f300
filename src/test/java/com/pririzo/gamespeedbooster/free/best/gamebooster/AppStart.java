/*
 * Drives one scripted first run from the launcher activity through the usage-access prompt to the
 * main screen, saving a screenshot at each step. The steps run in a fixed order: the feed server
 * starts, usage access is set up as refused, StartingActivity is built from the launch intent, the
 * autoboost checkbox is ticked to raise the permission dialog, the grant is simulated, and the
 * activity the app then starts is built and paged. settle interleaves real sleeps with main-looper
 * time between steps, and the save overloads render a view tree to a PNG. FeedServer.stop sits in
 * finally, so the server is stopped even when a step throws.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.StartingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import stubs.feeds.FeedServer;

/**
 * The start: runs the app as Android does, from the launcher's StartingActivity, with the feeds
 * replacement up. The user grants usage access from the settings screen the app opens, so the app
 * goes on to MainActivity. Each screen reached is saved as a PNG under target/screens/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
            // The app op is set to MODE_DEFAULT and PACKAGE_USAGE_STATS is denied, so usage access
            // reads as not granted when the app starts.
            shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);

            // The activity is built from the package's launch intent, as the launcher would start
            // it, rather than from a hard-coded intent.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            StartingActivity starting = Robolectric.buildActivity(StartingActivity.class, launch).setup().get();
            // One second of settling, which is ten rounds of 100 ms.
            settle(1000);
            save(starting, "1-starting");

            ((CheckBox) starting.findViewById(R.id.checkBox_autoboost)).setChecked(true);
            settle(500);
            save(ShadowDialog.getLatestDialog(), "2-usage-access-dialog");
            // The dialog's button asks for the settings screen for a result; the test reads that
            // recorded intent instead of showing a screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.go_permission).performClick();
            Intent settings = shadowOf(starting).getNextStartedActivityForResult().intent;
            System.out.println("The app opened " + settings.getAction() + "; the user grants usage access there");
            // The op is switched to MODE_ALLOWED before the result is delivered, so by the time
            // the activity handles the result, usage access reads as granted.
            shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            shadowOf(starting).receiveResult(settings, Activity.RESULT_OK, null);
            settle(500);
            // The latest dialog's button is pressed again after the grant; the activity the app
            // starts next is taken up below.
            ShadowDialog.getLatestDialog().findViewById(R.id.go_permission).performClick();

            // The main screen is built from the component named in the started intent, so the run
            // follows whichever activity the app chose.
            Intent next = shadowOf(starting).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Five seconds give the feed downloads from FeedServer time to finish and be shown
            // before the capture.
            settle(5000);
            save(main, "3-main-games");
            Dialog prompt = ShadowDialog.getLatestDialog();
            // The prompt is only saved when a dialog is still showing at this point.
            if (prompt != null && prompt.isShowing()) save(prompt, "4-main-prompt");
            ViewPager pager = main.findViewById(R.id.viewPager);
            // Index 1 is the pager's second page.
            pager.setCurrentItem(1);
            settle(2000);
            save(main, "5-main-device-info");
        } finally {
            FeedServer.stop();
        }
    }

    /** Lets the main looper run, with real time for the feed downloads. */
    private static void settle(long millis) throws InterruptedException {
        // Each round sleeps 100 ms of real time for background threads and then advances the main
        // looper by the same 100 ms, running the tasks that came due; for example, settle(500)
        // runs five rounds.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        save(activity.getWindow().getDecorView(), name);
    }

    private static void save(Dialog dialog, String name) throws IOException {
        save(dialog.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws IOException {
        // The bitmap takes the view's laid-out size, so a view that has not been laid out has a
        // zero size, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The directory is made on the first save, and a later run overwrites files with the same
        // name.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
