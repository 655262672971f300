/*
 * Binds a list of GiftBoxApp entries into rows of the giftbox_app layout. Each row shows the name,
 * an icon loaded by Glide from Icon_URL, and a five-step rating bar.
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

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class GiftBoxAppAdapter extends RecyclerView.Adapter<GiftBoxAppAdapter.MyViewHolder> {

    public List<GiftBoxApp> appList;
    Context context;

    /**
     * Caches the row's child views so binding does not look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView appname;
        public MaterialRatingBar materialRatingBar;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            appname = (TextView) view.findViewById(R.id.app_name);
            icon =   (ImageView) view.findViewById(R.id.app_icon);
            materialRatingBar = (MaterialRatingBar) view.findViewById(R.id.materialRatingBar);


        }
    }


    public GiftBoxAppAdapter(List<GiftBoxApp> appList,Context context) {
        this.appList = appList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giftbox_app, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GiftBoxApp app = appList.get(position);
        holder.appname.setText(app.Name);
        // Any exception from starting the Glide load is swallowed, so the row still shows its name
        // and rating.
        try{
            Glide.with(context).load(app.Icon_URL).into(holder.icon);
        }catch (Exception e){}

        // The bar has 5 steps and its progress is the parsed rating.
        holder.materialRatingBar.setMax(5);
      // Rating must be a decimal integer string: Integer.parseInt throws NumberFormatException
      // otherwise, and this line is outside the try.
      holder.materialRatingBar.setProgress(Integer.parseInt(app.Rating));

    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

}
