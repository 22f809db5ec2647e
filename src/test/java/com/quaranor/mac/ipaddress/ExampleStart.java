/*
 * Runs the main screen once on a simulated phone with Wi-Fi and traffic counters, and reports what
 * it shows instead of asserting anything. Counters are set before launch, raised after it, and the
 * looper is advanced one second so the screen's per-second readout reflects the difference. It
 * then prints the connection and speed labels and draws the whole window into a PNG. Native
 * graphics mode is what lets the drawn bitmap hold real pixels.
 */
package com.quaranor.mac.ipaddress;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the main screen as Android does, on a phone with a Wi-Fi connection and
 * traffic counters, prints what it shows and saves a screenshot to target/start-screen.png.
 * Run it with: mvn -B test -Dtest=ExampleStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNetwork");
        // The same WifiInfo is registered with WifiManager, and the active network is marked as a
        // connected Wi-Fi network, so the screen treats the connection as Wi-Fi.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        ShadowTrafficStats.setTotalRxBytes(5_000_000);
        ShadowTrafficStats.setTotalTxBytes(1_000_000);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Between the launch reading and these values, the counters grow by 2,411,724 bytes
        // received and 1,536 bytes sent; the one-second tick below turns these into the printed
        // speeds.
        ShadowTrafficStats.setTotalRxBytes(5_000_000 + 2_411_724);
        ShadowTrafficStats.setTotalTxBytes(1_000_000 + 1536);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        System.out.println("Connection: " + text(activity, R.id.start_txt_connection_type));
        // Number and unit sit in separate views, so each printed line joins the two.
        System.out.println("Download:   " + text(activity, R.id.download_data) + text(activity, R.id.spdtstdownlod));
        System.out.println("Upload:     " + text(activity, R.id.upload_data) + text(activity, R.id.spdtstupload));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and draw paints the whole window into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This relative path resolves against the test run's working directory; FileOutputStream
        // fails if the target directory does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
