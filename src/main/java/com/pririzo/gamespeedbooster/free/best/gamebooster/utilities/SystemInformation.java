/*
 * Gathers device facts: battery state, storage, RAM, display, CPU cores and the OpenGL ES version.
 * loadSystemInformation saves a Context statically and registers one shared receiver. Each battery
 * broadcast then passes through updateBatteryData into the static Battry fields and, when they
 * exist, into FirstFragment and SecondFragment text views. getRamSize, getresoultion, getDensity,
 * getVersionFromActivityManager, unregisterReciever and the capacity lookup read that saved
 * Context, so loadSystemInformation must run first. Storage sizes come from StatFs on the data
 * directory and go through formatSize.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.SecondFragment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class SystemInformation {

    /**
     * getSystmInfo appends each chunk here and nothing clears it, so a second call adds the
     * cpuinfo text again.
     */
    String Holder = "" ;
    /**
     * Command and argument for ProcessBuilder: cat run on /proc/cpuinfo.
     */
    String [] DATA = {"/system/bin/cat", "/proc/cpuinfo"};
    ProcessBuilder processBuilder ;
    InputStream inputStream ;
    Process process ;
    byte[] byteArry ;


    /**
     * Written only by updateBatteryData and holding the last reported values; the strings stay
     * null and the percentage 0 until a broadcast supplies them.
     */
    public static int BattryPercentage;
    public static String BattryTemperature;
    public static String BattryVoltage;
    public static String BattryTechnology;
    public static String BattryHealth;
    public static String BattryPluged;
    public static String BattryChargingStatus;
    public static String BattryCapacity;

    /**
     * Set by loadSystemInformation; the static methods that use it throw NullPointerException if
     * called before that.
     */
    static  Context context;

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery intent at
     * once. Power connect and disconnect intents also arrive, but updateBatteryData ignores any
     * intent lacking a true EXTRA_PRESENT.
     */
    public static void loadSystemInformation(Context context)
    {
        SystemInformation.context = context;

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_POWER_CONNECTED);
        ifilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        SystemInformation.context.registerReceiver(batteryInfoReceiver,ifilter);
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not registered on the saved
     * Context, so call it once per registration.
     */
    public static void unregisterReciever()
    {
        context.unregisterReceiver(batteryInfoReceiver);
    }

    private static BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            updateBatteryData(intent);
        }
    };

    /**
     * Health, plug type and status are always overwritten; a missing level, temperature, voltage
     * or capacity keeps the earlier value. Health, level, technology and temperature are also
     * pushed into any fragment view that exists.
     */
    private static void updateBatteryData(Intent intent) {
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        if (present) {
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // A health code not matched below, including the default of 0 and
            // BATTERY_HEALTH_UNKNOWN, keeps this initial label.
            String strHealth = "Unknown";
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    strHealth = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    strHealth = "Dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    strHealth = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    strHealth = "Over Heat";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    strHealth = "Over Voltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    strHealth = "Unspecified Failure";
                    break;
            };

         BattryHealth = strHealth;

            // The static fragment instances and their views may be null, so each is checked before
            // setText.
            if(FirstFragment.instance!=null && FirstFragment.instance.battry_status!=null)
            {
                FirstFragment.instance.battry_status.setText(BattryHealth);
            }

            if(SecondFragment.instance!=null && SecondFragment.instance.battery_health!=null)
            {
                SecondFragment.instance.battery_health.setText(BattryHealth);
            }

            // -1 marks a missing extra; the percentage is computed only when both are present.
            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (rawlevel != -1 && scale != -1) {
                // Float division keeps the fraction before scaling: level 3 on scale 4 gives 0.75
                // × 100 = 75, and the cast cuts off anything after the point.
                BattryPercentage = (int) ((float) rawlevel / scale * 100);
                if(SecondFragment.instance!=null && SecondFragment.instance.battery_level!=null)
                {
                    SecondFragment.instance.battery_level.setText(BattryPercentage +"%");
                }
            }

            String pluggedLabel;
            // 0 means running on battery; it and any unlisted value get the default label NONE.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedLabel = "AC";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedLabel = "USB";
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    pluggedLabel = "WIRELESS";
                    break;
                default:
                    pluggedLabel = "NONE";
            }
            BattryPluged = pluggedLabel;

            // A missing status (-1) and codes with no case, such as BATTERY_STATUS_NOT_CHARGING,
            // keep this DISCHARGING label.
            String statusString = "DISCHARGING";
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusString = "CHARGING";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusString = "DISCHARGING";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusString = "FULL";
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    statusString = "UNKNOWN";
                    break;
            }
            BattryChargingStatus = statusString;

            // Only an empty technology string is skipped; any other value replaces the field and
            // the SecondFragment label.
            if(intent.getExtras()!=null) {
                Bundle extras = intent.getExtras();
                String technology = extras.getString(BatteryManager.EXTRA_TECHNOLOGY);
                if(!"".equals(technology)){
                    BattryTechnology = technology;
                    if(SecondFragment.instance!=null && SecondFragment.instance.battery_technology!=null)
                    {
                        SecondFragment.instance.battery_technology.setText(BattryTechnology);
                    }
                }
            }

            // Reported in tenths of a degree Celsius: 312 becomes 31.2, truncated by the cast to
            // "31°C". Zero or below keeps the previous reading.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if((temperature)>0)
            {
                BattryTemperature = (int)(temperature/10.0F) +"°C";

                if(FirstFragment.instance!=null && FirstFragment.instance.battry_temperature!=null)
                {
                    FirstFragment.instance.battry_temperature.setText("Device : " +BattryTemperature);
                }

                if(SecondFragment.instance!=null && SecondFragment.instance.battery_temperature!=null)
                {
                    SecondFragment.instance.battery_temperature.setText(BattryTemperature);
                }
            }
            // Already in millivolts; 0, the default when the extra is missing, keeps the previous
            // value.
            int volt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            if(volt>0) {

                BattryVoltage = volt + "mV";
            }

            // Uses the Context saved by loadSystemInformation, not the one passed to onReceive.
            long capcity= getBatteryCapacity(context);

            if(capcity>0) {

                BattryCapacity = capcity + "mAh";
            }

        }
    }


    /**
     * Returns charge counter (in microampere-hours) divided by capacity, times 100, in mAh. For
     * example, 3,000,000 over 60 gives 5,000. It stays 0 below API 21, and then the caller leaves
     * BattryCapacity unchanged.
     */
    public static long getBatteryCapacity(Context context) {

        long batteryCapacity = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            Long chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            Long capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            if (chargeCounter != null && capacity != null) {
                float per = (float) chargeCounter / capacity;
                batteryCapacity = (long) (per * 100 / 1000);
            }
        }
        return batteryCapacity;
    }

    /**
     * Counts only blocks available to apps, so system-reserved blocks are excluded; bytes are
     * blocks times block size.
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Every block times block size: the full size of the data partition.
     */
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Total minus app-available blocks, so reserved blocks count as used; each figure is truncated
     * separately by formatSize.
     */
    public static String getUsageInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long usedBlocks = stat.getBlockCountLong() - stat.getAvailableBlocksLong();
        return formatSize(usedBlocks * blockSize);
    }
    /**
     * Returns a MemoryInfo filled by ActivityManager; callers read fields such as availMem and
     * totalMem, in bytes.
     */
    public static ActivityManager.MemoryInfo getRamSize() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;

    }
    /**
     * Height comes first: a portrait screen of 1080 by 2340 pixels gives "2340x1080", and the same
     * screen in landscape gives "1080x2340".
     */
    public static String getresoultion() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return height + "x" + width;
    }

    /**
     * densityDpi is the screen's dots per inch. For example, 420 is returned as "420dpi".
     */
    public static String getDensity() {

        int density = context.getResources().getDisplayMetrics().densityDpi;

        return density +"dpi";
    }




    /**
     * Divides by 1024 at most twice, truncating each time, so MB is the largest unit:
     * 5,368,709,120 bytes gives "5,120MB", 1,536 gives "1KB", 512 gives "512".
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in from the right every three digits, so earlier inserts never shift later
        // offsets: "1234567" takes offsets 4 and 1, giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Appends cat's whole standard output to Holder. An IOException is printed and ends reading
     * with whatever text arrived, and the finally block destroys any process held in the field.
     */
    protected void getSystmInfo(){
        byteArry = new byte[1024];

        try {
            processBuilder = new ProcessBuilder(DATA);

            /** Process instance receives the result from the ProcessBuilder. */
            process = processBuilder.start();
            /** Reading the result from the Process and putting it inside an input stream. */
            inputStream = process.getInputStream();
            /** Reading the data up the input stream. */
            int count;
            while((count = inputStream.read(byteArry)) != -1){

                // Decodes only the count bytes just read, with the platform default charset.
                Holder = Holder + new String(byteArry, 0, count);

            }
            /** Closing the input stream. */
            inputStream.close();
        }
        catch(IOException ex){

            ex.printStackTrace();

        }
        finally {
            /** Ending the process also closes its streams, on error too. */
            if (process != null) process.destroy();
        }

    }
    /**
     * API 17 and up use the runtime's processor count; older releases count CPU entries in sysfs.
     */
    public static int getNumberOfCores() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return getNumCoresOldPhones();
        }
    }


    /**
     * Counts names that are wholly cpu plus digits: cpu0 to cpu7 gives 8, while cpufreq and
     * cpuidle do not match. An unreadable directory makes listFiles return null, and the catch
     * then reports 1.
     */
    private static int getNumCoresOldPhones() {
        //Local class to list only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * An empty subString yields true; a null for either argument throws NullPointerException.
     */
    public static boolean stringContains(String originalString, String subString) {

        boolean result = false;

        if(originalString.contains(subString)) {
            result = true;
        }

        return result;
    }


    /**
     * Logs reqGlEsVersion, with 0x10000 in place of 0, and the version string at error level, then
     * returns only the string from getGlEsVersion.
     */
    public static String getVersionFromActivityManager()
    {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // info.reqGlEsVersion can be used here too
        Log.e("reqGlEsVersion", String.valueOf(info.reqGlEsVersion != 0 ? info.reqGlEsVersion : 0x10000));

        Log.e("getGlEsVersion", info.getGlEsVersion());


        return info.getGlEsVersion();
    }

}
