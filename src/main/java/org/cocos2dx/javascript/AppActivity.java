package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import net.aihelp.init.OnAIHelpInitializedCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

import app.util.UtilsHelper;

/**
 * The launcher activity. It hands itself to UtilsHelper, which the game calls from JS.
 */
public class AppActivity extends Cocos2dxActivity implements OnAIHelpInitializedCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsHelper.getInstance().init(this);
    }

    @Override
    public void onAIHelpInitialized() {
        Log.i("AppActivity", "AIHelp initialized");
    }
}
