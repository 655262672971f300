/*
 * Shows a full-screen splash while a chosen app is being boosted, then launches that app and
 * closes itself. onCreate reads the package name from the "launchedapp" extra, fills in the app's
 * label and icon, and starts the radar and icon animations. It then schedules two delayed steps on
 * the main thread. At 4 seconds the caption switches to "Boosted" and grows; at 6 seconds the
 * target app is launched, the shared states of the two services are set to UNLOCKED, and the
 * activity finishes. Back presses are ignored so this sequence runs to its end.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.RadarLayout;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.dralarex.ramk.facebooklivestreamtest.utilities.CountDownAnimation;

public class BoostingActivity extends AppCompatActivity {
    /**
     * Package name taken from the intent and read by the 6-second launch step; it may be null or
     * the marker "inapp".
     */
    public String launched_app;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and cleared in
     * onDestroy.
     */
    public static BoostingActivity instance;
    RadarLayout radarLayout;
    RelativeLayout parentview;
    ImageView imageview;
    RelativeLayout text_layout;
    TextView appname, boosting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the splash covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_boosting);
        instance=this;
// Constructing it alone does nothing, and the instance is not kept.
new CountDownAnimation(null,4);


        // Makes the window fill the screen, anchored to the bottom centre; the zero x and y
        // offsets are relative to that gravity.
        WindowManager.LayoutParams WMLP = getWindow().getAttributes();
        WMLP.x = 0;   //x position
        WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.y = 0;   //y position
        WMLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;


        this.getWindow().setAttributes(WMLP);


        imageview = findViewById(R.id.imageview);
        text_layout = findViewById(R.id.text_layout);
        radarLayout = findViewById(R.id.radarLayout);
        // The icon's parent is used as the container, so the layout must place the icon directly
        // inside a RelativeLayout or this cast throws.
        parentview = (RelativeLayout) imageview.getParent();
        appname = findViewById(R.id.appname);
        boosting = findViewById(R.id.boosting);

        radarLayout.setUseRing(false);
        radarLayout.setColor(getResources().getColor(R.color.arrow_animation));
        radarLayout.setCount(5);
        radarLayout.start();

        launched_app = getIntent().getStringExtra("launchedapp");
        Handler launchHandler = new Handler();
        // After 6 seconds this opens the target app's launcher activity when the package has one.
        // It then unlocks both services and closes this screen, whether or not a launch happened.
        launchHandler.postDelayed(new Runnable() {
            public void run() {
                Log.e("MyMessage","STARTING  SERVICE") ;
                Intent launchIntent = launched_app == null ? null : getPackageManager().getLaunchIntentForPackage(launched_app);
                if (launchIntent != null) {
                    // NEW_TASK lets the app start from this context in its own task; SINGLE_TOP
                    // avoids a second copy if its launcher activity is already on top.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                }
                Log.e("MyMessage","4 : UNLOCKED") ;
                // These static fields are shared with the two services; they are written after the
                // launch attempt and before the activity closes.
                AppLauncheCheckService.states = States.UNLOCKED;
                FloatingWidgetClosingService.states = States.UNLOCKED;

                finish();
            }

        }, 6000);
        // At 4 seconds, two seconds before the launch, the caption changes and grows to 1.5 times
        // its size over one second. Pivoting on its measured height keeps the bottom edge fixed
        // while it grows upward.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boosting.setText("Boosted");
                text_layout.setPivotY(text_layout.getMeasuredHeight());
                text_layout.animate().scaleY(1.5f).scaleX(1.5f).setDuration(1000).setInterpolator(new LinearInterpolator()).start();
            }
        }, 4000);

        // A null value or "inapp" means there is no external package, so the name stays blank and
        // the layout's own image is kept.
        if (launched_app != null && !launched_app.equalsIgnoreCase("inapp")) {
            appname.setText(getAppName(launched_app));
            try {
                Drawable d = getPackageManager().getApplicationIcon(launched_app);
                imageview.setImageDrawable(d);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not installed the layout's default image stays, while
                // getAppName has already returned "(unknown)".
                e.printStackTrace();
            }

        } else {
            appname.setText("");
        }


        //Scale Up Animation
        AnimationSet as = new AnimationSet(false);
        as.setFillAfter(true);
        // Grows the icon from nothing to full size around its centre over one second; fillAfter
        // keeps it at full size once done.
        Animation a = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        a.setFillAfter(true);
        a.setDuration(1000);
        as.addAnimation(a);

        //Rotate Animation
        Animation rotate = new RotateAnimation(7f, -7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Sways the icon between 7 and -7 degrees, 300 ms each way, reversing forever on top of
        // the scale. Because the set was built with false, this animation keeps its own linear
        // interpolator.
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(300);
        as.addAnimation(rotate);

        imageview.startAnimation(as);


    }

    /**
     * Compares the given class name against every running service reported by ActivityManager;
     * passing MAX_VALUE asks for the full list.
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




    /**
     * Looks up the label for a package; a missing package leaves applicationInfo null and yields
     * "(unknown)".
     */
    public String getAppName(String packagename) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packagename, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this object, so a newer instance that was already
        // created is not wiped.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * The empty body ignores the back button, so the user cannot leave before the 6-second step
     * launches the app and finishes.
     */
    @Override
    public void onBackPressed() {


    }


}
