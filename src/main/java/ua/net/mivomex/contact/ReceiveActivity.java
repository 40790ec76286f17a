package ua.net.mivomex.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

import ua.net.mivomex.contact.encoding.EncodeFunctions;
import ua.net.mivomex.contact.encoding.Scanner;
import ua.net.mivomex.contact.security.PermissionManager;

/**
 * Activity to read contact information from a code with the device camera. The code may consist of
 * several parts that are read separately and then joined together.
 */
public class ReceiveActivity extends AppCompatActivity {
    /**
     * Scanner collects the recognized parts of the code and tells when the scan is finished.
     */
    private Scanner codeScanner;

    /**
     * Part of activity that feeds camera frames to the text recognizer.
     */
    private CameraSource mCameraSource;

    /**
     * Set when the whole code was received, so that further detections are ignored and
     * SuccessfulScanActivity is started only once.
     */
    private boolean isTextReceived;

    /**
     * Key of the intent extra that passes the scanned text to SuccessfulScanActivity.
     */
    public static String SCANNED_TEXT_KEY = "Scanned";

    /**
     * Each new activity starts with no received parts and an empty scanner.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);

        isTextReceived = false;
        codeScanner = new Scanner();

        addCancelButtonHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recognizer and camera source are built once, on the first resume. The camera itself
        // starts whenever the preview surface is created and stops when it is destroyed.
        if (mCameraSource == null) {
            startCameraSource();
        }
    }

    /**
     * Starts receiving information from the camera by setting TextRecognizer as CameraSource
     * processor.
     */
    private void startCameraSource() {
        //  Create the TextRecognizer
        final TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();

        // If the recognizer is not operational, no camera is started and the preview stays empty.
        if (!textRecognizer.isOperational()) {
            return;
        }

        //  Create the mCameraSource using the TextRecognizer.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setAutoFocusEnabled(true)
                .setRequestedFps(2.0f)
                .build();
        final SurfaceView surfaceCameraPreview = (SurfaceView) findViewById(R.id.surface_camera_preview);

        surfaceCameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            @SuppressLint("MissingPermission")
            public void surfaceCreated(@Nullable SurfaceHolder holder) {
                try {
                    // Without permission, the camera is started later in
                    // onRequestPermissionsResult. MissingPermission is suppressed because the
                    // check goes through PermissionManager.
                    if (PermissionManager.checkCameraPermission(ReceiveActivity.this)) {
                        mCameraSource.start(surfaceCameraPreview.getHolder());
                    } else {
                        PermissionManager.requestCameraPermission(ReceiveActivity.this);
                    }
                } catch (Exception exception) {
                    // Log.e does not accept a null message, so a fixed text is logged instead.
                    if(exception.getMessage() != null) {
                        Log.e("Could not start camera", exception.getMessage());
                    }
                    else {
                        Log.e("Could not start camera", "Could not scan code with camera");
                    }
                }
            }

            @Override
            public void surfaceChanged(@Nullable SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@Nullable SurfaceHolder holder) {
                // Releases the camera when the preview surface goes away.
                mCameraSource.stop();
            }
        });

        // With the requested 2 frames per second, detections arrive about twice a second.
        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                // Once the whole code is received, later frames are ignored, so
                // SuccessfulScanActivity starts only once.
                if(isTextReceived) {
                    return;
                }
                if (detections.getDetectedItems().size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();

                    // All text blocks of one frame are joined in detection order. Then all
                    // whitespace is removed, so spaces and line breaks added by the recognizer do
                    // not reach unmaskCode.
                    for(int i = 0; i < detections.getDetectedItems().size(); i++) {
                        String textBlock = detections.getDetectedItems().valueAt(i).getValue();
                        stringBuilder.append(textBlock);
                    }
                    String textBlocksWithoutSpaces = stringBuilder.toString().
                            replaceAll("\\s","");
                    String unmaskedCode = EncodeFunctions.unmaskCode(textBlocksWithoutSpaces);

                    // The scanner keeps parts across frames and reports finished only when the
                    // whole code is collected.
                    codeScanner.processText(unmaskedCode);
                    if(codeScanner.isScanFinished()) {
                        isTextReceived = true;
                        Intent startActivityIntent = new Intent(getApplicationContext(),
                                SuccessfulScanActivity.class);
                        startActivityIntent.putExtra(SCANNED_TEXT_KEY, codeScanner.getScannedText());
                        startActivity(startActivityIntent);
                    }
                }
            }
        });
    }

    /**
     * Starts the camera once the camera permission is granted, otherwise closes the activity.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // If permission is denied, the activity closes. Only IOException is caught here; as in
        // surfaceCreated, a fixed text is logged when it has no message.
        if (PermissionManager.isCameraPermissionGranted(requestCode, permissions, grantResults)) {
            SurfaceView surfaceCameraPreview = (SurfaceView) findViewById(R.id.surface_camera_preview);
            try {
                mCameraSource.start(surfaceCameraPreview.getHolder());
            } catch (IOException e) {
                if(e.getMessage() != null) {
                    Log.e("Could not start camera", e.getMessage());
                }
                else {
                    Log.e("Could not start camera", "Could not scan code with camera");
                }
            }
        } else {
           finish();
        }
    }

    /**
     * Adds pressing-event listener to the cancel button which acts as the back button.
     */
    private void addCancelButtonHandler() {
        Button cancelButton = findViewById(R.id.cancelReceiveButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves exactly like the back button.
                onBackPressed();
            }
        });
    }
}
