/*
 * Drives the QR code reader activity under Robolectric along its two reading paths and checks what
 * it hands back to its caller. One test feeds detections straight to handleNewBarcode; the other
 * starts the scanner-app fallback and replies to it through the shadow activity. Both then read
 * the result code and the result intent the reader set.
 */
package com.belveria.ui.screens;

import android.app.Activity;
import android.content.Intent;

import com.belveria.barcode.ScanResult;
import com.fenvelin.platform.PlatformSpecificUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRCodeReaderActivityTest {

    @Test
    public void aReadCodeGoesBackToTheCaller() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        reader.handleNewBarcode("https://beta.hikeportal.example/en/trails/100");
        // A second detection follows the first, yet the asserted result is still the first text,
        // so the later detection must not replace it.
        reader.handleNewBarcode("second detection of the same code");
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        ScanResult scan = PlatformSpecificUtils.parseScanResult(shadowOf(reader).getResultIntent());
        assertEquals("https://beta.hikeportal.example/en/trails/100", scan.getResult());
        assertEquals("QR_CODE", scan.getFormat());
    }

    @Test
    public void withoutDetectorAScannerAppReads() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        reader.performFallbackBarcodeSystem();
        ShadowActivity.IntentForResult scan = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Answering the started scan intent with a SCAN_RESULT extra makes the reader pass that
        // text on unchanged as its own result.
        shadowOf(reader).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123"));
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("ABC-123", shadowOf(reader).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
