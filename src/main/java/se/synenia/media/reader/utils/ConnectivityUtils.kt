/*
 * Tells whether the active network reports a connection, through ConnectivityManager's deprecated
 * NetworkInfo.
 */
package se.synenia.media.reader.utils

import android.net.ConnectivityManager
import se.synenia.media.reader.activity.SyneniaReaderApplication

object ConnectivityUtils {
    /**
     * A missing service or no active network gives false.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean =
        SyneniaReaderApplication.getInstance().getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
