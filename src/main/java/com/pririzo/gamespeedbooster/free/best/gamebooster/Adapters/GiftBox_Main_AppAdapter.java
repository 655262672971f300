/*
 * Binds a list of GiftBoxApp entries into rows of the giftbox_app_main layout. Each row shows only
 * the app name and an icon loaded by Glide from Icon_URL.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.GiftBoxApp;
import com.bumptech.glide.Glide;

import java.util.List;

public class GiftBox_Main_AppAdapter extends RecyclerView.Adapter<GiftBox_Main_AppAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show once the adapter is notified.
     */
    public List<GiftBoxApp> appList;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView appname;

        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            appname = (TextView) view.findViewById(R.id.app_name);
            icon = (ImageView) view.findViewById(R.id.app_icon);


        }
    }


    public GiftBox_Main_AppAdapter(List<GiftBoxApp> appList,Context context) {
        this.appList = appList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftbox_app_main, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GiftBoxApp app = appList.get(position);
        holder.appname.setText(app.Name);
        // Exceptions from starting the icon load are caught and ignored, leaving the name bound.
        try{
            Glide.with(context).load(app.Icon_URL).into(holder.icon);
        }catch (Exception e){}


    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
