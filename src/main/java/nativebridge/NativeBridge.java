package nativebridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Emits native events to the game on the GL thread: the event type with its data.
 */
public class NativeBridge {
    private static final NativeBridge instance = new NativeBridge();

    private Cocos2dxActivity activity;

    public static NativeBridge getInstance() {
        return instance;
    }

    public void init(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    public void sendEvent(String eventType, String eventData) {
        String script = "cc.game.emit(" + JSONObject.quote(eventType) + ", " + JSONObject.quote(eventData) + ")";
        activity.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}
