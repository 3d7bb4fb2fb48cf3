/*
 * Callbacks for a home screen: the product list and single-product updates by position, banners,
 * master entries, banner navigation and load failures. showBanners and showHomeMasters accept null
 * lists, unlike the other methods.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Banner
import net.lannevio.copymaster.bean.HomeMaster
import net.lannevio.copymaster.bean.HomeProduct

interface HomeView : LoadFailed {

    fun hideLoading()

    fun showHomeProducts(homeProducts: List<HomeProduct>)

    fun showBanners(list: List<Banner>?)

    fun showHomeMasters(mInfos: List<HomeMaster>?)

    fun showHomeProduct(position: Int, homeProduct: HomeProduct)

    fun updateBanners(bannerList: List<Banner>)

    fun jumpToBanner(banner: Banner)

    fun showBanner(banner: Banner)
}
