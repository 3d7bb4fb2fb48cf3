package net.lannevio.copymaster.presenter.home

import android.view.View
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.basic.DataCache
import net.lannevio.copymaster.basic.HomeView
import net.lannevio.copymaster.basic.HttpCallback
import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.bean.Banner
import net.lannevio.copymaster.bean.HomeMaster
import net.lannevio.copymaster.bean.HomeProduct
import net.lannevio.copymaster.bean.IResultArray
import net.lannevio.copymaster.bean.RecievePriceTick
import net.lannevio.copymaster.helpers.LocaleUtils
import net.lannevio.copymaster.impl.HomeService
import net.lannevio.copymaster.presenter.BasePresenter
import retrofit2.Call
import retrofit2.Response

/**
 * The home page: banners and masters from the gateway, product cards from the product list with
 * live prices. Failures: -1 no answer from the service, 1 no masters.
 */
class MainHomePresenter(view: HomeView) : BasePresenter<HomeView>() {
    private val service by lazy { App.getInstance().retrofit.create(HomeService::class.java) }

    /** The cards in the order shown; the fragment pages them by three. */
    private val products = ArrayList<HomeProduct>()

    /** Time of the last accepted click per view id. */
    private val lastClicks = HashMap<Int, Long>()

    init {
        setView(view)
    }

    /** The banners of the top bar, the guide, the gift and the live show. */
    fun loadBanners() {
        loadBanners(TYPE_TOP) { view?.showBanners(it) }
        loadBanners(TYPE_GUIDE) { if (it.isNotEmpty()) view?.updateBanners(it) }
        loadBanners(TYPE_GIFT) { it.firstOrNull()?.let { banner -> view?.jumpToBanner(banner) } }
        loadBanners(TYPE_LIVE) { it.firstOrNull()?.let { banner -> view?.showBanner(banner) } }
    }

    private fun loadBanners(type: Int, show: (List<Banner>) -> Unit) {
        service.getBanners(type, LocaleUtils.getLanguageCode()).enqueue(object : HttpCallback<IResultArray<Banner>>() {
            override fun handleResponse(call: Call<IResultArray<Banner>>, response: Response<IResultArray<Banner>>) {
                val body = response.body()
                if (response.isSuccessful && body != null && body.isSuccessful) {
                    show(body.getData() ?: emptyList())
                }
            }

            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }
        })
    }

    /** One card per product the account trades (the default products for a guest), with the last price. */
    fun loadProducts() {
        val codes = DataCache.getSymbolConfigs().keys
        val list = if (App.getInstance().isLoggedIn) {
            ProductRepository.getProductList().filter { codes.contains(it.code) }
        } else {
            ProductRepository.getProductList().filter { it.isDefault == 1 }
        }
        products.clear()
        list.forEach { product ->
            val card = HomeProduct(product.code, product.showName())
            DataCache.instance.priceTicks[product.code]?.let { fill(card, it) }
            products.add(card)
        }
        view?.showHomeProducts(ArrayList(products))
    }

    /** The masters; the end of a pull-to-refresh. */
    fun loadData() {
        service.getMasters(LocaleUtils.getLanguageCode()).enqueue(object : HttpCallback<IResultArray<HomeMaster>>() {
            override fun handleResponse(call: Call<IResultArray<HomeMaster>>, response: Response<IResultArray<HomeMaster>>) {
                val body = response.body()
                if (response.isSuccessful && body != null && body.isSuccessful) {
                    view?.showHomeMasters(body.getData())
                    view?.hideLoading()
                } else {
                    view?.onLoadFailed(1, body?.message)
                }
            }

            override fun onRequestError() {
                view?.onLoadFailed(-1)
            }
        })
    }

    /** False for a second click on the same view within 500 ms. */
    fun canClick(view: View): Boolean {
        val now = System.currentTimeMillis()
        val last = lastClicks[view.id] ?: 0L
        if (now - last < CLICK_INTERVAL) {
            return false
        }
        lastClicks[view.id] = now
        return true
    }

    /** A new price of a product shown: its card is updated on its page. */
    fun updatePrice(tick: RecievePriceTick) {
        val index = products.indexOfFirst { it.code == tick.symbol }
        if (index < 0) {
            return
        }
        val card = products[index]
        fill(card, tick)
        view?.showHomeProduct(index / PAGE_SIZE, card)
    }

    private fun fill(card: HomeProduct, tick: RecievePriceTick) {
        card.bid = tick.bid
        card.bidStr = tick.bidStr
        card.change = tick.getChangePrice(ProductRepository.getOpenPrices()[card.code])
    }

    companion object {
        const val TYPE_TOP = 0
        const val TYPE_GUIDE = 1
        const val TYPE_GIFT = 2
        const val TYPE_LIVE = 3
        private const val PAGE_SIZE = 3
        private const val CLICK_INTERVAL = 500L
    }
}
