/*
 * Exposes ProductRepository's product list as a no-argument function, so it can serve directly as
 * a lazy initializer.
 */
package net.lannevio.copymaster.adapter.trade

import net.lannevio.copymaster.basic.ProductRepository
import net.lannevio.copymaster.sqlite.Product

internal object ProductListProvider : () -> List<Product> {
    override fun invoke(): List<Product> {
        return ProductRepository.getProductList()
    }

}
