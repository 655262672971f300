/*
 * A dialog for adding apps to the saved "GameList". onCreate loads that list through TinyDB, then
 * loadApp scans installed packages on a worker thread. The scan keeps non-system apps not already
 * listed and sorts them by first install time, newest first. It then builds the paging adapter and
 * page indicator on the UI thread. The add button appends the adapter's selected package names to
 * the list, saves it, refreshes FirstFragment.instance and closes the dialog.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters.CustomPagerAdapter_ChooseApps;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppChooseDialouge extends Dialog implements
        View.OnClickListener {

    /**
     * Filled on the worker thread and then passed to the pager adapter, which works on this same
     * list.
     */
    ArrayList<AppInfo> res = new ArrayList<>();
        public Activity activity;
        public ImageView add_apps,cancel;
        ProgressBar progressBar;
        /**
         * Self reference so the anonymous Runnable can pass the dialog to the adapter, since there
         * `this` is the Runnable.
         */
        AppChooseDialouge dialouge;
        CustomPagerAdapter_ChooseApps custompagetadapter;
         /**
          * Saved game package names; filters the scan and is extended when apps are added.
          */
         List<String> packagenamelist;

        public AppChooseDialouge(Activity a) {
            super(a);
            this.activity = a;
        }

    TinyDB tinydb;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.choose_app_dialouge);
            dialouge = this;
            tinydb = new TinyDB(activity);
            // Must be loaded before loadApp starts, because the worker thread filters against it.
            packagenamelist = tinydb.getListString("GameList");
            progressBar = (ProgressBar)findViewById(R.id.progressBar_dialouge);
            add_apps = (ImageView) findViewById(R.id.add_apps);
            cancel = (ImageView) findViewById(R.id.cancel_apps);

            add_apps.setOnClickListener(this);
            cancel.setOnClickListener(this);

            loadApp();
        }

        @Override
        public void onClick(View v) {
            // Every click, including add, ends at the dismiss after this switch.
            switch (v.getId()) {

                case R.id.add_apps:

                   // custompagetadapter is only assigned once loadApp has finished; before that
                   // nothing can be chosen, so the dialog just closes. Selected apps were filtered
                   // against this list, so appending them adds only new names.
                   if (custompagetadapter == null) break;
                   packagenamelist.addAll(custompagetadapter.selected_app_list);
                    tinydb.putListString("GameList", (ArrayList<String>) packagenamelist);


                    // Runs after the list is saved so the first tab can pick up the new entries.
                    FirstFragment.instance.refreshAdapter();

                    break;
                case R.id.cancel_apps:
                    dismiss();
                    break;
                default:
                    break;
            }
            dismiss();
        }

        void loadApp(){

            new Thread(new Runnable() {
                public void run() {

                     // Cleared first so a repeated scan does not duplicate entries.
                     res.clear();
                                List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
                                for(int i=0;i<packs.size();i++) {
                                    PackageInfo p = packs.get(i);
                                    // Keeps a package only if its FLAG_SYSTEM bit is clear, it is
                                    // not this app, its name does not start with "com.android",
                                    // and it is not already in the game list.
                                    if ((!isSystemPackage(p)) && (!p.packageName.equals(activity.getPackageName()))) {

                                        if(!p.packageName.startsWith("com.android")){
                                            if(!packagenamelist.contains(p.packageName)){
                                                String name = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                                                String packageName = p.packageName;
                                                String versionName = p.versionName;
                                                int versionCode = p.versionCode;
                                                Drawable icon = p.applicationInfo.loadIcon(activity.getPackageManager());
                                                // Size stays 0 if reading the APK file's length
                                                // throws.
                                                Long size = Long.parseLong("0");

                                                try {

                                                    size = new File(p.applicationInfo.sourceDir).length();
                                                } catch (Exception e) {


                                                }

                                                // Install time is the sort key used below.
                                                Long datetime = p.firstInstallTime;

                                                // Every candidate starts unchecked.
                                                AppInfo newInfo = new AppInfo(name, packageName, versionName, versionCode, icon, size, datetime, false);
                                                res.add(newInfo);



                                            }


                                        }
                                    }
                                }

                                // newest installs first
                                Collections.sort(res, new Comparator<AppInfo>() {
                                        public int compare(AppInfo app1, AppInfo app2) {

                                        // Arguments are swapped so larger values sort first: given
                                        // 100 and 200, compare returns a positive number, putting
                                        // the 200 entry ahead.
                                        return app2.getDateInstalled().compareTo(app1.getDateInstalled());

                                        }

                                        });

                    // Views may only be touched on the UI thread, so the adapter and indicator are
                    // set up there.
                    activity.runOnUiThread(new Runnable(){

                        @Override
                     public void run() {
                            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_dialouge);
                            // Only from here is custompagetadapter non-null, which is what the add
                            // button checks.
                            custompagetadapter = new CustomPagerAdapter_ChooseApps(activity, res,dialouge);
                            viewPager.setAdapter(custompagetadapter);
                            custompagetadapter.notifyDataSetChanged();

                            final PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView_dialouge);
                            pageIndicatorView.setPadding(9);
                            pageIndicatorView.setRadius(5);

                            pageIndicatorView.setViewPager(viewPager);
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int i, float v, int i1) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Keeps the indicator dot in step with the selected page.
                                    pageIndicatorView.setSelection(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int i) {

                                }
                            });



                            // Hidden only after the pager is ready, so it covers the whole scan.
                            progressBar.setVisibility(View.GONE);
                        }
                    });


                }
            }).start();
        }
        public void updateAddText(int size){


        }

    /**
     * True when the FLAG_SYSTEM bit is set in the application flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }



        }
