/*
 * Shows KeyAndValueItem rows and hides loading; failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.KeyAndValueItem

interface KeyValueView : LoadFailed {

    fun showKeyValues(keyValueItems: ArrayList<KeyAndValueItem>)

    fun hideLoading()
}
