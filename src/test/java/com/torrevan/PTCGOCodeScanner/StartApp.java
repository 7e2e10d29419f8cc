/*
 * JUnit entry point and shared helpers that run the app without a phone. The scanner app is faked
 * in the package manager before the launcher activity is built, so calls must go launch first,
 * then scan. Scan then alternates between taking the request the activity started and handing it a
 * result.
 */
package com.torrevan.PTCGOCodeScanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app as the phone's launcher does, with the barcode-scanner app's part played here:
 * each scan is answered with the next code of -Dcodes=A,B,... and the one after the last is
 * cancelled. Prints what the main screen shows. The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity app = launch();
        // The empty default skips scanning, because splitting "" would give one empty code and
        // answer a scan with it.
        String codes = System.getProperty("codes", "");
        if (!codes.isEmpty()) {
            scan(app, codes.split(","));
        }
        System.out.print(((TextView) app.findViewById(R.id.textView1)).getText());
    }

    /** Installs the scanner app and starts the activity that the manifest names as launcher. */
    static PTCGOCodeScannerActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        // The activity is added with a SCAN filter in CATEGORY_DEFAULT, the category Android needs
        // for an implicit intent to resolve to it.
        packages.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);
        // The launch intent names the manifest's MAIN/LAUNCHER activity, so the cast holds only
        // while that is PTCGOCodeScannerActivity.
        return (PTCGOCodeScannerActivity) open(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so views and click listeners
        // exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses Scan, answers each scan that the app starts with the next code, then cancels. */
    static void scan(Activity app, String... codes) {
        app.findViewById(R.id.scanButton).performClick();
        // This loops codes.length + 1 times: with two codes, i = 0 and 1 answer RESULT_OK and i =
        // 2 cancels. The app must start a new scan after every OK, or the next request is null and
        // reading its intent throws.
        for (int i = 0; i <= codes.length; i++) {
            Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
            // The cancel reply is an intent with no SCAN_RESULT extra.
            Intent result = new Intent();
            if (i < codes.length) {
                result.putExtra("SCAN_RESULT", codes[i]);
            }
            shadowOf(app).receiveResult(request,
                    i < codes.length ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
    }
}
