package net.lannevio.copymaster.fragment.home

/** The trade tab of the debug layout: the trade pages under a title bar. */
typealias HomeTradeFragment = MATradeFragment
