/*
 * Subscription list callbacks with a page total, plus starred, subscribed and unread counts;
 * failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Subscriptions

interface SubscriptionView : LoadFailed {

    fun showSubscriptions(subscriptionItems: ArrayList<Subscriptions>, totalPage: Int)

    fun appendSubscriptions(subscriptionItems: ArrayList<Subscriptions>, totalPage: Int)

    fun updateCounts(starredCount: Int, subscribeCount: Int)

    fun setUnreadCount(unreadCount: Int)
}
