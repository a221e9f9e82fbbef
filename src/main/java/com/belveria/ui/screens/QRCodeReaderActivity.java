/*
 * Runs a camera scan on the screen's surface and returns the first code it reads. When the surface
 * exists, the camera permission is checked, and the scan starts at once or after the permission
 * request's answer. A refused permission or a scan that can't start hands the work to the external
 * scanner app through the scan intent. The app's answer goes back through handleNewBarcode, so
 * both paths return the same extras. The scanner is set up in onCreate and released in onDestroy.
 */
package com.belveria.ui.screens;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belveria.R;
import com.belveria.barcode.ScanResult;
import com.fenvelin.platform.PlatformSpecificUtils;

import java.io.IOException;

/**
 * Scans a QR code with the camera and hands it back to the caller: RESULT_OK with the code in the
 * extra "SCAN_RESULT" (and "SCAN_RESULT_FORMAT"), the extras PlatformSpecificUtils.parseScanResult
 * reads. Where the detector can't run, a barcode scanner app scans instead.
 */
public class QRCodeReaderActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * These request codes keep the scanner app's result apart from the permission answer, since
     * both come back to this activity.
     */
    private static final int REQUEST_SCANNER_APP = 1;
    private static final int REQUEST_CAMERA = 2;

    private SurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        mSurfaceView = findViewById(R.id.surfaceView);
        // Scanning waits for surfaceCreated because the detector draws into this surface, so the
        // permission check runs only once the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        // It is set up here and released in onDestroy, so the scanner lives as long as the
        // activity does.
        PlatformSpecificUtils.setupBarcodeScanner(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformSpecificUtils.releaseBarcodeScanner();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The scan then starts from onRequestPermissionsResult, and the return keeps it from
            // starting without the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        startScan();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the preview surface gone the scan stops, and a new surface goes through
        // surfaceCreated and starts it again.
        PlatformSpecificUtils.stopBarcodeScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as when the request is interrupted, counts as refused and
            // leads to the scanner app.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                performFallbackBarcodeSystem();
            }
        }
    }

    private void startScan() {
        try {
            PlatformSpecificUtils.startBarcodeScan(mSurfaceView);
        } catch (SecurityException | IOException e) {
            performFallbackBarcodeSystem();
        }
    }

    /** Has a barcode scanner app scan instead; without one the screen closes with nothing. */
    public void performFallbackBarcodeSystem() {
        try {
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCANNER_APP);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** A code was read: it goes back to the caller (the first one only). */
    public void handleNewBarcode(String rawValue) {
        // After the first code the activity is finishing, so any later code from the detector is
        // dropped.
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", rawValue);
        // The format is written as QR_CODE here, also for a code that came back from the scanner
        // app.
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCANNER_APP) {
            // A cancelled scan, missing data or a result without a code all close this screen as
            // cancelled.
            ScanResult scan = resultCode == RESULT_OK && data != null ? PlatformSpecificUtils.parseScanResult(data) : null;
            if (scan != null && scan.getResult() != null) {
                handleNewBarcode(scan.getResult());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
