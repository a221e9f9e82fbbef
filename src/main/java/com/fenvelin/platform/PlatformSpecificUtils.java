/*
 * Static hooks that bind the app to Google and Firebase services. Setup methods register
 * reporters, ads, billing and the map driver, converters turn a Maptype record into dynamic map
 * types or static layers, and several fixed-answer methods report capabilities. A QR scanner lives
 * in two shared static fields: setupBarcodeScanner must run first, then startBarcodeScan and
 * stopBarcodeScan drive the camera, and releaseBarcodeScanner frees both fields and clears them.
 * Ad placement keys map to ad unit ids in a static map filled at class load.
 */
package com.fenvelin.platform;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import com.fenvelin.fitness.GoogleFitProvider;
import com.fenvelin.libs.abo.billing.BillingManager;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.DriverManager;
import com.fenvelin.libs.maps.impl.google.GoogleMapFactory;
import com.fenvelin.libs.maps.layers.IdentifiableOverlay;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.maps.maptypes.BaseMapType;
import com.fenvelin.libs.maps.maptypes.CleanMapType;
import com.fenvelin.libs.maps.maptypes.RasterDownloadableMapType;
import com.fenvelin.libs.maps.maptypes.StyledRasterMapType;
import com.fenvelin.libs.maps.maptypes.TMSMapType;
import com.fenvelin.libs.reporting.AnalyticsReporter;
import com.fenvelin.libs.reporting.CrashReporter;
import com.fenvelin.libs.stylejson.Style;
import com.fenvelin.staticmap.layers.Layer;
import com.fenvelin.universal.fitness.FitnessProvider;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belveria.barcode.ScanResult;
import com.belveria.data.Maptype;
import com.belveria.maps.dynamical.SITYMapType;
import com.belveria.maps.statical.RasterBasedMapType;
import com.belveria.pricing.GoogleAdLoader;
import com.belveria.reporting.FirebaseAnalyticsReporter;
import com.belveria.reporting.FirebaseCrashReporter;
import com.belveria.ui.screens.QRCodeReaderActivity;

import java.io.IOException;
import java.util.HashMap;

public class PlatformSpecificUtils {

    // ------------------ KEYS --------------------------
    public static final String AD_RECORD_SAVED = "ad.sitytrailv2.android.recordsaved";
    public static final String AD_TRAILS_LIST1 = "ad.sitytrailv2.android.trails.list1";
    public static final String AD_TRAILS_LIST2 = "ad.sitytrailv2.android.trails.list2";
    public static final String AD_TRAILS_LIST3 = "ad.sitytrailv2.android.trails.list3";
    public static final String AD_TRAILS_OPEN_BANNER = "ad.sitytrailv2.android.trails.open.banner";
    public static final String AD_TRAILS_OPEN_VIDEO = "ad.sitytrailv2.android.trails.open.video";
    public static final String AD_HOME_NEWSFEED1 = "ad.sitytrailv2.android.home.newsfeed1";
    public static final String AD_HOME_NEWSFEED2 = "ad.sitytrailv2.android.home.newsfeed2";
    public static final String AD_HOME_NEWSFEED3 = "ad.sitytrailv2.android.home.newsfeed3";
    public static final String AD_DIAPOSITIVE = "ad.sitytrailv2.android.diapositive";
    public static final String AD_MY_DATA_HOME = "ad.sitytrailv2.android.mydata.home";

    // ------------------ GLOBALS --------------------------

    private static BarcodeDetector mBarcodeDetector;
    /**
     * setupBarcodeScanner sets both scanner fields together and releaseBarcodeScanner clears them
     * together; start and stop check only the detector and rely on that pairing.
     */
    private static CameraSource mCameraSource;
    /**
     * getAdCodes hands out this same instance, so a change made by one caller is seen by every
     * later caller.
     */
    private static final HashMap<String, String> mAdCodes = new HashMap<>();

    // Ad placement key -> ad unit id
    static {
        mAdCodes.put(AD_RECORD_SAVED, "YOUR_AD_UNIT_ID_RECORD_SAVED");
        mAdCodes.put(AD_TRAILS_LIST1, "YOUR_AD_UNIT_ID_TRAILS_LIST1");
        mAdCodes.put(AD_TRAILS_LIST2, "YOUR_AD_UNIT_ID_TRAILS_LIST2");
        mAdCodes.put(AD_TRAILS_LIST3, "YOUR_AD_UNIT_ID_TRAILS_LIST3");
        mAdCodes.put(AD_TRAILS_OPEN_BANNER, "YOUR_AD_UNIT_ID_TRAILS_OPEN_BANNER");
        mAdCodes.put(AD_TRAILS_OPEN_VIDEO, "YOUR_AD_UNIT_ID_TRAILS_OPEN_VIDEO");
        mAdCodes.put(AD_HOME_NEWSFEED1, "YOUR_AD_UNIT_ID_HOME_NEWSFEED1");
        mAdCodes.put(AD_HOME_NEWSFEED2, "YOUR_AD_UNIT_ID_HOME_NEWSFEED2");
        mAdCodes.put(AD_HOME_NEWSFEED3, "YOUR_AD_UNIT_ID_HOME_NEWSFEED3");
        mAdCodes.put(AD_DIAPOSITIVE, "YOUR_AD_UNIT_ID_DIAPOSITIVE");
        mAdCodes.put(AD_MY_DATA_HOME, "YOUR_AD_UNIT_ID_MY_DATA_HOME");
    }


    // -------------------- Services Setups

    public static void setupAnalyticsService(Context context) {
        AnalyticsReporter.instance().setHandler(new FirebaseAnalyticsReporter(context));
    }

    public static void setupCrashService(Context context) {
        CrashReporter.instance().setHandler(new FirebaseCrashReporter(context));
    }

    public static void setupAdsService(Context context){
        // Initializes the Mobile Ads SDK and mutes ad audio before preloading. It then warms a
        // reward ad for the trail-open video placement and an interstitial for the trail-open
        // banner placement, passing placement keys rather than unit ids.
        MobileAds.initialize(context);
        MobileAds.setAppMuted(true);
        GoogleAdLoader.instance().preloadRewardAd(context, PlatformSpecificUtils.AD_TRAILS_OPEN_VIDEO);
        GoogleAdLoader.instance().preloadInterstitialAd(PlatformSpecificUtils.AD_TRAILS_OPEN_BANNER);
    }

    public static void setupInAppBilling(){
        // Reads the billing public key from the application metadata entry under this name.
        BillingManager.setBase64EncodedPublicKey(App.getMetadata().getString("com.fenvelin.libs.abo.IAB_KEY"));
    }

    public static void setupMapView(){
        // Selects the map implementation by registering the Google factory's class name with the
        // driver manager.
        DriverManager.setDriver(GoogleMapFactory.class.getName());
    }

    public static boolean isSpeechSynthesisAvailable(){
        // Reports speech synthesis as available without checking the device.
        return true;
    }
    // --------------------  Services
    public static void logExceptionToCrashService(Exception e){
        // Sends the exception straight to Crashlytics rather than through the CrashReporter
        // handler registered by setupCrashService.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    // ----------------------- MapView ------------------------
    public static BaseMapType convertDynamicMapType(Maptype mapType) {
        // A null record yields a plain CleanMapType. Type 'STYLED' builds a styled raster from id
        // and style; any other type builds a TMS source from URL and id. Both get the record's
        // zoom range and HD flag.
        if (mapType == null) return new CleanMapType();
        SITYMapType converted;
        if (mapType.getType().equals("STYLED")) {
            converted = new SITYMapType(new StyledRasterMapType(mapType.getMaptypeId(), mapType.getStyle()));
        } else {
            converted = new SITYMapType(new TMSMapType(mapType.getUrl(), mapType.getMaptypeId()));
        }
        converted.setMinZoom(mapType.getMinzoom());
        converted.setMaxZoom(mapType.getMaxzoom());
        converted.setHD(mapType.isHD());
        return converted;
    }

    /**
     * Returns null whenever the converted type is not a RasterDownloadableMapType, so callers must
     * handle null.
     */
    public static Layer convertStaticMapType(Maptype mapType) {
        BaseMapType converted = convertDynamicMapType(mapType);
        if (converted instanceof RasterDownloadableMapType) {
            return new RasterBasedMapType((RasterDownloadableMapType) converted);
        }
        return null;
    }

    public static boolean isGooglePlayServicesAvailable() {
        // Only ConnectionResult.SUCCESS counts; any other status, such as services needing an
        // update, reports unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.getApplication())== ConnectionResult.SUCCESS;
    }

    public static void setupBarcodeScanner(final QRCodeReaderActivity qrCodeReaderActivity) {
        // mBarcodeDetector is set only after a processor has been attached.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(qrCodeReaderActivity)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // If the detector can't run on this device, the activity's fallback scanner takes over and
        // the static fields stay unset, so startBarcodeScan and stopBarcodeScan do nothing.
        if (!barcodeDetector.isOperational()) {
            qrCodeReaderActivity.performFallbackBarcodeSystem();
            return;
        }

        // Creates one tracker per detected barcode. Each update passes the raw value to the
        // activity on the UI thread, because tracker callbacks run on the detector's processing
        // thread. The same code can therefore arrive repeatedly while it stays in view.
        MultiProcessor.Factory<Barcode> factory = new MultiProcessor.Factory<Barcode>() {
            @Override
            public Tracker<Barcode> create(Barcode barcode) {
                Tracker<Barcode> tracker = new Tracker<Barcode>() {

                    @Override
                    public void onUpdate(Detector.Detections<Barcode> detections, final Barcode barcode) {
                        qrCodeReaderActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrCodeReaderActivity.handleNewBarcode(barcode.rawValue);
                            }
                        });

                    }
                };
                return tracker;
            }
        };
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(factory).build());
        mBarcodeDetector = barcodeDetector;

        mCameraSource = new CameraSource.Builder(qrCodeReaderActivity, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(true)
                .build();
        // Stopped right after building, so the camera runs only once startBarcodeScan attaches a
        // surface.
        mCameraSource.stop();

    }

    /**
     * CameraSource.start throws SecurityException without camera permission and IOException if the
     * preview surface can't be used.
     */
    public static void startBarcodeScan(SurfaceView surfaceView) throws SecurityException, IOException {
        if(mBarcodeDetector!=null){
            mCameraSource.start(surfaceView.getHolder());
        }
    }

    public static void stopBarcodeScan(){
        if(mBarcodeDetector!=null){
            mCameraSource.stop();
        }
    }

    public static void releaseBarcodeScanner(){
        // The camera is released before the detector it feeds. Clearing both fields makes start
        // and stop no-ops until setup runs again.
        if ( mCameraSource != null ){
            mCameraSource.release();
            mCameraSource = null;
        }

        if ( mBarcodeDetector != null ){
            mBarcodeDetector.release();
            mBarcodeDetector = null;
        }
    }

    public static ScanResult parseScanResult(@SuppressWarnings("NullableProblems") Intent intent) {
        // Missing extras come back as null and pass to ScanResult as such.
        String scanResult = intent.getStringExtra("SCAN_RESULT");
        String scanFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");
        byte[] scanResultBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
        return new ScanResult(scanResult, scanFormat, scanResultBytes);
    }

    public static HashMap<String, String> getAdCodes(){
        return mAdCodes;
    }

    public static boolean areLayersAvailable() {
        return true;
    }

    public static IdentifiableOverlay createBuildingLayer(Style buildingStyle) {
        // Ignores the given style and returns a fresh ObjectLayer on each call.
        return new ObjectLayer();
    }

    public static FitnessProvider getFitnessProvider() {
        return GoogleFitProvider.instance();
    }

    public static String getStoreExclusiveProduct() {
        // Always returns null, so callers must treat the result as possibly null.
        return null;
    }

    public static boolean isHuaweiMobileServicesAvailable() {
        return false;
    }

    public static boolean isAdsFrameworkEnabled() {
        return true;
    }

    public static boolean allowsStorageOnExternalCard() {
        return true;
    }
}
