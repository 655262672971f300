/*
 * Drives screen recording under Robolectric. The panel's settings dialog saves the camera,
 * microphone, size and resolution choices to the app-named preferences, then opens
 * RecordingActivity. That activity starts and binds RecordingService, asks for screen-capture
 * consent and counts down; the service then records an mp4 behind a foreground notification, and
 * CameraService adds a camera bubble when enabled. The tests build and start the services by hand
 * from the intents the app sent. openRecording sets the service and rec fields, so record,
 * runCamera and any assertion on them need it first.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.widget.*;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.*;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.*;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.*;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst;
import com.suke.widget.SwitchButton;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file named by the app_name string. The settings dialog writes it and StreamingConst
     * reads it, so tests put values here before opening a screen to choose camera, microphone or
     * resolution.
     */
    private SharedPreferences prefs;
    /**
     * Null until openRecording runs; record() calls it again, which replaces both controllers.
     */
    private ServiceController<RecordingService> service;
    private ActivityController<RecordingActivity> rec;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // All four are granted so the permission prompts stay out of the way. A test that wants a
        // prompt denies one of them afterwards.
        shadowOf(app).grantPermissions(RECORD_AUDIO, GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE, CAMERA);
        // Overlay drawing is allowed by default; tests of the overlay prompt switch it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // Both start LOCKED so the refused-capture test can see destroy switch them to UNLOCKED.
        AppLauncheCheckService.states = FloatingWidgetClosingService.states = States.LOCKED;
    }

    /**
     * Advances the paused main looper's clock and runs every task due within that span, which is
     * how the countdown and other delayed steps get to run.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String k(int id) {
        return app.getString(id);
    }

    /**
     * Pops one entry off the started-service queue, so two calls in a row report two successive
     * starts. It returns null once the queue is empty.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Opens RecordingActivity as the system would: the service starts, then binds; returns the capture request. */
    private ShadowActivity.IntentForResult openRecording() {
        service = Robolectric.buildService(RecordingService.class).create();
        // Registered before the activity is created, because create() already binds: bindService
        // then hands the activity this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordingService.class), service.get().onBind(new Intent()));
        rec = Robolectric.buildActivity(RecordingActivity.class).create();
        // The activity's own start request, which must carry START_STREAM under the "recording"
        // extra.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StreamingConst.Companion.getSTART_STREAM(), start.getIntExtra("recording", -1));
        shadowOf(app).clearStartedServices(); // the binding's entry
        // The start is delivered by hand as start id 1, as the system would once the activity
        // asked for it.
        service.withIntent(start).startCommand(0, 1);
        rec.start().resume().visible();
        // After resume the activity asks for screen-capture consent; the returned request holds
        // the intent to answer with.
        return shadowOf(rec.get()).getNextStartedActivityForResult();
    }

    private void record(int result) {
        ShadowActivity.IntentForResult ask = openRecording();
        shadowOf(rec.get()).receiveResult(ask.intent, result, new Intent());
        // Five seconds covers the countdown, which ends within 4 s in the consent test, so
        // recording has begun when a consent of RESULT_OK returns.
        idleFor(5);
    }

    /**
     * Fails unless CameraService is the next queued start. It then runs a fresh instance with
     * start id 1, since a started service is only queued here.
     */
    private CameraService runCamera() {
        assertEquals(CameraService.class.getName(), started());
        return Robolectric.buildService(CameraService.class).create().startCommand(0, 1).get();
    }

    private List<View> bubbles() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The camera bubble is a SurfaceView added to the window manager; the list is empty once
        // it is removed.
        return windows.getViews().stream().filter(v -> v instanceof SurfaceView).collect(Collectors.toList());
    }

    private Dialog openSettings(FloatingPanelActivity panel) {
        panel.findViewById(R.id.panel_record).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsDialogSavesTheChoicesThenOpensRecordingActivity() {
        FloatingPanelActivity panel = Robolectric.buildActivity(FloatingPanelActivity.class).setup().get();
        Dialog dialog = openSettings(panel);
        ((SwitchButton) dialog.findViewById(R.id.cameraSwitchBtn)).toggle(false);
        ((SwitchButton) dialog.findViewById(R.id.microphone)).toggle(false);
        ((SeekBar) dialog.findViewById(R.id.cameraSeekbar)).setProgress(30);
        ((Spinner) dialog.findViewById(R.id.videoQuality)).setSelection(4);
        // Both switches started off, since one toggle each leaves both saved values true.
        dialog.findViewById(R.id.nextBtn).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean(k(R.string.enable_camera), false) && prefs.getBoolean(k(R.string.enable_microphone), false));
        assertEquals(30, prefs.getInt(k(R.string.camera_size), 0));
        assertEquals("1920x1080", prefs.getString(k(R.string.resolution), null));
        // RecordingActivity is started from a task posted after the dialog closes, so the looper
        // must run before it appears.
        idleFor(1);
        assertEquals(RecordingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void settingsDialogPicksTheFourthEntryForAnUnknownResolutionAndAsksForOverlayAndCamera() {
        // "800x600" is not in the list, so the spinner falls back to index 3, "1280x720".
        prefs.edit().putString(k(R.string.resolution), "800x600").commit();
        // Overlay refused and camera denied, so both the camera and the overlay prompts appear.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(CAMERA);
        FloatingPanelActivity panel = Robolectric.buildActivity(FloatingPanelActivity.class).setup().get();
        Dialog dialog = openSettings(panel);
        assertEquals("1280x720", ((Spinner) dialog.findViewById(R.id.videoQuality)).getSelectedItem());

        SwitchButton camera = dialog.findViewById(R.id.cameraSwitchBtn);
        camera.toggle(false);
        // Turning the camera on without the permission asks for CAMERA alone.
        ShadowActivity.PermissionsRequest ask = shadowOf(panel).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, ask.requestedPermissions);
        // A denial puts the switch back off.
        panel.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertFalse(camera.isChecked());
        camera.toggle(false);
        ask = shadowOf(panel).getLastRequestedPermission();
        camera.toggle(false);
        // After turning on asks again, turning off must leave the last request the same object.
        assertSame("switching off asks nothing", ask, shadowOf(panel).getLastRequestedPermission());

        shadowOf(panel).getNextStartedActivityForResult(); // the permission request
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks already posted without moving the clock, so the overlay settings request
        // gets queued.
        idleFor(0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(panel).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void captureConsentRunsTheCountdownThenRecordsWithTheNotificationUp() {
        prefs.edit().putBoolean(k(R.string.enable_microphone), false).commit();
        ShadowActivity.IntentForResult ask = openRecording();
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // consent request must match the system capture intent on those.
        assertTrue(((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().filterEquals(ask.intent));

        shadowOf(rec.get()).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        TextView counter = rec.get().findViewById(R.id.countertext);
        assertEquals(View.GONE, rec.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // Right after consent nothing records yet: the progress bar is hidden, the counter shows
        // and the path is still empty.
        assertEquals("", service.get().getStoragePath());
        idleFor(4);
        assertEquals(View.GONE, counter.getVisibility());
        String path = service.get().getStoragePath();
        // The path must be STORAGE_PATH, a slash, digits and ".mp4". quote() makes the directory
        // match literally even if it holds regex characters.
        assertTrue(path, Pattern.matches(Pattern.quote(StreamingConst.Companion.getSTORAGE_PATH()) + "/\\d+\\.mp4", path));
        assertTrue(new File(path).exists());
        // Muted because the microphone was switched off before opening.
        assertTrue(service.get().getInstance().isRecording() && service.get().getInstance().isAudioMuted());
        assertEquals("Stop Recording", shadowOf(service.get()).getLastForegroundNotification().actions[0].title);
        assertTrue(rec.get().isFinishing());
        // openRecording cleared the queue, and with the camera never enabled no CameraService
        // start follows.
        assertNull(started());
    }

    @Test
    public void withTheCameraOnTheFrontCameraBubbleShowsSizedBySetting() {
        // With camera_size 100 the bubble is expected to be 200 dp wide. At density 1.5 that is
        // (int) 300.0 = 300 pixels.
        prefs.edit().putBoolean(k(R.string.enable_camera), true).putInt(k(R.string.camera_size), 100).commit();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A CameraInfo's facing defaults to CAMERA_FACING_BACK, which is 0, so camera 0 faces back
        // and camera 1 front; the service must open 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        record(Activity.RESULT_OK);
        CameraService camera = runCamera();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals((int) (200 * app.getResources().getDisplayMetrics().density), bubbles().get(0).getLayoutParams().width);
        assertNotNull(shadowOf(camera).getLastForegroundNotification());
        assertTrue(rec.get().isFinishing());
    }

    @Test
    public void notificationStopEndsRecordingAndBubbleThenOpenViewsTheFile() {
        prefs.edit().putBoolean(k(R.string.enable_camera), true).commit();
        record(Activity.RESULT_OK);
        CameraService camera = runCamera();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CameraService.class);
        // The ActivityManager shadow lists only the services set here. The stop is expected to
        // reach CameraService, so it is listed as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        String path = service.get().getStoragePath();

        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        // The stop action's PendingIntent wraps a service intent, which is delivered as start id
        // 2.
        service.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertFalse(service.get().getInstance().isRecording());
        // Stopping must both drop the foreground state and call stopSelf.
        assertTrue(shadowOf(service.get()).isForegroundStopped() && shadowOf(service.get()).isStoppedBySelf());
        assertTrue(bubbles().isEmpty());
        assertTrue(shadowOf(camera).isStoppedBySelf());

        // The completion dialog activity gets the recorded path under "videopath".
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(path, done.getStringExtra("videopath"));
        Robolectric.buildActivity(RecordingCompleteDialouge.class, done).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Its positive button views the file: ACTION_VIEW, the parsed path and type video/mp4.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(path), view.getData());
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void leavingDuringTheCountdownStillStartsTheRecording() {
        ShadowActivity.IntentForResult ask = openRecording();
        shadowOf(rec.get()).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        // The activity goes to the background before the countdown ends, yet the 4 s idle must
        // still reach recording.
        rec.pause().stop();
        idleFor(4);
        assertTrue(service.get().getInstance().isRecording());
        assertTrue(rec.get().isFinishing());
    }

    @Test
    public void cameraNeedsOverlayAndAsksForTheCameraPermission() {
        prefs.edit().putBoolean(k(R.string.enable_camera), true).commit();
        // Camera on but overlays refused: the activity finishes and never starts CameraService.
        ShadowSettings.setCanDrawOverlays(false);
        record(Activity.RESULT_OK);
        assertTrue(rec.get().isFinishing());
        assertNull(started());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).denyPermissions(CAMERA);
        // Second run: overlays allowed and CAMERA denied, so the activity stays open and asks for
        // it.
        record(Activity.RESULT_OK);
        assertFalse(rec.get().isFinishing());
        ShadowActivity.PermissionsRequest ask = shadowOf(rec.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, ask.requestedPermissions);
        // Granting it starts CameraService, which runCamera checks, and then the activity
        // finishes.
        rec.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PERMISSION_GRANTED});
        runCamera();
        assertTrue(rec.get().isFinishing());
    }

    @Test
    public void withoutPermissionsItAsksAndStartsOnlyWhenAudioAndAccountsAreGranted() {
        // CAMERA stays granted from setUp and is not part of the request.
        String[] all = {RECORD_AUDIO, GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(all);
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        assertArrayEquals(all, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(started());

        // Denied RECORD_AUDIO starts nothing. The next answer denies only WRITE_EXTERNAL_STORAGE
        // and still starts the service, so audio and accounts decide.
        activity.onRequestPermissionsResult(1, all, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(started());
        activity.onRequestPermissionsResult(1, all, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(RecordingService.class.getName(), started());
    }

    @Test
    public void refusedCaptureStartsNothingAndLeavingUnlocksAndBringsTheWidgetBack() {
        record(Activity.RESULT_CANCELED);
        // With consent refused the progress bar stays, no path is set and the activity stays open.
        assertEquals(View.VISIBLE, rec.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals("", service.get().getStoragePath());
        assertFalse(rec.get().isFinishing());

        // Destroying the activity unlocks both States fields and starts the floating widget
        // service again.
        rec.pause().stop().destroy();
        assertEquals(States.UNLOCKED, AppLauncheCheckService.states);
        assertEquals(States.UNLOCKED, FloatingWidgetClosingService.states);
        assertEquals(FloatingWidgetService_New.class.getName(), started());
    }

    @Test
    public void eachResolutionEntryMapsToItsSizeAndBitrateAndAnUnknownOneToNothing() {
        List<String> entries = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.resolution_arrays)));
        // The six listed entries plus an unknown one. Each expected string is width x height x
        // bitrate, then the label StreamingConst reports.
        entries.add("800x600");
        String[] expected = {"224x144x600 144p", "320x240x1200 240p", "640x480x4800 480p", "1280x720x19200 720p",
                "1920x1080x43200 1080p", "640x480x4800 480p", "0x0x0 144p"};
        for (int i = 0; i < entries.size(); i++) {
            prefs.edit().putString(k(R.string.resolution), entries.get(i)).commit();
            VideoResolution v = StreamingConst.Companion.getVideoResolution(prefs, app);
            assertEquals(entries.get(i), expected[i], v.getWidth() + "x" + v.getHeight() + "x" + v.getBitrate()
                    + " " + StreamingConst.Companion.getResolution(prefs, app));
        }
        // Units step by 1024: 1536 = 1.5 × 1024 shows "1.5 KB", 3 << 20 = 3 × 1024² shows "3 MB"
        // and 5 << 30 shows "5 GB".
        long[] sizes = {512, 1536, 3L << 20, 5L << 30};
        String[] shown = {"512 B", "1.5 KB", "3 MB", "5 GB"};
        TextView text = new TextView(app);
        for (int i = 0; i < sizes.length; i++) {
            StreamingConst.Companion.displayValueWithUnit(sizes[i], text);
            assertEquals(shown[i], text.getText().toString());
        }
    }
}
