/*
 * Shows or appends IMessage lists with a total row count.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.IMessage

interface MessageView : LoadFailed {

    fun showMessages(messages: List<IMessage>, totalRow: Int)

    fun appendMessages(messages: List<IMessage>, totalRow: Int)
}
