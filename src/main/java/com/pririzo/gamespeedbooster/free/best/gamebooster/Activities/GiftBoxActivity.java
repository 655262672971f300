/*
 * Fetches a JSON array of promoted apps with Volley as soon as the activity is created, turns each
 * entry into a GiftBoxApp, and lists them in a RecyclerView where a tap opens the entry's AppUrl.
 * Control runs from onCreate to makeJsonArrayRequest, then to the response listener, then to
 * SaveApps, which builds the list, wires up the adapter and touch listener, and swaps the progress
 * bar for main_view. The activity's templist is shared by reference with GiftBoxAppAdapter, so the
 * tap handler's position indexes the same rows the adapter draws. A featured entry is moved to the
 * top of that list.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pririzo.gamespeedbooster.free.best.gamebooster.MainApplication;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.RecyclerTouchListener;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.RecyclerTouchListener.ClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBoxActivity extends AppCompatActivity {
    RecyclerView app_recycler;
    ProgressBar progressBar_loading;
    LinearLayout main_view;
    GiftBoxAppAdapter mAdapter_app;
    /**
     * Holds the parsed apps in display order; the adapter keeps this same List object, not a copy,
     * so positions from the touch listener line up with bound rows.
     */
    List<GiftBoxApp> templist = new ArrayList<>();
    /**
     * Holds the featured entry found while parsing; if several entries are featured, each replaces
     * the previous one, so only the last is shown and the earlier ones never reach the list.
     */
    GiftBoxApp featureapp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gift_box);
        progressBar_loading = findViewById(R.id.progressBar_loading);
        main_view = findViewById(R.id.main_view);
        // The request is asynchronous; the list and its click handling are set up only once the
        // response arrives, in SaveApps.
        makeJsonArrayRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void makeJsonArrayRequest() {

        // Builds a GET request for a JSON array at a fixed address; Volley delivers the success
        // and error callbacks on the main thread, so they may touch views directly.
        JsonArrayRequest request = new JsonArrayRequest("https://giftbox.example/giftbox/test.json",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar_loading.setVisibility(View.GONE);
                        SaveApps(response);
                        return;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure a toast shows the error message; SaveApps is not called, so no list,
                // adapter or touch listener is set up.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Queues the request on the application-wide queue held by MainApplication, which performs
        // the network call.
        MainApplication.getInstance().addToRequestQueue(request);
    }
    public void SaveApps(JSONArray inputjson)
    {
        // Each entry is parsed inside its own try, so one bad entry is skipped without losing the
        // rest.
        for (int i = 0; i < inputjson.length(); i++) {
            try {
                // optJSONObject returns null for an entry that is not an object; the getString
                // below then throws a NullPointerException, which the catch logs before moving on.
                JSONObject appJson = inputjson.optJSONObject(i);
                GiftBoxApp app = new GiftBoxApp();
                // getString and getInt throw JSONException when a key is missing or its value
                // cannot be converted, so an entry lacking any of the eight keys is skipped whole.
                app.setName(appJson.getString("Name"));
                app.setIcon_URL(appJson.getString("Icon"));
                app.setFeature_Image_URL(appJson.getString("FeatureImage"));
                app.setDescription(appJson.getString("Description"));
                // Featureapp is an integer flag: 0 means not featured, and any other value, for
                // example 1 or 2, marks the entry featured.
                app.setFeaturedApp((appJson.getInt("Featureapp") != 0));
                app.setAppURL(appJson.getString("AppUrl"));
                app.setRating(appJson.getInt("Rating"));
                app.setNo_Of_Reviews(appJson.getInt("NoOfReviews"));
                // Featured entries are held aside instead of being added in order, so the one kept
                // can be inserted at index 0 after the loop.
                if(app.FeaturedApp)
                    featureapp = app;
                else
                    templist.add(app);
            } catch (Exception e) {
                Log.e("MyMessage", "ERROR IN LOOP : " + e.toString());
            }
        }
            // the featured app, if any, is shown first
            if (featureapp != null)
                templist.add(0,featureapp);
            // The RecyclerView is looked up and configured here rather than in onCreate, so it has
            // no adapter or layout manager until a response has been parsed.
            app_recycler = findViewById(R.id.app_recycler);
            // Passes templist itself, so the rows are exactly the parsed entries, with the
            // featured one, if any, at position 0; an empty or fully rejected response gives an
            // empty list.
            mAdapter_app = new GiftBoxAppAdapter(templist,this);
            LinearLayoutManager mLayoutManager_app = new LinearLayoutManager(getApplicationContext());
            app_recycler.setLayoutManager(mLayoutManager_app);
            app_recycler.setItemAnimator(new DefaultItemAnimator());
            app_recycler.setAdapter(mAdapter_app);
        mAdapter_app.notifyDataSetChanged();
        // The response listener already hid the progress bar; this repeats it and reveals
        // main_view.
        progressBar_loading.setVisibility(View.GONE);
        main_view.setVisibility(View.VISIBLE);

        // Taps are detected through RecyclerTouchListener; position indexes templist, so when a
        // featured entry exists, tapping position 0 opens the featured app's AppUrl.
        app_recycler.addOnItemTouchListener(new RecyclerTouchListener(this, app_recycler, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Uri appUri = Uri.parse(templist.get(position).AppURL);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, appUri);
                startActivity(viewIntent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
    /**
     * Binds GiftBoxApp items to rows inflated from giftbox_app, reading only the list and context
     * handed to its constructor.
     */
    public class GiftBoxAppAdapter extends RecyclerView.Adapter<GiftBoxAppAdapter.MyViewHolder> {

        public List<GiftBoxApp> appList;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView appname,description;
            public ImageView icon,featureimage;
            public MaterialRatingBar materialRatingBar;

            public MyViewHolder(View view) {
                super(view);
                appname = view.findViewById(R.id.app_name);
                description = view.findViewById(R.id.description);
                icon = view.findViewById(R.id.app_icon);
                featureimage = view.findViewById(R.id.featureimage);
                materialRatingBar = view.findViewById(R.id.materialRatingBar);
            }
        }
        public GiftBoxAppAdapter(List<GiftBoxApp> templist,Context context) {
            this.appList = templist;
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
            holder.description.setText(app.Description);
            // Any exception thrown while starting the icon load is caught and ignored, so the
            // rating and feature image below are still bound.
            try {
                Glide.with(context).load(app.Icon_URL).into(holder.icon);
            } catch (Exception e) {}
            // With a max of 5, Rating is passed straight through as progress, so a Rating of 4
            // fills 4 of 5.
            holder.materialRatingBar.setMax(5);
            holder.materialRatingBar.setProgress(app.Rating);
            // Holders are recycled, so both branches must set visibility; otherwise a holder that
            // last showed a featured app would keep its feature image on a plain row.
            if(app.FeaturedApp){
                holder.featureimage.setVisibility(View.VISIBLE);
                Glide.with(context).load(app.Feature_Image_URL).into(holder.featureimage);
            }else
                holder.featureimage.setVisibility(View.GONE);
        }
        @Override
        public int getItemCount() {
            return appList.size();
        }
    }

    /**
     * Plain holder for one parsed entry; its fields are public and read directly by the adapter
     * and the click handler, while SaveApps fills them through the setters.
     */
    public static class GiftBoxApp{
        public String Name;
        public String Icon_URL;
        public String Feature_Image_URL;
        public String Description;
        /**
         * Defaults to false, so a GiftBoxApp built without setFeaturedApp is treated as a normal
         * row.
         */
        public boolean FeaturedApp = false;
        public String AppURL;
        public int Rating;
        public int No_Of_Reviews;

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

        public void setRating(int rating) {
            Rating = rating;
        }

        public void setNo_Of_Reviews(int no_Of_Reviews) {
            No_Of_Reviews = no_Of_Reviews;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it goes through onBackPressed, which here
     * simply finishes.
     */
    public void onBackPress(View view) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    public void onBackClick(View view) {finish();}
}
