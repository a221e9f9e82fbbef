package com.belveria;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveria.data.UserAuth;
import com.belveria.service.DataDownloadService;
import com.belveria.ui.screens.QRCodeReaderActivity;
import com.fenvelin.libs.auth.GLVSityAccountAuthenticator;
import com.fenvelin.libs.auth.GLVSityAccountAuthenticatorActivity;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;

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
 * sitytrail://folders/300 for FolderActivity; without start.activity, a link that Android opens with
 * the activity the manifest gives), start.signin ("user:password": signed in on the account screen
 * first), start.menu ("Title/Title...": options menu items, then the entries of the dialog they
 * open, or else a tab or button with that text, tapped in turn, each waited for up to
 * start.seconds; an activity they start is followed), start.scan (the code a scanner app reads when
 * the QR code reader asks for one) and start.on ("key,key...": boolean preferences turned on, e.g.
 * the debug displays).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("start.port", 0));
        try {
            for (String key : System.getProperty("start.on", "").split(",")) {
                if (!key.isEmpty()) App.getPreferences().putBoolean(key, true);
            }
            if (System.getProperty("start.signin") != null) signIn(System.getProperty("start.signin").split(":", 2));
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (System.getProperty("start.uri") != null) intent.setData(Uri.parse(System.getProperty("start.uri")));
            if (System.getProperty("start.uri") == null || System.getProperty("start.activity") != null) {
                intent.setClassName(RuntimeEnvironment.getApplication(), System.getProperty("start.activity", "com.belveria.ui.screens.MainActivity"));
            }
            ArrayDeque<Activity> screens = new ArrayDeque<>();
            screens.push(launch(intent));
            follow(screens);
            for (String title : System.getProperty("start.menu", "").split("/")) {
                if (title.isEmpty()) continue;
                // the title may come once the screen's data is back from its background thread
                long until = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
                while (!tap(screens.peek(), title)) {
                    if (System.currentTimeMillis() > until) throw new IllegalArgumentException("No " + title + " in the menu or on the screen");
                    tick();
                }
                follow(screens);
            }
            Activity activity = screens.peek();
            String name = activity.getClass().getName();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
            while (System.currentTimeMillis() < end) tick();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/screenshot.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + name + " (stub server " + server.getUrl() + "), window saved to " + png);
            printTexts(root);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for 50 ms; its clock follows the wall clock, so that delayed posts run too. */
    private static void tick() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** The activity of the intent, as Android resolves it (a link by the manifest's filters). */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) throw new IllegalArgumentException("Nothing opens " + intent);
            intent.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Follows the activities started from the top one, as Android would: each is launched on top; one
     * that finishes hands its result to the one below. The QR code reader's camera sees no frame
     * here, so with start.scan its scanner-app fallback reads that code.
     */
    private static void follow(ArrayDeque<Activity> screens) throws ClassNotFoundException {
        while (true) {
            shadowOf(getMainLooper()).idle();
            Activity top = screens.peek();
            if (top.isFinishing() && screens.size() > 1) {
                screens.pop();
                shadowOf(screens.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                continue;
            }
            Intent started = shadowOf(top).getNextStartedActivity();
            if (started == null && top instanceof QRCodeReaderActivity && System.getProperty("start.scan") != null && !top.isFinishing()) {
                ((QRCodeReaderActivity) top).performFallbackBarcodeSystem();
                continue;
            }
            if (started == null) return;
            if ("com.google.zxing.client.android.SCAN".equals(started.getAction())) {
                shadowOf(top).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", System.getProperty("start.scan")));
            } else {
                screens.push(launch(started));
            }
        }
    }

    /**
     * Taps the entry of the dialog in view with that title, else the options menu's item, else a
     * view with that text; false when there is none yet.
     */
    private static boolean tap(Activity activity, String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return true;
                }
            }
            return click(dialog.getWindow().getDecorView(), title);
        }
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return true;
            }
        }
        return click(activity.getWindow().getDecorView(), title);
    }

    /** Clicks the view showing that text, or the clickable view holding it (a tab); false when there is none. */
    private static boolean click(View root, String title) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, title, View.FIND_VIEWS_WITH_TEXT);
        if (views.isEmpty()) return false;
        View view = views.get(0);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return true;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Signs in on the app's account screen. Robolectric's web view has no web engine, so this plays
     * it: the login form posted to the stub SSO server, the page it ends on handed to the screen.
     */
    private static void signIn(String[] login) throws Exception {
        Intent intent = new GLVSityAccountAuthenticator(RuntimeEnvironment.getApplication()).addAccount(null,
                GLVSityAccountDataManager.ACCOUNT_TYPE, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        Activity screen = Robolectric.buildActivity(GLVSityAccountAuthenticatorActivity.class, intent).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(login[0], "UTF-8") + "&password=" + URLEncoder.encode(login[1], "UTF-8")).getBytes("UTF-8"));
        }
        post.getResponseCode();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, post.getURL().toString());
        // the signed-in user, loaded in the background once the account is there
        for (int i = 0; i < 500 && UserAuth.authenticatedUser() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (UserAuth.authenticatedUser() == null) throw new IllegalStateException("Not signed in as " + login[0]);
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
