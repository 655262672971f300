/*
 * Fetches a JSON list of promoted apps once, when the shared instance is first created, and
 * reports which of them is not yet installed. The constructor queues a Volley request on
 * MainApplication's queue. Its response handler turns each entry into an AppInfo, sorts the list
 * by ascending priority and then notifies the AddDownloadComplete listener if one is set. getadd
 * reads that list, so it returns null until the response has arrived and whenever every listed
 * package is installed.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses;

import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces.AddDownloadComplete;
import com.pririzo.gamespeedbooster.free.best.gamebooster.MainApplication;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  RecyclerviewAdManager {
    public static RecyclerviewAdManager instance;
    public PackageManager packageManager;
    /**
     * Filled only by the response handler; it stays empty if the request fails, because the error
     * handler only logs.
     */
    public List<AppInfo> addlist = new ArrayList<>();
    /**
     * A listener set through setAddDownloadComplete after the response has been handled gets no
     * call.
     */
    public AddDownloadComplete addDownloadComplete = null;

    private RecyclerviewAdManager(PackageManager packageManager){
        Log.d("MyMessage","RECYCLERVIEW AD MANAGER CONSTRUCTER");
        this.packageManager = packageManager;

        String url = "https://adserver.example/GameBoosterAppAdd/getadd.json";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("MyMessage","RESPONSE LENGTH : "+ response.length());
                        // An entry that is missing a key or is not an object is logged and skipped
                        // while the loop goes on. Name, icon, url and priority come from the JSON;
                        // the other AppInfo values are fixed.
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject object = response.getJSONObject(i);
                                AppInfo appInfo = new AppInfo(object.getString("appname"),"","",12,null,0L,0L,false);
                                appInfo.setIconurl(object.getString("icon"));
                                appInfo.setAppurl(object.getString("appurl"));
                                appInfo.setPriority(object.getInt("priority"));
                                appInfo.setVersionCode(12);
                                addlist.add(appInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("MyMessage","EXCEPTION : "+ e.toString());
                            }
                        }

                        // Sorts by ascending priority, so a lower number comes first and is
                        // offered first by getadd. Collections.sort is stable, so equal priorities
                        // keep their response order.
                        Collections.sort(addlist, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo lhs, AppInfo rhs) {
                                return Integer.valueOf(lhs.getPriority()).compareTo(Integer.valueOf(rhs.getPriority()));
                            }
                        });

                        for(AppInfo appInfo:addlist){
                            Log.d("MyMessage","APP NAME : "+ appInfo.getAppName());
                        }

                        if(addDownloadComplete != null){
                            addDownloadComplete.addownloadcompleted();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MyMessage", "Json Response Error : " + error.getMessage());
            }
        });
        MainApplication.getInstance().
                addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Later calls return the existing instance and ignore their PackageManager, so the request is
     * sent only once while the instance lives.
     */
    public static RecyclerviewAdManager getinstance(PackageManager pm){
        if(instance == null){
            instance = new RecyclerviewAdManager(pm);
        }
        return instance;
    }

    /**
     * Returns the first ad in priority order whose package is not installed, or null. For example,
     * an appurl ending in details?id=com.foo.bar yields com.foo.bar after the split.
     */
    public AppInfo getadd(){
        for(int i = 0;i < addlist.size() ; i++){
            // The package name is the text after "id=" in appurl. A URL without "id=" names no
            // package, so its ad counts as not installed.
            String[] urlParts = addlist.get(i).getAppurl().split("id=");
            String packagename = urlParts.length > 1 ? urlParts[1] : "";
            Log.d("MyMessage",addlist.get(i).getAppName() + " : " + packagename);
            if(!isPackageInstalled(packagename)){
                return addlist.get(i);
            }
        }

        return null;
    }

    /**
     * A successful getPackageInfo means the package is present; only NameNotFoundException is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyMessage","ERROR IN INSALLATION CHECK "+e.toString());
            return false;
        }
    }
    public void setAddDownloadComplete(AddDownloadComplete addDownloadComplete){
        this.addDownloadComplete = addDownloadComplete;
    }

}
