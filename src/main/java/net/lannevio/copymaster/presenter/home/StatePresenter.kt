/*
 * Builds the quote or watchlist rows for the home screen and keeps them filtered and sorted for
 * the StateView. getMetalData matches the QuoteManager symbol order against the products allowed
 * for the current login state. Each row is priced from a DataCache tick, then a stored temp price,
 * then zeros. loadInitData stores the rows in fullMetalList and filteredMetalList and shows them.
 * applyFilter narrows filteredMetalList from fullMetalList, and sorting reorders a copy of
 * filteredMetalList, so loadInitData has to run first or both work on empty lists.
 */
package net.lannevio.copymaster.presenter.home

import net.lannevio.copymaster.basic.StateView
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.bean.FilterType
import net.lannevio.copymaster.bean.ListType
import net.lannevio.copymaster.bean.MetalOffers
import net.lannevio.copymaster.bean.SortingType
import net.lannevio.copymaster.core.store.QuoteManager
import net.lannevio.copymaster.presenter.BasePresenter

class StatePresenter(view: StateView) : BasePresenter<StateView>() {

    /**
     * listType picks which QuoteManager symbol list drives both row building and the DEFAULT sort
     * order.
     */
    var listType = ListType.QUOTELIST
    var sortType = SortingType.DEFAULT
    var filterType = FilterType.ALL
    /**
     * fullMetalList holds every row from the last load; right after loadInitData,
     * filteredMetalList is the same list object until applyFilter replaces it.
     */
    var fullMetalList = ArrayList<MetalOffers>()
    var filteredMetalList = ArrayList<MetalOffers>()

    init {
        super.view = view
    }

    /**
     * Returns one row per symbol, in quoteList order, or in watchlistSymbols order when listType is
     * WATCHLIST. Symbols with no matching product are skipped, and a symbol listed twice gives two
     * rows.
     */
    fun getMetalData(): ArrayList<MetalOffers> {
        val metalList = ArrayList<MetalOffers>()
        var quoteList = ArrayList<MetalOffers>()
        // Open prices keyed by product code supply low and high; a code missing from them leaves
        // both at 0.
        val d = ProductRepository.getOpenPrices()
        // When logged in, only products that have a symbol config are used; when logged out, only
        // products with isDefault == 1.
        val products = when (App.getInstance().isLoggedIn) {
            true -> {
                // With no symbol configs yet, an empty list comes back, which loadInitData shows
                // as still loading.
                if (DataCache.getSymbolConfigs().isEmpty())
                    return metalList
                else
                    ProductRepository.getProductList().filter { product ->
                        DataCache.getSymbolConfigs().keys.any { it ==product.code }
                    }
            }
            else ->  ProductRepository.getProductList().filter { it.isDefault == 1 }
        }

        var products_code: List<String> = QuoteManager.getInstance().quoteList
        if (listType == ListType.WATCHLIST){
            products_code =  QuoteManager.getInstance().watchlistSymbols
        }
        // A product code that appears twice in products would also produce two rows for one
        // symbol.
        for (code in products_code){
            for (product in products){
                if (code == product.code) {
                    var low = 0.0f
                    var high = 0.0f
                    if (d[product.code] != null) {
                        low = d[product.code]!!.low
                        high = d[product.code]!!.high
                    }
                    var metalOffers:MetalOffers? = DataCache.instance.priceTicks[product.code]?.let {
                        MetalOffers(
                            product.showName(),
                            product.quoteName,
                            product.code,
                            product.url,
                            it.datetimeStamp,
                            it.bid,
                            low,
                            it.ask,
                            high,
                            0.0f
                        )
                    }
                    // No live tick: fall back to the stored temp price, then to an empty quote
                    if (metalOffers == null) {
                        metalOffers = ProductRepository.findTempPrice(product.code)?.let {
                            MetalOffers(
                                product.showName(),
                                product.quoteName,
                                product.code,
                                product.url,
                                0,
                                it.bid,
                                low,
                                it.ask,
                                high,
                                0.0f
                            )
                        }
                    }

                    if (metalOffers == null) {
                        metalOffers =
                            MetalOffers(
                                product.showName(),
                                product.quoteName,
                                product.code,
                                product.url,
                                0,
                                0.0f,
                                low,
                                0.0f,
                                high,
                                0.0f
                            )
                    }
                    quoteList.add(metalOffers)
                }
            }
        }
        return quoteList
    }


    /**
     * filteredMetalList is reset to the unfiltered rows even though filterType keeps its value.
     */
    fun loadInitData() {
        val metalList = getMetalData()
        if (metalList.isEmpty())
            view!!.showLoading()
        else view!!.hideLoading()
        fullMetalList = metalList
        filteredMetalList = metalList
        // A symbol listed twice in watchlistSymbols gives 2 rows from getMetalData, and each of
        // the two passes here adds both of them, so 4 rows are shown.
        if (listType == ListType.WATCHLIST) {
            var list = ArrayList<MetalOffers>()

            for (s in QuoteManager.getInstance().watchlistSymbols) {
                for (metal in metalList) {
                    if (metal.symbol == s)
                        list.add(metal)
                }
            }
            view?.showMetalOffers(list)
        } else view?.showMetalOffers(metalList)
        // quoteCache is seeded only while empty, so later loads never overwrite it; for a repeated
        // symbol, the last row wins.
        if (DataCache.quoteCache.isEmpty()){
            for (metal in metalList)
                DataCache.quoteCache[metal.symbol] = metal
        }
    }

    fun updateAccountData() {
        DataCache.instance.account?.let {
            view?.showAccount(it)
        }
    }

    fun changeListType(listType: ListType) {
        this.listType = listType
        loadInitData()
    }

    fun applyFilter(type: FilterType) {
        filterType = type
        // Any filter resets sortType to DEFAULT, and the kept rows come out in fullMetalList
        // order.
        sortType = SortingType.DEFAULT
        val dataList = fullMetalList.toMutableList()
        if (filterType != FilterType.ALL) {
            dataList.clear()
            for (d: MetalOffers in fullMetalList) {
                // Every row's symbol must have a symbol config, or the !! throws
                // NullPointerException.
                val productType = DataCache.getSymbolConfigs()[d.symbol]!!.type
                // Product types map to filters as FOREX 0, BULLION 1, COMMODITY 2, INDEX 3 to 5
                // and CRYPTO 6, so a type-4 row passes only INDEX.
                val filterTypeArray: IntArray =
                    when (filterType) {
                        FilterType.ALL -> intArrayOf(-1)
                        FilterType.FOREX -> intArrayOf(0)
                        FilterType.BULLION -> intArrayOf(1)
                        FilterType.COMMODITY -> intArrayOf(2)
                        FilterType.INDEX -> intArrayOf(3, 4, 5)
                        FilterType.CRYPTO -> intArrayOf(6)
                        else -> {
                            intArrayOf(-1)
                        }
                    }
                if (productType in filterTypeArray)
                    dataList.add(d)
            }
        }
        filteredMetalList = ArrayList(dataList)
        view?.showMetalOffers(filteredMetalList)
    }

    fun applySorting(type: SortingType) {
        sortType = type
        updateSorting(false)
    }

    /**
     * When isPriceUpdate is true, a DEFAULT sort shows nothing new, and any other sort is redone
     * and shown only if some row reports isChanged.
     */
    fun updateSorting(isPriceUpdate: Boolean) {
        // Price updates leave the default order untouched
        if (sortType == SortingType.DEFAULT && isPriceUpdate)
            return
        // The sort works on a copy, so filteredMetalList keeps its filter order and every sort
        // starts again from it.
        var list = filteredMetalList.toMutableList()
        val isAnyChanged = if (isPriceUpdate) list.any { it.isChanged } else true
        if (isAnyChanged) {
            when (sortType) {
                SortingType.CONTRACT_ASC ->
                    list.sortWith(ContractAscComparator)
                SortingType.CONTRACT_DESC ->
                    list.sortWith(ContractDescComparator)
                SortingType.CHANGE_ASC -> {
                    list.run { if (size > 1) sortWith(ChangeAscComparator()) else this }
                }
                SortingType.CHANGE_DESC -> {
                    list.run {
                        if (size > 1)
                            sortWith(ChangeDescComparator())
                        else this
                    }
                }
                SortingType.DEFAULT -> {
                    // DEFAULT order follows quoteList for QUOTELIST and watchlistSymbols
                    // otherwise; rows whose symbol is not in that list are dropped, and repeated
                    // symbols repeat their rows.
                    var metalList = ArrayList<MetalOffers>()
                    var sort_code = QuoteManager.getInstance().watchlistSymbols
                    if (listType == ListType.QUOTELIST)
                        sort_code = QuoteManager.getInstance().quoteList
                    for (s in sort_code)
                        for (metal in list) {
                            if (metal.symbol == s)
                                metalList.add(metal)
                        }
                    list = metalList
                }
            }
            view?.showMetalOffers(list)
        }
    }}
