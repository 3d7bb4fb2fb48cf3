package net.lannevio.copymaster.adapter.watchlist

/** A watch-list code on the edit screen, with its check mark for deletion. */
class WatchlistItem(val code: String) {
    var isChecked: Boolean = false
}
