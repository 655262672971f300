/*
 * Streams the device screen over RTMP to StreamingConst.STREAM_URL and can also record it to an
 * mp4 file. onStartCommand reads a "stream" extra: START_STREAM creates the RtmpDisplay, and a
 * client bound through StreamingBinder must then call startStreaming with the screen-capture
 * result. TOGGLE_AUDIO and STOP_STREAM act on that same display. RTMP callbacks from
 * ConnectCheckerRtmp are posted to the main thread: a successful connection shows a foreground
 * notification whose action sends STOP_STREAM back here. A disconnect either ends the broadcast
 * through YouTubeApi in a background task, or, if the user did not stop, schedules one retry per
 * connection. The static instance lets other services reach the running service.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Services

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.annotation.RequiresApi
import android.util.Log
import android.widget.Toast

import com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces.UIStreamStatusListener
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.Global
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.YouTubeApi
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.services.youtube.YouTube
import com.pedro.rtplibrary.rtmp.RtmpDisplay

import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import net.ossrs.rtmp.ConnectCheckerRtmp

class YoutubeStreamService : Service(), ConnectCheckerRtmp {

    /**
     * Created by setupStreamer on START_STREAM; startStreaming and toggleAudioRecording
     * dereference it with !!, so they require START_STREAM to have arrived first.
     */
    private var rtmpDisplay: RtmpDisplay? = null
    // -123 means no screen projection result has been received yet
    private var projectionManagerResultCode = -123
    /**
     * Kept together with the result code so the reconnect in onDisconnectRtmp can call
     * startStreaming again without a new capture prompt.
     */
    private var projectionManagerData: Intent? = null
    private var uiStreamStatusListener: UIStreamStatusListener? = null
    /**
     * Set on START_STREAM; isstreamingstarted and getstreamingtime throw NullPointerException
     * while it is still null.
     */
    private var startingtime: Date? = null
    private var currenttime: Date? = null

    private val TAG = YoutubeStreamService::class.java.simpleName
    /**
     * Stops onDisconnectRtmp from scheduling more than one retry; only onConnectionSuccessRtmp
     * clears it.
     */
    private var reConnectInitiated = false
    /**
     * Shared by startForeground in initNotification and cancel in stopNotification, so both act on
     * the same notification.
     */
    private val NOTIFICATION_ID = 12345
    private var mNotificationManager: NotificationManager? = null
    private val mBinder = StreamingBinder()

    /**
     * True after STOP_STREAM and false after START_STREAM; the RTMP callbacks use it to choose
     * between tearing down and reconnecting.
     */
    var streamStopedByUSer = false

    companion object {
        /**
         * Assigned in onStartCommand and cleared on STOP_STREAM and in onDestroy, so other code
         * must null-check it.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: YoutubeStreamService? = null
    }

    fun getStartingtime(): Date? {
        return startingtime
    }

    fun setStartingtime(startingtime: Date?) {
        this.startingtime = startingtime
    }

    fun getCurrenttime(): Date? {
        return currenttime
    }

    fun setCurrenttime(currenttime: Date?) {
        this.currenttime = currenttime
    }

    fun isstreamingstarted(): Boolean {
        return startingtime!!.time > 0
    }

    /**
     * Also refreshes currenttime. Example: a diff of 3,725,000 ms gives 1 hour, 62 − 60 = 2
     * minutes and 3725 − 3720 = 5 seconds, so "01:02:05"; hours above 99 simply widen the first
     * field.
     */
    fun getstreamingtime(): String {

        currenttime = Calendar.getInstance().time
        val diff = currenttime!!.time - startingtime!!.time

        return java.lang.String.format(
            "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(diff),
            TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(
                    diff
                )
            ),
            TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(diff)
            )

        )
    }


    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Bound clients use getService to call startStreaming, setStreamUIStatusListener and
     * getStreamerIntent on this object directly.
     */
    inner class StreamingBinder : Binder() {
        fun getService(): YoutubeStreamService {
            return this@YoutubeStreamService
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        instance = this

        if (intent != null) {
            // extras!! throws if the intent carries no extras at all; an intent with extras but no
            // "stream" key is treated as START_STREAM.
            val streamMode =
                intent.extras!!.getInt("stream", StreamingConst.START_STREAM)

            if (streamMode == StreamingConst.TOGGLE_AUDIO) {
                toggleAudioRecording()

            } else if (streamMode == StreamingConst.START_STREAM) {

                // Only resets the timer and the stop flag and prepares the display; nothing is
                // sent until startStreaming is called.
                startingtime = Calendar.getInstance().time
                streamStopedByUSer = false
                setupStreamer()

            } else if (streamMode == StreamingConst.STOP_STREAM) {



                val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                if (Global.isMyServiceRunning(CameraService::class.java, activityManager)) {


                    CameraService.instance?.stopCameraService()

                }

                // Set before stopping the stream so that RTMP callbacks arriving afterwards take
                // the teardown path rather than the reconnect path.
                streamStopedByUSer = true
                stopNotification()
                if (null != rtmpDisplay) {
                    if (rtmpDisplay!!.isStreaming) {
                        rtmpDisplay!!.stopStream()
                    }
                }

                if (rtmpDisplay != null && rtmpDisplay!!.isRecording) rtmpDisplay!!.stopRecord()

                FloatingWidgetService_New.instance?.stopTimer()
                Toast.makeText(applicationContext, "Streaming Stopped", Toast.LENGTH_SHORT).show()


                instance = null

            }
        } else {
            // A sticky restart delivers a null intent; that case is only logged and no display is
            // created.
            Log.e(TAG, StreamingConst.STREAM_URL)
        }

        return Service.START_STICKY
    }

    /**
     * Fetches the NotificationManager once and caches it in mNotificationManager.
     */
    private val manager: NotificationManager?
        get() {
            if (mNotificationManager == null) {
                mNotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return mNotificationManager
        }

    private fun setupStreamer() {
        rtmpDisplay = getInstance()
    }

    /**
     * Returns the existing display or a new one, but does not store the new one; setupStreamer
     * does that. Passing this registers the service for the RTMP callbacks.
     */
    fun getInstance(): RtmpDisplay {
        return if (rtmpDisplay == null) {
            RtmpDisplay(applicationContext, true, this)
        } else {
            rtmpDisplay!!
        }
    }

    /**
     * Order matters: audio and video are prepared first, and either failure shows a toast and
     * returns before anything starts. Video runs at 30 fps and a bitrate of bitrate × 1024 (for
     * example 2500 becomes 2,560,000). The capture result is set before startStream, and recording
     * and the widget timer start only after it.
     */
    fun startStreaming(resultCode: Int, data: Intent) {
        projectionManagerData = data
        projectionManagerResultCode = resultCode

        val displayMetrics = resources.displayMetrics
        val prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

        val videoResolution = StreamingConst.getVideoResolution(prefs, this)

        val audio = prefs.getBoolean(getString(R.string.enable_microphone), true)

        if (!rtmpDisplay!!.prepareAudio()) {
            Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show()
            return
        }

        if (!rtmpDisplay!!.prepareVideo(videoResolution.width, videoResolution.height, 30,
                        videoResolution.bitrate * 1024, 0, displayMetrics.densityDpi)) {
            Toast.makeText(this, "Error preparing stream, This device cant do it", Toast.LENGTH_SHORT).show()
            return
        }

        if (!audio) {
            rtmpDisplay!!.disableAudio()
        }

        val saveToGallery = prefs.getBoolean(getString(R.string.saveToGallery), false)

        rtmpDisplay!!.setIntentResult(resultCode, data)
        rtmpDisplay!!.startStream(StreamingConst.STREAM_URL)



        if (saveToGallery) {

            // mkdir creates only the last directory, so the parent of STORAGE_PATH must already
            // exist.
            val file = File(StreamingConst.STORAGE_PATH)

            if (!file.exists()) {
                file.mkdir()
            }


            // Names each recording after the current epoch milliseconds, for example
            // 1700000000000.mp4.
            val fileName = StreamingConst.STORAGE_PATH + "/" + System.currentTimeMillis() + ".mp4"
            rtmpDisplay!!.startRecord(fileName)
        }


        FloatingWidgetService_New.instance?.startTimer()


    }

    fun setStreamUIStatusListener(listener: UIStreamStatusListener?) {
        uiStreamStatusListener = listener
    }

    /**
     * Returns null until START_STREAM has created the display.
     */
    fun getStreamerIntent(): Intent? {
        return if (rtmpDisplay != null) {
            rtmpDisplay!!.sendIntent()
        } else {
            null
        }
    }

    /**
     * Matches the class name against every running service that ActivityManager reports.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    /**
     * Flips the current mute state and mirrors the result into StreamingConst.STREAM_IS_MUTED for
     * code outside this service.
     */
    fun toggleAudioRecording() {
        if (rtmpDisplay!!.isAudioMuted) {
            rtmpDisplay!!.enableAudio()
        } else {
            rtmpDisplay!!.disableAudio()
        }
        StreamingConst.STREAM_IS_MUTED = rtmpDisplay!!.isAudioMuted
    }

    /**
     * Hides the floating widget's controls if that service is still running, then clears the
     * static instance.
     */
    override fun onDestroy() {

        if (isMyServiceRunning(FloatingWidgetService_New::class.java)) {

            FloatingWidgetService_New.instance.hidecontrols()
        }

        instance = null
        Log.e(TAG, "Youtube Steaming Service destroyed")

        super.onDestroy()
    }


    /**
     * Both tapping the notification and its action send STOP_STREAM to this service; request code
     * 10 with FLAG_CANCEL_CURRENT replaces any earlier pending intent. startForeground puts the
     * service in the foreground.
     */
    @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private fun initNotification() {

        val stop = Intent(this, YoutubeStreamService::class.java)
        stop.putExtra("stream", StreamingConst.STOP_STREAM)
        val broadcastStop = PendingIntent.getService(
            this, 10, stop,
            PendingIntent.FLAG_CANCEL_CURRENT
        )


        val notficationBuilder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channelId = createNotificationChannel("live_streaming_channel", "Youtube")
            Notification.Builder(this, channelId).setStyle(Notification.BigTextStyle())


        } else {

            Notification.Builder(this)

        }

        lateinit var stopAction: Notification.Action

        // From API 23 the action is built from an Icon; older versions take the drawable resource
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val icon = Icon.createWithResource(this, R.drawable.stop)
            stopAction = Notification.Action.Builder(icon, "Stop Streaming", broadcastStop).build()

        } else {

            stopAction = Notification.Action.Builder(R.drawable.stop, "Stop Streaming", broadcastStop).build()
        }


        notficationBuilder.setSmallIcon(R.drawable.notification_anim)
            .setContentTitle(StreamingConst.stream_title)
            .setContentText("Youtube Live Streaming tap to stop streaming")
            .setAutoCancel(false)
            .setContentIntent(broadcastStop)
            .addAction(stopAction)


        startForeground(NOTIFICATION_ID, notficationBuilder.build())

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {

        // IMPORTANCE_LOW with lights, vibration and sound all off keeps the channel silent while
        // its notification still shows. Creating an existing channel id again does not add a
        // second channel.
        val notifyImportance = NotificationManager.IMPORTANCE_LOW

        val notificationChannel = NotificationChannel(channelId, channelName, notifyImportance)

        notificationChannel.enableLights(false)
        notificationChannel.enableVibration(false)
        notificationChannel.setSound(null, null)
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(notificationChannel)

        return channelId
    }

    /**
     * Clearing the flag lets the next unexpected disconnect schedule a retry again; the
     * notification and listener calls run on the main thread.
     */
    override fun onConnectionSuccessRtmp() {


        reConnectInitiated = false

        Handler(Looper.getMainLooper()).post {
            initNotification()

            if (uiStreamStatusListener != null) {
                uiStreamStatusListener!!.onConnectionSuccess()
            }
        }

    }

    /**
     * Failures while the user has not stopped are ignored here; only a user stop leads to teardown
     * and stopSelf.
     */
    override fun onConnectionFailedRtmp(reason: String?) {

        if (streamStopedByUSer) {
            Handler(Looper.getMainLooper()).post {
                stopForeground(true)
                stopNotification()

                if (rtmpDisplay != null) rtmpDisplay!!.stopStream()
                if (uiStreamStatusListener != null) {
                    uiStreamStatusListener!!.onConnectionFailed()
                }
                stopSelf()
            }
        }

    }

    override fun onDisconnectRtmp() {

        if (streamStopedByUSer) {
            Handler(Looper.getMainLooper()).post {


                // commit writes synchronously, so isStreamRunning is false before the broadcast is
                // ended.
                val prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

                val edit = prefs.edit()
                edit.putBoolean(getString(R.string.isStreamRunning), false)
                edit.commit()

                stopYoutubeStreaming()
                if (uiStreamStatusListener != null) {
                    uiStreamStatusListener!!.onDisconnect()
                }

            }
        } else {
            Handler(Looper.getMainLooper()).post {
            }
            if (!reConnectInitiated) {

                // A retry is possible only after startStreaming has stored a real projection
                // result.
                if (projectionManagerData != null && projectionManagerResultCode != -123) {

                    // The retry waits 10 * 1000 ms, which is 10 seconds. It reuses the stored
                    // projection result code and data, unless the user has stopped the stream
                    // meanwhile.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {

                            if (!streamStopedByUSer) {

                                if (rtmpDisplay != null) {
                                    // The same display is reused, so any leftover stream or
                                    // recording is stopped before starting again.
                                    if (rtmpDisplay!!.isStreaming()) rtmpDisplay!!.stopStream()
                                    if (rtmpDisplay!!.isRecording()) rtmpDisplay!!.stopRecord()

                                }

                                Toast.makeText(applicationContext, "Re-connecting...", Toast.LENGTH_SHORT).show()
                                startStreaming(projectionManagerResultCode, projectionManagerData!!)
                            }

                        },
                        10 * 1000
                    )
                }
                // Set even when no retry could be scheduled, so no further attempt happens until a
                // connection succeeds.
                reConnectInitiated = true
            }
        }

    }

    /**
     * Passes the stored broadcastId, or the default when none is stored, to EndEventTask, which
     * stops the service when it finishes.
     */
    private fun stopYoutubeStreaming() {


        val app_prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

        val selectedBroadCastId = app_prefs.getString(getString(R.string.broadcastId), "")

        EndEventTask().execute(selectedBroadCastId)
    }

    /**
     * An authentication error notifies the listener as a failed connection and stops the service.
     */
    override fun onAuthErrorRtmp() {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(applicationContext, "Auth error", Toast.LENGTH_SHORT).show()

            if (uiStreamStatusListener != null) {
                uiStreamStatusListener!!.onConnectionFailed()
            }
            stopSelf()
        }
    }


    override fun onAuthSuccessRtmp() {
        Handler(Looper.getMainLooper()).post { Toast.makeText(applicationContext, "Auth success", Toast.LENGTH_SHORT).show() }
    }


    /**
     * Builds a YouTube client from the shared transport, JSON factory and credential; the last two
     * must be non-null or !! throws. API errors are only logged, and onPostExecute then stops the
     * service whether or not the event ended.
     */
    private inner class EndEventTask : AsyncTask<String, Void, Void>() {


        override
        fun onPreExecute() {


        }

        override
        fun doInBackground(vararg texts: String): Void? {
            val transport = StreamingConst.transport
            val jsonFactory = StreamingConst.jsonFactory
            val credential = StreamingConst.credential
            val youtube = YouTube.Builder(transport, jsonFactory!!, credential!!)
                .setApplicationName(StreamingConst.APP_NAME)
                .build()


            try {
                if (texts.isNotEmpty())
                    YouTubeApi.endEvent(youtube, texts[0])
            } catch (userRecoverableException: UserRecoverableAuthIOException) {
                Log.e(TAG, userRecoverableException.message)

            } catch (e: IOException) {
                Log.e(TAG, "" + e.message, e)

            }

            return null
        }


        override fun onPostExecute(param: Void?) {
            stopSelf()
        }

    }

    /**
     * Removes the streaming notification; any exception from cancel is logged rather than thrown.
     */
    private fun stopNotification() {


        if (manager != null) {
            try {
                manager!!.cancel(NOTIFICATION_ID)

            } catch (e: Exception) {
                Log.e(TAG, "" + e.message)
            }

        }
    }

}
