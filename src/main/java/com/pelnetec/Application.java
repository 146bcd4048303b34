/*
 * At process start, picks one attribution SDK from the "ad_statistics_type" manifest meta-data and
 * wires its callbacks to UtilsHelper and to preferences. onCreate stores the static instance first
 * because the listeners later pass it to Prefs. Value 1 starts AppsFlyer and 2 starts Adjust; any
 * other value, including an absent key read as 0, starts neither. Attribution results go to
 * UtilsHelper.organicSource and to the "conversionData" preference, and the AppsFlyer path also
 * saves "organic", which getDeviceInfo reads back.
 */
package com.pelnetec;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.wwerbdbv.asghkjgg.vbnmtphome.R;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Prefs;
import app.util.UtilsHelper;

public class Application extends android.app.Application{

    public String TAG = "Application";

    /**
     * Set at the start of onCreate; the listener callbacks use it as the Context for Prefs.
     */
    public static Application instance;

    /**
     * Registered only when Adjust starts. It forwards every activity's resume and pause to Adjust;
     * the other callbacks do nothing.
     */
    private static final class LifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }
    }

    /**
     * 初始化 adjust 要上报的数据
     */
    private void initAdjust() {
        // An empty token skips Adjust entirely, including the lifecycle callbacks, so its pause
        // and resume are never sent.
        String adToken = getString(R.string.adjust_app_token);
        if (!TextUtils.isEmpty(adToken)){
            Log.e(TAG,"adjust 事件上报初始化");
            AdjustConfig config = new AdjustConfig(this,adToken, "production"); // 第三个参数是 environment
            config.setLogLevel(LogLevel.VERBOSE);
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    Log.i(TAG, "Adjust>"+attribution.toString());
                    Log.i(TAG, "Adjust trackName>"+attribution.trackerName);
                    Log.i(TAG, "Adjust trackerToken>"+attribution.trackerToken);
                    Log.i(TAG, "Adjust campaign>"+attribution.campaign);
                    Log.i(TAG, "Adjust adgroup>"+attribution.adgroup);
                    // The tracker name replaces the in-memory organic source, but this path saves
                    // only "conversionData", not the "organic" preference.
                    UtilsHelper.getInstance().organicSource = attribution.trackerName;
                    try{
                        //创建 JSONObject，包裹归因信息
                        JSONObject conversionData = new JSONObject();
                        conversionData.put("trackName", attribution.trackerName);
                        conversionData.put("trackerToken", attribution.trackerToken);
                        conversionData.put("campaign", attribution.campaign);
                        conversionData.put("adgroup", attribution.adgroup);

                        Log.d(TAG, "conversionData " + conversionData.toString());

                        Prefs.put(instance, "conversionData", conversionData.toString());

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // The listener and log level must be set on the config before this call, because the
            // config is handed over here. The lifecycle callbacks are registered only after that.
            Adjust.onCreate(config);
            registerActivityLifecycleCallbacks(new Application.LifecycleCallbacks());
        }else {
            Log.e(TAG,"adjust token 为 null");
        }
    }

    /**
     * 初始化 appsflyer
     */
    private void initAppsFlyer(){
        AppsFlyerConversionListener afconversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("appsflyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                // requireNonNull throws when the data has no af_status entry, and the preferences
                // below are then not written.
                UtilsHelper.getInstance().organicSource = Objects.requireNonNull(conversionData.get("af_status")).toString();

                String conversionDataStr = mapToJson(conversionData);
                Prefs.put(instance, "conversionData", conversionDataStr);
                // getDeviceInfo reads this key back whenever organicSource is empty, for example
                // after a restart.
                Prefs.put(instance, "organic", UtilsHelper.getInstance().organicSource);
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("appsflyer", "error getting conversion data: "+s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()){
                    Log.d("appsflyer", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("appsflyer", "error onAttributionFailure : "+s);
            }
        };

        String afKey = getString(R.string.af_dev_key);
        if (!TextUtils.isEmpty(afKey)){
            Log.e(TAG,"af 事件上报初始化");
            // 开启 AppsFlyer SDK
            AppsFlyerLib.getInstance().init(getString(R.string.af_dev_key),
                    afconversionListener,this);
            AppsFlyerLib.getInstance().start(this);

            // 获取 AppsFlyer ID
            UtilsHelper.getInstance().appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }else {
            Log.e(TAG,"af key 不能为空");
        }
    }

    // map 转 jsonStr
    private static String mapToJson(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();

        // 遍历 Map，将 key-value 转换为 JSONObject 中的字段
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                // 添加到 JSONObject
                jsonObject.put(entry.getKey(), entry.getValue()); // JSONObject 的 put 方法接受 Object 类型
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 返回 JSONObject 转换的 JSON 字符串
        return jsonObject.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        int type ;
        try {
            // A missing package name becomes a RuntimeException, which aborts application start.
            // Bundle.getInt returns 0 for an absent key, which falls through to the default
            // branch.
            ApplicationInfo ai = instance.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            type = ai.metaData.getInt("ad_statistics_type");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        switch (type) {
            case 1:// appflyer
                initAppsFlyer();
                break;
            case 2://adjust
                initAdjust();
                break;
            default://不进行初始化相关事件上报
                Log.e(TAG,"获取广告统计类型未定义,不进行广告统计sdk初始化");
        }
    }
}
