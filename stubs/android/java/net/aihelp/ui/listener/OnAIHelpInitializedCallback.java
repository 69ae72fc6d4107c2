/*
 * Stand-in for the AIHelp SDK's init callback (see AIHelpSupport).
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
