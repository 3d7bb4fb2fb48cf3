/*
 * View for paged SecretaryMessage lists, with failure reporting from LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.SecretaryMessage

/**
 * @Description: SecretaryMessage 视图。
 */
interface SecretaryMessageView : LoadFailed {
    /**
     *
     * @param messages List<SecretaryMessage>
     */
    fun showMessages(messages: List<SecretaryMessage>, page: Int)

    /**
     * Takes the same arguments as showMessages, but its name marks it for a further page.
     */
    fun appendMessages(messages: List<SecretaryMessage>, page: Int)

    fun showEmptyMessages()
}
