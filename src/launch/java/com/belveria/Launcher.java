package com.belveria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.service.DataDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start (see README): launches an activity of the app under Robolectric, the app's host here,
 * with the stub server running, lets the main looper run, then saves a PNG of the window and
 * prints the texts on screen. It is a launcher, not a test.
 *
 * System properties: start.activity (a class name; MainActivity by default), start.seconds (how
 * long the looper runs; 5 by default), start.png (where the picture goes), start.location
 * ("lat,lng": the device's position, known from the start), start.uri (the intent's data, e.g.
 * sitytrail://folders/300 for FolderActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("start.port", 0));
        try {
            String name = System.getProperty("start.activity", "com.belveria.ui.screens.MainActivity");
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            String position = System.getProperty("start.location");
            if (position != null) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(position.split(",")[0]));
                fix.setLongitude(Double.parseDouble(position.split(",")[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            }
            // the service the lists bind: Robolectric's bindService creates none, Android would
            Robolectric.buildService(DataDownloadService.class).create();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            if (System.getProperty("start.uri") != null) intent.setData(Uri.parse(System.getProperty("start.uri")));
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
            while (System.currentTimeMillis() < end) {
                // the looper's clock follows the wall clock, so that delayed posts run too
                shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/screenshot.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + name + " (stub server " + server.getUrl() + "), window saved to " + png);
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
