/*
 * Fills a device information screen with model, Android version, CPU, OpenGL, display, RAM,
 * storage and battery details. Each value is read once in onCreateView and written into a text
 * view. CPU details come from reading /proc/cpuinfo through ShellExecuter, and the other values
 * come from SystemInformation. The fragment stores itself in a static field and keeps the battery
 * text views as public fields. A touch listener on the scroll view clears a drag flag in
 * MainActivity.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.ShellExecuter;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.SystemInformation;

public class SecondFragment extends Fragment {

    /**
     * Set to the latest fragment whose view was created; each new view replaces the previous
     * value.
     */
    public static  SecondFragment instance ;
    /**
     * Unlike the local views below, these are fields, so they can be reached later through
     * instance.
     */
    public   TextView  battery_level ,  battery_health, battery_temperature ,battery_technology ;


    ScrollView  scrollview ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.second_frag, container, false);
        // Set before any view is filled, so instance is already valid while the rest of this
        // method runs.
        instance=this;
        ButterKnife.bind(rootView) ;

        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        scrollview.setOnTouchListener(touchlistner);



        TextView device_model =(TextView) rootView.findViewById(R.id.device_model);
        device_model.setText(Build.MODEL + "");

        TextView android_version=(TextView) rootView.findViewById(R.id.android_version);
        android_version.setText(Build.VERSION.RELEASE + "");

        TextView cpu_core=(TextView) rootView.findViewById(R.id.cpu_core);
        cpu_core.setText(SystemInformation.getNumberOfCores()+"");

        String cpuinfo = new ShellExecuter().Executer("cat /proc/cpuinfo");
        final TextView cpu_model = (TextView) rootView.findViewById(R.id.cpu_model);
        // This keeps the value of the "Hardware" line, else of the first "model name" or
        // "Processor" line (x86, older ARM), trimmed; for example, "model name : X" gives "X".
        // Without such a line (or output) it stays empty.
        Matcher cpu = Pattern.compile("(?m)^(Hardware|model name|Processor)\\s*:\\s*(.*?)\\s*$").matcher(cpuinfo);
        cpu_model.setText(cpu.find() ? cpu.group(2) : "");


        TextView opengl_version=(TextView) rootView.findViewById(R.id.opengl_version);
        // The version text from SystemInformation gets a "V" prefix.
        opengl_version.setText("V" + SystemInformation.getVersionFromActivityManager());

        TextView resolution=(TextView) rootView.findViewById(R.id.resolution);
        resolution.setText(SystemInformation.getresoultion());


        TextView density=(TextView) rootView.findViewById(R.id.density);
        density.setText(SystemInformation.getDensity());


        /*
         * This is the Ram information
         * */
        ActivityManager.MemoryInfo meminfo = SystemInformation.getRamSize();
        TextView free_ram=(TextView) rootView.findViewById(R.id.free_ram);
        free_ram.setText(SystemInformation.formatSize(meminfo.availMem));

        TextView ram_usage=(TextView) rootView.findViewById(R.id.ram_usage);
        // Used RAM is total minus available; for example, 4,000,000,000 total and 1,500,000,000
        // available gives 2,500,000,000 bytes to formatSize.
        ram_usage.setText(SystemInformation.formatSize(meminfo.totalMem - meminfo.availMem));

        TextView total_ram=(TextView) rootView.findViewById(R.id.total_ram);
        total_ram.setText(SystemInformation.formatSize(meminfo.totalMem));


        /*
        * This is the storage information
        * */

        TextView free_storage =(TextView) rootView.findViewById(R.id.free_storage);
        free_storage.setText("Free : "+SystemInformation.getAvailableInternalMemorySize());

        TextView usage_storage =(TextView) rootView.findViewById(R.id.usage_storage);
        usage_storage.setText("Usage : "+SystemInformation.getUsageInternalMemorySize());

        TextView total_storage = (TextView)rootView.  findViewById(R.id.total_storage);
        total_storage.setText("Total : "+SystemInformation.getTotalInternalMemorySize());



        /*
        * This is the battery information
        * */


        battery_level = (TextView) rootView.findViewById(R.id.battery_level);
        // Read from the static battery fields of SystemInformation as they are when this line
        // runs.
        battery_level.setText(SystemInformation.BattryPercentage+"%");
        battery_health = (TextView) rootView.findViewById(R.id.battery_health);
        battery_health.setText(SystemInformation.BattryHealth);

        battery_temperature = (TextView) rootView.findViewById(R.id.battery_temperature);
        battery_temperature.setText(SystemInformation.BattryTemperature);


        battery_technology = (TextView)rootView. findViewById(R.id.battery_technology);
        battery_technology.setText(SystemInformation.BattryTechnology);




        SystemInformation.loadSystemInformation(getActivity()) ;


        // The view is returned filled; nothing here refreshes it later except through the public
        // battery fields.
        return rootView;
    }

    /**
     * Runs for every touch on the scroll view and clears MainActivity's drag flag.
     */
    public View.OnTouchListener touchlistner = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v ,MotionEvent event) {

            event.getActionMasked();
            MainActivity.collapsinglayoutisdragging = false;


            // Returning false leaves the event unconsumed, so the scroll view still scrolls.
            return false ;
        }
    };



    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public SecondFragment(){

    }

    public static SecondFragment newInstance() {
        return new SecondFragment();
    }




}
