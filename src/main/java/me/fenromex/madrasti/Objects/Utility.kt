/*
 * Checks whether external storage may be read and, when it may not, starts the system request for
 * that permission, so callers learn only whether they may read files right now.
 */
package me.fenromex.madrasti.Objects

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object Utility {
    const val MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123

    /**
     * True when reading external storage is granted; otherwise asks for it and answers false.
     */
    fun checkPermission(context: Context): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // The context must be an Activity here; the user's answer arrives later through that
        // activity's permission result callback under request code 123.
        ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
        return false
    }
}
