/*
 * Shows a three-slide onboarding flow of StepOne, StepTwo and StepThree on the AppIntro library,
 * locked to portrait, and opens MainActivity when the user finishes it. The skip button is hidden
 * and back is ignored, so Done is the way out, through startApp.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepOne;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepThree;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments.StepTwo;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        addSlide(new StepOne());
        addSlide(new StepTwo());
        addSlide(new StepThree());
        // #00000000 is fully transparent in ARGB, so the bottom bar draws no background; the
        // separator is white at low alpha.
        setBarColor(Color.parseColor("#00000000"));
        setSeparatorColor(Color.parseColor("#33ffffff"));

        showSkipButton(false);
        setProgressButtonEnabled(true);
    }
    /**
     * Builds a library-provided slide titled "PAGE " plus the number, with a fixed description,
     * image resource 0 and a fixed background color.
     */
    public void addSlide(int page)
    {
        addSlide(AppIntroFragment.newInstance("PAGE "+page, "asda sd asd asd asd as das dasd asd ",
                0, Color.parseColor("#02c2d7")));
    }
    void startApp()
    {
        // Finishing after launching MainActivity removes the intro from the back stack, so back
        // from the main screen does not return here.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        startApp();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        startApp();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
    /**
     * Left empty, so the back key neither pages back nor closes the intro.
     */
    @Override
    public void onBackPressed() {

    }
}
