package com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.IntroFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepOne extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and take no parameters.
     */
    public StepOne() {
        // Required empty public constructor
    }


    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_step_one, container, false);
    }

}
