/*
 * Shows a consent screen that the user can only leave by ticking the autoboost box and pressing
 * accept, which opens IntroActivity. On Lollipop and later it first reads the usage-access app-op
 * and, if access is already granted, goes straight to MainActivity. Ticking the box opens an
 * AppPermissionInfoDialouge; cancelling it, or returning from the usage-access settings screen
 * opened by grauntsystmapp_permission, sets the box to match the real grant state from
 * ispermisiongranted. The same grant check (app-op mode, falling back to the permission check on
 * MODE_DEFAULT) appears in onCreate, grauntsystmapp_permission and ispermisiongranted.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.AppPermissionInfoDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class StartingActivity extends AppCompatActivity {

    CheckBox checkBox_autoboost;
    CardView error_anim_view;
    TextView privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        privacy=findViewById(R.id.textView14);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(StartingActivity.this,privacy.class);
                startActivity(intent);
            }
        });

        error_anim_view=findViewById(R.id.error_anim_view);
        checkBox_autoboost=findViewById(R.id.checkBox_autoboost);

        findViewById(R.id.accept_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Accept only moves on when the box is ticked; otherwise it plays a single 700 ms
               // Tada shake on the error card.
               if(checkBox_autoboost.isChecked()) {
                    startActivity(new Intent(StartingActivity.this,IntroActivity.class));
                    finish();
                }
               else {
                   YoYo.with(Techniques.Tada).duration(700).repeat(0).playOn(error_anim_view);
               }
            }
        });


        // This runs before the checkbox listener is attached further down, so the setChecked(true)
        // here never opens the permission dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
            boolean granted = false;

            // MODE_DEFAULT hands the decision to the normal permission check; any other mode
            // counts as granted only when it is MODE_ALLOWED, so MODE_IGNORED and MODE_ERRORED
            // mean denied.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
            if (granted) {
                checkBox_autoboost.setChecked(true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        checkBox_autoboost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only checking the box opens the dialog; unchecking does nothing.
                if (b) {
                    AppPermissionInfoDialouge dilog = new AppPermissionInfoDialouge(StartingActivity.this);
                    dilog.show();
                    dilog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // If access is still missing, the box unchecks and the listener gets
                            // false, so no second dialog opens. If access was granted, the box is
                            // already checked and no change event fires.
                            checkBox_autoboost.setChecked(ispermisiongranted());
                        }
                    });

                }
            }
        });
    }

    /**
     * Only delegates.
     */
    public void requestpermission() {

        grauntsystmapp_permission();

    }

    public void grauntsystmapp_permission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
            boolean granted = false;

            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
            // Without access, opens the system usage-access screen under request code 3231, which
            // onActivityResult handles; with access, goes to MainActivity and closes this screen.
            if (!granted) {
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 3231);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3231) {

            // If the box was unchecked and access is now granted, this change fires the checkbox
            // listener and shows the info dialog again.
            checkBox_autoboost.setChecked(ispermisiongranted());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Below Lollipop the check is skipped and this returns false.
     */
    public boolean ispermisiongranted() {
        boolean granted=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());

            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
        }
        return granted;
    }
}
