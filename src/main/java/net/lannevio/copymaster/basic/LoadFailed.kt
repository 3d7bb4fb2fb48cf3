/*
 * Shared failure callback; msg defaults to null, so callers may pass only a code.
 */
package net.lannevio.copymaster.basic

interface LoadFailed {
    fun onLoadFailed(code: Int, msg: String? = null)
}
