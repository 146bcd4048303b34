/*
 * Keeps one shared instance that, once given the activity, posts scripts emitting Bridge_Message
 * or Bridge_Ready on the game's GL thread.
 */
package bridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Emits the bridge's messages to the game on the GL thread.
 */
public class ActionBridge {
    private static final ActionBridge instance = new ActionBridge();

    private Cocos2dxActivity activity;

    public static ActionBridge getInstance() {
        return instance;
    }

    public void setActivity(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void sendMessage(String msg) {
        // JSONObject.quote escapes quotes and backslashes, so any message becomes a single
        // JavaScript string literal.
        emit("cc.game.emit('Bridge_Message', " + JSONObject.quote(msg) + ")");
    }

    public void notifyReady() {
        emit("cc.game.emit('Bridge_Ready')");
    }

    private void emit(String script) {
        // Needs setActivity to have run first, because activity stays null until then.
        activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}
