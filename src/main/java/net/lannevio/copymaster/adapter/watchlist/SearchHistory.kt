package net.lannevio.copymaster.adapter.watchlist

/** A remembered search pick: the contract code and its English, traditional and simplified names. */
class SearchHistory(val code: String, val nameEn: String, val nameTc: String, val nameSc: String)
