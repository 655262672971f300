/*
 * Requests audio, accounts and storage permissions, then starts and binds RecordingService, whose
 * streamer intent is launched for a result once the binding connects. An OK result starts a
 * countdown on countertext, and the countdown's end hands the result code and data to the service.
 * If the enable_camera preference is set, overlay and camera permissions are checked before
 * CameraService starts; in every case the activity then finishes. mBound and mService track the
 * binding, and onStop and onDestroy clear them. onDestroy also sets two services' states to
 * UNLOCKED and starts FloatingWidgetService_New.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.AppLauncheCheckService
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.CameraService
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetClosingService
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.FloatingWidgetService_New
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.RecordingService
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.States
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.dralarex.ramk.facebooklivestreamtest.utilities.CountDownAnimation

class RecordingActivity : AppCompatActivity(), CountDownAnimation.CountDownListener {

    private val countertext by lazy { findViewById<TextView>(R.id.countertext) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    /**
     * Only a result with this code and RESULT_OK in onActivityResult starts the countdown.
     */
    private val REQUEST_CODE_STREAM = 105
    private var countDownAnimation: CountDownAnimation? = null
    /**
     * Set together on connect and cleared on disconnect, onStop and onDestroy; startStreaming
     * binds only when both show no connection, so a repeated call does not bind twice.
     */
    private var mBound = false
    private var mService: RecordingService? = null
    /**
     * Requested together under code 1, and their order matters: onRequestPermissionsResult reads
     * entries 0 and 1, which are RECORD_AUDIO and GET_ACCOUNTS.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val MY_CAMERA_REQUEST_CODE = 110

    private lateinit var prefs: SharedPreferences
    /**
     * Assigned in onCreate and used as the context for the RecordingService intent.
     */
    private lateinit var instance: RecordingActivity

    /**
     * The countdown built in onActivityResult registers its own anonymous listener, so it does not
     * call this method.
     */
    override fun onCountDownEnd(animation: CountDownAnimation) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_recording)
        instance = this
        // The preferences file is named after the app_name string; only the enable_camera flag is
        // read from it, after the countdown.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        // If any permission is missing, streaming waits for onRequestPermissionsResult; below API
        // 23 hasPermissions is true, so streaming starts at once.
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
        } else {
            startStreaming()
        }

    }

    /** Defines callbacks for service binding, passed to bindService()  */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // We've bound to RecordingService, cast the IBinder and get the RecordingService instance
            val binder = service as RecordingService.RecordingBinder
            mService = binder.service
            mBound = true
            // After binding, the service's streamer intent is launched for a result; a null intent
            // leaves the activity waiting with nothing launched.
            if (mService != null) {
                val streamerIntent = mService!!.streamerIntent
                if (streamerIntent != null) startActivityForResult(streamerIntent, REQUEST_CODE_STREAM)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mBound = false
            mService = null
        }
    }

    /**
     * Returns false at the first permission not granted; it returns true below API 23, for a null
     * context or for an empty list.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            // Streaming starts only when the first two results are granted; the storage result at
            // index 2 is not checked.
            if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startStreaming()
            }
            if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraService()
            }
        }
    }

    fun startStreaming() {
        val intent = Intent(instance, RecordingService::class.java)
        intent.putExtra("recording", StreamingConst.START_STREAM)
        startService(intent)
        // startService keeps the service running after onStop unbinds it, and the bind is made
        // only when no binding exists.
        if (!mBound && mService == null) bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_STREAM && resultCode == Activity.RESULT_OK && mService != null) {
        // The started service outlives onStop's unbind, so the countdown keeps its own reference.
        val service = mService!!
        // The countdown is drawn in countertext, and its end triggers the streaming call on the
        // service captured above.
        countertext.let {
            countDownAnimation = CountDownAnimation(it, 4)
        }
        countDownAnimation?.setCountDownListener(object : CountDownAnimation.CountDownListener {
            override fun onCountDownEnd(animation: CountDownAnimation) {
                Toast.makeText(this@RecordingActivity, "recording Started", Toast.LENGTH_SHORT).show()
                service.startStreaming(resultCode, data!!)
                // With enable_camera unset (default false), the activity finishes right after
                // streaming starts.
                if (prefs.getBoolean(getString(R.string.enable_camera), false)) {
                    checkCameraPermission()
                } else {
                    finish()
                }
            }

        })
        // The progress bar is hidden before the countdown so only the counter shows.
        progressBar.visibility = View.GONE
        countDownAnimation?.start()

    }
    super.onActivityResult(requestCode, resultCode, data)
}


/**
 * Runs only after streaming has started. Below API 23 the camera service starts directly; on newer
 * versions a missing CAMERA grant defers it to onRequestPermissionsResult.
 */
private fun checkCameraPermission() {
    // Without overlay permission on API 23+, the activity closes and no camera service starts.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
        // Check Camera Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // User doesn't have permission so request it; the result is handled in onRequestPermissionsResult
                requestPermissions(
                    arrayOf<String>(Manifest.permission.CAMERA),
                    MY_CAMERA_REQUEST_CODE
                )
            } else {
                startCameraService()
            }
        } else {
            // Pre-Marshmallow
            startCameraService()
        }
    } else {
        finish()
    }
}

/**
 * The camera service is started rather than bound, so it keeps running after this activity
 * finishes.
 */
private fun startCameraService() {
    val intent = Intent(this, CameraService::class.java)
    startService(intent)
    finish()
}


override fun onStop() {
    // The guard keeps unbindService from running twice: after onStop clears the fields, the same
    // check in onDestroy skips the unbind.
    if (mService != null && mBound) {
        this@RecordingActivity.unbindService(mConnection)
        mBound = false
        mService = null
    }
    super.onStop()
}

override fun onDestroy() {
    if (mService != null && mBound) {
        this@RecordingActivity.unbindService(mConnection)
        mBound = false
        mService = null
    }
    // Both services' states are set to UNLOCKED on every destroy, whether or not recording
    // started.
    AppLauncheCheckService.states = States.UNLOCKED
    FloatingWidgetClosingService.states = States.UNLOCKED
    val intent = Intent(this@RecordingActivity, FloatingWidgetService_New::class.java)
    // API 26 and above require startForegroundService here; older versions use startService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
    super.onDestroy()
}


}
