/*
 * A broadcast receiver whose onReceive does nothing, so every intent delivered to it is ignored.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.BroadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


    }
}
