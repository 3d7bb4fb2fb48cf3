/*
 * Callbacks for delivering the country list and ending the loading state.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Country

interface CountryView : LoadFailed {

    fun showCountries(listCountry: ArrayList<Country>)

    fun hideLoading()
}
