/*
 * Runnable that starts a search with a toast on the given activity.
 */
package com.zentazo.dona.ui.ui.ipsetup

internal class SearchRunnable(private val activity: IpSetupActivity): Runnable {
    override fun run() {
        activity.startSearch(true)
    }
}
