/*
 * Checks for a connected active network and shows the short no-connection toast when there is
 * none.
 */
package com.syvelin.android.trimettrackerfree.utils

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.syvelin.android.trimettrackerfree.R

object Connectivity {

    fun checkForInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo, as when no network is active, yields false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showErrorToast(context: Context) {
        Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
    }
}
