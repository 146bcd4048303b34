/*
 * Gathers device, package, battery, clipboard and attribution details for the game's script layer,
 * and routes its calls to native sharing, clipboard, support chat, downloads and card scoring. One
 * lazily created instance must get init with the running activity before any other instance
 * method, because nearly every method goes through that activity. init also starts the background
 * Wi-Fi poller and the advertising-ID lookup. Results go back as returned strings, as messages
 * posted on the UI thread to the action bridge, or as game events evaluated on the engine's GL
 * thread. The application class fills the attribution fields, and getDeviceInfo reads them back.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnetec.Application;
import com.wwerbdbv.asghkjgg.vbnmtphome.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MyHelper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.ActionBridge;
import bridge.BridgeInitializer;
import download.FileDownloader;
import nativebridge.NativeBridge;

public class UtilsHelper {
    private static UtilsHelper instance;

    public String appsflyerId = "";
    public String adjustId = "";
    /**
     * This field is static and is written by a background executor thread. It stays empty until
     * that lookup finishes, so device info built earlier carries an empty deviceId.
     */
    public static String advertisingId = "";
    /**
     * The attribution listeners in Application set this field. While it is still empty,
     * getDeviceInfo falls back to the value saved under the "organic" preference.
     */
    public String organicSource = "";
    public String inviteCode = "";
    public String bundleId = "";
    public String bundleVersion = "";
    public int bundleCode = 0;


    private AppActivity activity;
    private TelephonyManager telephonyManager;

    public static AppEventsLogger appEventsLogger;

    /**
     * JSON text that initAIHelp passes to updateAIHelpUser on repeat calls; while it is empty, the
     * user update is skipped.
     */
    public String userInfo;

    public boolean aihelpInitialized = false;

    /**
     * While this is true, startDownload ignores new requests. It is set just before the path is
     * handed to the downloader.
     */
    public Boolean downloading = false;

    /**
     * The monitor thread overwrites this about once a second with getWifiSignal's result, so it
     * holds -1 while Wi-Fi is off and 0 before the first poll.
     */
    public int wifiSignal = 0;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * attribution listeners also reach it through here, possibly before init has run.
     */
    public static UtilsHelper getInstance() {
        if (instance == null) {
            instance = new UtilsHelper();
        }
        return instance;
    }

    /**
     * The activity and telephony service are stored first because loadPackageInfo, the Wi-Fi
     * monitor and getSimCountry all read them.
     */
    public void init(AppActivity activity) {
        this.activity = activity;
        appEventsLogger = AppEventsLogger.newLogger(activity);

        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        BridgeInitializer.init(activity);

        loadPackageInfo();
        startWifiMonitor();
        fetchAdvertisingIdAsync();

        NativeBridge.getInstance().init(activity);
    }

    /**
     * Returns the absolute RSSI, so a reading of -55 dBm becomes 55 and a smaller number means a
     * stronger signal. -1 means the Wi-Fi service is missing or disabled.
     */
    public int getWifiSignal() {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            int rssi = wifiManager.getConnectionInfo().getRssi();

            return Math.abs(rssi);
        }
        return -1;
    }

    /**
     * Loops until the thread is interrupted, sleeping one second between polls. An interrupt is
     * logged and ends the loop for good.
     */
    private void monitorWifi() {
        try {
            while (true) {
                Thread.sleep(1000);
                wifiSignal = getWifiSignal();
            }
        } catch (InterruptedException e) {
            Log.e("UtilsHelper", "Wifi monitor interrupted", e);
        }
    }

    /**
     * Each call starts one more polling thread, and init already calls it once.
     */
    public void startWifiMonitor() {
        new Thread(this::monitorWifi).start();
    }

    /**
     * bundleId is taken before the try, so it is set even when the lookup fails. On failure the
     * version name stays empty and the code stays 0.
     */
    private void loadPackageInfo() {
        bundleId = activity.getPackageName();
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(bundleId, 0);
            bundleVersion = packageInfo.versionName;
            bundleCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UtilsHelper", "Error getting package info", e);
        }
    }

    /**
     * The single-thread executor runs the lookup once. shutdown only refuses new tasks, so the
     * queued lookup still completes and its thread then ends.
     */
    private void fetchAdvertisingIdAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::fetchAdvertisingId);
        executor.shutdown();
    }

    /**
     * Returns the SIM's ISO country code in lower case when the SIM reports ready, and an empty
     * string otherwise.
     */
    public String getSimCountry() {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimCountryIso().toLowerCase() : "";
    }

    /**
     * Rebuilds the JSON on every call and re-reads the Adjust id each time. Any JSON error yields
     * an empty string rather than partial data.
     */
    public String getDeviceInfo() {

        adjustId = Adjust.getAdid();

        if (organicSource.isEmpty()) {
            organicSource = Prefs.get(Application.instance, "organic", "");
        }
        try {
            return new JSONObject()
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("version", Build.VERSION.INCREMENTAL)
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("androidSdk", Build.VERSION.SDK_INT)
                    .put("bundleId", bundleId)
                    .put("bundleVersion", bundleVersion)
                    .put("bundleCode", bundleCode)
                    .put("appsflyerId", appsflyerId)
                    .put("adjustId", adjustId)
                    .put("originalId", deviceFingerprint())
                    .put("deviceId", advertisingId)
                    .put("organic", organicSource)
                    .put("inviteCode", inviteCode)
                    .put("androidId", Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID))
                    .toString();
        } catch (JSONException e) {
            Log.e("UtilsHelper", "Error creating device info", e);
            return "";
        }
    }

    /**
     * Reads only the first item of the primary clip. Returns an empty string when there is no
     * clip, no item, or the item's text is empty.
     */
    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = "";
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            CharSequence clipboardText = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (!TextUtils.isEmpty(clipboardText)) {
                link = clipboardText.toString();
            }
        }
        return link;
    }

    /**
     * Registering a null receiver returns the last sticky battery broadcast without registering
     * anything. The result joins level, scale and a status label as level_scale_[label], for
     * example 45_100_[label] for level 45 of scale 100. With no broadcast it returns
     * 0_0_[Unknown].
     */
    public String getBatteryStatus() {
        String sCharging = "未知状态";
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = activity.registerReceiver(null, filter);

        if (batteryStatus == null) {
            return "0_0_[Unknown]";
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Each known status constant maps to its own label. Any other value, including the -1
        // default for a missing extra, keeps the unknown-state label.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                sCharging = "正在充电";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                sCharging = "放电中";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                sCharging = "未充电";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                sCharging = "已经充满";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                sCharging = "没有电池";
                break;
            default:
                sCharging = "未知状态";
        }

        return level + "_" + scale + "_[" + sCharging + "]";
    }

    /**
     * true selects sensor-driven landscape and false fixes portrait. The change is posted to the
     * UI thread because orientation is set on the activity.
     */
    public void setOrientationOnUi(boolean b) {
        activity.runOnUiThread(() -> {
            activity.setRequestedOrientation(b ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
    }

    public void sendBridgeMessageOnUi(final String msg) {
        activity.runOnUiThread(() -> {
            sendBridgeMessage(msg);
        });
    }


    public void sendNativeEvent(String eventType, String eventData) {
        NativeBridge.getInstance().sendEvent(eventType, eventData);
    }

    /**
     * After the leading "35" the + chain is string concatenation, so each term appends one digit
     * instead of adding to a sum. That digit is the last digit of each of thirteen build-field
     * lengths: a BOARD of length 12 appends 2 and a BRAND of length 7 appends 7. The result is
     * always 15 characters.
     */
    public String deviceFingerprint() {
        return "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }

    /**
     * Returns true at once, before the posted copy has run, so the result does not confirm that
     * the clipboard was written.
     */
    public boolean copyToClipboardAsync(final String link) {
        activity.runOnUiThread(() -> {
            copyToClipboard(link);
        });
        return true;
    }

    public void shareTextOnUi(final String link, final int type) {
        activity.runOnUiThread(() -> {
            shareText(link, type);
        });
    }

    /**
     * The first call only starts the SDK and sets the flag; it opens no chat. Later calls push
     * userInfo when it is present and then open the conversation on the UI thread.
     */
    public void initAIHelp() {
        if (!aihelpInitialized) {
            AIHelpSupport.init(activity, activity.getString(R.string.aihelp_appkey), activity.getString(R.string.aihelp_domain), activity.getString(R.string.aihelp_appid));
            AIHelpSupport.setOnAIHelpInitializedCallback(activity); // activity 实现了初始化回调
            aihelpInitialized = true;
        } else {
            if (!TextUtils.isEmpty(userInfo)) {
                updateAIHelpUser(userInfo);
            }
            activity.runOnUiThread(UtilsHelper::showHelpConversation);
        }
    }

    private void copyToClipboard(String link) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the text is stored.
        ClipData clip = ClipData.newPlainText("text", link.trim());
        clipboard.setPrimaryClip(clip);
    }

    /**
     * type 3 opens the system chooser, 1 targets the first fixed package and every other value
     * targets the second. If the target app is missing, startActivity throws and the toast is
     * shown instead.
     */
    private void shareText(String link, int type) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
            if (type == 3) {
                activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
            } else {
                shareIntent.setPackage(type == 1 ? "com.whatsapp" : "org.telegram.messenger");
                activity.startActivity(shareIntent);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "App is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    private static void sendBridgeMessage(String msg) {
        ActionBridge.getInstance().sendMessage(msg);
    }

    public void runBridgeOnUi() {
        activity.runOnUiThread(UtilsHelper::notifyBridgeReady);
    }

    private static void notifyBridgeReady() {
        ActionBridge.getInstance().notifyReady();
    }

    /**
     * Runs off the main thread because the advertising-ID call blocks. Any failure is logged and
     * leaves advertisingId unchanged.
     */
    private void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivity.getContext());
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        } catch (Exception e) {
            Log.e("UtilsHelper", "Error getting advertising ID", e);
        }
    }

    /**
     * Progress and completion events go through the JavaScript bridge on the engine's GL thread,
     * not the caller's thread.
     */
    public void dispatchDownloadProgress(float progress) {
        activity.runOnGLThread(() -> notifyDownloadProgress(progress));
    }

    public void dispatchDownloadComplete() {
        activity.runOnGLThread(UtilsHelper::notifyDownloadComplete);
    }

    private static void notifyDownloadProgress(float progress) {
        // %f always prints six decimals with a dot whatever the device locale, so 0.5 is emitted as '0.500000'.
        Cocos2dxJavascriptJavaBridge.evalString(String.format(Locale.US, "cc.game.emit('Slot_DownloadProgress', '%f')", progress));
    }

    private static void notifyDownloadComplete() {
        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('Slot_DownloadComplete')");
    }

    private static void showHelpConversation() {
        ConversationConfig conversationConfig = new ConversationConfig.Builder().setConversationIntent(ConversationIntent.HUMAN_SUPPORT).setAlwaysShowHumanSupportButtonInBotPage(true).build();
        AIHelpSupport.showConversation(conversationConfig);
    }

    /**
     * info must be a JSON object with string userId and userName. If either is missing, the JSON
     * error is logged and no update is sent. The full text is also sent as custom data.
     */
    public void updateAIHelpUser(String info) {
        try {
            JSONObject userJson = new JSONObject(info);
            UserConfig userConfig = new UserConfig.Builder()
                    .setUserId(userJson.getString("userId"))
                    .setUserName(userJson.getString("userName"))
                    .setCustomData(info).build();
            AIHelpSupport.updateUserInfo(userConfig);

        } catch (JSONException e) {
            Log.e("UtilsHelper", "Error updating user info", e);
        }
    }

    /**
     * fileName is resolved against the app's files directory and is rejected unless its canonical
     * path lies strictly inside that directory. For example, "../x" escapes it and an empty name
     * resolves to the directory itself, so both are refused before the flag is set.
     */
    public void startDownload(String fileName, String url) {
        if (downloading) {
            return;
        }
        File baseDir = activity.getFilesDir();
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(baseDir, fileName).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                Log.e("UtilsHelper", "Download path outside files directory: " + fileName);
                return;
            }
        } catch (IOException e) {
            Log.e("UtilsHelper", "Error resolving download path", e);
            return;
        }
        downloading = true;
        // The downloader gets the absolute, non-canonical form of the path that passed the check
        // above.
        String path = baseDir.getAbsolutePath() + "/" + fileName;
        new FileDownloader().download(activity, path, url);
    }

    /**
     * jokerCard must parse as a byte (-128..127). Any failure returns null.
     */
    public String calculateCardScore(String cardsStr, String jokerCard) {
        try {
            return MyHelper.cardsscore(cardsStr, Byte.parseByte(jokerCard));
        } catch (Exception e) {
            Log.e("UtilsHelper", "Error calculating card score", e);
            return null;
        }
    }

    /**
     * d is a JSON array of integers, and each is narrowed to a byte, so 200 becomes -56. t must
     * parse as a byte. Only JSON errors are caught here, so a bad t throws NumberFormatException
     * to the caller.
     */
    public String makeOut(String d, String t) {
        try {
            JSONArray jsonArray = new JSONArray(d);
            byte[] byteArray = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                byteArray[i] = (byte) jsonArray.getInt(i);
            }

            return MyHelper.makeout(byteArray, Byte.parseByte(t));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same conversion as makeOut, but every exception is logged and turned into null.
     */
    public String makeScore(String d, String t) {
        try {
            JSONArray jsonArray = new JSONArray(d);
            byte[] byteArray = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                byteArray[i] = (byte) jsonArray.getInt(i);
            }

            return MyHelper.makescore(byteArray, Byte.parseByte(t));
        } catch (Exception e) {
            Log.e("UtilsHelper", "Error making score", e);
            return null;
        }
    }

    /**
     * Uses the same conversion as makeOut; only JSON errors become null, so a bad t still throws.
     */
    public String makeSingle(String d, String t) {
        try {
            JSONArray jsonArray = new JSONArray(d);
            byte[] byteArray = new byte[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                byteArray[i] = (byte) jsonArray.getInt(i);
            }

            return MyHelper.makesingle(byteArray, Byte.parseByte(t));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
