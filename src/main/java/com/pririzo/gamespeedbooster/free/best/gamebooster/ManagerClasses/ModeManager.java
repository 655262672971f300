/*
 * Applies saved configuration modes to device settings and later puts back the settings that were
 * in place before. One shared instance seeds three built-in modes through DatabaseModeManager,
 * then caches all modes and the package-to-mode map, and re-reads both after each assignment
 * change. applyMode saves the current Bluetooth, brightness, rotation, sync and ringer state into
 * defaultmode before writing the app's mode; applyDefaultMode writes that saved state back and
 * clears it, so each restore undoes the most recent apply. Both return early on API 23+ without
 * permission to write system settings.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;

import java.util.HashMap;
import java.util.List;

public class ModeManager {
    /**
     * All modes, with the three built-in modes moved to the front; refreshed by updateLists.
     */
    public List<ConfigurationModes> modes_list;
    /**
     * Package name to mode map; getAppMode reads the database directly instead of this map.
     */
    public HashMap<String, ConfigurationModes> appModes;
    Context context;
    DatabaseModeManager databaseModeManager;
    public static ModeManager instance;
    /**
     * Snapshot of the device settings taken just before a mode is applied, restored by
     * applyDefaultMode, which then clears it. It is null until applyMode runs.
     */
    public static ConfigurationModes defaultmode;


    /**
     * Seeding runs before loading, so the very first load already includes the built-in modes.
     */
    private ModeManager(Context context) {
        this.context = context;
        databaseModeManager = DatabaseModeManager.getDatabaseInstance(this.context);
        addDefaultModes();
        modes_list = databaseModeManager.getallModes();
        appModes = databaseModeManager.getAllAppsMode();
        sortList();
    }

    private ModeManager() {
    }


    /**
     * addMode skips any name that already exists, so seeding on every start never overwrites a
     * stored mode of the same name.
     */
    private void addDefaultModes() {


            ConfigurationModes mode = new ConfigurationModes();

            mode.ModeName = "Long Play";
            mode.Description = "Allow you to play as long as possible.";
            mode.Mobiledata = false;
            mode.Bluetooth = false;
            mode.Brightness = 150;
            mode.Screenrotation = false;
            mode.Autoasync = true;
            mode.Sound = 2;
            mode.Icon = 0;

            databaseModeManager.addMode(mode);

            mode = new ConfigurationModes();

            mode.ModeName = "Power Play";
            mode.Description = "Enable all features for optimal play.";
            mode.Mobiledata = true;
            mode.Bluetooth = false;
            mode.Brightness = 100;
            mode.Screenrotation = true;
            mode.Autoasync = true;
            mode.Sound = 1;
            mode.Icon = 1;

            databaseModeManager.addMode(mode);

            mode = new ConfigurationModes();

            mode.ModeName = "Offline Play";
            mode.Description = "Play Offline.";
            mode.Mobiledata = false;
            mode.Bluetooth = false;
            mode.Brightness = 150;
            mode.Screenrotation = true;
            mode.Autoasync = true;
            mode.Sound = 1;
            mode.Icon = 2;

            databaseModeManager.addMode(mode);
    }

    public static ModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ModeManager(context);
        }
        return instance;
    }

    /**
     * Moves each built-in mode to index 0 in turn, so the last one moved ends up first. The list
     * becomes Offline Play, Power Play, Long Play, then the rest in database order; a name that is
     * not found is skipped.
     */
    public void sortList(){
        changeplace("Long Play");
        changeplace("Power Play");
        changeplace("Offline Play");
    }

    void changeplace(String modename){
        int pos = getModeIndex(modename);
        if(pos >= 0){
            ConfigurationModes c = modes_list.get(pos);
            modes_list.remove(pos);
            modes_list.add(0,c);
        }

    }

    /**
     * Case-insensitive linear search that returns -1 when no mode has the name.
     */
    int getModeIndex(String modename){
        for(int i = 0;i<modes_list.size();i++){
            if(modes_list.get(i).ModeName.equalsIgnoreCase(modename)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Reloads both caches from the database and reapplies the built-in ordering after every
     * assignment change.
     */
    public void updateLists() {


        modes_list = databaseModeManager.getallModes();
        appModes = databaseModeManager.getAllAppsMode();

        sortList();
    }

    public void setAppMode(String appname, String modename) {

        databaseModeManager.setAppMode(appname, modename);

        updateLists();
    }

    public void removeAppMode(String appname) {
        databaseModeManager.deleteAppMode(appname);
        updateLists();
    }

    /**
     * Bypasses appModes and returns null when the package has no assigned mode.
     */
    public ConfigurationModes getAppMode(String appname) {
        return databaseModeManager.getAppMode(appname);
    }

    /**
     * Does nothing when no saved state is held, so a second call after a restore changes nothing.
     */
    public void applyDefaultMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                return;
            }
        }

        if (defaultmode != null) {

            setBluetooth(defaultmode.Bluetooth);
            setBrightness(defaultmode.Brightness);
            setAutoOrientationEnabled(defaultmode.Screenrotation);
            setAutoSyncEnabled(defaultmode.Autoasync);
            setAudioSetting(defaultmode.Sound);
            defaultmode = null;

        }
    }

    /**
     * Returns before saving anything when write permission is missing. The saved state is
     * overwritten on every call, so two calls with no restore between them leave the first mode's
     * settings as the state to restore. The package must have an assigned mode, since getAppMode
     * returns null otherwise and the field reads below would throw NullPointerException.
     */
    public void applyMode(String appname) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                return;
            }
        }

        defaultmode = getDefaultAppMode();
        ConfigurationModes mode = getAppMode(appname);

        setBluetooth(mode.Bluetooth);
        setBrightness(mode.Brightness);
        setAutoOrientationEnabled(mode.Screenrotation);
        setAutoSyncEnabled(mode.Autoasync);
        setAudioSetting(mode.Sound);
        Toast.makeText(context, mode.ModeName + " Applied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when the device has no Bluetooth adapter, true when the state already matches,
     * and otherwise the result of the enable or disable request.
     */
    public boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;

        boolean isenabled = bluetoothAdapter.isEnabled();
        if (enable && !isenabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isenabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }

    /**
     * Clamps the value to the 0-255 range of SCREEN_BRIGHTNESS: 300 is written as 255, and the -1
     * fallback from getDefaultAppMode is written as 0.
     */
    public void setBrightness(int val) {
        int brightness = val;
        if (brightness < 0)
            brightness = 0;
        else if (brightness > 255)
            brightness = 255;

        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                brightness);
    }

    public void setAutoOrientationEnabled(boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public void setAutoSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    /**
     * Returns without touching the ringer on API 23 and above. Codes are 0 silent, 1 normal and 2
     * vibrate, matching getDefaultAppMode; any other value is ignored.
     */
    public void setAudioSetting(int value) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (value == 0) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (value == 1) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (value == 2) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    /**
     * Captures the current device state in the encoding that modes use. Bluetooth keeps its field
     * default when there is no adapter, and brightness is -1 when the setting cannot be read.
     * Sound stays unset for a ringer mode outside the three handled cases, and Mobiledata is not
     * read.
     */
    public ConfigurationModes getDefaultAppMode() {
        ConfigurationModes mode = new ConfigurationModes();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null)
            mode.Bluetooth = bluetoothAdapter.isEnabled();

        mode.Brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        mode.Screenrotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                mode.Sound = 0;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                mode.Sound = 2;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                mode.Sound = 1;
                break;
        }

        mode.Autoasync = ContentResolver.getMasterSyncAutomatically();

        return mode;
    }


}
