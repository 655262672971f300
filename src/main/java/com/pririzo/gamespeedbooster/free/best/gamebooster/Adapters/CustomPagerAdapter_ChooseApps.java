/*
 * Splits a list of installed apps into pages of 16 for a ViewPager and lets the user tick apps on
 * each page. instantiateItem builds one grid per page from a slice made by getcurrentpagelist. The
 * slice holds the same AppInfo objects as appslist. A tap flips an app's checked flag and adds or
 * removes its package name in selected_app_list. It then reports the new count to the owning
 * dialog, which reads selected_app_list when the user confirms.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import co.ceryle.fitgridview.FitGridView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.AppChooseDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter_ChooseApps extends PagerAdapter {

    private Activity mContext;

    /**
     * The dialog that gets updateAddText with the selection size after every tap.
     */
    AppChooseDialouge dialouge;



    ArrayList<AppInfo> appslist = new ArrayList<>();
    /**
     * Reassigned each time a page is built, so it points at the most recently created page's grid,
     * not necessarily the one on screen.
     */
    public FitGridView mGridView;
    /**
     * Used for slicing pages, for mapping a cell back into appslist, and for the page count, so
     * all three stay consistent when it changes.
     */
    int itemsperpage = 16;
    /**
     * Package names checked on any page; the contains checks below keep each name at most once.
     */
    public List<String> selected_app_list = new ArrayList<>();
    public   List<String> packagenamelist;


    public CustomPagerAdapter_ChooseApps(Activity context, ArrayList<AppInfo> datalist,AppChooseDialouge dialouge) {
        this.mContext = context;
        this.appslist=datalist;
        this.dialouge = dialouge;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflated without attaching so it can be added explicitly; the returned layout is the
        // page key that isViewFromObject compares against.
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.apps_pager_layout, collection, false);
        collection.addView(layout);
        mGridView = (FitGridView) layout.findViewById(R.id.apps_gridview);
        final ArrayList<AppInfo> temp_appslist = getcurrentpagelist(position);
        final float[] from = new float[1];

        final AppAdapter appAdapter  = new AppAdapter(mContext, temp_appslist, true);
        mGridView.setAdapter(appAdapter);

       from[0] = 0;
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {



            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position1, final long id) {

                // Ignores clicks outside the page's slice.
                if(position1 < temp_appslist.size() && position1 >= 0)
                {


                     temp_appslist.get(position1).setChecked(!temp_appslist.get(position1).isChecked());
                       appAdapter.notifyDataSetChanged();

                    // keep the full list in sync with the page's copy
                    appslist.get(position*itemsperpage + position1).setChecked(temp_appslist.get(position1).isChecked());
                    if(appslist.get(position*itemsperpage + position1).isChecked())
                    {

                        String  packagename = appslist.get(position*itemsperpage + position1).getPackageName();
                        if(!selected_app_list.contains(packagename)){
                            selected_app_list.add(packagename);


                        }


                    }else {

                        String  packagename = appslist.get(position*itemsperpage + position1).getPackageName();
                        if(selected_app_list.contains(packagename)){
                            selected_app_list.remove(packagename);

                        }
                    }

                    // Reports the count after the add or remove, so the dialog sees the updated
                    // size.
                    dialouge.updateAddText(selected_app_list.size());


                }
            }


        });

        return layout;
    }

    /**
     * Returns apps [page*16, min(page*16+16, size)), e.g. 40 apps and page 2: i=32, end=48 is not
     * below 40, so end becomes 40 and 8 apps come back.
     */
    ArrayList<AppInfo> getcurrentpagelist(int page){
        ArrayList<AppInfo> temp_list = new ArrayList<>();

        int i = page*itemsperpage;
       int end = page*itemsperpage+itemsperpage;

       if(end < appslist.size()){
           end = page*itemsperpage+itemsperpage;

       }else {
           end = appslist.size();
       }
        while(i < end){

            temp_list.add(appslist.get(i));
            i++;
        }

       return temp_list;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Ceiling division: 40 apps give 40/16=2 with remainder 8, so 3 pages; an empty list gives
        // 0 pages.
        int pages = appslist.size()/itemsperpage;
        if(appslist.size()%itemsperpage != 0){
            pages++;
        }
        return pages;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Title is just the page index, e.g. "1  : ".
        return position + "  : ";
    }
}
