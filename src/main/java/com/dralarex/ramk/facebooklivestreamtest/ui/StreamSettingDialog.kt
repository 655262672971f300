/*
 * Shows a non-cancelable dialog where the user picks stream settings for one game before streaming
 * starts. onCreate fills the controls from SharedPreferences stored under the app's name, seeds
 * the shared StreamingConst title and description, and wires the listeners. Pressing next requests
 * camera permission, writes the settings back, asks for the overlay permission and, one second
 * later, calls beginstreaming on the host activity. getSelectedIndex turns a stored resolution
 * text back into a spinner position, using the same platform-dependent array as the adapter.
 */
package com.dralarex.ramk.facebooklivestreamtest.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatDialog
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.FloatingPanelActivity
import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.MainActivity
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.App
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.suke.widget.SwitchButton
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.repo.BubbleSeekBar

import io.reactivex.functions.Consumer

/**
 * mContext is the host activity: permission requests cast it to FragmentActivity, and only a
 * FloatingPanelActivity or MainActivity host gets beginstreaming called. When plateform equals
 * "facebook", both the spinner entries and getSelectedIndex use the facebook resolution list; any
 * other value uses the general list.
 */
class StreamSettingDialog(private val mContext: Activity, private val playAbleGame: App, private val plateform: String) : AppCompatDialog(mContext) {
    /**
     * Assigned in onCreate before any read, so reading it earlier would throw.
     */
    private lateinit var prefs : SharedPreferences
    /**
     * Each view is looked up on its first use, so that use must come after setContentView in
     * onCreate, or the lookup finds nothing and the !! throws.
     */
    private val videoQuality by lazy { findViewById<Spinner>(R.id.videoQuality)!! }
    private val liveStreamDescription by lazy { findViewById<EditText>(R.id.liveStreamDescription)!! }
    private val cameraSwitchBtn by lazy { findViewById<SwitchButton>(R.id.cameraSwitchBtn)!! }
    private val cameraSeekbar by lazy { findViewById<BubbleSeekBar>(R.id.cameraSeekbar)!! }
    private val microphone by lazy { findViewById<SwitchButton>(R.id.microphone)!! }
    private val saveGallery by lazy { findViewById<SwitchButton>(R.id.saveGallery)!! }
    private val nextBtn by lazy { findViewById<Button>(R.id.nextBtn)!! }
    private val closeDialog by lazy { findViewById<ImageView>(R.id.closeDialog)!! }
    /**
     * Request code for the overlay settings screen; the result goes to the host activity, because
     * that activity starts the intent.
     */
    private val DRAW_OVER_OTHER_APP_PERMISSION = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features have to be requested before setContentView, so this must stay ahead of
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.window!!.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.stream_settings_layout)
        // Back and outside touches don't close the dialog; only the close icon or the next button
        // dismiss it.
        setCancelable(false)
        prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE)
        // The resource picked here must match the one in getSelectedIndex, or restored positions
        // point at the wrong entries.
        var adapter = ArrayAdapter.createFromResource(mContext,
                if (plateform == "facebook") R.array.facebook_resolution_arrays else R.array.resolution_arrays, R.layout.spinner_item)
        videoQuality.adapter = adapter
        videoQuality.background.setColorFilter(mContext.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        videoQuality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first child is the view shown while the spinner is closed; its text is set
                // to white again on each selection.
                val view1 = parent!!.getChildAt(0)
                (view1 as TextView).setTextColor(Color.parseColor("#ffffff"))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }


        }


        // The shared text is set from the template formatted with the game's name. Pressing next
        // overwrites it with whatever the user typed; the template itself is left as it is.
        StreamingConst.stream_description = String.format(StreamingConst.STREAM_DESCRIPTION, playAbleGame.app_name)
        liveStreamDescription.setText(StreamingConst.stream_description)


        // Set before the saved values are applied below, so restoring the camera state goes
        // through this listener.
        cameraSwitchBtn.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                Log.d("MyMessage", "CHECKED CHANGE : " + isChecked)
                if(isChecked){
                    askForSystemOverlayPermission()
                    RxPermissions(mContext as FragmentActivity)
                            .request(Manifest.permission.CAMERA)
                            .subscribe(
                                    object: Consumer<Boolean> {
                                        override fun accept(t: Boolean?) {
                                            // A denied camera permission turns the switch back
                                            // off.
                                            if(!t!!){
                                                cameraSwitchBtn.isChecked = false
                                            }
                                        }

                                    }
                            )
                }
                // The size seek bar can only be changed while the camera is on.
                cameraSeekbar.isEnabled = isChecked
            }
        })

        // Defaults when nothing is stored: camera off, microphone on, gallery saving off, camera
        // size 50.
        cameraSwitchBtn.isChecked = prefs.getBoolean(mContext.getString(R.string.enable_camera), false)
        microphone.isChecked = prefs.getBoolean(mContext.getString(R.string.enable_microphone), true)
        saveGallery.isChecked = prefs.getBoolean(mContext.getString(R.string.saveToGallery), false)
        cameraSeekbar.progress = prefs.getInt(mContext.getString(R.string.camera_size), 50)
        // The index is looked up in the list the spinner shows, so the spinner shows the saved
        // entry, and a value missing from that list selects position 3 (the fallback).
        val savedSelection = getSelectedIndex(prefs.getString(mContext.getString(R.string.resolution), "640x480")!!)
        videoQuality.setSelection(savedSelection)

        // After 1000 ms, a camera switch that is still on (for example restored as on) brings up
        // the overlay prompt.
        cameraSwitchBtn.postDelayed({
            if(cameraSwitchBtn.isChecked) {
                askForSystemOverlayPermission()
            }
        }, 1000)
        // The title is always the game's name; only the description can be edited here.
        StreamingConst.stream_title = playAbleGame.app_name
        nextBtn.setOnClickListener {
            // Permission is requested again on every press, whatever the switch shows. On denial
            // the camera is turned off before saving, so enable_camera is stored as false.
            RxPermissions(mContext as FragmentActivity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(
                            object: Consumer<Boolean> {
                                override fun accept(t: Boolean?) {
                                    if(!t!!){
                                        cameraSwitchBtn.isChecked = false
                                    }
                                    // Read inside the callback, so it holds the text as it was
                                    // when the permission result arrived.
                                    StreamingConst.stream_description = liveStreamDescription.text.toString()
                                    val editor = prefs.edit()
                                    editor.putBoolean(mContext.getString(R.string.enable_camera), cameraSwitchBtn.isChecked)
                                    editor.putBoolean(mContext.getString(R.string.enable_microphone), microphone.isChecked)
                                    editor.putBoolean(mContext.getString(R.string.saveToGallery), saveGallery.isChecked)
                                    editor.putInt(mContext.getString(R.string.camera_size), cameraSeekbar.progress)
                                    val quality = videoQuality.selectedItem.toString()
                                    editor.putString(mContext.getString(R.string.resolution), quality)
                                    // commit writes synchronously, so the saved settings are in
                                    // place before the delayed beginstreaming runs.
                                    editor.commit()

                                    // The dialog is dismissed right away, and streaming starts
                                    // after 1000 ms whether or not the overlay prompt has been
                                    // answered.
                                    askForSystemOverlayPermission()
                                    Handler().postDelayed({
                                        if(mContext is FloatingPanelActivity) {
                                            mContext.beginstreaming()
                                        }
                                        if(mContext is MainActivity) {
                                            mContext.beginstreaming()
                                        }
                                    }, 1000)

                                    dismiss()
                                }

                            }
                    )

        }

        closeDialog.setOnClickListener { dismiss() }
    }

    /**
     * Public and called from three places. It returns at once on Android M and later when overlays
     * are already allowed. Below M the builder is created but never shown, so nothing appears.
     */
    fun askForSystemOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            return
        }

        val builder: AlertDialog.Builder
        // Lollipop and later get the material alert theme; older versions use the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
        } else {
            builder = AlertDialog.Builder(context)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTitle("Permission")
                    .setMessage("Enable \"System Overlay\" permission")
                    .setPositiveButton(android.R.string.yes,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    /** if not construct intent to request permission  */
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Checked again when the button is clicked, since the
                                        // permission may have changed while the prompt was open.
                                        if (!Settings.canDrawOverlays(this@StreamSettingDialog.context)) {
                                            val uri = Uri.parse("package:" + context.packageName)
                                            val mIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
                                            // Opens the system overlay settings page for this
                                            // package.
                                            mContext.startActivityForResult(mIntent, DRAW_OVER_OTHER_APP_PERMISSION)
                                        }
                                    }
                                }
                            }).setCancelable(false).show()
        }
    }

    /**
     * A linear, exact and case-sensitive match over the same array the adapter shows. For example,
     * if the entry at index 1 equals the saved string, it returns 1. A string from the other
     * platform's list that is not in this one falls through to the fallback.
     */
    private fun getSelectedIndex(resolutionString: String): Int {
        val resolutionArray = mContext.resources.getStringArray(
                if (plateform == "facebook") R.array.facebook_resolution_arrays else R.array.resolution_arrays)

        for (i in resolutionArray.indices) {
            if (resolutionArray[i] == resolutionString) {
                return i
            }
        }
        // This position exists only if the chosen array holds at least four entries.
        return 3
    }

}
