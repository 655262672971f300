package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities;

import android.app.ActivityManager;

public class Global {

    /**
     * Matches running services by fully qualified class name, as MainActivity's own check does.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, ActivityManager manager) {
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
