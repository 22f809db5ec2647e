/*
 * Robolectric tests for CheckIPAddressActivity. They cover the shown addresses and MAC, the
 * external address fetched over HTTP, and the copy and share buttons with their empty-text toasts.
 * They also cover each row opening DetailActivity with the right id, and the back button. Before
 * each test a local HttpServer starts and Java's proxy properties point at it; after each test
 * both are undone.
 */
package com.quaranor.mac.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckIPAddressActivityTest {
    /**
     * The server answers with this address, and the activity must show it.
     */
    private static final String EXTERNAL_IP = "203.0.113.7";
    private HttpServer server;
    /**
     * The URI of the last request the server saw. Through a proxy the request line carries the
     * absolute URL, so this holds the full address the activity asked for.
     */
    private String requested;

    /** The external-IP fetch reaches this local server through Java's HTTP proxy settings. */
    @Before
    public void startLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        // Backlog 0 means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().toString();
            // A second line is added so the test shows that only the first line is used.
            byte[] body = (EXTERNAL_IP + "\nsecond line\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopLocalServer() {
        // Cleared after each test, so later code in the same JVM does not send HTTP to a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static CheckIPAddressActivity launch() {
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(CheckIPAddressActivity.class).setup().get();
    }

    private static String text(CheckIPAddressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first non-loopback address of the given family across all interfaces, in
     * enumeration order, or null. The expected texts therefore depend on the machine running the
     * test.
     */
    private static String firstAddress(Class<? extends InetAddress> family) throws Exception {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (!address.isLoopbackAddress() && family.isInstance(address)) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheInternalAddressesAndTheMac() throws Exception {
        WifiInfo wifiInfo = Phone.wifi("HomeNetwork");
        // Sets the MAC on the shadow of the WifiInfo returned by Phone.wifi, which the activity is
        // expected to show.
        shadowOf(wifiInfo).setMacAddress("AA:BB:CC:DD:EE:FF");
        CheckIPAddressActivity activity = launch();
        String ipv4 = firstAddress(Inet4Address.class);
        String ipv6 = firstAddress(Inet6Address.class);
        // With no such address the activity shows a fixed text, which is given here as the
        // expected value.
        assertEquals(ipv4 == null ? "Internal IPv4" : ipv4, text(activity, R.id.ipv4txt));
        // Splitting on % drops the scope suffix that getHostAddress can add to link-local IPv6, so
        // "fe80::1%eth0" becomes "fe80::1".
        assertEquals(ipv6 == null ? "NUll" : ipv6.split("%")[0], text(activity, R.id.ipv6txt));
        assertEquals("AA:BB:CC:DD:EE:FF", text(activity, R.id.MACAddress));
    }

    @Test
    public void externalAddressIsTheFirstLineTheUrlAnswers() throws Exception {
        CheckIPAddressActivity activity = launch();
        // Polls up to 100 times at 50 ms, about five seconds in all. Each pass runs pending
        // main-looper work, so a result posted to the main thread can reach the view.
        for (int i = 0; i < 100 && text(activity, R.id.exteranal_IPv4).isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The activity puts a space before the address.
        assertEquals(" " + EXTERNAL_IP, text(activity, R.id.exteranal_IPv4));
        assertEquals("http://checkip.amazonaws.com/", requested);
    }

    @Test
    public void copyPutsTheTextOnTheClipboardOrSaysThereIsNone() {
        CheckIPAddressActivity activity = launch();
        ((TextView) activity.findViewById(R.id.MACAddress)).setText("AA:BB:CC:DD:EE:FF");
        // The text is set directly, so the copy does not depend on what the host provides.
        activity.findViewById(R.id.maccopybtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AA:BB:CC:DD:EE:FF", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copy to Clipboard", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.ipv6txt)).setText("");
        // Empty text gives a toast instead of a clipboard entry.
        activity.findViewById(R.id.ipv6copybtn).performClick();
        assertEquals("No Text To copy!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserWithTheLabelAndValueOrSaysThereIsNone() {
        CheckIPAddressActivity activity = launch();
        ((TextView) activity.findViewById(R.id.ipv4txt)).setText("192.168.1.20");
        activity.findViewById(R.id.ipv4sharebtn).performClick();
        // getNextStartedActivity removes the intent it returns from the queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent under EXTRA_INTENT. Its text is the label, a colon, a
        // blank line and then the value.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Internal IPv4 Address :\n\n192.168.1.20", share.getStringExtra(Intent.EXTRA_TEXT));

        ((TextView) activity.findViewById(R.id.exteranal_IPv4)).setText("");
        activity.findViewById(R.id.ipv4exsharebtn).performClick();
        assertEquals("No Text for Share!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRowOpensItsDetail() {
        CheckIPAddressActivity activity = launch();
        // The three arrays line up by index: row i must send ids[i] and lead to the detail string
        // details[i].
        int[] rows = {R.id.interenalIPv4, R.id.interenalIPv6, R.id.exterenalIPv4, R.id.MACaddress};
        String[] ids = {"internal_ipv4", "ipv6", "external_ipv4", "mac"};
        int[] details = {R.string.internal_ipv4_detail, R.string.ipv6_detail, R.string.external_ipv4_detail,
                R.string.mac_address_detail};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(ids[i], started.getStringExtra("list_id"));

            // Building DetailActivity with the captured intent lets it read the same list_id
            // extra.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();
            assertEquals(detail.getString(details[i]),
                    ((TextView) detail.findViewById(R.id.detail_txt_detail)).getText().toString());
        }
    }

    @Test
    public void backClosesTheScreen() {
        CheckIPAddressActivity activity = launch();
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
