/*
 * Collects screen-recording options (camera on/off, microphone on/off, camera size and video
 * resolution) in a non-cancelable dialog and saves them to SharedPreferences. onCreate fills the
 * resolution spinner from the same string array that getSelectedIndex searches, so a saved
 * resolution maps back to its spinner position. Turning the camera switch on starts two prompts:
 * askForSystemOverlayPermission and a runtime CAMERA request. The Next button commits every
 * setting, dismisses the dialog, and one second later starts RecordingActivity and finishes the
 * host activity. The host must be a FragmentActivity, because the camera listener casts mContext
 * to one.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.DialougeBoxes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.RecordingActivity
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.suke.widget.SwitchButton
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xw.repo.BubbleSeekBar

class RecordingSettingsDialog(internal val mContext: Activity) : AppCompatDialog(mContext) {
    private lateinit var prefs: SharedPreferences
    /**
     * Request code for the overlay settings screen, so Android returns that screen's result to
     * mContext's onActivityResult rather than to this dialog.
     */
    private val DRAW_OVER_OTHER_APP_PERMISSION = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.screen_recording_settings)
        // Back presses and outside taps are ignored, so the dialog closes only through the close
        // icon or the Next button.
        setCancelable(false)
        // The preferences file is named by the app_name string, and the settings below are written
        // to it under keys taken from string resources.
        prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE)
        val adapter = ArrayAdapter.createFromResource(
            mContext, R.array.resolution_arrays, R.layout.spinner_item
        )
        findViewById<Spinner>(R.id.videoQuality).adapter = adapter

        findViewById<Spinner>(R.id.videoQuality).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Recolors the spinner's displayed item white after each selection, which assumes the
            // selected view is a TextView at child index 0.
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                (parent!!.getChildAt(0) as TextView).setTextColor(Color.parseColor("#ffffff"))

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Restores the last saved resolution, defaulting to "640x480" when none is stored. If that
        // string is not in the array, getSelectedIndex returns 3.
        findViewById<Spinner>(R.id.videoQuality).setSelection(
            getSelectedIndex(
                prefs.getString(
                    mContext.getString(R.string.resolution), "640x480"
                )!!
            )
        )
        // One second after creation, the overlay prompt is shown if the switch is already on, for
        // example through its layout default. Its checked state is not restored from prefs here.
        findViewById<SwitchButton>(R.id.cameraSwitchBtn).postDelayed({
            if (findViewById<SwitchButton>(R.id.cameraSwitchBtn).isChecked)
                askForSystemOverlayPermission()
        }, 1000)
        // Turning the switch off triggers nothing; turning it on shows the overlay prompt first
        // and then starts the camera permission request.
        findViewById<SwitchButton>(R.id.cameraSwitchBtn).setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                askForSystemOverlayPermission()
            }
            // Asks only when switching on. A denial turns the switch back off.
            val rxPermissions = RxPermissions((mContext as FragmentActivity))
            if (isChecked) rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (!granted) {
                        findViewById<SwitchButton>(R.id.cameraSwitchBtn).isChecked = false
                    }
                }
        }
        // Sets a shared static title that other code can read later.
        StreamingConst.stream_title = "Screen Recording"
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            val editPrefs = prefs.edit()

            editPrefs.putBoolean(
                mContext.getString(R.string.enable_camera),
                findViewById<SwitchButton>(R.id.cameraSwitchBtn).isChecked
            )

            editPrefs.putBoolean(
                mContext.getString(R.string.enable_microphone),
                findViewById<SwitchButton>(R.id.microphone).isChecked
            )

            // The camera size is stored as the seek bar's integer progress.
            editPrefs.putInt(
                mContext.getString(R.string.camera_size),
                findViewById<BubbleSeekBar>(R.id.cameraSeekbar).progress
            )

            val resolution = findViewById<Spinner>(R.id.videoQuality).selectedItem.toString()

            editPrefs.putString(mContext.getString(R.string.resolution), resolution)

            // commit writes to disk synchronously, so the values are saved before
            // RecordingActivity starts one second later.
            editPrefs.commit()

            // This Handler uses the current thread's looper, so the delayed launch runs after
            // dismiss. Finishing mContext removes the settings screen from the back stack.
            Handler().postDelayed({
                val intent = Intent(mContext, RecordingActivity::class.java)
                mContext.startActivity(intent)
                mContext.finish()
            }, 1000)

            // Dismisses at once, while the activity switch waits for the delay above.
            dismiss()
        }

        findViewById<ImageView>(R.id.closeDialog).setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })


    }

    /**
     * Does nothing below API 23 or when overlay drawing is already allowed. The inner LOLLIPOP
     * check is always true inside the M branch, so the Material alert theme is always used.
     */
    fun askForSystemOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                val builder: AlertDialog.Builder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                } else {
                    builder = AlertDialog.Builder(context)
                }
                builder.setTitle("Permission")
                    .setMessage("Enable \"System Overlay\" permission")
                    .setPositiveButton(android.R.string.yes,
                        object : DialogInterface.OnClickListener {
                            // Checks the permission again on click, since it may have been granted
                            // after the prompt appeared. Only then does it open the system overlay
                            // settings for this package.
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.canDrawOverlays(context)) {
                                        val intent = Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + context.getPackageName())
                                        )
                                        mContext.startActivityForResult(
                                            intent,
                                            DRAW_OVER_OTHER_APP_PERMISSION
                                        )
                                    }
                                }
                            }
                        })
                    .setCancelable(false)
                    .show()
            }
        }
    }

    // Falls back to the fourth entry when the saved resolution is not in the list
    private fun getSelectedIndex(resolution: String): Int {
        // Searches the same array that backs the spinner, so the returned index is a valid spinner
        // position. For example, a saved string equal to entry 1 gives position 1.
        val quality = mContext.resources.getStringArray(R.array.resolution_arrays)
        for (i in quality.indices) {
            if (quality[i] == resolution) {
                return i
            }
        }
        return 3
    }
}
