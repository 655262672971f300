/*
 * A dialog with one button that asks the host activity to request permissions and then closes. The
 * host activity must be a StartingActivity, because the click casts to it.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.StartingActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

public class AppPermissionInfoDialouge extends Dialog implements
        View.OnClickListener {

        public Activity activity;
        public Button go_permission;


        /**
         * Keeps the activity so the click handler can call back into it.
         */
        public AppPermissionInfoDialouge(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.app_permision_dialouge);
            go_permission = (Button) findViewById(R.id.go_permission);
            go_permission.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                case R.id.go_permission:

                    ((StartingActivity)activity).requestpermission();
                    break;

                default:
                    break;
            }
            // Any click closes the dialog, including after the permission request starts.
            dismiss();
        }
}
