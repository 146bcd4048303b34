// Stand-in for the AIHelp customer-support SDK (not served here; it needs its own server): it keeps
// the keys and the user, reports initialisation to the registered callback on the main thread, and
// logs what a conversation would open with.
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.UserConfig;

public class AIHelpSupport {
    public static String appKey;
    public static String domain;
    public static String appId;
    public static UserConfig userConfig;
    private static OnAIHelpInitializedCallback callback;

    public static void init(Context context, String key, String domainName, String id) {
        appKey = key;
        domain = domainName;
        appId = id;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAIHelpInitialized();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback initializedCallback) {
        callback = initializedCallback;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void showConversation(ConversationConfig config) {
        Log.i("AIHelpSupport", "showConversation " + config.conversationIntent
                + " humanSupportButton=" + config.alwaysShowHumanSupportButtonInBotPage
                + " userId=" + (userConfig == null ? null : userConfig.userId)
                + " userName=" + (userConfig == null ? null : userConfig.userName));
    }
}
