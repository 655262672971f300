// Stand-in for com.pedro.rtplibrary.rtmp.RtmpDisplay (not served; screen capture and encoding are a
// device's): startStream opens a TCP connection to the RTMP URL's host and port and reports it through
// the ConnectCheckerRtmp; startRecord creates the file it is given.
package com.pedro.rtplibrary.rtmp;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.util.Log;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Here startStream only opens a TCP socket, with no RTMP handshake and no media, and startRecord
 * leaves an empty file, whereas the library captures, encodes and sends or records the screen.
 */
public class RtmpDisplay {

    private static final String TAG = "RtmpDisplay";
    private final Context context;
    private final ConnectCheckerRtmp checker;
    private volatile Socket socket;
    private volatile boolean streaming;
    private boolean recording, audioMuted;

    public RtmpDisplay(Context context, boolean useOpengl, ConnectCheckerRtmp checker) {
        this.context = context;
        this.checker = checker;
    }

    public boolean prepareAudio() {
        return true;
    }

    /**
     * Returns true and ignores its arguments, where the library configures an encoder and can
     * return false.
     */
    public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation, int dpi) {
        return true;
    }

    public void disableAudio() {
        audioMuted = true;
    }

    public void enableAudio() {
        audioMuted = false;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    /** The platform's screen-capture request, for startActivityForResult. */
    public Intent sendIntent() {
        return ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
    }

    public void setIntentResult(int resultCode, Intent data) {
    }

    /** Connects to rtmp://host[:port]/... (port 1935 when absent) off the main thread. */
    public void startStream(final String url) {
        streaming = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    Uri uri = Uri.parse(url);
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 10000);
                    socket = s;
                    if (checker != null) checker.onConnectionSuccessRtmp();
                } catch (Exception e) {
                    if (checker != null) checker.onConnectionFailedRtmp(e.toString());
                }
            }
        }).start();
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void stopStream() {
        streaming = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        socket = null;
        if (checker != null) checker.onDisconnectRtmp();
    }

    public void startRecord(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            recording = true;
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void stopRecord() {
        recording = false;
    }
}
