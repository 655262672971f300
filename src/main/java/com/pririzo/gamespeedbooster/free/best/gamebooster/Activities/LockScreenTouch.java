/*
 * Reacts to horizontal swipes. Touching down fades two text views in and dims their parent panel.
 * Lifting the finger closes the activity after a swipe wider than 40 pixels, and also reverses the
 * effect, fading the texts out after a delay. x1 is stored on ACTION_DOWN and read on ACTION_UP,
 * so the two cases rely on arriving in that order.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

public class LockScreenTouch extends AppCompatActivity {
    TextView textView5,textView8;
    float x1, x2;
    RelativeLayout panel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_touch);
        textView5 = (TextView)findViewById(R.id.textView5);
        textView8 = (TextView)findViewById(R.id.textView8);
        // Assumes textView5's parent in the layout is a RelativeLayout; any other parent type
        // fails this cast with a ClassCastException.
        panel = (RelativeLayout)textView5.getParent();
    }

    /**
     * Empty, so the back key cannot close this screen and a swipe is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                // setFillAfter keeps the end alpha once the animation ends, and one animation
                // object drives both text views so they fade together.
                AlphaAnimation fadein = new AlphaAnimation(0.0f , 1.0f );
                fadein.setDuration(1000);
                fadein.setFillAfter(true);
                textView5.startAnimation(fadein);
                textView8.startAnimation(fadein);

                AlphaAnimation panelfadeout = new AlphaAnimation(0.95f , 0.50f );
                panelfadeout.setDuration(1000);
                panelfadeout.setFillAfter(true);
                panel.startAnimation(panelfadeout);
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                // Only horizontal distance counts: down at x 100 and up at x 150 gives 50, which
                // finishes; up at x 130 gives 30 and the screen stays.
                if (Math.abs(deltaX) > 40) {
                    finish();
                }
                AlphaAnimation fadeout = new AlphaAnimation(1.0f , 0.0f );
                fadeout.setDuration(1000);
                // The texts stay visible for three seconds after the finger lifts, then fade out
                // over one second.
                fadeout.setStartOffset(3000);
                fadeout.setFillAfter(true);
                textView5.startAnimation(fadeout);
                textView8.startAnimation(fadeout);

                AlphaAnimation panelfadein = new AlphaAnimation(0.50f , 0.95f );
                panelfadein.setDuration(1000);
                panelfadein.setFillAfter(true);
                panel.startAnimation(panelfadein);
                break;
        }
        return super.onTouchEvent(event);
    }
}
