/*
 * Lists the installed games in a paged view and runs an animated boost: the dial moves into a
 * full-screen window, a progress arc fills, and the dial goes back to its card. onCreateView finds
 * the views, loads the games through loadApp and wires the controls. openBoosterWindow calls
 * StartOptimize and then StartRamWheel, whose progress listener schedules
 * closeBoosterBackToOriginal once the arc reaches 100%. A second flow switches the pager into a
 * selection mode, where changeApplyModeButtonState, removeModes and applyModes share the list of
 * selected apps, store modes through ModeManager and rebuild the pager. State is shared through
 * the static instance and is_in_boostingwindow fields, the res list that each adapter is built on,
 * the "booster" and "value" preferences and TinyDB keys.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Fragments;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.ModeListActivity;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Adapters.CustomPagerAdapter;
import com.pririzo.gamespeedbooster.free.best.gamebooster.BroadCastRecivers.Alaram_Booster;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.NotificationListnerAppPermissionDialouge;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.PopupWindows.ApplyModeView;
import com.pririzo.gamespeedbooster.free.best.gamebooster.CustomViews.SquareRelativeLayout;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces.AddDownloadComplete;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.ModeManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses.RecyclerviewAdManager;
import com.pririzo.gamespeedbooster.free.best.gamebooster.R;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.NotificationListenerExampleService;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.AppInfo;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.SystemInformation;
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.TinyDB;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.rd.PageIndicatorView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FirstFragment extends Fragment {

    /**
     * Points at the fragment whose view was created most recently, assigned in onCreateView; being
     * public and static, it is reachable without holding a reference to the fragment.
     */
    public static FirstFragment instance;
    DecoView arcView;
    ImageView anim_layer1;
    ImageView anim_layer2;
    /**
     * Both rotations turn around the view's centre once every 5 seconds and repeat forever, one
     * clockwise and one counter-clockwise; they are started again each time the dial changes
     * parent or a boost starts.
     */
    RotateAnimation rotate_boosterview;
    RotateAnimation rotate_reverse_boosterview;
    TextView centree;
    TextView top;
    /**
     * The games shown in the pager; loadApp clears and refills this same list object, so an
     * adapter built on it after a reload sees the new contents.
     */
    ArrayList<AppInfo> res = new ArrayList<>();
    CustomPagerAdapter custompagetadapter;
    ViewPager viewPager;
    SharedPreferences sharedpreferences;
    ImageView img_animation;
    /**
     * Holds the random offset, from 30 to 129, that is subtracted from the available-memory
     * reading shown after a boost.
     */
    int x, y;
    public RelativeLayout mode_layout;
    public  RelativeLayout nativeaddpanel;
    SharedPreferences.Editor editor;
    RelativeLayout showadd_view;
    RelativeLayout closeadd,nativeadd;
    RelativeLayout closemodeselect;
    RelativeLayout childparent;
    PackageManager packageManager;
    TextView applymode_text, removemode;
    ImageView addimage;
    RelativeLayout openmodeselect;
    /**
     * Set to true when openBoosterWindow starts a boost and back to false in
     * closeBoosterBackToOriginal.
     */
    public static boolean is_in_boostingwindow = false;
    public TextView battry_status;
    public TextView battry_temperature;
    public SwitchButton autoboost_switch, notificationblock_switch;
    /**
     * Formats arc progress as a whole percent, so 37.6 becomes "38%"; StartRamWheel looks for the
     * "%%" in it to choose percent output.
     */
    String format = "%.0f%%";
    RelativeLayout boostingwindow;
    /**
     * True only while changeApplyModeButtonState has received a non-empty selection; decides
     * whether a tap on the apply button shows a hint or the mode picker.
     */
    boolean applymode_text_clickable;
    public ViewTooltip.TooltipView tooltipview;

    SquareRelativeLayout boosting_view;
    View rootView;
    LinearLayout mainview;

    /**
     * Arrow images pulsed by setArrowAnimation; each array is filled with all but the last child
     * of its layout, so each layout needs its leading children to be ImageViews and at most four
     * children in all to fit three slots.
     */
    ImageView[] closeaddrrows =new ImageView[3];
    ImageView[] openmodearrows =new ImageView[3];
    ImageView[] closemodearrows =new ImageView[3];
    ImageView[] adarrows =new ImageView[3];

    /**
     * Stores the PackageManager that onCreateView passes to RecyclerviewAdManager.getinstance;
     * newInstance calls this right after construction, before any view exists.
     */
    public void setFirstFragmentPackageManager(PackageManager _packageManager) {
        packageManager = _packageManager;
    }




    public FirstFragment() {
        // Required empty public constructor
    }

    public RelativeLayout boosting_layout;

    public TextView stopstreaming;
    public TextView golivebutton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.first_frag, container, false);
        instance = this;
        // Runs before the first CustomPagerAdapter is built, so that adapter already receives the
        // filled res list.
        loadApp();
        golivebutton = (TextView) rootView.findViewById(R.id.golivebutton);
        stopstreaming = (TextView) rootView.findViewById(R.id.stopstreaming);
        addimage = (ImageView) rootView.findViewById(R.id.addimage);
        showadd_view = (RelativeLayout) rootView.findViewById(R.id.showadd_view);
        closeadd = (RelativeLayout) rootView.findViewById(R.id.closeadd);
        nativeadd = (RelativeLayout) rootView.findViewById(R.id.nativeadd);
        closemodeselect = (RelativeLayout) rootView.findViewById(R.id.closemodeselect);
        openmodeselect=(RelativeLayout)rootView.findViewById(R.id.openmodeselect);
        boostingwindow = (RelativeLayout) rootView.findViewById(R.id.boostingwindow);
        childparent = (RelativeLayout) rootView.findViewById(R.id.childparent);
        boosting_view = (SquareRelativeLayout) rootView.findViewById(R.id.boosting_view);
        mainview = (LinearLayout) rootView.findViewById(R.id.mainview);
        LinearLayout blocknotification_panel = rootView.findViewById(R.id.blocknotification_panel);
        LinearLayout status_panel = rootView.findViewById(R.id.status_panel);
        Log.e("MyMessage", "SDK VERSION : " + Build.VERSION.SDK_INT);
        // Above API 23 the notification-block panel is made INVISIBLE, so it keeps its space, and
        // the status panel is shown in its place.
        if (Build.VERSION.SDK_INT>23) {
            blocknotification_panel.setVisibility(View.INVISIBLE);
            status_panel.setVisibility(View.VISIBLE);
        }
        autoboost_switch = rootView.findViewById(R.id.autoboost_switch);
        notificationblock_switch = rootView.findViewById(R.id.notificationblock_switch);
        boosting_layout = rootView.findViewById(R.id.boostmode);
        mode_layout = (RelativeLayout) rootView.findViewById(R.id.selectmode);
        nativeaddpanel=(RelativeLayout)rootView.findViewById(R.id.nativeaddpanel) ;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        custompagetadapter = new CustomPagerAdapter(getActivity(), res, false);
        viewPager.setAdapter(custompagetadapter);

        // When the ad manager reports a finished download, the pager is rebuilt through
        // refreshAdapter so the new ad content is included.
        RecyclerviewAdManager.getinstance(packageManager).setAddDownloadComplete(new AddDownloadComplete() {
            @Override
            public void addownloadcompleted() {
                refreshAdapter();
            }
        });
        rotate_boosterview = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_boosterview.setRepeatCount(Animation.INFINITE);
        rotate_boosterview.setDuration(5000);
        rotate_boosterview.setInterpolator(new LinearInterpolator());


        rotate_reverse_boosterview = new RotateAnimation(0f, -359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate_reverse_boosterview.setRepeatCount(Animation.INFINITE);
        rotate_reverse_boosterview.setDuration(5000);
        rotate_reverse_boosterview.setInterpolator(new LinearInterpolator());

        anim_layer1 = (ImageView) rootView.findViewById(R.id.circularlines);
        anim_layer1.startAnimation(rotate_boosterview);
        anim_layer2 = (ImageView) rootView.findViewById(R.id.anim_layer2);
        anim_layer2.startAnimation(rotate_reverse_boosterview);

        arcView = (DecoView) rootView.findViewById(R.id.dynamicArcView2);
        centree = (TextView) rootView.findViewById(R.id.centree);


        top = (TextView) rootView.findViewById(R.id.top);
        img_animation = (ImageView) rootView.findViewById(R.id.waves);
        sharedpreferences = getContext().getSharedPreferences("jordan", Context.MODE_PRIVATE);



        battry_status = (TextView) rootView.findViewById(R.id.battry_status);
        battry_temperature = (TextView) rootView.findViewById(R.id.battry_temperature);

        // The status text is set from the static SystemInformation value before
        // loadSystemInformation runs, so it shows what that field held before this load.
        battry_status.setText(SystemInformation.BattryHealth);
        SystemInformation.loadSystemInformation(getActivity());
        final PageIndicatorView pageIndicatorView = (PageIndicatorView) rootView.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setPadding(9);
        pageIndicatorView.setRadius(5);
        pageIndicatorView.setViewPager(viewPager);
        // Keeps the page indicator in step with the pager when the user swipes to a new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The boost button, its image and the dial container all start the same boost; each first
        // clears the drag flag and disables the gift box in MainActivity.
        rootView.findViewById(R.id.boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.collapsinglayoutisdragging = false;
                MainActivity.instance.disablegiftboxview();
                openBoosterWindow(v);
            }
        });

        rootView.findViewById(R.id.boost_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.collapsinglayoutisdragging = false;
                MainActivity.instance.disablegiftboxview();
                openBoosterWindow(v);
            }
        });

        rootView.findViewById(R.id.childparent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.collapsinglayoutisdragging = false;
                MainActivity.instance.disablegiftboxview();
                openBoosterWindow(v);
            }
        });

        final TinyDB tinydb = new TinyDB(getContext());
        // The auto-boost preference defaults to true, so with no stored value the switch is on and
        // the launch-check service is started here unless it already runs.
        autoboost_switch.setChecked(tinydb.getBoolean("autooptimize", true));
        if (tinydb.getBoolean("autooptimize", true) && !AppLauncheCheckService.isIsServiceRunning()) {
            final Intent i = new Intent(getContext(), AppLauncheCheckService.class);
            // From API 26 the service is started with startForegroundService; older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= 26) {
                getActivity().startForegroundService(i);
            } else {
                getActivity().startService(i);
            }
        }
        autoboost_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the switch on asks for confirmation: Enable starts the service if it is
                // not running, while Cancel or dismissing the dialog sets the switch back off.
                if (isChecked) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= 21)
                        builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                    else
                        builder = new AlertDialog.Builder(getContext());

                    builder.setTitle("Warning")
                            .setMessage("Enabling auto boost will boost game automatically when it needed. This can effect your playing experience.By turning off you can launch game and boost it only from inside Game Booster.")
                            .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    autoboost_switch.setChecked(true);
                                    if (!AppLauncheCheckService.isIsServiceRunning()) {
                                        final Intent i = new Intent(getContext(), AppLauncheCheckService.class);
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            getActivity().startForegroundService(i);
                                        } else {
                                            getActivity().startService(i);
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    autoboost_switch.setChecked(false);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    autoboost_switch.setChecked(false);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // Turning the switch off stops the launch-check service with no dialog.
                    getActivity().stopService(new Intent(getContext(), AppLauncheCheckService.class));
                }
                // Runs as soon as the switch changes, so the stored value is already the new state
                // while the confirmation dialog is still open.
                tinydb.putBoolean("autooptimize", isChecked);
            }
        });

        notificationblock_switch.setChecked(tinydb.getBoolean("blocknotification"));
        notificationblock_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, final boolean isChecked) {
                // The choice is saved before the access check, so the preference reads true even
                // when notification access is still missing.
                tinydb.putBoolean("blocknotification", isChecked);
                if (isChecked) {
                    ComponentName cn = new ComponentName(getContext(), NotificationListenerExampleService.class);
                    // Access counts as granted when the secure setting of enabled notification
                    // listeners contains this service's flattened component name; a null setting
                    // counts as not granted.
                    String flat = Settings.Secure.getString(getContext().getContentResolver(), "enabled_notification_listeners");
                    final boolean enabled = flat != null && flat.contains(cn.flattenToString());
                    if (!enabled) {
                        NotificationListnerAppPermissionDialouge dialouge = new NotificationListnerAppPermissionDialouge(getActivity());
                        dialouge.show();
                        dialouge.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                // enabled is always false here, since the dialog only opens when
                                // access was missing, so cancelling the dialog turns the switch
                                // back off.
                                notificationblock_switch.setChecked(enabled);
                            }
                        });
                    }

                }
            }
        });
        // Shows the reading from getUsedMemorySize, which is the device's available memory in MB.
        centree.setText(getUsedMemorySize() + " MB");

        removemode = (TextView)rootView.findViewById(R.id.removemode);
        removemode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeModes();
            }
        });

        // Must come after setOnClickListener, which makes a view clickable; the remove button
        // stays inert until checkForModeRemove finds a selected app that has a mode.
        removemode.setClickable(false);
        applymode_text = (TextView)rootView.findViewById(R.id.applymode_text);
        applymode_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no apps selected the tap only shows a hint tooltip inflated from a layout
                // above the button; autoHide is off, so it stays until it is clicked.
                if(!applymode_text_clickable){
                    ((MainActivity)getActivity()).removetooltip.setVisibility(View.VISIBLE);
                    View customView =(LayoutInflater.from(getContext())).inflate(R.layout.applumode_hint, null);
                    tooltipview = ViewTooltip.on(applymode_text)
                            .position(ViewTooltip.Position.TOP)
                            .customView(customView)
                            .withShadow(false)
                            .border(0,0)
                            .autoHide(false,0)
                            .clickToHide(true)
                            .corner(0)
                            .color(Color.parseColor("#E6000000"))
                            .show();
                }else {
                    // With apps selected the tap toggles: a visible tooltip of this fragment is
                    // removed, otherwise the activity's tooltip is closed and the mode picker
                    // opens above the button.
                    if(tooltipview!=null && tooltipview.getIsVisible())
                        tooltipview.remove();
                    else {
                        MainActivity act = ((MainActivity) getActivity());
                        act.removetooltip.setVisibility(View.VISIBLE);
                        if (act.tooltipview != null && act.tooltipview.getIsVisible())
                            act.tooltipview.remove();

                        final ApplyModeView customView = new ApplyModeView(getContext());

                        tooltipview = ViewTooltip.on(applymode_text)
                                .position(ViewTooltip.Position.TOP)
                                .customView(customView)
                                .withShadow(false)
                                .border(0, 0)
                                .autoHide(false, 0)
                                .clickToHide(true)
                                .color(Color.parseColor("#E6000000"))
                                .show();

                        // The picker gets a transparent background so the tooltip's translucent
                        // black shows through, and it is handed the tooltip that holds it.
                        customView.setBackgroundColor(0x00000000);
                        customView.setToolTipView(tooltipview);
                    }
                }
            }
        });

        // Starts false; only changeApplyModeButtonState sets it to true.
        applymode_text_clickable = false;

        // Skips the last child of each arrow layout; the others fill the arrow array in order.
        for( int i=0;i < openmodeselect.getChildCount() - 1; i++){
            openmodearrows[i] = (ImageView)openmodeselect.getChildAt(i);
        }
        // Both the open and the close control call setModeSelect, which toggles on the current
        // visibility of boosting_layout, so either one works from either state.
        openmodeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeSelect();
            }
        });

        for( int i=0;i < closemodeselect.getChildCount() - 1; i++){
            closemodearrows[i] = (ImageView)closemodeselect.getChildAt(i);
        }

        closemodeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeSelect();
            }
        });


        for( int i=0;i < nativeadd.getChildCount() - 1; i++){
            adarrows[i] = (ImageView)nativeadd.getChildAt(i);
        }

        nativeadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });

        for( int i=0;i < closeadd.getChildCount() - 1; i++){
            closeaddrrows[i] = (ImageView)closeadd.getChildAt(i);
        }

        closeadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAddLayout();
            }
        });

        // Called only after all four arrow arrays have been filled above.
        setArrowAnimation();
        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed store web address in whatever app handles ACTION_VIEW.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.pririzo.hd.allvideodownloader.fastdownloader");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The text button and its image both open ModeListActivity, where modes are edited.
        rootView.findViewById(R.id.editmode_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModeListActivity.class));
            }
        });


        rootView.findViewById(R.id.editmode_imgview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModeListActivity.class));
            }
        });

        return rootView;
    }



    /**
     * Starts the pulse on arrow i of all four groups after (i * 500) + 500 ms, so for i = 0, 1 and
     * 2 the delays are 500, 1000 and 1500 ms and the arrows light up one after another; one loaded
     * animation is shared by the four views of a step. Any exception, such as a null arrow slot or
     * a fragment with no activity, is caught and ignored.
     */
    public void setArrowAnimation(){
        for(int i = openmodearrows.length-1;i>=0;i--){
            Handler h = new Handler();
            final int finalI = i;
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {


                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_uper_arrow);

                        openmodearrows[finalI].startAnimation(animation);
                        closemodearrows[finalI].startAnimation(animation);
                        adarrows[finalI].startAnimation(animation);
                        closeaddrrows[finalI].startAnimation(animation);
                    }catch (Exception ex){

                    }

                }
            }, (i * 500) + 500);
        }
    }
    /**
     * Toggles on the mode panel's visibility alone: when it is VISIBLE it is hidden and the ad
     * panel shown, and in any other state, GONE or INVISIBLE, the ad panel is hidden and the mode
     * panel shown.
     */
    public void selectAddLayout(){
        if(mode_layout.getVisibility()==View.VISIBLE){

            mode_layout.setVisibility(View.GONE);
            nativeaddpanel.setVisibility(View.VISIBLE);
        }else {
            nativeaddpanel.setVisibility(View.GONE);
            mode_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the games and builds a new adapter over them; the gift box is disabled for the
     * reload and enabled again 1 second later through a Handler on the calling thread's looper.
     */
    public void refreshAdapter(){
        MainActivity.instance.disablegiftboxview();
        loadApp();
        custompagetadapter =new CustomPagerAdapter(getActivity(), res,false);
        viewPager.setAdapter(custompagetadapter);
       Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.enablegiftboxview();
            }
        },1000);
    }

    /**
     * Moves the dial from its card into the boosting window at the same spot on screen, animates
     * it to the window's centre at twice the size, then starts the boost.
     */
    public void openBoosterWindow(View view) {
        // Already in the booster window: the boost that runs there goes on.
        if (boosting_view.getParent() != childparent) return;
        // Clears series left on the arc by an earlier boost so the new ones do not stack on them.
        arcView.deleteAll();
        // Both rectangles are measured before any view is removed, while the dial still has its
        // place on screen.
        Rect childrect = new Rect();
        boosting_view.getGlobalVisibleRect(childrect);

        Rect parentrect = new Rect();
        boostingwindow.getGlobalVisibleRect(parentrect);



        childparent.removeAllViews();
        mainview.setVisibility(View.GONE);

        while (boosting_view.getParent() != null) {
        }


        // The dial keeps its measured size; the left margin is its global left and the top margin
        // is its global top relative to the window, so it appears where it was.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(childrect.width(), childrect.height());

        lp.leftMargin = childrect.left;
        lp.topMargin = childrect.top - parentrect.top;
        boostingwindow.addView(boosting_view, lp);

        // Example: a window 1080 wide with a dial 400 wide at left 100 gives 540 - 200 - 100 = 240
        // px to the right; a window 1600 high starting at 200, with the dial's top at 500 and
        // height 400, gives 800 - (700 - 200) = 300 px down.
        int boosterviewdelta = ((parentrect.width() / 2) - (boosting_view.getWidth() / 2)) - childrect.left;

        int boosterviewverticaldelta = ((parentrect.height() / 2)) - ((childrect.top + (childrect.height() / 2)) - parentrect.top);
        boosting_view.animate().translationX(boosterviewdelta).translationY(boosterviewverticaldelta).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        // Translation and scale both run for 300 ms with a linear interpolator, so the dial grows
        // while it travels; scale 2 doubles it around its pivot.
        boosting_view.animate().scaleX(2).scaleY(2).setDuration(300).setInterpolator(new LinearInterpolator()).start();

        // Both rotations are started again after the move.
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);
        // StartOptimize adds its own series only while the "booster" preference is "1";
        // StartRamWheel then adds the wheel whose completion closes the window.
        StartOptimize();
        is_in_boostingwindow = true;
        while (boosting_view.getParent() == null) {
        }


        StartRamWheel();
    }

    /**
     * Set only when the RAM wheel reaches 100%; closeBoosterBackToOriginal cancels its runnable,
     * so that method needs this handler to exist first.
     */
    Handler closing_handler;
    Runnable closing_runable;

    /**
     * Runs optimize only while the "booster" preference is "1", which is also its default. It then
     * writes "0" and sets a one-shot RTC_WAKEUP alarm 100 * 1000 = 100000 ms ahead that broadcasts
     * to Alaram_Booster. A boost started while the value is "0" skips optimize.
     */
    public void StartOptimize() {
        String booster = sharedpreferences.getString("booster", "1");
        if (booster.equals("1")) {
            optimize();
            editor = sharedpreferences.edit();
            editor.putString("booster", "0");
            // commit writes synchronously, so the "0" is stored before the alarm is scheduled.
            editor.commit();
            Intent intent = new Intent(getContext(), Alaram_Booster.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast
                    (getContext(), 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (100 * 1000)
                    , pendingIntent);
        }
    }


    /**
     * Clears the arc, adds a transparent track and a hidden full series, then queues two events.
     * The show event starts after 500 ms and lasts 2 s; it switches the labels to "Boosting" and
     * sets the drag flag in MainActivity. The orange series then moves to 25 on its 0 to 100 range
     * after a 2 s delay and shows the "RAM" label when it ends.
     */
    public void optimize(){
        arcView.deleteAll();

        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);

        arcView.addSeries(new SeriesItem.Builder(Color.argb(0, 218, 218, 218))
                .setRange(0f, 100f, 0f)
                .setInterpolator(new BounceInterpolator())
                .build());

        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0f, 100f, 100f)
                .setInitialVisibility(false)
                .setLineWidth(5f)
                .build());

        SeriesItem secondseries = new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0f, 100f, 0f)
                .setLineWidth(5f)
                .build();

        SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#ff9f2e"))
                .setRange(0f, 100f, 0f)
                .setLineWidth(5f)
                .build();
        int series1Index = arcView.addSeries(seriesItem1);
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDelay(500).setDuration(2000).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                top.setText("");
                centree.setText("Boosting");
                MainActivity.collapsinglayoutisdragging = true;
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
            }
        }).build());

        arcView.addEvent(new DecoEvent.Builder(25f).setIndex(series1Index).setDelay(2000).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                top.setText("");
                centree.setText("Boosting");
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
                top.setText("RAM");
                Random rand = new Random();
            }
        }).build());
        // The waves image slides 1000 px to the right over 5 seconds and stays there because
        // fillAfter is set.
        TranslateAnimation translateAnimation = new TranslateAnimation(

                0,
                1000,
                0,
                0
        );

        translateAnimation.setDuration(5000);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);
        img_animation.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // x becomes 30 to 129; with 1500 MB available and n = 20, x is 50, so "1450 MB" is
                // shown and also stored under "value".
                Random rand = new Random();
                int n = rand.nextInt(100);
                x = n + 30;
                Random rand2 = new Random();
                rand2.nextInt(10);
                centree.setText((getUsedMemorySize() - x) + " MB");
                editor = sharedpreferences.edit();
                editor.putString("value", (getUsedMemorySize() - x) + " MB");
                editor.commit();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Adds the same track series as optimize, but its orange series runs to 100 and carries a
     * progress listener that updates the label and closes the window at the end.
     */
    public void StartRamWheel() {
        arcView.addSeries(new SeriesItem.Builder(Color.argb(0, 218, 218, 218))
                .setRange(0f, 100f, 0f)
                .setInterpolator(new BounceInterpolator())
                .build());

        arcView.addSeries(new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0f, 100f, 100f)
                .setInitialVisibility(false)
                .setLineWidth(5f)
                .build());

        SeriesItem secondseries = new SeriesItem.Builder(Color.parseColor("#00062a38"))
                .setRange(0f, 100f, 0f)
                .setLineWidth(5f)
                .build();

        final SeriesItem seriesItem1 = new SeriesItem.Builder(Color.parseColor("#ff9f2e"))
                .setRange(0f, 100f, 0f)
                .setLineWidth(5f)
                .build();

        seriesItem1.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemAnimationProgress(float percentComplete, float currentPosition) {
                // Maps the position into 0 to 1 over the series range; with the range 0 to 100, a
                // position of 42 gives 0.42, shown as "42%".
                float percentFilled = ((currentPosition - seriesItem1.getMinValue()) / (seriesItem1.getMaxValue() - seriesItem1.getMinValue()));
                if (format.contains("%%")) {
                    centree.setText(String.format(format, percentFilled * 100f));
                    // At 100% the percent is replaced by the memory reading minus x, and the
                    // return of the dial is posted to run 1 second later.
                    if ((percentFilled * 100f) >= 100) {

                        centree.setText((getUsedMemorySize() - x) + " MB");

                        closing_handler = new Handler();
                        closing_runable = new Runnable() {
                            @Override
                            public void run() {
                                // Sets the drag flag back to true before the dial returns to its
                                // card.
                                MainActivity.collapsinglayoutisdragging = true;
                                closeBoosterBackToOriginal();
                            }
                        };

                        closing_handler.postDelayed(closing_runable, 1000);

                    }
                } else {
                    centree.setText(String.format(format, currentPosition));
                }
            }

            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }
        });

        int series1Index = arcView.addSeries(seriesItem1);
        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDelay(500).setDuration(2000).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                top.setText("");
                centree.setText("Boosting");
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
            }
        }).build());


        // Moves the orange series all the way to 100 after a 2 s delay; reaching that value is
        // what triggers the close in the progress listener.
        arcView.addEvent(new DecoEvent.Builder(100f).setIndex(series1Index).setDelay(2000).setListener(new DecoEvent.ExecuteEventListener() {
            @Override
            public void onEventStart(DecoEvent decoEvent) {
                top.setText("");
                centree.setText("Boosting");
            }

            @Override
            public void onEventEnd(DecoEvent decoEvent) {
                top.setText("RAM");
            }
        }).build());
        TranslateAnimation translateAnimation = new TranslateAnimation(

                0,
                1000,
                0,
                0
        );

        translateAnimation.setDuration(5000);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(true);
        img_animation.startAnimation(translateAnimation);

        // The waves animation and memory reading repeat the ones in optimize, giving x a fresh
        // random value at its end.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Random rand = new Random();
                int n = rand.nextInt(100);
                x = n + 30;
                Random rand2 = new Random();
                rand2.nextInt(10);
                centree.setText((getUsedMemorySize() - x) + " MB");
                editor = sharedpreferences.edit();
                editor.putString("value", (getUsedMemorySize() - x) + " MB");
                editor.commit();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Returns available memory in whole MB, availMem divided by 1048576, so 3221225472 bytes gives
     * 3072; if anything throws, such as the fragment having no context, it returns 200.
     */
    public long getUsedMemorySize() {
        try {


            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableMegs = mi.availMem / 1048576L;
            return availableMegs;
        } catch (Exception ex) {
            return 200;
        }
    }

    /**
     * Returns the dial to its card: it empties the boosting window, adds the dial back centred and
     * filling the card with 10 px margins, and undoes the translation and scale set by
     * openBoosterWindow. Removing the pending runnable first stops a close that was posted but has
     * not run yet.
     */
    public void closeBoosterBackToOriginal() {
        closing_handler.removeCallbacks(closing_runable);
        boostingwindow.removeAllViews();
        while (boosting_view.getParent() != null) {
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.setMargins(10, 10, 10, 10);
        childparent.addView(boosting_view, lp);

        boosting_view.setTranslationX(0);
        boosting_view.setTranslationY(0);
        boosting_view.setScaleX(1);
        boosting_view.setScaleY(1);

        // The main content is shown again, the rotations restart, the flag is cleared and the gift
        // box is enabled again.
        mainview.setVisibility(View.VISIBLE);
        anim_layer2.startAnimation(rotate_reverse_boosterview);
        anim_layer1.startAnimation(rotate_boosterview);
        FirstFragment.is_in_boostingwindow = false;
        MainActivity.instance.enablegiftboxview();
    }

    /**
     * Rebuilds res from the stored "GameList". Installed packages that are not system packages,
     * not this app and not named "com.android…", and that carry the game flag, are added to the
     * list with no duplicates, and the list is saved. Each listed package then becomes an AppInfo
     * with its label, icon, APK file size, install time and any mode ModeManager holds for it. A
     * listed package that is no longer installed throws NameNotFoundException and is skipped, but
     * it stays in the saved list.
     */
    void loadApp() {

        final TinyDB tinydb = new TinyDB(getContext());

        res.clear();

        List<PackageInfo> pack = getActivity().getPackageManager().getInstalledPackages(0);
        ArrayList<String> gameslist = tinydb.getListString("GameList");

        for (int i = 0; i < pack.size(); i++) {
            PackageInfo p = pack.get(i);
            if (!isSystemPackage(p) && !p.packageName.equals(getActivity().getPackageName()) && !p.packageName.startsWith("com.android")) {
                if(isgame(p.packageName)) {
                    if (!gameslist.contains(p.packageName))
                        gameslist.add(p.packageName);
                }
            }
        }

        tinydb.putListString("GameList", gameslist);
        for (int j = 0; j < gameslist.size(); j++) {
            try {
                final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(gameslist.get(j), 0);
                Long apkSize = Long.parseLong("0");
                File file = new File(packageInfo.applicationInfo.sourceDir);
                apkSize = file.length();
                AppInfo newInfo = new AppInfo(packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString(), packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode, packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager()), apkSize, packageInfo.firstInstallTime,false);

                ConfigurationModes tempmode = ModeManager.instance.getAppMode(newInfo.getPackageName());
                if(tempmode!=null){
                    newInfo.setMode(tempmode);
                }

                res.add(newInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Sorts newest install first: apps with first-install times 200 and 100 are ordered 200
        // then 100.
        Collections.sort(res, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo p1, AppInfo p2) {
                return  p2.getDateInstalled().compareTo(p1.getDateInstalled());
            }
        });

    }

    /**
     * Tests the FLAG_IS_GAME bit of the package's ApplicationInfo; a failed lookup only prints its
     * stack trace.
     */
    boolean isgame(String packagename) {

        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo info = null;

        try {
            info = pm.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (info.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
    }

    /**
     * A package counts as a system package when the FLAG_SYSTEM bit of its application flags is
     * set.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Creates the fragment and hands it the PackageManager that onCreateView later passes to the
     * ad manager.
     */
    public static FirstFragment newInstance(PackageManager _packageManager) {
        FirstFragment myFragment = new FirstFragment();
        myFragment.setFirstFragmentPackageManager(_packageManager);
        return myFragment;
    }

    /**
     * Finds boosting_layout again from the root view when the field is still null, before the mode
     * toggles use it.
     */
    private void ifnull() {
        if (boosting_layout == null) {
            boosting_layout = (RelativeLayout) rootView.findViewById(R.id.boostmode);
        }
    }

    /**
     * Shows the mode panel in place of the boost controls.
     */
    public void enableModeSelect() {
        ifnull();
        boosting_layout.setVisibility(View.GONE);
        mode_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the boost controls and disables the remove button, with its outline background.
     */
    public void disableModeSelect() {
        ifnull();
        mode_layout.setVisibility(View.GONE);
        boosting_layout.setVisibility(View.VISIBLE);
        removemode.setClickable(false);
        removemode.setBackgroundResource(R.drawable.button_roundcorner_background_outline);
    }

    /**
     * A visible boost panel means selection mode is entered: the pager gets a selectable adapter
     * and the mode panel is shown. Otherwise selection mode is left and the plain pager returns.
     */
    public void setModeSelect() {
        if (boosting_layout.getVisibility() == View.VISIBLE) {
            changePageAdapterMode(true);
            enableModeSelect();

        } else {
            changePageAdapterMode(false);
            disableModeSelect();
        }
    }

    /**
     * Builds a new adapter over res each time; when leaving selection mode, every app's checked
     * flag is cleared and the apply button is reset to its inactive outline.
     */
    void changePageAdapterMode(boolean modeSelect) {
        custompagetadapter = new CustomPagerAdapter(getActivity(), res, modeSelect);
        viewPager.setAdapter(custompagetadapter);
        if (!modeSelect) {
            for (AppInfo temp : res) {
                temp.setChecked(false);
            }
            applymode_text_clickable = false;
            applymode_text.setBackgroundResource(R.drawable.button_roundcorner_background_outline);
        }
    }
    public ArrayList<AppInfo> listofappformodeapplying;
    /**
     * Stores the selection that removeModes and applyModes read later; a non-empty list enables
     * the apply button, and checkForModeRemove decides the remove button.
     */
    public void changeApplyModeButtonState(ArrayList<AppInfo> _listofappformodeapplying) {
        listofappformodeapplying = _listofappformodeapplying;
        if (listofappformodeapplying.size() > 0) {
            applymode_text_clickable = true;
            applymode_text.setBackgroundResource(R.drawable.button_roundcorner_background);
        } else {
            applymode_text_clickable = false;
            applymode_text.setBackgroundResource(R.drawable.button_roundcorner_background_outline);
        }
        checkForModeRemove(_listofappformodeapplying);
    }
    /**
     * Enables the remove button only when at least one selected app already has a mode; the loop
     * stops at the first one found.
     */
    public void checkForModeRemove(ArrayList<AppInfo> _listofappformodeapplying){
        boolean have_mode = false;
        for(AppInfo temp : _listofappformodeapplying){
            if(temp.mode!=null){
               have_mode = true;
               break;
            }
        }
        removemode.setClickable(have_mode);
        removemode.setBackgroundResource(have_mode?R.drawable.button_roundcorner_background:R.drawable.button_roundcorner_background_outline);
    }
    /**
     * Expects listofappformodeapplying to be set, which holds because the remove button only
     * becomes clickable through changeApplyModeButtonState. It clears the stored mode of each
     * selected app that has one, then reloads the pager. setModeSelect then leaves selection mode,
     * since boosting_layout is GONE while it is active.
     */
    public void removeModes(){
        if(listofappformodeapplying.size()>0) {
            for (AppInfo temp : listofappformodeapplying) {
                if(temp.mode!=null){
                    ModeManager.instance.removeAppMode(temp.getPackageName());
                    temp.setMode(null);
                }
            }
            refreshAdapter();
            setModeSelect();
        }
    }

    /**
     * Stores the mode under its ModeName for every selected app, reloads the pager and leaves
     * selection mode; with a null or empty selection it does nothing.
     */
    public void applyModes(ConfigurationModes mode){
        if(listofappformodeapplying!=null && listofappformodeapplying.size()>0) {
            for (AppInfo temp : listofappformodeapplying) {
                ModeManager.instance.setAppMode(temp.getPackageName(),mode.ModeName);
            }
            refreshAdapter();
            setModeSelect();
        }
    }
}
