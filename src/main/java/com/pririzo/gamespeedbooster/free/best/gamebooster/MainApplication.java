/*
 * Stores the running Application in a static field in onCreate so code without a context can reach
 * it through getInstance. Builds the Volley request queue lazily, on the first call to
 * getRequestQueue or addToRequestQueue.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps the application instance and one Volley queue, made on first use, for the feed requests.
 */
public class MainApplication extends Application {

    private static MainApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built from the application context, so it belongs to the process and
            // not to any one activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
