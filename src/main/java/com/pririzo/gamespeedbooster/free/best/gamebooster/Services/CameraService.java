/*
 * Runs in the foreground, opens a camera in onCreate and shows its preview in a SurfaceView added
 * as an overlay window near the top-left corner. The preview starts only once the surface exists,
 * in surfaceCreated. The static instance field lets other code reach the running service to call
 * stopCameraService. That call releases the camera, then removes the window, then stops the
 * service, and onDestroy clears instance.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pririzo.gamespeedbooster.free.best.gamebooster.R;

import java.io.IOException;

/**
 * A bubble over other apps showing the front camera's preview while a stream or a recording runs.
 * Its side grows with the camera_size setting (0 to 100). The streaming services end it through
 * stopCameraService().
 */
public class CameraService extends Service implements SurfaceHolder.Callback {

    public static CameraService instance;
    private static final int NOTIFICATION_ID = 1202;

    private WindowManager windowManager;
    private SurfaceView cameraView;
    private Camera camera;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForeground(NOTIFICATION_ID, AppLauncheCheckService.notification(this, "Camera is on").build());

        // The back camera (0) is used only when there is no front one.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The loop keeps the last front-facing camera it finds.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) cameraId = i;
        }
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened; camera then
            // stays null and the bubble stays blank.
            camera = Camera.open(cameraId);
            // Rotates the preview image by 90 degrees clockwise.
            camera.setDisplayOrientation(90);
        } catch (RuntimeException e) {
            Log.e("MyMessage", "CAMERA OPEN FAILED : " + e.toString());
        }

        // 0 gives a 60 dp bubble, 100 a 200 dp one; the default matches the settings' 50.
        int cameraSize = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
                .getInt(getString(R.string.camera_size), 50);
        // For the default 50 the side is 60 + 70 = 130 dp, which is 260 px at density 2.0.
        int side = (int) ((60 + 1.4f * cameraSize) * getResources().getDisplayMetrics().density);

        // From Android 8 apps cannot add TYPE_PHONE windows, so TYPE_APPLICATION_OVERLAY is used
        // there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath the bubble.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(side, side, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        // Because gravity is TOP|START, x and y are pixel offsets from the top-left corner.
        params.y = 100;

        cameraView = new SurfaceView(this);
        cameraView.getHolder().addCallback(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(cameraView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not restart the service if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no camera, because opening failed or it was already released, the surface is left
        // empty.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("MyMessage", "CAMERA PREVIEW FAILED : " + e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Releases the camera, removes the bubble and stops the service.
     */
    public void stopCameraService() {
        if (camera != null) {
            // The preview is stopped before release, and nulling the field makes a second call
            // skip this block.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (cameraView != null) {
            // Nulling cameraView afterwards keeps a repeat call from removing a view that is no
            // longer attached.
            windowManager.removeView(cameraView);
            cameraView = null;
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
