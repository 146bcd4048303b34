/*
 * Gives the shared ActionBridge the activity that its scripts run on.
 */
package bridge;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BridgeInitializer {
    public static void init(Cocos2dxActivity activity) {
        ActionBridge.getInstance().setActivity(activity);
    }
}
