/*
 * Binds AppInfo entries into grid cells built from my_app_view, reusing cells through a ViewHolder
 * stored in the view tag. Each cell takes one of three looks: in mode-selection mode it shows
 * either the app's mode icon or a tick; when built for choosing apps it shows a checked overlay;
 * otherwise it shows the mode icon only for apps that have a mode. Entries with version code 12
 * are drawn as ads, with a red "(Ad)" label and an icon loaded from a URL by Glide. getItem and
 * getItemId return no real data, so click handlers must look entries up in their own list by
 * position.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.GridItem;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments.FirstFragment;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {

 /**
  * Indexed by mode.Icon, so valid icon values are 0 to 6.
  */
 public  int[] modeicon = {R.drawable.mode1, R.drawable.mode2, R.drawable.mode3, R.drawable.mode4, R.drawable.mode5, R.drawable.mode6, R.drawable.mode7};
    ArrayList<AppInfo> appInfo = new ArrayList<>();
    Activity activity;
    boolean from_chooseapp = false;
    /**
     * Set by the owner after construction, as CustomPagerAdapter does; it overrides from_chooseapp
     * while true.
     */
    boolean selectmode_Mode = false;
    public AppAdapter(Activity context, ArrayList<AppInfo> appInfo, boolean frm_chooseapp) {
        this.appInfo = appInfo;
        this.activity = context;
        this.from_chooseapp = frm_chooseapp;
    }

    @Override
    public int getCount() {
        return appInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        View currentrow = view;
        if (view == null) {
            currentrow = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_app_view, viewGroup, false);
            holder = new ViewHolder(currentrow);
            currentrow.setTag(holder);
        } else {
            holder = (ViewHolder) currentrow.getTag();
        }

        AppInfo currentapp = appInfo.get(i);
        // Version code 12 marks an ad entry. Its name loses its last four characters (a
        // 10-character name keeps the first 6), so such names need at least four characters, and
        // the icon is loaded using the context of FirstFragment.instance.
        if (currentapp.getVersionCode() == 12) {

            String appName = currentapp.getAppName();
            appName = appName.substring(0, appName.length() - 4);
            Spanned title = Html.fromHtml("<p>" + appName + "<font color=\"red\">(Ad)</font></p>");
            holder.title.setText(title);

            Glide.with(FirstFragment.instance.getContext()).load(currentapp.getIconurl()).into(holder.imagevi);

        } else {
            holder.title.setText(currentapp.getAppName());
            holder.imagevi.setImageDrawable(currentapp.getIcon());
        }

        if(selectmode_Mode)
        {
            holder.mode_icon.setVisibility(View.VISIBLE);
            // An app with a mode that is not checked shows its mode icon; every other app shows
            // tick_unable when checked and tickdisable when not.
            if(currentapp.mode!=null && currentapp.isChecked()==false) holder.mode_icon.setImageResource(modeicon[currentapp.mode.Icon]);
            else holder.mode_icon.setImageResource(currentapp.isChecked()? R.drawable.tick_unable:R.drawable.tickdisable);
        }
        else {


            if (from_chooseapp) {

                holder.mode_icon.setVisibility(View.GONE);

                // setTextSize with a plain number is in sp.
                holder.title.setTextSize(10);
                holder.checkedimage.setVisibility(currentapp.isChecked() ? View.VISIBLE : View.GONE);

            } else {

                // Both overlays are hidden first because cells are recycled: a cell that last
                // showed a moded app would otherwise keep its icon.
                holder.checkedimage.setVisibility(View.GONE);
                holder.mode_icon.setVisibility(View.GONE);

                if(currentapp.mode!=null)
                {
                  holder.mode_icon.setVisibility(View.VISIBLE);
                  holder.mode_icon.setImageResource(modeicon[currentapp.mode.Icon]);
                }
            }
        }

        return currentrow;
    }

    /**
     * gridItem is taken as the title's direct parent and cast, so the layout must place the title
     * straight inside a GridItem.
     */
    static class ViewHolder {
        private TextView title;
        private ImageView imagevi;
        private GridItem gridItem;
        private ImageView checkedimage;
       private ImageView mode_icon;
        public ViewHolder(View v) {
            imagevi = v.findViewById(R.id.imageView);
            checkedimage = v.findViewById(R.id.checkedimage);
            mode_icon=v.findViewById(R.id.mode_icon);
            title = v.findViewById(R.id.title);
            gridItem = (GridItem) title.getParent();
        }
    }
}
