package net.lannevio.copymaster.basic

import android.net.Uri

/**
 * @Description: Uri 视图。
 */
interface UriView : LoadFailed {
    /**
     *
     * @param uri Uri
     */
    fun onUriSelected(uri: Uri)
}
