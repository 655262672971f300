/*
 * Holds shared streaming settings and helpers as companion members: notification channel
 * identifiers, stream action codes, the recording folder, mute flags, the stream target, YouTube
 * title and description, and the Google API credential, transport and JSON factory. Vals are
 * computed once when the companion is first used, while the vars are global mutable state that any
 * caller may change. The helpers turn a byte count into sized text on a TextView, and turn the
 * stored resolution preference into either frame size and bitrate or a short label.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.widget.TextView
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.VideoResolution
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import java.io.IOException
import java.text.DecimalFormat

class StreamingConst {
    companion object {

        val RECORDING_NOTIFICATION_CHANNEL_ID = "streaming_plus_recording_notification_channel_id1"
        val RECORDING_NOTIFICATION_CHANNEL_NAME = "Shown Persistent notification when streaming screen or when waiting for shake gesture"
        val SHARE_NOTIFICATION_CHANNEL_ID = "share_notification_channel_id1"
        val SHARE_NOTIFICATION_CHANNEL_NAME = "Show Notification to share or edit the screen video"


        /**
         * These action codes are compared by value, so the three must stay distinct.
         */
        val START_STREAM = 0
        val STOP_STREAM = 1
        val TOGGLE_AUDIO = 2
        /**
         * Built from the external storage root once, when the companion is initialised.
         */
        val STORAGE_PATH =
            Environment.getExternalStorageDirectory().absolutePath + "/GameBooster Recording"
        var STREAM_IS_MUTED = false
        var RECORDING_IS_MUTED = false

        var STREAM_URL =
            "rtmp://live-api-s.facebook.com:80/rtmp/STREAM_KEY_PLACEHOLDER"


        /**********************     Youtube and stream the video to YouTube      *****************************************************/

        val STREAM_DESCRIPTION = "Watch me playing %s via GameBooster Live Stream"
        /**
         * Starts as the template with its %s slot unfilled until something assigns a formatted
         * text.
         */
        var stream_description = STREAM_DESCRIPTION
        var stream_title = ""


        val SCOPES =
            arrayOf("profile", "https://www.googleapis.com/auth/youtube")

        /**
         * Null until assigned elsewhere, so readers must handle null.
         */
        var credential: GoogleAccountCredential? = null


        val APP_NAME = "WatchMe"


        /**
         * Both are created once and shared by every user of the companion.
         */
        val transport: HttpTransport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()



        @SuppressLint("SetTextI18n")
        fun displayValueWithUnit(value: Long, textView: TextView) {
            val df = DecimalFormat("#.##")

            val bytes = value.toDouble()
            val kbs = bytes / 1024.0
            val mbs = bytes / (1024.0 * 1024.0)
            val gbs = bytes / (1024.0 * 1024.0 * 1024.0)

            try {
                if (gbs > 1.0) {
                    textView.text = "${df.format(gbs)} GB"
                } else if (mbs > 1.0) {
                    textView.text = "${df.format(mbs)} MB"
                } else if (kbs > 1.0) {
                    textView.text = "${df.format(kbs)} KB"
                } else {
                    textView.text = "${df.format(value)} B"
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Reads the stored resolution text, defaulting to "640x480" when unset, and fills width,
         * height and bitrate; "Auto" maps to the 640x480 values, and any other text returns the
         * object as constructed.
         */
        fun getVideoResolution(pref: SharedPreferences, ctx: Context): VideoResolution {
            val str_resolution = pref.getString(ctx.getString(R.string.resolution), "640x480")
            val v = VideoResolution()
            str_resolution?.let {
                when (it) {
                    "224x144" -> {
                        v.setWidth(224)
                        v.setHeight(144)
                        v.setBitrate(600)
                    }
                    "320x240" -> {
                        v.setWidth(320)
                        v.setHeight(240)
                        v.setBitrate(1200)
                    }
                    "640x480" -> {
                        v.setWidth(640)
                        v.setHeight(480)
                        v.setBitrate(4800)
                    }
                    "1280x720" -> {
                        v.setWidth(1280)
                        v.setHeight(720)
                        v.setBitrate(19200)
                    }
                    "1920x1080" -> {
                        v.setWidth(1920)
                        v.setHeight(1080)
                        v.setBitrate(43200)
                    }
                    "Auto" -> {
                        v.setWidth(640)
                        v.setHeight(480)
                        v.setBitrate(4800)
                    }
                }
            }
            return v
        }

        /**
         * Maps the same preference to a label with the same default; "Auto" gives "480p", and an
         * unmatched or null value falls through to "144p".
         */
        fun getResolution(pref: SharedPreferences, ctx: Context): String {
            val str_resolution = pref.getString(ctx.getString(R.string.resolution), "640x480")
            str_resolution?.let {
                when (it) {
                    "224x144" -> return "144p"
                    "320x240" -> return "240p"
                    "640x480" -> return "480p"
                    "1280x720" -> return "720p"
                    "1920x1080" -> return "1080p"
                    "Auto" -> return "480p"
                }
            }
            return "144p"
        }
    }
}
