/*
 * Shows a live camera preview on its own surface, driven entirely by the surface lifecycle
 * callbacks. surfaceCreated opens the camera and binds it to the holder. surfaceChanged turns the
 * preview to match the display and starts it, and surfaceDestroyed stops and releases it. The
 * camera and previewing fields are the state these callbacks share, and surfaceChanged does
 * nothing until surfaceCreated has left a camera in place.
 */
package com.dordafen.metro;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Null until surfaceCreated opens it, and set back to null when opening fails or the surface
     * is destroyed.
     */
    public Camera camera;
    /**
     * Set once a preview has started; surfaceChanged reads it to stop the running preview before
     * reconfiguring it.
     */
    public boolean previewing;
    public SurfaceHolder surfaceHolder;

    public CameraPreview(Context context) {
        super(context);

        camera = null;
        previewing = false;

        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        // Push-buffer type is what older Android versions need for a camera preview surface; newer
        // versions set it themselves and ignore the call.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // No camera means surfaceCreated failed or has not run yet, so there is nothing to turn or
        // start.
        if(this.camera == null) {
            return;
        }

        if(this.previewing) {
            this.camera.stopPreview();
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        WindowManager windowManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so their mounting angle and the display rotation are added
        // and the sum is negated; back cameras subtract the display rotation. Example: a back
        // camera at 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90, and a front camera
        // at 270 with the display at 90 gives (360 - 360 % 360) % 360 = 0.
        degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
        this.camera.setDisplayOrientation(degrees);
        try {
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
            this.previewing = true;
        }catch(Exception e) {
            Log.d("", "Cannot start preview", e);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            // A camera still held from an earlier surface is stopped and released before a new one
            // is opened. Each step swallows its own error, so the release still runs when stopping
            // fails.
            if(this.camera != null) {
                try {
                    this.camera.stopPreview();
                }catch(Exception ignored) {
                }
                try {
                    this.camera.release();
                }catch(Exception ignored) {
                }

                this.camera = null;
            }

            this.camera = Camera.open();
            this.camera.setPreviewDisplay(holder);
        }catch(Exception e) {
            try {
                if(this.camera != null) {
                    try {
                        this.camera.stopPreview();
                    }catch(Exception ignored) {
                    }
                    try {
                        this.camera.release();
                    }catch(Exception ignored) {
                    }

                    this.camera = null;
                }
            }catch(Exception ignored) {
            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the field makes any later surfaceChanged return early until surfaceCreated
        // opens a new camera.
        try {
            if(this.camera != null) {
                try {
                    this.camera.stopPreview();
                }catch(Exception ignored) {
                }

                try {
                    this.camera.release();
                }catch(Exception ignored) {
                }

                this.camera = null;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
