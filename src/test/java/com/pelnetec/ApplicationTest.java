/*
 * Robolectric tests of how Application picks its attribution SDK from the manifest meta-data
 * ad_statistics_type. The default manifest takes the AppsFlyerLib path, the value 2 takes Adjust,
 * and 0 starts neither. Test Application subclasses set the value before calling super.onCreate,
 * which reads it. Attribution results land in UtilsHelper.organicSource and in the
 * "conversionData" and "organic" Prefs keys.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerLib;
import com.wwerbdbv.asghkjgg.vbnmtphome.R;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.util.Prefs;
import app.util.UtilsHelper;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /** Sets ad_statistics_type in the installed manifest's meta-data before Application.onCreate reads it. */
    static void setType(Application app, int type) {
        // Edits the package info held by Robolectric's package manager, so the manifest value that
        // Application reads is replaced.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("ad_statistics_type", type);
    }

    public static class AdjustApp extends Application {
        @Override
        public void onCreate() {
            setType(this, 2);
            super.onCreate();
        }
    }

    public static class NoAttributionApp extends Application {
        @Override
        public void onCreate() {
            setType(this, 0);
            super.onCreate();
        }
    }

    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void appsFlyerAttribution() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        Application app = Application.instance;
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        assertEquals(app.getString(R.string.af_dev_key), appsFlyer.devKey);
        // appsflyerId is expected to hold the UID that AppsFlyerLib gives for the app.
        assertEquals(appsFlyer.getAppsFlyerUID(app), UtilsHelper.getInstance().appsflyerId);

        Map<String, Object> data = new HashMap<>();
        data.put("media_source", "ads");
        // Conversion data without af_status makes the listener throw, and nothing is saved to
        // Prefs.
        assertThrows(NullPointerException.class, () -> appsFlyer.conversionListener.onConversionDataSuccess(data));
        assertEquals("", Prefs.get(app, "conversionData", ""));
        assertEquals("", Prefs.get(app, "organic", ""));

        data.put("af_status", "Non-organic");
        // With af_status present, its value becomes organicSource and is saved under "organic".
        // The whole map is saved as JSON under "conversionData".
        appsFlyer.conversionListener.onConversionDataSuccess(data);
        assertEquals("Non-organic", UtilsHelper.getInstance().organicSource);
        assertEquals("ads", new JSONObject(Prefs.get(app, "conversionData", "")).getString("media_source"));
        assertEquals("Non-organic", Prefs.get(app, "organic", ""));
    }

    @Test
    @Config(application = AdjustApp.class)
    public void adjustAttribution() throws Exception {
        Application app = Application.instance;
        // Adjust is configured in Application.onCreate before any activity exists.
        assertEquals(app.getString(R.string.adjust_app_token), Adjust.config.appToken);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.pause();
        // Activity resume and pause are forwarded to Adjust, so its log ends with these two calls
        // in order.
        assertTrue(log("Adjust").endsWith("onResume\nonPause"));

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.campaign = "spring";
        // The trackerName "Organic" becomes organicSource. It is saved as
        // {"trackName":"Organic","campaign":"spring"} under "conversionData".
        Adjust.config.onAttributionChangedListener.onAttributionChanged(attribution);
        assertEquals("Organic", UtilsHelper.getInstance().organicSource);
        JSONObject saved = new JSONObject(Prefs.get(app, "conversionData", ""));
        assertEquals("Organic", saved.getString("trackName"));
        assertEquals("spring", saved.getString("campaign"));
    }

    @Test
    @Config(application = NoAttributionApp.class)
    public void otherTypeStartsNoSdk() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // With type 0, neither SDK logs anything, and Application logs its skip message instead.
        assertEquals("", log("Adjust") + log("AppsFlyerLib"));
        assertTrue(log("Application").contains("不进行广告统计sdk初始化"));
    }
}
