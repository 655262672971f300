/*
 * Checks StartingActivity's branch on the usage-stats app op. When the op is allowed, it opens
 * MainActivity and finishes. Otherwise it stays: accept does nothing until the checkbox is ticked,
 * and ticking shows a dialog whose button opens the usage access settings.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.StartingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    @Test
    public void usageAccessGrantedOpensMainActivity() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The op is set for this process's uid and the app's package, the pair an app op check for
        // the app uses.
        shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutUsageAccessAcceptNeedsTheTickAndTheTickAsksForAccess() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT together with the denied permission leaves usage access ungranted either
        // way.
        shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);

        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.accept_textview).performClick();
        // Without the tick, accept neither starts anything nor finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.checkBox_autoboost)).setChecked(true);
        // Ticking the box shows the dialog with the permission button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_permission).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
