// Stand-in for the AIHelp SDK's conversation intents (not served here).
package net.aihelp.config.enums;

public enum ConversationIntent {
    HUMAN_SUPPORT
}
