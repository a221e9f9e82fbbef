/*
 * Stand-in for the Google Mobile Vision camera source (see Detector): there is no camera here,
 * so starting shows no preview and hands the detector no frame.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private CameraSource() {
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
