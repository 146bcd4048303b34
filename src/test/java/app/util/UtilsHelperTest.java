/*
 * Robolectric tests of the UtilsHelper singleton. Before each test, a launched AppActivity hands
 * itself to the helper in onCreate, and the tests then drive its device, sharing, bridge, support
 * and download methods. Scripts sent to the game are read back from logs under the
 * Cocos2dxJavascriptJavaBridge tag after a GL-thread barrier. Work done on other threads is
 * awaited by polling. Tests write helper fields such as organicSource, downloading and userInfo
 * directly to pick the branch under test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnetec.Application;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsHelperTest {
    private AppActivity activity;
    private UtilsHelper helper;

    @Before
    public void launch() {
        // setup() drives the activity through its start-up lifecycle, so AppActivity.onCreate has
        // already called UtilsHelper.init with this activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        helper = UtilsHelper.getInstance();
    }

    /** The scripts evaluated so far, once the GL thread has run what was posted to it. */
    private List<String> scripts() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Posts a countdown behind everything already posted. Once it runs, earlier scripts have
        // been evaluated, provided the GL thread runs posts in order.
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 seconds. The assertion after the
        // loop fails the test if the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initReadsManifestAndFetchesAdvertisingId() throws Exception {
        assertEquals("com.wwerbdbv.asghkjgg.vbnmtphome", helper.bundleId);
        assertEquals("1.0", helper.bundleVersion);
        assertEquals(1, helper.bundleCode);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The advertising id reaches the static field from another thread, so it is awaited rather
        // than read at once.
        waitFor(() -> id.equals(UtilsHelper.advertisingId));
    }

    @Test
    public void deviceInfoFallsBackToSavedOrganic() throws Exception {
        // ANDROID_ID is set before getDeviceInfo so that the androidId field has a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        helper.organicSource = "Organic";
        JSONObject info = new JSONObject(helper.getDeviceInfo());
        assertEquals("Organic", info.getString("organic"));
        assertEquals(helper.appsflyerId, info.getString("appsflyerId"));
        assertEquals(helper.deviceFingerprint(), info.getString("originalId"));
        // The fingerprint used as originalId is expected to be exactly 15 characters long.
        assertEquals(15, info.getString("originalId").length());
        assertEquals("a1b2", info.getString("androidId"));
        assertEquals(1, info.getInt("bundleCode"));

        // An empty organicSource makes getDeviceInfo fall back to the "organic" value saved
        // through Prefs.
        helper.organicSource = "";
        Prefs.put(Application.instance, "organic", "Non-organic");
        assertEquals("Non-organic", new JSONObject(helper.getDeviceInfo()).getString("organic"));
    }

    @Test
    public void simCountryOnlyWhenReady() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("IN");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Any SIM state other than READY yields an empty country; once READY, "IN" comes back
        // lower-cased as "in".
        assertEquals("", helper.getSimCountry());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("in", helper.getSimCountry());
    }

    @Test
    public void wifiSignalAndMonitor() throws Exception {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setRssi(-65);
        shadowOf(wifi).setConnectionInfo(connection);
        wifi.setWifiEnabled(true);
        // An RSSI of -65 is reported as 65. The monitor later stores the same value into
        // wifiSignal, and a disabled radio gives -1.
        assertEquals(65, helper.getWifiSignal());
        waitFor(() -> helper.wifiSignal == 65);
        wifi.setWifiEnabled(false);
        assertEquals(-1, helper.getWifiSignal());
    }

    @Test
    public void batteryStatus() {
        // getBatteryStatus reads this sticky broadcast and formats it as level_scale_[status
        // label], here 80_100_ followed by the charging label.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("80_100_[正在充电]", helper.getBatteryStatus());
    }

    @Test
    public void clipboardRoundTrip() {
        // Surrounding spaces and the newline are trimmed, so "  invite-42 \n" is stored as
        // "invite-42".
        assertTrue(helper.copyToClipboardAsync("  invite-42 \n"));
        assertEquals("invite-42", helper.getClipboardText());
    }

    @Test
    public void shareTargetsAppOrChooser() {
        // Types 1 and 2 each target one fixed app package; any other type, such as 3, opens a
        // chooser instead.
        helper.shareTextOnUi("join me", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("join me", intent.getStringExtra(Intent.EXTRA_TEXT));
        helper.shareTextOnUi("join me", 2);
        assertEquals("org.telegram.messenger", shadowOf(activity).getNextStartedActivity().getPackage());
        helper.shareTextOnUi("join me", 3);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareWithoutAppShowsToast() {
        // checkActivities(true) makes startActivity fail for intents that no installed activity
        // resolves. Sharing to the fixed package then shows the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        helper.shareTextOnUi("join me", 1);
        assertEquals("App is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientation() {
        helper.setOrientationOnUi(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        helper.setOrientationOnUi(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void messagesReachTheGame() throws Exception {
        // The quote marks and the backslash must arrive escaped, as the \" and \\ in the expected
        // script show.
        helper.sendBridgeMessageOnUi("say \"hi\" \\ now");
        helper.runBridgeOnUi();
        // Both the event type and its data are quoted, so the JSON data travels as one string
        // argument.
        helper.sendNativeEvent("Slot_Event", "{\"a\":1}");
        List<String> scripts = scripts();
        assertTrue(scripts.contains("cc.game.emit('Bridge_Message', \"say \\\"hi\\\" \\\\ now\")"));
        assertTrue(scripts.contains("cc.game.emit('Bridge_Ready')"));
        assertTrue(scripts.contains("cc.game.emit(\"Slot_Event\", \"{\\\"a\\\":1}\")"));
    }

    @Test
    public void customerSupport() {
        // Clears the initialized flag and userConfig so that initAIHelp runs initialization again
        // from a known state.
        helper.aihelpInitialized = false;
        AIHelpSupport.userConfig = null;
        helper.initAIHelp();
        // The initialized callback is posted to the main looper; idling it makes AppActivity log
        // "AIHelp initialized".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(com.wwerbdbv.asghkjgg.vbnmtphome.R.string.aihelp_appkey), AIHelpSupport.appKey);
        assertEquals("AIHelp initialized", ShadowLog.getLogsForTag("AppActivity").get(0).msg);

        // With the helper already initialized and userInfo set, initAIHelp opens a human-support
        // conversation using userId and userName from the JSON.
        helper.userInfo = "{\"userId\":\"u1\",\"userName\":\"Ann\"}";
        helper.initAIHelp();
        assertEquals("showConversation HUMAN_SUPPORT humanSupportButton=true userId=u1 userName=Ann",
                ShadowLog.getLogsForTag("AIHelpSupport").get(0).msg);

        // After updateAIHelpUser with u2, the test expects the stored userId to remain u1.
        helper.updateAIHelpUser("{\"userId\":\"u2\"}");
        assertEquals("u1", AIHelpSupport.userConfig.userId);
    }

    private HttpServer serve(byte[] body, AtomicInteger requests) throws Exception {
        // Port 0 lets the system choose a free port. The handler counts requests, so tests can
        // check how many downloads reached the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            requests.incrementAndGet();
            // Sending the real body length lets the downloader know the content length, which it
            // needs before it reports progress.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void downloadSavesFileAndReports() throws Exception {
        // A repeating byte pattern makes the final file comparison catch any missing or reordered
        // chunk.
        byte[] body = new byte[300_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = serve(body, requests);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
        Locale locale = Locale.getDefault();
        // A German default locale would print a decimal comma. The expected '1.000000' checks that
        // progress text uses a point regardless of locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            helper.startDownload("bundle.zip", url);
            waitFor(() -> !helper.downloading);
            List<String> scripts = scripts();
            assertTrue(scripts.contains("cc.game.emit('Slot_DownloadProgress', '1.000000')"));
            // Progress is emitted whenever the whole percent changes. 300000 bytes read in
            // 8192-byte chunks is about 37 reads of roughly 2.7% each, so well over 10 scripts.
            assertTrue(scripts.size() > 10);
            assertEquals("cc.game.emit('Slot_DownloadComplete')", scripts.get(scripts.size() - 1));
            assertTrue(java.util.Arrays.equals(body, Files.readAllBytes(new File(activity.getFilesDir(), "bundle.zip").toPath())));

            // A second download can start only because the first one cleared downloading in its
            // finally block; two requests prove it ran.
            helper.startDownload("second.zip", url);
            waitFor(() -> !helper.downloading);
            assertEquals(2, requests.get());
            assertTrue(new File(activity.getFilesDir(), "second.zip").exists());
        } finally {
            Locale.setDefault(locale);
            server.stop(0);
        }
    }

    @Test
    public void downloadRefusesOutsideNamesAndFreesOnFailure() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = serve(new byte[10], requests);
        int port = server.getAddress().getPort();
        try {
            // A name containing ../ is refused before any thread starts, so downloading stays
            // false.
            helper.startDownload("../x", "http://127.0.0.1:" + port + "/file");
            assertFalse(helper.downloading);
            // While downloading is true, a new start is refused. The flag is reset by hand
            // afterwards so later steps can run.
            helper.downloading = true;
            helper.startDownload("busy.zip", "http://127.0.0.1:" + port + "/file");
            helper.downloading = false;
            assertEquals(0, requests.get());

            // The server returns 404 for /missing, so getInputStream throws. The failure is
            // logged, downloading is cleared, and completion is never emitted.
            helper.startDownload("missing.zip", "http://127.0.0.1:" + port + "/missing");
            waitFor(() -> !helper.downloading);
            assertFalse(scripts().contains("cc.game.emit('Slot_DownloadComplete')"));
        } finally {
            server.stop(0);
        }
    }
}
