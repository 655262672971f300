/*
 * Tests YouTube live streaming against a YouTubeServer started for each test. ServerCredential
 * rewrites each API request to that server and can send chosen calls to a failing address. Sign-in
 * is simulated by storing an account. The MainActivity path is Go live, the streaming dialog,
 * settings, the permission check, the sign-in result (request 5), event creation, the service
 * start and bind, capture consent (request 179), the countdown and going live; YoutubeActivity's
 * path begins at the sign-in result. Background work is drained with until(), and failing and
 * failTo are read on every request.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.*;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.*;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveStream;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.YoutubeActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.CameraService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.YoutubeStreamService;
import com.dralarex.ramk.facebooklivestreamtest.ui.StreamSettingDialog;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.App;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.EventData;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.YouTubeApi;
import com.suke.widget.SwitchButton;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import stubs.youtube.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeLiveTest {

    private YouTubeServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * Set by openSettings; next() returns it, so next needs openSettings first.
     */
    private MainActivity main;
    /** Calls whose URL holds failing go to failTo instead: DOWN (no network) or a page with no API error details. */
    private String failing, failTo;
    private static final String DOWN = "http://127.0.0.1:1/";

    /** The app's credential minus the token (no Play services here), sending to the replacement. */
    private class ServerCredential extends GoogleAccountCredential {
        ServerCredential() {
            // The scope string is YouTube's OAuth scope, passed as the credential's scope.
            super(app, "oauth2:https://www.googleapis.com/auth/youtube");
        }

        @Override
        public void initialize(HttpRequest request) {
            request.setInterceptor(r -> {
                String url = r.getUrl().build().replace("https://www.googleapis.com/", server.getRootUrl());
                r.setUrl(new GenericUrl(failing != null && url.contains(failing) ? failTo : url));
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        server = YouTubeServer.start(0);
        prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        zzp.zzd(app).clear(); // signed out
        // instance is static; clearing it starts each test with no camera service recorded.
        CameraService.instance = null;
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        server.stop();
    }

    /**
     * Google sign-in's stand-in (play-services-auth 16.0.1): the account parsed from the JSON form sign-in
     * stores, kept where getLastSignedInAccount reads it, as the sign-in screen does.
     */
    private GoogleSignInAccount signIn() throws Exception {
        // Long.MAX_VALUE / 1000 is the largest seconds value whose millisecond form still fits in
        // a long.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "42")
                .put("email", "player@example.com").put("displayName", "Test Player")
                .put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", "42")
                .put("grantedScopes", new JSONArray()).toString());
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return account;
    }

    /** Runs the main looper a task at a time (the AsyncTasks work off it) until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // A 20-second wall-clock limit; the assertion fails with "timed out" once it passes.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // When the looper is idle, a short sleep lets background threads post their results.
            // Otherwise one task runs and the condition is checked again, so the loop stops at the
            // first task that satisfies it.
            if (shadowOf(getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(getMainLooper()).runOneTask();
        }
    }

    /**
     * The raw stored object, so Booleans and Strings compare without choosing a getter; null when
     * the key is absent.
     */
    private Object pref(int key) {
        return prefs.getAll().get(app.getString(key));
    }

    /**
     * Scans the started services without consuming them and returns the latest match, or null.
     * Intents without a component are skipped.
     */
    private Intent lastStarted(Class<?> service) {
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) found = i;
        return found;
    }

    private static Intent nextForResult(Activity activity, int requestCode) {
        // Entries with other request codes are consumed and dropped, so a later call cannot find
        // them; null when none is left.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (r.requestCode == requestCode) return r.intent;
        return null;
    }

    private String status(String broadcastId) {
        return server.getBroadcast(broadcastId).getStatus().getLifeCycleStatus();
    }

    /** Main screen, signed in: Go live, the streaming dialog's YouTube entry, the settings dialog. */
    private Dialog openSettings() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the startup tasks posted during setup finish before any click.
        shadowOf(getMainLooper()).idle();
        // Signing in before Go live makes the dialog show the signed-in state.
        signIn();
        main.findViewById(R.id.golivebutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.youtubeContainer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private MainActivity next(Dialog settings) {
        settings.findViewById(R.id.nextBtn).performClick();
        // The next step runs from a delayed task, hence a second of idling.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The sign-in screen answers with the account: on to the channel check and the event. */
    private void signInResult(Activity activity) throws Exception {
        // Installed before the result, so the API calls that follow go through the rewritten URLs.
        StreamingConst.Companion.setCredential(new ServerCredential());
        shadowOf(activity).receiveResult(nextForResult(activity, 5), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", signIn()));
    }

    /** The system's part once the event is made: the service is started, then bound, as on a device. */
    private ServiceController<YoutubeStreamService> startService(Activity activity) throws Exception {
        // The binder mapping is registered and the queue cleared before the sign-in result, so the
        // start that event creation makes is the only one found.
        ServiceController<YoutubeStreamService> service = Robolectric.buildService(YoutubeStreamService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, YoutubeStreamService.class), service.get().onBind(new Intent()));
        shadowOf(app).clearStartedServices();
        signInResult(activity);
        until(() -> lastStarted(YoutubeStreamService.class) != null);
        // Delivered by hand as start id 1, then the idle lets the activity's bind finish.
        service.withIntent(lastStarted(YoutubeStreamService.class)).startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    @Test
    public void youTubeApiCreatesBindsStartsAndEndsAnEventAndReportsApiErrors() throws Exception {
        YouTube youtube = new YouTube.Builder(StreamingConst.Companion.getTransport(),
                StreamingConst.Companion.getJsonFactory(), new ServerCredential()).setApplicationName("test").build();
        // The error callback throws, so an API error here fails the test instead of being
        // reported.
        EventData event = YouTubeApi.createLiveEvent(youtube, "desc", "name", e -> { throw new AssertionError(e); }, "720p");

        // The created broadcast is bound to a stream using the "720p" RTMP format. The event's
        // ingestion address is the server's address plus "/" and the stream name.
        LiveStream stream = server.getStream(server.getBroadcast(event.getId()).getContentDetails().getBoundStreamId());
        assertEquals("720p", stream.getCdn().getFormat());
        assertEquals("rtmp", stream.getCdn().getIngestionType());
        assertEquals(server.getIngestionAddress() + "/" + stream.getCdn().getIngestionInfo().getStreamName(), event.getIngestionAddress());
        YouTubeApi.startEvent(youtube, event.getId());
        assertEquals("live", status(event.getId()));
        YouTubeApi.endEvent(youtube, event.getId());
        assertEquals("complete", status(event.getId()));

        server.setLiveStreamingEnabled(false);
        AtomicReference<GoogleJsonResponseException> error = new AtomicReference<>();
        // With live streaming off, createLiveEvent returns null and passes the 403 error to the
        // callback.
        assertNull(YouTubeApi.createLiveEvent(youtube, "desc", "name", error::set, "720p"));
        assertEquals(403, error.get().getStatusCode());
    }

    @Test
    public void streamingDialogShowsSignInStateAndLogsOut() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View goLive = activity.findViewById(R.id.golivebutton);
        goLive.performClick();
        // Signed out, the dialog offers a login; after signIn() it shows the display name.
        assertEquals("Log in with youtube", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.youtubeMsg)).getText());
        signIn();
        goLive.performClick();
        MainActivity.StreamingistDialog dialog = (MainActivity.StreamingistDialog) ShadowDialog.getLatestDialog();
        assertEquals("Test Player", ((TextView) dialog.findViewById(R.id.youtubeMsg)).getText());

        View overflow = dialog.findViewById(R.id.youtubeOverflow);
        overflow.performClick();
        // The logout item comes from a menu inflated here from the same resource and goes straight
        // to the dialog's handler.
        PopupMenu menu = new PopupMenu(activity, overflow);
        menu.inflate(R.menu.facebook_menu);
        dialog.onMenuItemClick(menu.getMenu().findItem(R.id.logout));
        // This dialog changes when Play services confirms, which cannot happen here; the next one shows the state.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        goLive.performClick();
        assertEquals("Log in with youtube", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.youtubeMsg)).getText());
    }

    @Test
    public void streamSettingsShowTheSavedEntrySaveChoicesAndBeginStreaming() throws Exception {
        prefs.edit().putString(app.getString(R.string.resolution), "1280x720").commit();
        Dialog settings = openSettings();
        Spinner quality = settings.findViewById(R.id.videoQuality);
        assertEquals("1280x720", quality.getSelectedItem());
        // Index 1 is "320x240", matching the second entry in the recording mapping test.
        quality.setSelection(1);
        ((SwitchButton) settings.findViewById(R.id.microphone)).setChecked(false);
        ((SwitchButton) settings.findViewById(R.id.cameraSwitchBtn)).setChecked(true);
        ((EditText) settings.findViewById(R.id.liveStreamDescription)).setText("Playing at 100%");
        MainActivity activity = next(settings);

        assertEquals("320x240", pref(R.string.resolution));
        assertEquals(false, pref(R.string.enable_microphone));
        assertEquals(true, pref(R.string.enable_camera));
        // The loading panel stays up while the sign-in request (code 5) is pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingpanel).getVisibility());
        assertNotNull("asks for the Google account", nextForResult(activity, 5));
        // The typed description is kept in StreamingConst for the event.
        assertEquals("Playing at 100%", StreamingConst.Companion.getStream_description());

        // Opened again: the description starts from the template, and the facebook list shows the saved entry.
        EditText description = openSettings().findViewById(R.id.liveStreamDescription);
        assertEquals("Watch me playing " + app.getString(R.string.app_name) + " via GameBooster Live Stream", description.getText().toString());
        // Built directly with "facebook"; its spinner reads the same saved resolution.
        Dialog facebook = new StreamSettingDialog(main, new App("Game"), "facebook");
        facebook.show();
        assertEquals("320x240", ((Spinner) facebook.findViewById(R.id.videoQuality)).getSelectedItem());
    }

    @Test
    public void mainScreenAsksForMissingPermissionsAndGoesOnOrBackByTheAnswer() throws Exception {
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(asked);
        MainActivity activity = next(openSettings());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 for the three permissions, and no sign-in request while the request is
        // pending.
        assertEquals(1, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);
        assertNull(nextForResult(activity, 5));

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Also granted in the shadow, so the app's own checks agree with the answer passed next.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[] {granted, granted, granted});
        assertNotNull("asks for the Google account", nextForResult(activity, 5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingpanel).getVisibility());

        // Denying RECORD_AUDIO hides the panel and asks for no account.
        activity.onRequestPermissionsResult(1, asked, new int[] {denied, granted, granted});
        assertEquals(View.GONE, activity.findViewById(R.id.loadingpanel).getVisibility());
        assertNull(nextForResult(activity, 5));

        // Request 110 is the camera one; granting it starts CameraService.
        activity.onRequestPermissionsResult(110, new String[] {Manifest.permission.CAMERA}, new int[] {granted});
        assertNotNull(lastStarted(CameraService.class));
    }

    @Test
    public void mainScreenGoesLiveWithTheEventAndStops() throws Exception {
        MainActivity activity = next(openSettings());
        ServiceController<YoutubeStreamService> service = startService(activity);
        // Event creation saved the broadcast id and the account's name and email, and set
        // STREAM_URL to the server's ingestion address.
        String id = (String) pref(R.string.broadcastId);
        assertEquals("Test Player", pref(R.string.gmailName));
        assertEquals("player@example.com", pref(R.string.gmail));
        assertTrue(StreamingConst.Companion.getSTREAM_URL().startsWith(server.getIngestionAddress() + "/"));

        // Request 179 is screen-capture consent. Accepting it shows the countdown, and 5 s of
        // idling finishes it and swaps Go live for the stop button.
        shadowOf(activity).receiveResult(nextForResult(activity, 179), Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.countdown).getParent()).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.golivebutton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopstreaming).getVisibility());
        until(() -> "live".equals(status(id)));
        // Going live opens exactly one RTMP connection.
        assertEquals(1, server.getRtmpConnections());
        assertNull("camera is off in the settings", lastStarted(CameraService.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("live_streaming_channel").getImportance());

        // The network drops: the stream connects again 10 s later.
        service.get().onDisconnectRtmp();
        // Ten seconds of idling fires the reconnect, which opens the second connection.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> server.getRtmpConnections() == 2);

        activity.findViewById(R.id.stopstreaming).performClick();
        // The stop button starts the service again with STOP_STREAM under "stream" and brings Go
        // live back at once.
        Intent stop = lastStarted(YoutubeStreamService.class);
        assertEquals(StreamingConst.Companion.getSTOP_STREAM(), stop.getIntExtra("stream", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.golivebutton).getVisibility());
        service.withIntent(stop).startCommand(0, 2);
        // The broadcast completes and the service stops itself; isStreamRunning is then false.
        until(() -> "complete".equals(status(id)) && shadowOf(service.get()).isStoppedBySelf());
        assertEquals(false, pref(R.string.isStreamRunning));
    }

    @Test
    public void mainScreenShowsEachFailedStepAndEndsTheWait() throws Exception {
        MainActivity activity = next(openSettings());
        View panel = activity.findViewById(R.id.loadingpanel);
        // The channel check fails with no network; the wait must end with the panel hidden.
        failing = "/channels";
        failTo = DOWN;
        signInResult(activity);
        until(() -> panel.getVisibility() == View.GONE);

        // The "?" matches only URLs where a query follows liveBroadcasts directly, so
        // "/liveBroadcasts/transition?..." still succeeds. failTo is a page without API error
        // details.
        failing = "/liveBroadcasts?";
        failTo = server.getRootUrl() + "none";
        // beginstreaming() restarts the flow without reopening the settings.
        activity.beginstreaming();
        signInResult(activity);
        until(() -> panel.getVisibility() == View.GONE);
        assertEquals("Could not create the live event", ShadowToast.getTextOfLatestToast());

        // Only the transition call fails, so the event is made and the service starts; refusing
        // consent then hides the panel.
        failing = "/transition";
        failTo = DOWN;
        activity.beginstreaming();
        startService(activity);
        shadowOf(activity).receiveResult(nextForResult(activity, 179), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, panel.getVisibility());

        // failing is still "/transition". With the camera on and consent accepted, the broadcast
        // cannot start, so the toast shows and CameraService is never started.
        prefs.edit().putBoolean(app.getString(R.string.enable_camera), true).commit();
        activity.beginstreaming();
        shadowOf(activity).receiveResult(nextForResult(activity, 179), Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> lastStarted(CameraService.class) != null || ShadowToast.showedToast("Could not start the live broadcast"));
        assertNull(lastStarted(CameraService.class));
    }

    @Test
    public void panelStreamClosesWhenAStepFailsOrIsRefused() throws Exception {
        failTo = DOWN;
        // Each failing step, first the channel check, then event creation, must make the panel
        // activity finish.
        for (String step : new String[] {"/channels", "/liveBroadcasts?"}) {
            failing = step;
            YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
            signInResult(activity);
            until(activity::isFinishing);
        }
        // With nothing failing, a refused consent alone finishes the activity.
        failing = null;
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        startService(activity);
        shadowOf(activity).receiveResult(nextForResult(activity, 179), Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelWithoutLiveStreamingShowsItsDialog() throws Exception {
        // With live streaming off, event creation fails and the app shows its explanation dialog.
        server.setLiveStreamingEnabled(false);
        MainActivity activity = next(openSettings());
        signInResult(activity);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("The user is not enabled for live streaming. First enable live streaming"));
        // Dismissing the dialog hides the panel; no stream service was started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingpanel).getVisibility());
        assertNull(lastStarted(YoutubeStreamService.class));
    }

    @Test
    public void panelStreamGoesLiveWithTheCameraAndStopsFromTheNotification() throws Exception {
        prefs.edit().putBoolean(app.getString(R.string.enable_camera), true).commit();
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        ServiceController<YoutubeStreamService> service = startService(activity);
        String id = (String) pref(R.string.broadcastId);
        shadowOf(activity).receiveResult(nextForResult(activity, 179), Activity.RESULT_OK, new Intent());
        // The panel activity finishes once the broadcast is live, leaving one RTMP connection.
        until(() -> "live".equals(status(id)) && activity.isFinishing());
        assertEquals(1, server.getRtmpConnections());

        // The system's part: the camera bubble the activity started runs.
        ServiceController<CameraService> camera = Robolectric.buildService(CameraService.class, lastStarted(CameraService.class)).create();
        // Listed as running so the notification's stop is expected to reach CameraService through
        // the ActivityManager shadow.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CameraService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // The foreground notification's first action holds the stop intent, delivered as start id
        // 2.
        Intent stop = shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        // The camera service stops itself; the broadcast then completes and the stream service
        // stops itself.
        assertTrue(shadowOf(camera.get()).isStoppedBySelf());
        until(() -> "complete".equals(status(id)) && shadowOf(service.get()).isStoppedBySelf());
    }
}
