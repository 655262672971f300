/*
 * Data holder for one listed app: public fields that callers may read directly, with setters that
 * assign without any check or conversion.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

public class GiftBoxApp {

   public String Name;
    public String AppURL;
    public String Icon_URL;
    public String Feature_Image_URL;
    public  String Description;
    /**
     * Rating is kept as text, while the review count is an int that stays 0 until set.
     */
    public  String Rating;
    public int No_Of_Reviews;
    /**
     * Stays false unless setFeaturedApp(true) or a direct write changes it.
     */
    public boolean FeaturedApp=false;


    public void setName(String name) {
        Name = name;
    }

    public void setIcon_URL(String icon_URL) {
        Icon_URL = icon_URL;
    }

    public void setFeature_Image_URL(String feature_Image_URL) {
        Feature_Image_URL = feature_Image_URL;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setFeaturedApp(boolean featuredApp) {
        FeaturedApp = featuredApp;
    }

    public void setAppURL(String appURL) {
        AppURL = appURL;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public void setNo_Of_Reviews(int no_Of_Reviews) {
        No_Of_Reviews = no_Of_Reviews;
    }
}
