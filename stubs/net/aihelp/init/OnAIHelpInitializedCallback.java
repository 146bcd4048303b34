// Stand-in for the AIHelp SDK's initialisation callback (not served here).
package net.aihelp.init;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
