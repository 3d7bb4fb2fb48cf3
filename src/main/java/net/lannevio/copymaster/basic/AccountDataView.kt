/*
 * Interface for a screen that receives one DataAccount to display.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.DataAccount

interface AccountDataView {

    fun showAccountData(account: DataAccount)
}
