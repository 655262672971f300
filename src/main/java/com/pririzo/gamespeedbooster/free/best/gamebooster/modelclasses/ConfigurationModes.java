/*
 * Mutable settings record for one mode, read and written through public fields; a new instance
 * starts with Description "Custom", Mobiledata and Bluetooth off and Autoasync on.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

import android.util.Log;

public class ConfigurationModes {


    public ConfigurationModes() {
    }

    public String ModeName;
    public String Description="Custom";

    public boolean Mobiledata=false ;
    public boolean Bluetooth=false ;
    public int  Brightness ;
    public boolean Screenrotation ;
    public boolean Autoasync =true;
    public int Sound;
    public int Icon;

    /**
     * Writes every field except Description to the debug log under the tag MyMessage, one line per
     * field.
     */
    public void printconfiguration(){

        Log.d("MyMessage", "ModeName : " +ModeName);
        Log.d("MyMessage", "Mobiledata : " +Mobiledata);
        Log.d("MyMessage", "Bluetooth : " +Bluetooth);
        Log.d("MyMessage", "Brightness : " +Brightness);
        Log.d("MyMessage", "Screenrotation : " +Screenrotation);
        Log.d("MyMessage", "Autoasync : " +Autoasync);
        Log.d("MyMessage", "Sound : " +Sound);
        Log.d("MyMessage", "Icon : " +Icon);


    }
}
