/*
 * Runs a YouTube live broadcast from the device: it gets runtime permissions, signs in with
 * Google, checks the channel, creates a live event, then starts and binds a streaming service that
 * asks the user for a capture intent. Control moves from onCreate to googleAccount, then the
 * sign-in result, CheckYoutubeChannel, CreateLiveEventTask, startStreaming and onServiceConnected.
 * The capture result goes back to the service through onActivityResult, and the service's
 * onConnectionSuccess callback runs StartEventTask, which may finally start the camera service.
 * StreamingConst.credential is shared by every YouTube call, so it must be built in onCreate and
 * given an account in handleSignInResult before any task runs. Most failures show a toast and
 * finish the activity.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Activities

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import com.pririzo.gamespeedbooster.free.best.gamebooster.Interfaces.UIStreamStatusListener
import com.pririzo.gamespeedbooster.free.best.gamebooster.R
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.CameraService
import com.pririzo.gamespeedbooster.free.best.gamebooster.Services.YoutubeStreamService
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.EventData
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.YoutubeErrorListener
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.StreamingConst
import com.pririzo.gamespeedbooster.free.best.gamebooster.utilities.YouTubeApi
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.youtube.YouTube

import java.io.IOException
import java.util.Date

@Suppress("UNREACHABLE_CODE")
class YoutubeActivity : AppCompatActivity(), UIStreamStatusListener {

    private val TAG = "MyMessage"
    /**
     * The order matters, because onRequestPermissionsResult reads grant results by index: 0 is
     * audio and 1 is accounts.
     */
    private val PERMISSIONS = arrayOf(
            Manifest.permission.RECORD_AUDIO
            , Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Set to this in onCreate, so that the connection object and the tasks can pass the activity
     * as a Context and as the service's status listener.
     */
    private lateinit var instance : YoutubeActivity

    /**
     * The signed-in email. It becomes the credential's account and is saved to preferences once an
     * event exists.
     */
    private var mChosenAccountName: String = ""

    /**
     * The display name, or the given name when that is null. The channel lookup sends it as
     * forUsername.
     */
    private var mChosenAccountUserName: String = ""

    private lateinit var prefs: SharedPreferences

    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult. The first
     * permission request uses the literal 1.
     */
    private val REQUEST_AUTHORIZATION = 3
    private val REQUEST_CODE_STREAM = 179
    private val MY_CAMERA_REQUEST_CODE = 110

    /**
     * mService and mBound are set together in onServiceConnected and cleared together on
     * disconnect or destroy. googleAccount reads both to skip sign-in once the service is bound.
     */
    private var mService: YoutubeStreamService? = null
    private var mBound: Boolean = false

    private val RC_SIGN_IN = 5

    /**
     * Filled from the created event and passed to StartEventTask when the service reports a
     * connection.
     */
    private var broadcastId: String = ""

    private var playableAppPackage: String = "N/A"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_youtube)
        playableAppPackage = "N/A"
        instance = this
        // Private preferences file named after the app_name string. The account, the broadcast id,
        // the camera flag and the resolution lookup all use it.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)

        // The OAuth credential has no account until handleSignInResult sets one, so YouTube calls
        // only work after sign-in.
        StreamingConst.credential = GoogleAccountCredential.
                usingOAuth2(applicationContext, StreamingConst.SCOPES.toCollection(ArrayList()))
        StreamingConst.credential!!.backOff = ExponentialBackOff()

        // hasPermissions returns true below API 23, so older devices go straight to sign-in.
        if (!hasPermissions(this@YoutubeActivity, *PERMISSIONS)) {
            Log.d(TAG, "ASK PERMISSION")
            ActivityCompat.requestPermissions(this@YoutubeActivity, PERMISSIONS, 1)
        } else {
            Log.d(TAG, "PERMISSION GRANTED")
            googleAccount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_CODE_STREAM && resultCode == Activity.RESULT_OK) {
            // The service gets the capture result code and intent to begin streaming. mService is
            // set on this path because the capture intent is only launched from a bound service.
            mService!!.startStreaming(resultCode, data!!)
        } else if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            Log.d(TAG, "PERMISSION GRANTED IN ACTIVITY RESULT")
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUTHORIZATION) {
            Log.d(TAG, "PERMISSION GRANTED REQUEST_AUTHORIZATION")
            // After the consent screen, googleAccount runs again. If the service is already bound,
            // it asks for capture again instead of signing in.
            googleAccount()
        } else if (requestCode == REQUEST_CODE_STREAM || requestCode == RC_SIGN_IN || requestCode == REQUEST_AUTHORIZATION) {
            // A refused capture, sign-in or consent ends the flow, since back is ignored here.
            finish()
        }
        Log.d(TAG, "onActivityResult")
    }

    /**
     * Two paths: a bound service means the account and event already exist, so only the capture
     * intent is requested. Otherwise a Google sign-in for the email scope starts.
     */
    private fun googleAccount() {
        Log.d(TAG, "CheckYoutubeChannel googleAccount")
        if (mBound && mService != null) {
            Log.d(TAG, "in if")
            val streamingIntent = mService!!.getStreamerIntent()
            if (streamingIntent != null) {
                startActivityForResult(streamingIntent, REQUEST_CODE_STREAM)
            }
        } else {
            Log.d(TAG, "in else")
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build()
            val mGoogleSignInClient = GoogleSignIn.getClient(this@YoutubeActivity, gso)
            val signInIntent = mGoogleSignInClient.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }


    /**
     * getResult throws ApiException when sign-in failed. That is only logged, so the activity
     * stays open. On success the credential gets the email and the channel check starts. For
     * example, a null displayName with givenName "Ann" gives "Ann" as the username.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            Log.d(TAG, "handle sign in result")
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                mChosenAccountName = account.email!!
                StreamingConst.credential!!.selectedAccountName = mChosenAccountName
                mChosenAccountUserName = if (account.displayName == null) {
                    account.givenName!!
                } else {
                    account.displayName!!
                }
                CheckYoutubeChannel().execute()
            }

        } catch (e: ApiException) {
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun checkCameraPermission() {
        // Without overlay permission (API 23+) nothing is started and the activity stays open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this@YoutubeActivity)) {
            // On API 23 and above the camera needs a runtime permission. Below that, the service
            // starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.CAMERA)) {
                    requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            MY_CAMERA_REQUEST_CODE
                    )
                } else {
                    startCameraService()
                }
            } else {
                startCameraService()
            }
        }
    }

    /**
     * The activity finishes right after the service is started, so the service runs without it.
     */
    private fun startCameraService() {
        startService(Intent(this@YoutubeActivity, CameraService::class.java))
        finish()
    }

    /**
     * Asks YouTube for channels matching the chosen username. onPostExecute never reads the
     * returned list, so an empty result with no error still moves on to event creation.
     */
    private inner class CheckYoutubeChannel : AsyncTask<Void, Void, List<String>>() {
        private var mLastError: Exception? = null

        override fun onPreExecute() {
            Log.d(TAG, "CheckYoutubeChannel onPreExecute")


        }

        override fun doInBackground(vararg params: Void): List<String> {
            Log.d(TAG, "CheckYoutubeChannel doInBackground")
            val dataStrings = ArrayList<String>()
            try {
                val response = YouTube.Builder(StreamingConst.transport, StreamingConst.jsonFactory, StreamingConst.credential)
                        .setApplicationName(StreamingConst.APP_NAME).build().channels()
                        .list("snippet,contentDetails,statistics").setForUsername(mChosenAccountUserName).execute()
                val channels = response.items
                // Only the first channel is described. A null or empty list leaves dataStrings
                // empty.
                if (channels != null && !channels.isEmpty()) {
                    val channel = channels[0]
                    val channelId = channel.id
                    val channelTitle = channel.snippet.title
                    val channelViewCount = channel.statistics.viewCount
                    dataStrings.add("This channel's ID is " + channelId + ". " +
                            "Its title is '" + channelTitle + ", " +
                            "and it has " + channelViewCount + " views.")
                }
            } catch (e: UserRecoverableAuthIOException) {
                mLastError = e
                Log.e("CheckYoutubeChannel", e.message.toString())
            } catch (e: Exception) {
                mLastError = e
                Log.e("CheckYoutubeChannel", e.message.toString())
            }

            return dataStrings
        }

        override fun onPostExecute(output: List<String>) {
            Log.d(TAG, "CheckYoutubeChannel onPostExecute")
            when {
                // Only a clean channel lookup moves on to creating the live event. A recoverable
                // auth error opens the consent screen, and any other error is shown and closes the
                // activity.
                mLastError == null -> CreateLiveEventTask().execute()
                mLastError is UserRecoverableAuthIOException -> startActivityForResult(
                        (mLastError as UserRecoverableAuthIOException).intent
                        , REQUEST_AUTHORIZATION
                )
                else -> {
                    Toast.makeText(this@YoutubeActivity, mLastError!!.message, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }

    }

    /**
     * Creates the live event on a background thread. This task is also passed to
     * YouTubeApi.createLiveEvent as its error listener, so exception may be set during
     * doInBackground.
     */
    private inner class CreateLiveEventTask : AsyncTask<Void, Void, EventData?>(), YoutubeErrorListener {
        private var exception: GoogleJsonResponseException? = null

        override fun onPreExecute() {}

        override fun doInBackground(vararg params: Void): EventData? {

            val youtube = YouTube.Builder(StreamingConst.transport, StreamingConst.jsonFactory, StreamingConst.credential)
                    .setApplicationName(StreamingConst.APP_NAME).build()

            try {
                // The resolution comes from the same preferences file, with the activity passed as
                // context.
                val resolution = StreamingConst.getResolution(prefs, instance)
                // The current time text is appended to both the stored title and the description.
                val date = Date().toString()
                return YouTubeApi.createLiveEvent(youtube, StreamingConst.stream_description + " - " + date,
                        StreamingConst.stream_title + " - " + date, this, resolution)
            } catch (e: UserRecoverableAuthIOException) {
                startActivityForResult(
                        e.intent
                        , REQUEST_AUTHORIZATION)
            } catch (e: IOException) {
                Log.e(StreamingConst.APP_NAME, "", e)
            }

            return null
        }

        override fun onPostExecute(fetchedEvents: EventData?) {
            // createLiveEvent reports API errors through onEventCreationError, because this task
            // is passed as its listener. A recorded error wins over any returned event, so the
            // activity shows it and closes, as it does when no event came back.
            if (null != exception) {
                // Uses the message in the API error details, or the exception's own message when
                // there are no details.
                Toast.makeText(this@YoutubeActivity, exception!!.details?.message ?: exception!!.message, Toast.LENGTH_SHORT).show()
                finish()
            } else if (null != fetchedEvents) {

                // commit writes at once. It is called again after the broadcast id is added, so
                // both writes are stored before streaming starts.
                val editor = prefs.edit()
                editor.putString(getString(R.string.gmailName), mChosenAccountUserName)
                editor.putString(getString(R.string.gmail), mChosenAccountName)
                editor.commit()

                // The ingestion address is placed in StreamingConst before startStreaming starts
                // the service.
                StreamingConst.STREAM_URL = fetchedEvents.ingestionAddress
                broadcastId = fetchedEvents.id
                editor.putString(getString(R.string.broadcastId), broadcastId)
                editor.commit()
                startStreaming()
            } else {
                Toast.makeText(this@YoutubeActivity, "Could not create the live event", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        override fun onEventCreationError(ex: GoogleJsonResponseException) {
            exception = ex
        }
    }

    /**
     * Takes the broadcast id as params[0] and asks YouTube to start that event. failed is written
     * in the background and read in onPostExecute after doInBackground returns.
     */
    private inner class StartEventTask : AsyncTask<String, Void, Void>() {
        private var failed = false

        override fun onPreExecute() {}

        override fun doInBackground(vararg params: String): Void? {
            val youtube = YouTube.Builder(StreamingConst.transport, StreamingConst.jsonFactory, StreamingConst.credential)
                    .setApplicationName(StreamingConst.APP_NAME).build()

            try {
                YouTubeApi.startEvent(youtube, params[0])
            } catch (e: UserRecoverableAuthIOException) {
                startActivityForResult(
                        e.intent
                        , REQUEST_AUTHORIZATION)
            } catch (e: IOException) {
                Log.e(TAG, "", e)
                failed = true
            } catch (e: Exception) {
                Log.e(TAG, e.message + "")
                failed = true
            }

            return null
        }

        override fun onPostExecute(param: Void?) {
            // A failed start is shown and closes the activity. The camera overlay is off unless
            // the preference was set to true. Without it, the activity closes once the event has
            // started.
            if (failed) {
                Toast.makeText(this@YoutubeActivity, "Could not start the live broadcast", Toast.LENGTH_SHORT).show()
                finish()
            } else if (!prefs.getBoolean(getString(R.string.enable_camera), false)) {
                finish()
            } else {
                checkCameraPermission()
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                                context,
                                permission
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * startService keeps the service alive apart from the binding, with the START_STREAM extra. It
     * binds only when not yet bound, and the binding leads to onServiceConnected, which asks for
     * capture.
     */
    fun startStreaming() {
        val startIntent = Intent(instance, YoutubeStreamService::class.java)
        startIntent.putExtra("stream", StreamingConst.START_STREAM)
        startService(startIntent)
        if (!mBound && mService == null) {
            bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private val mConnection = object : ServiceConnection {

        // Registers this activity as the status listener, so the service can call
        // onConnectionSuccess, onConnectionFailed and onDisconnect. Then it launches the service's
        // capture intent, if there is one.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as YoutubeStreamService.StreamingBinder
            mService = binder.getService()
            mBound = true
            mService!!.setStreamUIStatusListener(instance)

            if (mService != null) {
                val streamingIntent = mService?.getStreamerIntent()
                if (streamingIntent != null) {
                    startActivityForResult(streamingIntent, REQUEST_CODE_STREAM)
                }
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Unregisters the listener before the reference is dropped, so mService must still be
            // set here.
            mService!!.setStreamUIStatusListener(null)
            mBound = false
            mService = null
        }
    }

    /**
     * Results are used only when the array is not empty. For request 1, grants of [GRANTED,
     * GRANTED, DENIED] lead to sign-in, while [GRANTED, DENIED, GRANTED] finishes the activity.
     * For the camera request, a denial also finishes it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                googleAccount()
            } else if (requestCode == 1) {
                finish()
            } else if (requestCode == MY_CAMERA_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraService()
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * Runs once the service reports a connected stream, and moves the stored broadcast to live.
     */
    override fun onConnectionSuccess() {
        StartEventTask().execute(broadcastId)
    }

    /**
     * A failed connection or a disconnect ends the activity.
     */
    override fun onConnectionFailed() {
        finish()
    }

    override fun onDisconnect() {
        finish()
    }

    override fun onDestroy() {
        // The service is unbound only if binding finished, which also stops a second unbind. The
        // running service no longer reports to this activity.
        if (mBound && mService != null) {
            mService!!.setStreamUIStatusListener(null)
            unbindService(mConnection)
            mBound = false
            mService = null
        }
        super.onDestroy()
    }

    /**
     * Back is ignored, so the flow ends only through its own finish calls.
     */
    override fun onBackPressed() { }
}
