package com.pririzo.gamespeedbooster.free.best.gamebooster.BroadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired 100 s after a full boost (FirstFragment.StartOptimize). Writes "booster" = "1" into the
 * "jordan" preferences, so the next boost runs the full optimise again.
 */
public class Alaram_Booster extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("jordan", Context.MODE_PRIVATE).edit().putString("booster", "1").commit();
    }
}
