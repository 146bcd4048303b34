// Stand-in for the AIHelp SDK's conversation config (not served here): it holds what it is given.
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    public ConversationIntent conversationIntent;
    public boolean alwaysShowHumanSupportButtonInBotPage;

    public static class Builder {
        private final ConversationConfig config = new ConversationConfig();

        public Builder setConversationIntent(ConversationIntent intent) {
            config.conversationIntent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            config.alwaysShowHumanSupportButtonInBotPage = show;
            return this;
        }

        public ConversationConfig build() {
            return config;
        }
    }
}
