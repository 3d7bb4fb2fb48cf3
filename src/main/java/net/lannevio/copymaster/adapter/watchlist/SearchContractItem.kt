package net.lannevio.copymaster.adapter.watchlist

import app.model.KeyedItem
import app.model.TagDetail

/** A contract found by the search, with its price snapshot once that has arrived. */
class SearchContractItem(val contract: KeyedItem?) {
    var quote: TagDetail? = null
}
