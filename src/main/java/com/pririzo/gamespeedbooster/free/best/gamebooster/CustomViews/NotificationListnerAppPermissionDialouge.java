/*
 * Shows a title-less dialog from notification_permision_dialouge whose go_permission button calls
 * back into the activity that created it and then closes the dialog.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

/**
 * Explains notification access for blocking notifications. Its only button hands off to
 * MainActivity, which opens the notification-listener settings.
 */
public class NotificationListnerAppPermissionDialouge extends Dialog implements
        View.OnClickListener {

        public Activity activity;
        public Button go_permission;


        public NotificationListnerAppPermissionDialouge(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, since a feature cannot be
            // requested once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.notification_permision_dialouge);
            go_permission = (Button) findViewById(R.id.go_permission);
            go_permission.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.go_permission) {
                // The Activity passed to the constructor must be a MainActivity.
                ((MainActivity) activity).requestnotificationlistnerpermission();
            }
            // dismiss runs for every click routed here, so the dialog closes whether or not the
            // permission callback ran.
            dismiss();
        }
}
