package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

import android.graphics.drawable.Drawable;

/**
 * One tile of the games grid: an installed app, the "Add Games" tile or an ad entry. Ads and the
 * "Add Games" tile have an empty package name; ads carry version code 12 and iconurl / appurl.
 */
public class AppInfo {

    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable icon;
    private Long size;
    private Long dateInstalled;
    private boolean checked;

    /**
     * The mode stored for this package, or null when it has none.
     */
    public ConfigurationModes mode;

    private String iconurl;
    private String appurl;
    private int priority;

    public AppInfo(String appName, String packageName, String versionName, int versionCode, Drawable icon, Long size, Long dateInstalled, boolean checked) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.icon = icon;
        this.size = size;
        this.dateInstalled = dateInstalled;
        this.checked = checked;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Long getDateInstalled() {
        return dateInstalled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setMode(ConfigurationModes mode) {
        this.mode = mode;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
