/*
 * Runs screen recording to a local MP4 file as an Android service that is both started and bound,
 * built on RtmpDisplay. Commands arrive as Intents carrying a "recording" extra: START_STREAM
 * creates the RtmpDisplay, TOGGLE_AUDIO flips the microphone, and STOP_STREAM ends the recording,
 * removes the foreground notification and opens the completion dialog. A bound client reaches the
 * service through RecordingBinder and calls startStreaming with the screen capture result. That
 * call prepares audio and video, starts writing to storagePath and puts the service in the
 * foreground. rtmpDisplay is the shared state, so startStreaming and toggleAudioRecording need a
 * START_STREAM command to have run first.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.util.Log
import android.widget.Toast

import com.pririzo.gamespeedbooster.free.best.gamebooster.Activities.RecordingCompleteDialouge
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.Global
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.pedro.rtplibrary.rtmp.RtmpDisplay

import java.io.File

class RecordingService : Service() {

    private val TAG = "RecordingService"

    /**
     * startForeground and cancel both use this id, so the stop path removes the same notification
     * that initNotification posted.
     */
    private val NOTIFICATION_ID = 12345

    private var mNotificationManager: NotificationManager? = null

    /**
     * A single binder is returned to every client, and each client gets this same service instance
     * through it.
     */
    private val mBinder = RecordingBinder()

    /**
     * Holds -123 until startStreaming stores the capture result code and data passed to it.
     */
    private var projectionManagerResultCode = -123
    private var projectionManagerData: Intent? = null

    /**
     * Stays empty until startStreaming fills it; the stop path passes it to
     * RecordingCompleteDialouge as "videopath".
     */
    var storagePath = ""

    inner class RecordingBinder : Binder() {
        val service : RecordingService
            get() = this@RecordingService
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Create Notification Channel
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {


        // With IMPORTANCE_NONE and lights, vibration and sound turned off, the recording
        // notification is never intrusive; the id is returned so the builder can use it directly.
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        chan.enableLights(false)
        chan.enableVibration(false)
        chan.setSound(null, null)
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val service = (getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager)
        service.createNotificationChannel(chan)
        return channelId
    }

    private var rtmpDisplay: RtmpDisplay? = null


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        if (intent != null) {


                // The "recording" int chooses the action, and a missing key falls back to
                // START_STREAM; extras must be non-null here.
                val todo = intent.extras!!.getInt("recording", StreamingConst.START_STREAM)



            if (todo == StreamingConst.TOGGLE_AUDIO) {

                toggleAudioRecording()
            } else if (todo == StreamingConst.START_STREAM) {


                setupStreamer()

            } else if (todo == StreamingConst.STOP_STREAM) {


                var activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager

                // A running CameraService is stopped only when its static instance is also set.
                if (Global.isMyServiceRunning(CameraService::class.java, activityManager)) {

                    if (CameraService.instance != null){
                        CameraService.instance!!.stopCameraService()
                    }
                }


                // stopForeground(true) drops the notification, and stopNotification then cancels
                // NOTIFICATION_ID again through the NotificationManager.
                stopForeground(true)
                stopNotification()


                // This makes sure rtmpDisplay exists before the !! below, even when stop arrives
                // with no earlier START_STREAM.
                if (rtmpDisplay == null) {
                    setupStreamer()
                }
                rtmpDisplay!!.apply {

                    if (isRecording) {
                        stopRecord()
                    }


                }


                Toast.makeText(this,"Recording Stopped",Toast.LENGTH_SHORT).show()


                val i = Intent(this, RecordingCompleteDialouge::class.java)
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra("videopath",storagePath)
                startActivity(i)




                // stopSelf runs after the dialog is launched, so storagePath has already been
                // read.
                this@RecordingService.stopSelf()

            }



        } else {

            // After a START_STICKY restart the system can deliver a null intent, and that case
            // only logs.
            Log.e("StreamingService", StreamingConst.STREAM_URL)

        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY
    }


    /**
     * Cancel the recording notification
     */
    private fun stopNotification() {

        if (getManager() != null) {
            try {
                getManager()!!.cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }

        }


    }


    /**
     * The NotificationManager is fetched on the first call and then cached, so later calls reuse
     * it.
     */
    private fun getManager(): NotificationManager? {
        if (mNotificationManager == null) {
            mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        return mNotificationManager
    }

    /**
     * Precondition: rtmpDisplay must already be set by START_STREAM, or the !! calls throw.
     */
    fun startStreaming(resultCode: Int, data: Intent) {

        projectionManagerData = data
        projectionManagerResultCode = resultCode


         val displayMetrics = resources.displayMetrics

        val prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
        val resolution = StreamingConst.getVideoResolution(prefs, this)

        val enableAudio = prefs.getBoolean(getString(R.string.enable_microphone), true)


        // Audio is prepared before video, and either failure shows the same toast and skips
        // recording and the notification.
        if (rtmpDisplay!!.prepareAudio()) {


            // 30 fps with rotation 0; the bitrate is 1024 times the stored value, so a stored
            // bitrate of 2500 gives 2,560,000.
            if (rtmpDisplay!!.prepareVideo(resolution.width, resolution.height,
                            30, 1024 * resolution.bitrate, 0, displayMetrics.densityDpi)) {


                // Audio is still prepared and is then disabled, so the microphone setting takes
                // effect only when both prepare steps succeed.
                if (!enableAudio) {

                    rtmpDisplay!!.disableAudio()
                }


                rtmpDisplay!!.setIntentResult(resultCode,data)

                // A start at millis 1700000000000 gives STORAGE_PATH/1700000000000.mp4, so each
                // recording gets its own file.
                storagePath = StreamingConst.STORAGE_PATH+"/"+System.currentTimeMillis()+".mp4"

                var storageDir = File(StreamingConst.STORAGE_PATH)

                if (!storageDir.exists()){
                    // mkdir creates only the last directory, so the parent of STORAGE_PATH must
                    // already exist.
                    storageDir.mkdir()
                }


                rtmpDisplay!!.startRecord(storagePath)

                // The service enters the foreground only after recording has started.
                initNotification()




            } else {
                Toast.makeText(this, "Error preparing stream, This device cant do it",
                        Toast.LENGTH_SHORT).show()

            }
        } else {

            Toast.makeText(this, "Error preparing stream, This device cant do it",
                    Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Setup the Streamer here
     */
    private fun setupStreamer() {

        // rtmpDisplay is kept as the existing one if present and otherwise set to a new
        // RtmpDisplay.
        rtmpDisplay = instance

    }

    /**
     * This getter does not cache: while rtmpDisplay is null, each read builds a new RtmpDisplay,
     * and only setupStreamer stores one.
     */
    val instance: RtmpDisplay
        get() {
            if (rtmpDisplay != null) {
                return rtmpDisplay as RtmpDisplay
            }
            return RtmpDisplay(applicationContext, true, null)

        }

    /**
     * This is null until setupStreamer has set rtmpDisplay.
     */
    val streamerIntent: Intent?
        get() = rtmpDisplay?.sendIntent()


    private fun initNotification() {



        val intent = Intent(this, RecordingService::class.java)

        intent.putExtra("recording", StreamingConst.STOP_STREAM)

        // Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, and
        // tapping it sends STOP_STREAM back to this service.
        val pendingIntent = PendingIntent.getService(this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val builder: Notification.Builder

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder = Notification.Builder(this, createNotificationChannel("live_streaming_channel", "Recording"))
                    .setStyle(Notification.BigTextStyle())


        } else {
            builder = Notification.Builder(this)


        }

        val stopAction : Notification.Action

        // From API 23 the action takes an Icon object, and older versions pass the resource id
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            val actionIcon = Icon.createWithResource(this, R.drawable.stop)
            stopAction = Notification.Action.Builder(actionIcon, "Stop Recording", pendingIntent).build()

        }


        else{
            stopAction = Notification.Action.Builder(R.drawable.stop, "Stop Recording", pendingIntent).build()

        }
        builder.setSmallIcon(R.drawable.notification_anim)
                .setContentTitle("Local Recording")
                .setContentText("Tap to stop recording")
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .addAction(stopAction)

        startForeground(NOTIFICATION_ID, builder.build());


    }



    /**
     * Requires rtmpDisplay to be set; each call flips between muted and unmuted.
     */
    fun toggleAudioRecording() {


        rtmpDisplay!!.apply {


            if (isAudioMuted) {
                enableAudio()
            } else {
                disableAudio()
            }



            // The state is read after the flip, so RECORDING_IS_MUTED matches the new setting.
            StreamingConst.RECORDING_IS_MUTED = isAudioMuted

        }


    }

}
