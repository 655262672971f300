/*
 * Displays activity_privacy and wires its back control to finish, which returns to whatever screen
 * opened it.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

/**
 * Shows the app's privacy policy; the back arrow closes it.
 */
public class privacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.privacy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
