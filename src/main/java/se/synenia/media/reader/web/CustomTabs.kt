/*
 * Turns Custom Tabs navigation events into calls of two handlers. TabEventCallback maps TAB_SHOWN
 * and TAB_HIDDEN to TabResult values and passes them to a DispatchingFunction built from both
 * handlers; onCustomTabsEvent sends a TabResult to the matching handler.
 */
package se.synenia.media.reader.web

import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import unnamed.DispatchingFunction
import unnamed.TabResult

/** A shown tab goes to onShown, a hidden one to onHidden. */
fun onCustomTabsEvent(onShown: (Any?) -> Any?, onHidden: (Any?) -> Any?, result: TabResult) {
    when (result) {
        TabResult.Shown -> onShown(result)
        TabResult.Hidden -> onHidden(result)
    }
}

/** Hands a custom tab's shown and hidden events to the two handlers. */
class TabEventCallback(onShown: (Any?) -> Any?, onHidden: (Any?) -> Any?) : CustomTabsCallback() {
    /**
     * Built once per callback from the two handlers.
     */
    private val listener = DispatchingFunction(6, onShown, onHidden)

    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        // Navigation events other than shown and hidden are ignored.
        when (navigationEvent) {
            TAB_SHOWN -> listener(TabResult.Shown)
            TAB_HIDDEN -> listener(TabResult.Hidden)
        }
    }
}
