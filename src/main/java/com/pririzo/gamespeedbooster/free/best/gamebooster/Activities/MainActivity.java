/*
 * Runs the app's main screen, which has a two-page pager of game and device-info tabs, a chain of
 * system permission prompts, a gift-box list of apps loaded from a JSON feed, and the steps from
 * Google sign-in to a live YouTube broadcast. At creation it starts the widget-closing service,
 * stops the screen dimmer and the floating widget, and begins the overlay, write-settings and Do
 * Not Disturb prompts, each of which resumes in onActivityResult under its request code. Streaming
 * moves through sign-in, a channel probe, live event creation, service start and binding, a
 * capture consent followed by a countdown, and then the broadcast start. Background tasks hand off
 * to the next step in onPostExecute. The bound service, broadcastId, the chosen account and the
 * shared preferences are held in fields that these steps read in that order.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters.GiftBox_Main_AppAdapter;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters.MyPagerAdapter;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces.UIStreamStatusListener;
import com.pririzo.gamespeedbooster.free.best.gamebooster.MainApplication;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.CameraService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetService_New;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.NotificationListenerExampleService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.YoutubeStreamService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.dimmer.service.ScreenDimmer;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.App;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.EventData;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.GiftBoxApp;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.YoutubeErrorListener;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.RecyclerTouchListener;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.SystemInformation;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.YouTubeApi;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.dralarex.ramk.facebooklivestreamtest.ui.StreamSettingDialog;
import com.dralarex.ramk.facebooklivestreamtest.utilities.CountDownAnimation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UIStreamStatusListener so the bound YoutubeStreamService can report connection
 * success, failure and disconnect. The activity registers itself in onServiceConnected, and the
 * three callbacks near the end of the class respond.
 */
public class MainActivity extends AppCompatActivity implements UIStreamStatusListener {

    /**
     * Dropdown tooltip built by onDropDownMenuClick. It is removed by removetooltipmain, or by the
     * next dropdown click while it is visible.
     */
    public ViewTooltip.TooltipView tooltipview;
    /**
     * Set in onCreate and not cleared in this class, so it refers to the most recently created
     * activity. It is used below as the context for toasts, the streaming service intent and the
     * resolution lookup in CreateLiveEventTask.
     */
    public static MainActivity instance;
    public static boolean collapsinglayoutisdragging = true;

    ScrollView scrollview_apps;
    /**
     * Layer made visible together with the dropdown tooltip. removetooltipmain hides it again
     * along with both tooltips.
     */
    public RelativeLayout removetooltip;
    ViewPager pager;
    private LinearLayout nativeAdContainer;
    float screenheight =0 ,parent_height = 0;
    /**
     * Paired images for each tab, one of which is shown while the other is hidden. selectetab
     * keeps every pair in opposite states.
     */
    public ImageView tab1_selected, tab1_unselected, tab2_selected, tab2_unselected ;
    /**
     * Must run after setContentView because findViewById searches the inflated layout. selectetab
     * dereferences these fields, so it cannot run before this.
     */
    public void initTabs() {
        tab1_selected = (ImageView)findViewById(R.id.tab1_selected);
        tab1_unselected = (ImageView) findViewById(R.id.tab1_unselected);
        tab2_selected = (ImageView)findViewById(R.id.tab2_selected);
        tab2_unselected = (ImageView)findViewById(R.id.tab2_unselected);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyMessage", "MAIN ACTIVITY ON RESUME");
        if (!FloatingWidgetClosingService.isIsServiceRunning()) {
            Intent intent = new Intent(this, FloatingWidgetClosingService.class);
            // From Android O a background app may not call startService, so startForegroundService
            // is used here. The service then has to call startForeground within the system's time
            // limit.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
        }
        if (FloatingWidgetService_New.instance != null) {
            FloatingWidgetService_New.instance.stopFloatingWidget();
        }
    }

    /**
     * Scans the running services, comparing fully qualified class names, and returns true on the
     * first match or false when none matches. From Android O getRunningServices reports only the
     * caller's own services, which is enough to check the app's own ScreenDimmer.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mkdir creates only the last directory, so this succeeds only when the parent of the
        // storage path already exists. The boolean result is not checked.
        File directory = new File(StreamingConst.Companion.getSTORAGE_PATH());
        if (!directory.exists()) directory.mkdir();
        // Published before the permission and streaming code that reads MainActivity.instance.
        instance = this;
        // Private preferences file named after the app_name string. CreateLiveEventTask writes the
        // account names and broadcastId here, and StartEventTask reads the camera flag.
        prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        loadingpanel = (RelativeLayout) findViewById(R.id.loadingpanel);
        initTabs();
        if (!FloatingWidgetClosingService.isIsServiceRunning()) {
            Intent intent = new Intent(this, FloatingWidgetClosingService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }
        }
        // A running dimmer is not stopped with stopService. It is sent an intent whose action is
        // Stop, which reaches the service's onStartCommand, and the service decides how to react.
        if (isMyServiceRunning(ScreenDimmer.class)) {
            Intent serviceIntent = new Intent(getApplicationContext(), ScreenDimmer.class);
            serviceIntent.setAction("Stop");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                this.startForegroundService(serviceIntent);
            } else {
                this.startService(serviceIntent);
            }
        }

        if (FloatingWidgetService_New.instance != null) {
            FloatingWidgetService_New.instance.stopFloatingWidget();
        }
        modeManager = ModeManager.getInstance(this);
        modeManager.setAppMode(getPackageName(), "Long Play");
        // The interstitial starts loading now so enablegiftboxview can show it later. isLoaded
        // stays false until loading has finished.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Empties appModes one entry at a time. it.remove() is the removal the iterator allows
        // during iteration, whereas calling remove on the map inside this loop would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, ConfigurationModes>> it = modeManager.appModes.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ConfigurationModes> pair = it.next();
            pair.getValue();
            it.remove();
        }

        // Starts the permission prompt chain. Its later steps resume in onActivityResult once each
        // settings screen returns.
        askForSystemOverlayPermission();

        // Paired with SystemInformation.unregisterReciever, which onDestroy calls.
        SystemInformation.loadSystemInformation(this);

        scrollview_apps = (ScrollView) findViewById(R.id.scrollview_apps);

        removetooltip = (RelativeLayout) findViewById(R.id.removetooltip);

        // Find ViewPager By Id
        pager = (ViewPager) findViewById(R.id.viewPager);

        //Initialize MyPagerAdapter Class
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), getPackageManager());

        //Adding Adapter To The ViewPager
        pager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter, so it must come before getTabAt.
        // getTabAt(0) and getTabAt(1) return non-null only when the adapter supplies at least two
        // pages.
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_host);
        tabLayout.setupWithViewPager(pager);

        tabLayout.getTabAt(0).setText("Games");
        tabLayout.getTabAt(1).setText("Device Info");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height of the default display in pixels, stored as a float.
        screenheight = displayMetrics.heightPixels;

        // Opens the usage-access settings when that access is missing. The method repeats this
        // version test inside.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            grauntsystmapp_permission();
        }

        ImageView mode = (ImageView)findViewById(R.id.mode);
        mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // firstFragment is read from the adapter when the button is clicked, not captured
                // here, so the click acts on whatever fragment the adapter holds at that moment.
                MyPagerAdapter adapt = (MyPagerAdapter) pager.getAdapter();
                adapt.firstFragment.setModeSelect();
            }
        });

        // Starts the gift-box feed download. The list is filled in later, asynchronously, by
        // SaveApps.
        DownloadQuestions(0);
        final View DialogView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);

        // Exit and rating dialog that showRating displays when back is pressed in the main state.
        // It is built once here and reused for every back press.
        main_dialog = new Dialog(this, R.style.CustomAlertDialog);
        main_dialog.setContentView(DialogView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(main_dialog.getWindow().getAttributes());
        // Sized from the screen. On a 1080 by 1920 display the window is 972 by 1248 pixels,
        // because 1080 * 0.90 = 972 and 1920 * 0.65 = 1248, and the int casts drop any fraction.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);

        // Setting the copied attributes back on the window is what resizes it. Changing lp alone
        // has no effect.
        main_dialog.getWindow().setAttributes(lp);

        ImageView background_image = DialogView.findViewById(R.id.backImage);
        ImageView exitBTN = (ImageView) DialogView.findViewById(R.id.exitBTN);
        exitBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed never calls super, so on the back path this button is what closes
                // the activity.
                finish();
            }
        });
        ImageView rateBtn = (ImageView) DialogView.findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the store app's page for this package. If no app handles
                // that scheme, startActivity throws ActivityNotFoundException.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });

        nativeAdContainer = (LinearLayout) DialogView.findViewById(R.id.native_ad_container);


        // Sets the tab images to match page 0, which the pager shows first. After that, the
        // listener below keeps them in step with the page the user selects.
        selectetab(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                selectetab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Only indexes 0 and 1 change anything. Any other value leaves all four images as they were.
     */
    public void selectetab(int selection) {
        if (selection == 0) {

            tab1_selected.setVisibility(View.VISIBLE);
            tab1_unselected.setVisibility(View.GONE);

            tab2_selected.setVisibility(View.GONE);
            tab2_unselected.setVisibility(View.VISIBLE);
        } else if (selection == 1) {
            tab1_selected.setVisibility(View.GONE);
            tab1_unselected.setVisibility(View.VISIBLE);

            tab2_selected.setVisibility(View.VISIBLE);
            tab2_unselected.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. onBackPressed hides this scroll view again
     * before it does anything else.
     */
    public void showScrollView(View v) {
        scrollview_apps.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the app-op for usage stats. MODE_DEFAULT means the op defers to the
     * PACKAGE_USAGE_STATS permission, so that permission decides. Any other mode counts as granted
     * only if it is MODE_ALLOWED, so MODE_IGNORED and MODE_ERRORED both open the settings screen.
     * The screen is opened with plain startActivity, so no result comes back here.
     */
    public void grauntsystmapp_permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            boolean granted = false;
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
            if (granted == false) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }

        }
    }

    /**
     * Request code for the overlay settings screen. Its result is handled in the
     * DRAW_OVER_OTHER_APP_PERMISSION branch of onActivityResult.
     */
    private static final int DRAW_OVER_OTHER_APP_PERMISSION = 123;
    private static final int NOTIFICATION_PERMISSION = 124;
    /**
     * Used for both the write-settings screen and the notification policy screen. Both results
     * therefore arrive in the same branch, which checks write access first and then Do Not Disturb
     * access.
     */
    private static final int WRITE_SYSTM_SETTING = 124;

    /**
     * Returns whether the app may change system settings, and always returns true below M, where
     * no runtime grant exists. When the answer is false it also shows a non-cancelable dialog
     * whose OK button opens the write-settings screen. The caller still gets false at once, and
     * the outcome arrives later in onActivityResult.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
        } else {
            retVal = true;
        }

        if (retVal == false) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("Permission")
                    .setMessage(fromHtml("<font color='#000000'>Allow write setting permission so that app can set different setting for game boost.</font>"))
                    .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openAndroidPermissionsMenu();
                        }
                    })
                    .setCancelable(false);

            AlertDialog dialog = builder.create();
            // The window exists only after create(), so the white background is set between create
            // and show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            dialog.show();
        }
        return retVal;
    }

    /**
     * The package URI opens the settings screen for this app directly. The result returns under
     * WRITE_SYSTM_SETTING.
     */
    private void openAndroidPermissionsMenu() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(intent, WRITE_SYSTM_SETTING);
    }

    /**
     * Html.fromHtml(String) is deprecated from N on, so the variant with FROM_HTML_MODE_LEGACY is
     * used there. Both versions turn the font tags used by the dialogs here into colored spans.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp() {
        // The dialog appears only when the SDK is above M, that is from N on, and nothing happens
        // on M or below. OK opens the notification policy access screen under WRITE_SYSTM_SETTING,
        // so returning from it rechecks write access and then Do Not Disturb access.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(MainActivity.this, R.style.permissionalertdialouge);
            } else {
                builder = new AlertDialog.Builder(MainActivity.this);
            }
            builder.setTitle("Permission")
                    .setMessage(fromHtml("<font color='#000000'>Enable \"Do Not Disturb\" to automatically change your settings for better gaming experience.</font>"))
                    .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivityForResult(intent, WRITE_SYSTM_SETTING);
                        }
                    })
                    .setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();
        }
    }

    /**
     * Opens the notification listener settings under code 4532. On return, onActivityResult checks
     * whether NotificationListenerExampleService has been enabled.
     */
    public void requestnotificationlistnerpermission() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivityForResult(intent, 4532);
    }

    /**
     * Request code for the capture consent started from the service's streamer intent.
     */
    private int REQUEST_CODE_STREAM = 179;
    /**
     * Request code for the runtime camera permission, which onRequestPermissionsResult checks.
     */
    private int MY_CAMERA_REQUEST_CODE = 110;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The countdown runs before capture starts. The service begins streaming only in
        // onCountDownEnd, using the resultCode and data of the consent, and at the same moment the
        // go-live and stop buttons swap.
        if (requestCode == REQUEST_CODE_STREAM && resultCode == RESULT_OK) {
            loadingpanel.setVisibility(View.GONE);
            TextView countertext = (TextView) findViewById(R.id.countdown);
            // The countdown panel is found as the TextView's parent, so this cast needs the layout
            // to keep the countdown text directly inside a RelativeLayout.
            RelativeLayout countdownpanel = (RelativeLayout) countertext.getParent();
            countdownpanel.setVisibility(View.VISIBLE);
            CountDownAnimation countDownAnimation = new CountDownAnimation(countertext, 4);
            countDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
                @Override
                public void onCountDownEnd(@NotNull CountDownAnimation animation) {
                    mService.startStreaming(resultCode, data);
                    MyPagerAdapter adapt = (MyPagerAdapter) pager.getAdapter();
                    adapt.firstFragment.golivebutton.setVisibility(View.GONE);
                    adapt.firstFragment.stopstreaming.setVisibility(View.VISIBLE);
                    Toast.makeText(MainActivity.this, "Sreaming Start", Toast.LENGTH_SHORT).show();
                }
            });
            countDownAnimation.start();
        } else if (requestCode == RC_SIGN_IN) {
            Toast.makeText(instance, "ACCOUNT SELECTED.", Toast.LENGTH_SHORT).show();
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null ) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                Toast.makeText(instance, "Please select an account for streaming.", Toast.LENGTH_SHORT).show();
                loadingpanel.setVisibility(View.GONE);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_AUTHORIZATION) {
            googleAccount();
        } else if (requestCode == REQUEST_CODE_STREAM || requestCode == REQUEST_AUTHORIZATION) {
            // A refused capture or consent ends the wait.
            loadingpanel.setVisibility(View.GONE);
        }
        // This second chain handles the settings request codes. Each code differs from those
        // above, so a result matches at most one branch in total.
        if (requestCode == 4532) {
            ComponentName cn = new ComponentName(this, NotificationListenerExampleService.class);
            // The secure setting holds the enabled listener components as flattened names joined
            // into one string. A substring test for this service's flattened name tells whether it
            // is enabled, and a null setting counts as not enabled.
            String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
            final boolean enabled = flat != null && flat.contains(cn.flattenToString());
            if (enabled == false) {

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(MainActivity.this, R.style.permissionalertdialouge);
                } else {
                    builder = new AlertDialog.Builder(MainActivity.this);
                }
                // OK reopens the listener settings, so the prompt repeats until access is given.
                // Cancel turns the fragment's notification block switch back off instead.
                builder.setTitle("Permission")
                        .setMessage(fromHtml("<font color='#000000'>You must allow this permission for notification to block.</font>"))
                        .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestnotificationlistnerpermission();
                            }
                        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyPagerAdapter adapt = (MyPagerAdapter) pager.getAdapter();
                        adapt.firstFragment.notificationblock_switch.setChecked(false);
                    }
                }).setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.show();
            }
            // Returns here so a 4532 result never reaches the settings branches below.
            return;
        }
        // Return from the overlay screen. With overlay granted, the chain moves on to the
        // write-settings prompt if write access is missing. Without overlay, a non-cancelable
        // dialog sends the user back to the overlay screen under the same code, so the prompt
        // repeats until overlay is granted.
        if (requestCode == DRAW_OVER_OTHER_APP_PERMISSION) {
            //Check if the permission is granted or not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) == true) {
                if (Settings.System.canWrite(this) == false) {

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Permission")
                            .setMessage(fromHtml("<font color='#000000'>Allow write setting permission so that app can set different setting for game boost.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openAndroidPermissionsMenu();
                                }
                            })
                            .setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                    dialog.show();
                }

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) == true) {
                    return;
                }
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Permission")
                        .setMessage(fromHtml("<font color='#000000'>You must allow this permission for app to work.</font>"))
                        .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + MainActivity.this.getPackageName()));
                                        startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION);
                                    }
                                }
                            }
                        })
                        .setCancelable(false);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.show();
            }
        } else if (requestCode == WRITE_SYSTM_SETTING) {
            //Check if the permission is granted or not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this) == true) {
                    if (checknotificationpermission() == false) {
                        requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
                    }
                } else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Permission")
                            .setMessage(fromHtml("<font color='#000000'>You must allow this permission for app to work.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openAndroidPermissionsMenu();
                                }
                            })
                            .setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                    dialog.show();
                }
            } else {
                if (requestCode == WRITE_SYSTM_SETTING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checknotificationpermission() == false) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(this);
                    }
                    builder.setTitle("Permission")
                            .setMessage(fromHtml("<font color='#000000'>You must enable this permission for app to work Or else app will crash.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
                                }
                            })
                            .setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                    dialog.show();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns true only above M and only when notification policy access is granted. On M and
     * below it returns false, and requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp shows
     * nothing there, so callers that pair the two take no action on those versions.
     */
    public boolean checknotificationpermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            return mNotificationManager.isNotificationPolicyAccessGranted();
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away keeps its window from being reported
        // as leaked.
        if (main_dialog != null) {
            main_dialog.dismiss();
        }

        //START CODE FOR YOUTUBE
        if (mBound && mService != null) {
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }

        super.onDestroy();
        // Counterpart of the SystemInformation.loadSystemInformation call made in onCreate.
        SystemInformation.unregisterReciever();
    }

    /**
     * Takes a View so the gift box back control can trigger the same layered back handling as the
     * system back key.
     */
    public void onGiftBoxBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            if (scrollview_apps.getVisibility() == View.VISIBLE) {
                scrollview_apps.setVisibility(View.GONE);
                return;
            }
            MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
            FirstFragment tab1 = adapter.firstFragment;
            if (tab1.boosting_layout.getVisibility() == View.GONE) {
                if (tab1.mode_layout.getVisibility() == View.VISIBLE) {
                    tab1.setModeSelect();
                } else {
                    tab1.nativeaddpanel.setVisibility(View.GONE);
                    tab1.mode_layout.setVisibility(View.VISIBLE);
                }
                return;
            }
            showRating();
        } catch (Exception ex) {
            Crashlytics.log("MAIN ACTIVITY ON BACK PRESS  " + ex.toString());
        }
    }

    /**
     * Shows the dialog built in onCreate. Its exit button finishes the activity and its rate
     * button opens the store page.
     */
    public void showRating() {
        main_dialog.show();
    }


    //TODO: GIFT BOX
    ModeManager modeManager;
    GiftBox_Main_AppAdapter mAdapter_app;
    RecyclerView app_recycler;
    /**
     * Non-featured apps from the feed, kept in feed order. The recycler's click handler also
     * indexes this list by position.
     */
    List<GiftBoxApp> templist = new ArrayList<GiftBoxApp>();
    Dialog main_dialog;
    /**
     * Last featured entry in the feed, or null when no entry is marked featured.
     */
    GiftBoxApp featureapp = null;
    ImageView feature_image;
    int limit = 1000;

    public void DownloadQuestions(int skip) {
        makeJsonArrayRequest();
    }

    /**
     * Method to make json array request where response starts with [
     */
    private void makeJsonArrayRequest() {

        String url = "https://apps.example/giftbox/test.json";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        SaveApps(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        MainApplication.getInstance().addToRequestQueue(req);
    }



    private InterstitialAd mInterstitialAd;

    /**
     * Parses each element on its own. A missing key, a wrong type or a non-object element throws
     * inside the try, and only that element is skipped. optJSONObject returns null for a
     * non-object, so the next call throws NullPointerException, which the same catch takes. For
     * example, a feed of two entries with Featureapp 0 and 1 puts the first in templist and makes
     * the second the feature app.
     */
    public void SaveApps(JSONArray arr) {
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject jsonobject = arr.optJSONObject(i);
                GiftBoxApp app = new GiftBoxApp();
                app.setName(jsonobject.getString("Name"));
                app.setIcon_URL(jsonobject.getString("Icon"));
                app.setFeature_Image_URL(jsonobject.getString("FeatureImage"));
                app.setDescription(jsonobject.getString("Description"));
                // Featureapp is an int where any non-zero value means featured. With several
                // featured entries, the last one parsed replaces the earlier ones.
                app.setFeaturedApp((jsonobject.getInt("Featureapp")) != 0);
                app.setAppURL(jsonobject.getString("AppUrl"));
                // Rating is read as an int and stored as text, so 4 becomes "4". getInt truncates
                // a fractional value, so 4.5 is also stored as "4".
                app.setRating(String.valueOf(jsonobject.getInt("Rating")));
                app.setNo_Of_Reviews(jsonobject.getInt("NoOfReviews"));
                if (app.FeaturedApp) {
                    featureapp = app;
                } else {
                    templist.add(app);
                }
            } catch (Exception ex) {
                Log.e("MyMessage", "ERROR IN LOOP : " + ex.toString());
            }
        }
        app_recycler = (RecyclerView) findViewById(R.id.store_recyclerview);
        mAdapter_app = new GiftBox_Main_AppAdapter(templist, this);
        // The layout manager reports that it cannot scroll vertically, so the recycler does not
        // scroll itself, and vertical drags are left to the views around it.
        RecyclerView.LayoutManager mLayoutManager_saved = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        app_recycler.setLayoutManager(mLayoutManager_saved);
        app_recycler.setItemAnimator(new DefaultItemAnimator());
        app_recycler.setAdapter(mAdapter_app);
        mAdapter_app.notifyDataSetChanged();

        // The feature image is wired up only when the feed marked an app as featured. A click
        // opens its AppUrl in whatever app handles ACTION_VIEW for that URI.
        if (featureapp != null) {
            feature_image = (ImageView) findViewById(R.id.feature_image);
            feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(featureapp.AppURL);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(launchBrowser);
                }
            });

            // A failed image load is caught here, so a bad feature image URL does not stop the
            // touch listener from being attached below.
            try {

                Glide.with(this).load(featureapp.Feature_Image_URL).into(feature_image);
            } catch (Exception ex) {
            }
        }

        // position indexes templist, which matches the adapter rows because the adapter was built
        // from that same list.
        app_recycler.addOnItemTouchListener(new RecyclerTouchListener(this, app_recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Uri uri = Uri.parse(templist.get(position).AppURL);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));
    }

    /**
     * INVISIBLE keeps the views' space in the layout, so hiding the gift box does not shift the
     * rest of the screen. app_recycler stays null until SaveApps has run, and the null checks
     * cover that case.
     */
    public void disablegiftboxview() {
        feature_image = (ImageView) findViewById(R.id.feature_image);
        if (feature_image != null)
            feature_image.setVisibility(View.INVISIBLE);

        if (app_recycler != null)
            app_recycler.setVisibility(View.INVISIBLE);
    }

    /**
     * When the interstitial has loaded it is shown first, and the gift box appears only after the
     * ad closes. Otherwise the gift box appears at once. The listener is set on every call, after
     * show(), and it still takes effect because onAdClosed arrives later, when the user closes the
     * ad.
     */
    public void enablegiftboxview() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            feature_image = (ImageView) findViewById(R.id.feature_image);
            if (feature_image != null)
                feature_image.setVisibility(View.VISIBLE);
            if (app_recycler != null)
                app_recycler.setVisibility(View.VISIBLE);
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                feature_image = (ImageView) findViewById(R.id.feature_image);
                if (feature_image != null)
                    feature_image.setVisibility(View.VISIBLE);
                if (app_recycler != null)
                    app_recycler.setVisibility(View.VISIBLE);
            }
        });
    }

    //END CODE FOR GIFT BOX

    private void askForSystemOverlayPermission() {
        // Below M overlay drawing needs no runtime grant, so no dialog is shown. On M and up the
        // dialog cannot be cancelled, and its result comes back as DRAW_OVER_OTHER_APP_PERMISSION,
        // which starts the rest of the chain. With overlay already granted the chain goes on here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this) == true) {
            // checkSystemWritePermission runs first and shows its own dialog when write access is
            // missing. Do Not Disturb access is checked only when it returns true, so at most one
            // of the two dialogs appears here.
            if (checkSystemWritePermission() && checknotificationpermission() == false)
                requestDoNotDisturbPermissionOrSetDoNotDisturbApi23AndUp();
            return;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.permissionalertdialouge);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTitle("Permission")
                    .setMessage(fromHtml("<font color='#000000'>Enable \"System Overlay\" permission</font>"))
                    .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Overlay access is checked again when OK is clicked, since it may
                                // have been granted while the dialog was open.
                                if (!Settings.canDrawOverlays(MainActivity.this)) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION);
                                }
                            }
                        }
                    })
                    .setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();
        }
    }

    /**
     * Hides the tap-catching layer and removes both the activity's tooltip and the first
     * fragment's tooltip. The fragment's tooltip is removed only if it is still visible.
     */
    public void removetooltipmain(View view) {
        if (tooltipview != null)
            tooltipview.remove();
        removetooltip.setVisibility(View.GONE);
        MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
        FirstFragment tab1 = adapter.firstFragment;
        if (tab1.tooltipview != null && tab1.tooltipview.getIsVisible()) {
            tab1.tooltipview.remove();
        }
    }

    /**
     * Toggles the dropdown. A visible tooltip is removed. Otherwise the fragment's tooltip is
     * closed first so only one shows, and a new tooltip is built on the clicked view. autoHide is
     * off, so it stays until it is tapped or removed. Every opening inflates a fresh menu view, so
     * the item listeners are attached again each time. Exceptions are logged to Crashlytics.
     */
    public void onDropDownMenuClick(final View view) {
        try {
            if (tooltipview != null && tooltipview.getIsVisible()) {
                tooltipview.remove();
            } else {
                removetooltip.setVisibility(View.VISIBLE);
                MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
                FirstFragment tab1 = adapter.firstFragment;
                if (tab1.tooltipview != null && tab1.tooltipview.getIsVisible()) {
                    tab1.tooltipview.remove();
                }
                View v = ((LayoutInflater) MainActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mainactivity_dropdown_menu, null);

                tooltipview = ViewTooltip.on(view)
                        .position(ViewTooltip.Position.BOTTOM)
                        .customView(v)
                        .withShadow(false)
                        .border(Color.TRANSPARENT, 0)
                        .autoHide(false, 0)
                        .clickToHide(true)
                        .corner(0)
                        .color(Color.parseColor("#E6000000"))
                        .show();

                v.findViewById(R.id.privacypolicy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, privacy.class));
                    }
                });

                v.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }
                });
                v.findViewById(R.id.sharethisapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SEND with text/plain lets the user pick any app that accepts
                        // plain text. The message carries this package's store listing.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }
                });
            }
        } catch (Exception ex) {
            Crashlytics.log("MAIn ACTIVITY ON DORPDOWN CLICK : " + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);
        return true;
    }

    public void openGifBox(View view) {
        Intent intent = new Intent(this, GiftBoxActivity.class);
        startActivity(intent);
    }

    /**
     * A non-static inner dialog, so it can call the activity's startActivityForResult and reach
     * its fields. Its sign-in result therefore comes back to MainActivity.onActivityResult under
     * RC_SIGN_IN, which refreshes this dialog if it is still showing. The dialog also serves as
     * its popup menu's click listener.
     */
    public class StreamingistDialog extends AppCompatDialog implements PopupMenu.OnMenuItemClickListener {

        private RelativeLayout youtubeContainer;
        private boolean isLoggedInFacebook = false;
        /**
         * Decides what a tap on the YouTube row does: it starts sign-in when false and opens the
         * stream settings when true.
         */
        private boolean isYoutubeLoggedIn = false;
        private TextView youtubeMsg;
        private CircleImageView youtubeProfileImage;
        private ImageButton youtubeOverflow,overflow;
        private ImageView youtube_icon,youtube_profile_icon;

        public StreamingistDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView. Once content has been added,
            // the window throws an AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.stream_dialog_layout);
            youtubeMsg = findViewById(R.id.youtubeMsg);
            youtubeProfileImage = findViewById(R.id.youtubeProfileImage);
            youtube_profile_icon = findViewById(R.id.youtube_profile_icon);
            youtubeOverflow = findViewById(R.id.youtubeOverflow);
            youtubeOverflow = findViewById(R.id.youtubeOverflow);
            overflow = findViewById(R.id.overflow);
            youtube_icon=(ImageView)findViewById(R.id.youtube_icon);

            // The last signed-in Google account decides the starting state, so a returning user
            // sees the profile without signing in again.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
            if(account==null){
                youtubeLogout();
            }else{
                updateUserYoutubeInfo(account);
            }

            youtubeContainer = findViewById(R.id.youtubeContainer);
            youtubeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isYoutubeLoggedIn) {
                        googleSignIn();
                    } else {
                        openStreamDialog("youtube");
                    }
                }
            });

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each overflow button records which account its popup acts on.
                    // onMenuItemClick acts only on the youtube selection, and clears the selection
                    // after any logout click.
                    logoutSelection = "facebook";
                    showMenu(view);
                }
            });
            youtubeOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutSelection = "youtube";
                    showMenu(view);
                }
            });
        }

        private String logoutSelection = "";

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Logout signs out of Google Sign-In, then resets the row in the completion callback,
            // after sign-out has finished. Other menu items return false, which marks them as not
            // handled.
            if (item.getItemId() == R.id.logout) {
                if (logoutSelection == "youtube") {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.this, gso);
                    mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            youtubeLogout();
                        }
                    });
                }
                logoutSelection = "";
                return true;
            }
            return false;
        }

        /**
         * Resets the row to its signed-out look and clears isYoutubeLoggedIn, so the next tap on
         * the row starts sign-in again.
         */
        private void youtubeLogout() {
            isYoutubeLoggedIn = false;
            youtubeOverflow.setVisibility(View.GONE);
            youtube_icon.setVisibility(View.VISIBLE);
            youtube_profile_icon.setVisibility(View.GONE);
            youtubeProfileImage.setImageResource(R.drawable.profile_image);
            youtubeMsg.setText("Log in with youtube");
        }

        /**
         * Sets a fresh OAuth credential with the streaming scopes before signing in.
         * handleSignInResult later sets its selected account to the signed-in email.
         */
        private void googleSignIn() {
            // Choose authentication and initialize the appropriate service
            StreamingConst.Companion.setCredential(GoogleAccountCredential.usingOAuth2(
                    MainActivity.this, Arrays.asList(StreamingConst.Companion.getSCOPES())));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        /**
         * Both overflow buttons use the facebook_menu resource. Which account the menu affects is
         * kept in logoutSelection.
         */
        private void showMenu(View v) {
            PopupMenu popup = new PopupMenu(MainActivity.this, v);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.facebook_menu);
            popup.show();
        }

        /**
         * Called both from onCreate and from handleSignInResult, and it needs the views that
         * onCreate finds. A null photo URL gets the default image instead.
         */
        void updateUserYoutubeInfo(GoogleSignInAccount account) {
            youtubeOverflow.setVisibility(View.VISIBLE);
            youtube_icon.setVisibility(View.GONE);
            youtube_profile_icon.setVisibility(View.VISIBLE);
            youtubeMsg.setText(account.getDisplayName());
            if (account.getPhotoUrl() != null) {
                Glide.with(MainActivity.this).load(account.getPhotoUrl()).into(youtubeProfileImage);
            } else {
                youtubeProfileImage.setImageResource(R.drawable.default_image_gmail);
            }
            isYoutubeLoggedIn = true;
        }

        /**
         * streamDialog is an activity field, so the settings dialog is built once, with the
         * platform from the first call, and reused afterwards. This list dialog is dismissed once
         * the settings dialog shows.
         */
        private void openStreamDialog(String plateForm) {
            if (streamDialog == null) {
                streamDialog = new StreamSettingDialog(MainActivity.this, new App(getString(R.string.app_name)), plateForm);
            }
            streamDialog.show();
            dismiss();
        }
    }
    //START CODE FOR STREAMING
    private YoutubeStreamService mService = null;
    /**
     * mService and mBound are set by mConnection and cleared on unbind or disconnect.
     * googleAccount, startyoutubeStreaming and onDestroy all check them.
     */
    private boolean mBound = false;
    private StreamSettingDialog streamDialog = null;

    /**
     * Connecting to the streaming service
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a binder from the same process can be cast to StreamingBinder. Once bound, the
            // activity registers for stream status and asks the service for its streamer intent. A
            // non-null intent is started under REQUEST_CODE_STREAM, and its result starts the
            // countdown.
            YoutubeStreamService.StreamingBinder binder = (YoutubeStreamService.StreamingBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.setStreamUIStatusListener(MainActivity.this);
            if (mService != null) {
                Intent streamerIntent = mService.getStreamerIntent();
                if (streamerIntent != null)
                    startActivityForResult(streamerIntent, REQUEST_CODE_STREAM);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the service's process ends unexpectedly, not after unbindService. It
            // clears the listener and both fields.
            mService.setStreamUIStatusListener(null);
            mBound = false;
            mService = null;
        }
    };
    /**
     * Email of the signed-in account. handleSignInResult sets it, and CreateLiveEventTask saves it
     * to prefs after the event is created.
     */
    private String mChosenAccountName = "";
    /**
     * The display name, or the given name when the display name is null. It is saved to prefs
     * after the event is created.
     */
    private String mChosenAccountUserName = "";
    /**
     * Request code for the consent screen carried by a UserRecoverableAuthIOException. A RESULT_OK
     * return calls googleAccount again.
     */
    private int REQUEST_AUTHORIZATION = 3;
    private StreamingistDialog streamingistDialog;
    /**
     * Order matters here, because onRequestPermissionsResult reads the grant results by index in
     * this order.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shown while streaming setup runs. Failure paths such as a refused consent, a cancelled
     * sign-in, denied permissions or a failed event creation hide it again.
     */
    RelativeLayout loadingpanel;

    /**
     * Entry point of the streaming flow. The credential is rebuilt with the streaming scopes and
     * an ExponentialBackOff, which the client library uses to wait between retries of failed
     * requests. If any listed runtime permission is missing, the request goes out with code 1 and
     * the flow continues in onRequestPermissionsResult. Otherwise it goes straight to
     * googleAccount.
     */
    public void beginstreaming() {
        loadingpanel.setVisibility(View.VISIBLE);
        // Choose authentication and initialize the appropriate service
        StreamingConst.Companion.setCredential(GoogleAccountCredential.usingOAuth2(
                this, Arrays.asList(StreamingConst.Companion.getSCOPES())));
        StreamingConst.Companion.getCredential().setBackOff(new ExponentialBackOff());
        if (!hasPermissions(this, PERMISSIONS)) {
            Log.d("MyMessage", "ASK PERMISSION");
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            Log.d("MyMessage", "PERMISSION GRANTED");
            googleAccount();
        }
    }

    /**
     * Only shows the account list dialog. Streaming begins later, through the choices made in that
     * dialog.
     */
    public void startStreaming(View view) {
        streamingistDialog = new StreamingistDialog(this);
        streamingistDialog.show();
    }

    /**
     * Below M, or when context or permissions is null, returns true without checking. Otherwise it
     * returns false at the first permission not granted. An empty array also gives true.
     */
    private boolean hasPermissions(Context context, String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used by both the activity and StreamingistDialog, so both sign-ins end in
     * handleSignInResult.
     */
    private final int RC_SIGN_IN = 5;
    /**
     * With the service bound, sign-in and event creation are skipped and only the capture consent
     * is requested again. Otherwise the flow restarts at Google sign-in, whose result goes to
     * handleSignInResult.
     */
    private void googleAccount() {
        Log.d("MyMessage", "CheckYoutubeChannel googleAccount");
        if (mBound && mService != null) {
            Log.d("MyMessage", "in if");
            Intent sIntent = mService.getStreamerIntent();
            if (sIntent != null)
                startActivityForResult(sIntent, REQUEST_CODE_STREAM);
        } else {
            Log.d("MyMessage", "in else");
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * getResult(ApiException.class) throws when sign-in failed, so only a returned account reaches
     * the credential update. The email becomes the credential's selected account, which the
     * YouTube calls use. The visible dialog is refreshed, and then the channel probe starts.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Log.d("MyMessage", "handle sign in result");
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                mChosenAccountName = account.getEmail();
                StreamingConst.Companion.getCredential().setSelectedAccountName(mChosenAccountName);
                String accountName = account.getDisplayName() == null ? account.getGivenName() : account.getDisplayName();
                Log.d("MyMessage", "ACCOUNT NAME : " + accountName);
                mChosenAccountUserName = accountName;
                if (streamingistDialog != null && streamingistDialog.isShowing()) {
                    streamingistDialog.updateUserYoutubeInfo(account);
                }
                new CheckYoutubeChannel().execute();
            }
        } catch (ApiException e) {
            Log.w("MyMessage", "signInResult:failed code=" + e.getMessage());
        }
    }

    /**
     * The channel list is only used as an authorization probe. Its output is ignored. Success
     * moves on to creating the live event. A UserRecoverableAuthIOException opens the consent
     * screen, and its REQUEST_AUTHORIZATION result calls googleAccount() again. Any other error
     * is shown and ends the flow here.
     */
    private class CheckYoutubeChannel extends AsyncTask<Void, Void, List<String>> {
        /**
         * Written on the worker thread and read in onPostExecute. AsyncTask runs onPostExecute
         * only after doInBackground has returned, so the value is complete when it is read.
         */
        private Exception mLastError = null;

        @Override
        protected void onPostExecute(List<String> output) {
            super.onPostExecute(output);
            Log.d("MyMessage", "CheckYoutubeChannel onPostExecute");
            // Success and the recoverable case both keep the loading panel visible, since the flow
            // goes on. Only other errors hide it.
            if (mLastError == null) {
                new CreateLiveEventTask().execute();
            } else if (mLastError instanceof UserRecoverableAuthIOException) {
                startActivityForResult(((UserRecoverableAuthIOException) mLastError).getIntent(), REQUEST_AUTHORIZATION);
            } else {
                Toast.makeText(MainActivity.this, mLastError.getMessage(), Toast.LENGTH_SHORT).show();
                loadingpanel.setVisibility(View.GONE);
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            Log.d("MyMessage", "CheckYoutubeChannel doInBackground");
            // Collects at most one line describing the first channel returned. The request uses
            // the shared credential, so a missing consent for the selected account surfaces here
            // as UserRecoverableAuthIOException.
            List<String> channelInfo = new ArrayList<String>();
            try {
                Log.d("MyMessage", "APP NAME : " + StreamingConst.Companion.getAPP_NAME());
                YouTube youtube = new YouTube.Builder(StreamingConst.Companion.getTransport(), StreamingConst.Companion.getJsonFactory(), StreamingConst.Companion.getCredential()).setApplicationName(StreamingConst.Companion.getAPP_NAME()).build();
                YouTube.Channels.List channelRequest = youtube.channels().list("snippet,contentDetails,statistics");
                channelRequest.setForUsername(mChosenAccountUserName + " ABC");
                ChannelListResponse channelResult = channelRequest.execute();

                List<Channel> channelsList = channelResult.getItems();

                // A null or empty item list is not treated as an error. The list simply stays
                // empty and the flow moves on to event creation.
                if (channelsList != null && !channelsList.isEmpty()) {
                    Channel temp = channelsList.get(0);
                    channelInfo.add("This channel's ID is " + temp.getId() + ". "
                            + "Its title is '" + temp.getSnippet().getTitle() + ", "
                            + "and it has " + temp.getStatistics().getViewCount()
                            + " views.");
                }
            } catch (UserRecoverableAuthIOException e) {
                mLastError = e;
            } catch (Exception e) {
                mLastError = e;
            }
            return channelInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Creates the live event off the main thread. Passing this to YouTubeApi.createLiveEvent lets
     * that call report a Google JSON error through onEventCreationError, and onPostExecute checks
     * that exception before it checks the returned EventData.
     */
    private class CreateLiveEventTask extends AsyncTask<Void, Void, EventData> implements YoutubeErrorListener {
        /**
         * Set through onEventCreationError during doInBackground and read in onPostExecute.
         */
        GoogleJsonResponseException exception = null;

        @Override
        protected void onPostExecute(EventData result) {
            if (exception != null && exception.getDetails() != null) {
                // The message is lowercased before matching. Only a message that contains "not",
                // "enabled" and "live streaming" gets a dialog. Every other error is shown in a
                // toast and ends the wait.
                String message = exception.getDetails().getMessage().toLowerCase();
                if (message.contains("not") && message.contains("enabled") && message.contains("live streaming")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(MainActivity.this, R.style.permissionalertdialouge);
                    } else {
                        builder = new AlertDialog.Builder(MainActivity.this);
                    }
                    builder.setTitle("No Youtube Channel")
                            .setMessage(fromHtml("<font color='#000000'>" + exception.getDetails().getMessage() + " First enable live streaming in your youtube account and try again.</font>"))
                            .setPositiveButton(fromHtml("<font color='#000000'>OK</font>"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    loadingpanel.setVisibility(View.GONE);
                                }
                            })
                            .setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    builder.show();
                } else {
                    Toast.makeText(MainActivity.this, exception.getDetails().getMessage(), Toast.LENGTH_SHORT).show();
                    loadingpanel.setVisibility(View.GONE);
                }
            } else if (result != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getString(R.string.gmailName), mChosenAccountUserName);
                editor.putString(getString(R.string.gmail), mChosenAccountName);
                // commit writes synchronously and returns once the data is stored. The second
                // commit saves the broadcastId added after the first one.
                editor.commit();
                StreamingConst.Companion.setSTREAM_URL(result.getIngestionAddress());
                broadcastId = result.getId();
                editor.putString(getString(R.string.broadcastId), broadcastId);
                editor.commit();
                startyoutubeStreaming();
            } else {
                Toast.makeText(MainActivity.this, "Could not create the live event", Toast.LENGTH_SHORT).show();
                loadingpanel.setVisibility(View.GONE);
            }
        }

        @Override
        protected EventData doInBackground(Void... voids) {
            YouTube youtube = new YouTube.Builder(StreamingConst.Companion.getTransport(), StreamingConst.Companion.getJsonFactory(), StreamingConst.Companion.getCredential()).setApplicationName(StreamingConst.Companion.getAPP_NAME()).build();
            // The resolution format comes from prefs, with the static instance as the context.
            String format = StreamingConst.Companion.getResolution(prefs, MainActivity.instance);
            // The current time text is appended to both the title and the description, so each
            // created event gets a distinct name.
            String currentDateandTime = new Date().toString();
            return YouTubeApi.createLiveEvent(youtube, StreamingConst.Companion.getStream_description() + " - " + currentDateandTime, StreamingConst.Companion.getStream_title() + " - " + currentDateandTime, this, format);
        }

        @Override
        public void onEventCreationError(@NotNull GoogleJsonResponseException exception) {
            // Keeps the error for onPostExecute. A later call replaces an earlier one.
            this.exception = exception;
        }
    }

    public void startyoutubeStreaming() {
        // Starting the service first keeps it running on its own, apart from the binding. The bind
        // then delivers onServiceConnected, which requests the capture consent. When already
        // bound, no new connection callback arrives, and the START_STREAM intent is the only
        // message the service receives.
        Intent yt_streaming = new Intent(instance, YoutubeStreamService.class);
        yt_streaming.putExtra("stream", StreamingConst.Companion.getSTART_STREAM());
        startService(yt_streaming);
        if (!mBound && mService == null) {
            bindService(yt_streaming, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private SharedPreferences prefs;
    /**
     * Empty until CreateLiveEventTask succeeds. It is then passed as id[0] to StartEventTask.
     */
    private String broadcastId = "";

    /**
     * Nothing happens on M and up without overlay permission. Below M, or with camera permission,
     * the camera service starts at once. Otherwise camera permission is requested with code 110.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]
                                    {android.Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);
                } else {
                    startCameraService();
                }
            } else {
                startCameraService();
            }
        }
    }

    private void startCameraService() {
        // Started with plain startService. On M and up, checkCameraPermission confirms the camera
        // permission before this is called.
        Intent cameraService = new Intent(this, CameraService.class);
        startService(cameraService);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted permission request delivers empty arrays, which this length test skips.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // Indices follow the order of PERMISSIONS: index 0 is RECORD_AUDIO and index 1 is
            // GET_ACCOUNTS. Request code 1 matches the request made in beginstreaming.
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    googleAccount();
                } else {
                    loadingpanel.setVisibility(View.GONE);
                }
            } else if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraService();
            }
        }
    }


    @Override
    public void onConnectionSuccess() {
        new StartEventTask().execute(broadcastId);
    }

    /**
     * A failed connection or a disconnect closes the activity, and onDestroy then unbinds the
     * service.
     */
    @Override
    public void onConnectionFailed() {
        finish();
    }

    @Override
    public void onDisconnect() {
        finish();
    }

    /**
     * id[0] is the broadcastId. After a successful start, the camera check runs on the main thread;
     * a failed start is shown instead.
     */
    private class StartEventTask extends AsyncTask<String, Void, Void> {
        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground has
         * returned.
         */
        private boolean failed = false;

        @Override
        protected Void doInBackground(String... id) {
            Log.e("MyMessage", "OP DO IN BACKGROUNDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
            com.google.api.services.youtube.YouTube youtube = new com.google.api.services.youtube.YouTube.Builder(StreamingConst.Companion.getTransport(), StreamingConst.Companion.getJsonFactory(), StreamingConst.Companion.getCredential()).setApplicationName(StreamingConst.Companion.getAPP_NAME()).build();
            try {
                // Runs on the worker thread. An IOException or any other exception sets failed,
                // and onPostExecute then shows a toast instead of checking the camera.
                YouTubeApi.startEvent(youtube, id[0]);
            } catch (UserRecoverableAuthIOException authError) {
                startActivityForResult(authError.getIntent(), REQUEST_AUTHORIZATION);
            } catch (IOException error) {
                Log.e("MyMessage", "ERROR : ", error);
                failed = true;
            } catch (Exception ex) {
                Log.e("MyMessage", ex.getMessage() + "ERROR : 2");
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // enable_camera defaults to false, so the second camera starts only after the user has
            // turned it on.
            Boolean secondCam = prefs.getBoolean(getString(R.string.enable_camera), false);
            if (failed) {
                Toast.makeText(MainActivity.this, "Could not start the live broadcast", Toast.LENGTH_SHORT).show();
            } else if (secondCam) checkCameraPermission();
        }
    }

    /**
     * Sends STOP_STREAM through startService, which reaches the running service's onStartCommand.
     * The binding stays in place until onDestroy. The fragment's buttons return to the go-live
     * state at once, without waiting for the service.
     */
    public void stopstreaming(View view) {
        Intent yt_streaming = new Intent(this, YoutubeStreamService.class);
        yt_streaming.putExtra("stream", StreamingConst.Companion.getSTOP_STREAM());
        startService(yt_streaming);
        MyPagerAdapter adapt = (MyPagerAdapter) pager.getAdapter();
        adapt.firstFragment.golivebutton.setVisibility(View.VISIBLE);
        adapt.firstFragment.stopstreaming.setVisibility(View.GONE);
    }
}
