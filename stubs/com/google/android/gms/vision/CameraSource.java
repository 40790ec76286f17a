// Stand-in for Mobile Vision's CameraSource (the served play-services-vision cannot recognise text
// without Play services on a phone, and the camera is a device). The device has one camera; a
// started CameraSource owns it and hands each text held before it, one frame per text, to its
// detector (for TextRecognizer: TextBlocks to the processor's receiveDetections), on the main
// looper.
//
// Hook for runs and tests: CameraSource.holdBeforeCamera(String... frames) is a person holding
// texts up to the camera. With a started camera each text becomes one frame, delivered in order on
// the main looper (idle it under Robolectric); with no started camera the texts wait and are
// delivered once a camera starts.
package com.google.android.gms.vision;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    /** Texts held up while no camera was started, oldest first. */
    private static final Deque<String> waitingFrames = new ArrayDeque<>();
    /** The started camera source that owns the device camera, or null. */
    private static CameraSource current;

    private final Detector<?> detector;
    private final int facing;
    private final int previewWidth;
    private final int previewHeight;
    private final float fps;
    private final boolean autoFocus;

    private CameraSource(Detector<?> detector, int facing, int previewWidth, int previewHeight,
                         float fps, boolean autoFocus) {
        this.detector = detector;
        this.facing = facing;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.fps = fps;
        this.autoFocus = autoFocus;
    }

    /** Hook: texts held before the camera, one frame each (see the top of this file). */
    public static void holdBeforeCamera(String... frames) {
        synchronized (CameraSource.class) {
            waitingFrames.addAll(Arrays.asList(frames));
            if (current != null) {
                current.postFrameTurns(frames.length);
            }
        }
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (surfaceHolder == null) throw new IOException("No preview surface");
        synchronized (CameraSource.class) {
            // Only one source can hold the camera; the newest one takes it over.
            current = this;
            postFrameTurns(waitingFrames.size());
        }
        return this;
    }

    public void stop() {
        synchronized (CameraSource.class) {
            if (current == this) current = null;
        }
    }

    /**
     * Posts one frame-taking turn per text; each turn, run on the main looper, takes the oldest
     * waiting text if this source still owns the camera (else the text waits for the next start).
     * Called holding the class lock.
     */
    private void postFrameTurns(int count) {
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    String frame;
                    synchronized (CameraSource.class) {
                        if (current != CameraSource.this || waitingFrames.isEmpty()) return;
                        frame = waitingFrames.poll();
                    }
                    detector.receiveHeldText(frame);
                }
            });
        }
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing = CAMERA_FACING_BACK;
        private int previewWidth = 1024;
        private int previewHeight = 768;
        private float fps = 30.0f;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            if (context == null) throw new IllegalArgumentException("No context supplied.");
            if (detector == null) throw new IllegalArgumentException("No detector supplied.");
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid preview size");
            this.previewWidth = width;
            this.previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            this.autoFocus = enabled;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            if (fps <= 0) throw new IllegalArgumentException("Invalid fps");
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing, previewWidth, previewHeight, fps, autoFocus);
        }
    }
}
