/*
 * Splits an app list into pages of eight, each page a FitGridView backed by its own AppAdapter
 * built over that page's slice. In normal mode the constructor appends an "Add Games" entry and
 * may insert one ad from RecyclerviewAdManager; a click then opens the ad's URL, opens the app
 * chooser, or applies the app's mode and launches it through BoostingService or directly. A long
 * press removes the package from the "GameList" stored in TinyDB and asks FirstFragment to
 * refresh. In mode-select mode, clicks toggle each app's checked flag and collect the checked apps
 * into a list that is reported to FirstFragment, which uses it for its apply-mode button.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import co.ceryle.fitgridview.FitGridView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.AppChooseDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.RecyclerviewAdManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.BoostingService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;

import java.util.ArrayList;
import java.util.Random;

public class CustomPagerAdapter extends PagerAdapter {
    private ArrayList<AppInfo> appslist = new ArrayList<>();
    /**
     * Holds the apps ticked in mode-select mode; it matches their checked flags because each click
     * flips both together.
     */
    private ArrayList<AppInfo> listofappformodeapplying = new ArrayList<>();
    private ArrayList<AppAdapter> adapterlist = new ArrayList<>();
    private Activity mContext;
    private int itemsperpage = 8;
    private FitGridView mGridView;
    private TinyDB tinydb;
    public boolean modeSelect = false;

    public CustomPagerAdapter(Activity context, ArrayList<AppInfo> apps, boolean selectmode) {
        mContext = context;
        appslist.addAll(apps);
        this.modeSelect = selectmode;
        if (!modeSelect) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.add);
            // The empty package name and version code 0 are what the click handler uses to
            // recognise this entry and open the app chooser.
            appslist.add(new AppInfo("Add Games", "", "", 0, drawable, 0l, 0l, false));
            if (RecyclerviewAdManager.instance != null) {
                if (RecyclerviewAdManager.instance.addlist.size() > 0) {
                    int min = 0;
                    // Keeps the ad on the first page and never after "Add Games" on short lists.
                    // Example: 3 games plus "Add Games" gives size 4, so max is 3 and the ad goes
                    // to index 0 to 3, which places it ahead of "Add Games". With 8 or more
                    // entries, max is 7.
                    int max = appslist.size() <= 7 ? appslist.size() - 1 : 7;
                    int randompos = new Random().nextInt((max - min) + 1) + min;
                    AppInfo add = RecyclerviewAdManager.instance.getadd();
                    // getadd can return null, in which case no ad is inserted.
                    if (add != null) {
                        appslist.add(randompos, add);
                    }

                }
            }
        }
        tinydb = new TinyDB(context);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.apps_pager_layout, container, false);
        // A PagerAdapter must add the page to the container itself; the returned layout is also
        // the key that isViewFromObject compares by identity.
        container.addView(layout);
        // Overwritten by each page created, so it only holds the most recent page's grid.
        mGridView = (FitGridView) layout.findViewById(R.id.apps_gridview);
        final ArrayList<AppInfo> pageAppList = getcurrentpagelist(position);

        final AppAdapter adapter = new AppAdapter(mContext, pageAppList, false);
        adapter.selectmode_Mode = modeSelect;
        mGridView.setAdapter(adapter);
        // Every created page's adapter is appended here, including pages recreated after being
        // destroyed.
        adapterlist.add(adapter);

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // The long press is consumed (true) in both modes, so no normal click follows it.
                if (!modeSelect) {
                    new AlertDialog.Builder(mContext).setTitle("Remove \"" + pageAppList.get(i).getAppName() + "\" ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i1) {
                                    // Only the stored list is edited here; the pager's own
                                    // appslist stays the same until FirstFragment refreshes.
                                    ArrayList<String> list = tinydb.getListString("GameList");
                                    list.remove(pageAppList.get(i).getPackageName());
                                    tinydb.putListString("GameList", list);
                                    notifyDataSetChanged();
                                    FirstFragment.instance.refreshAdapter();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i1) {
                        }
                    }).show();
                }
                return true;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (!modeSelect) {
                    if (i >= pageAppList.size()) return;
                    if (i < 0) return;
                    // An empty package name marks entries that are not installed games: ads
                    // (version code 12) or the "Add Games" tile.
                    if (pageAppList.get(i).getPackageName() == "") {

                        if (pageAppList.get(i).getVersionCode() == 12) {

                            Uri uri = Uri.parse(pageAppList.get(i).getAppurl()); // missing 'http://' will cause crashed
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);

                        } else {
                            AppChooseDialouge chooseDialouge = new AppChooseDialouge(mContext);
                            chooseDialouge.show();
                        }

                    } else {
                        // The app's mode is applied before the game is launched.
                        if (pageAppList.get(i).mode != null)
                            ModeManager.instance.applyMode(pageAppList.get(i).getPackageName());

                        // When the launch-check service is not running, its state is set to
                        // UNLOCKING and BoostingService is started with the package to launch.
                        // From Android O on it must be started as a foreground service, and
                        // MainActivity is closed. Otherwise the game is opened directly.
                        if (!AppLauncheCheckService.isIsServiceRunning()) {
                            AppLauncheCheckService.states = States.UNLOCKING;
                            Intent activeintent = new Intent(mContext, BoostingService.class);
                            activeintent.putExtra("launchedapp", pageAppList.get(i).getPackageName());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(activeintent);
                            } else {
                                mContext.startService(activeintent);
                            }
                            if (MainActivity.instance != null)
                                MainActivity.instance.finish();

                        } else {
                            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(pageAppList.get(i).getPackageName());
                            mContext.startActivity(launchIntent);
                        }
                    }
                } else {
                    pageAppList.get(i).setChecked(!pageAppList.get(i).isChecked());
                    adapter.notifyDataSetChanged();
                    // contains and remove go by AppInfo equality, so a second click on the same
                    // app takes it back out.
                    if (listofappformodeapplying.contains(pageAppList.get(i))) {
                        listofappformodeapplying.remove(pageAppList.get(i));
                    } else
                        listofappformodeapplying.add(pageAppList.get(i));

                    FirstFragment.instance.changeApplyModeButtonState(listofappformodeapplying);
                }
            }
        });
        return layout;
    }

    ArrayList<AppInfo> getcurrentpagelist(int pageno) {
        ArrayList<AppInfo> currentpagelist = new ArrayList<>();
        // The page is the range from startindex up to the end of the page or list, whichever comes
        // first. Example: 13 entries on page 1 gives 8 to 13, so 5 apps.
        int startindex = pageno * itemsperpage;
        int lastindex = pageno * itemsperpage + itemsperpage < appslist.size() ? pageno * itemsperpage + itemsperpage : appslist.size();
        for (int i = startindex; i < lastindex; i++) {
            currentpagelist.add(appslist.get(i));
        }
        return currentpagelist;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {

        // Rounds up, so 13 entries make 2 pages, 16 make 2, and 0 make none.
        int pagecount = appslist.size() / itemsperpage;
        if (appslist.size() % itemsperpage != 0) pagecount++;

        return pagecount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return  position + "  : ";
    }
}
