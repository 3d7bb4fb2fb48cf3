package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.NewsCalendar

/**
 * @Description: 新闻日历视图。
 */
interface NewsCalendarView : LoadFailed {
    /**
     *
     * @param newsCalendars List<NewsCalendar>
     */
    fun showNewsCalendar(newsCalendars: List<NewsCalendar>)

    /**
     *
     * @param date String
     * @param time String
     * @param country String
     * @param currency String
     * @param title String
     * @param forecast String
     */
    fun showNewsDetail(
        date: String,
        time: String,
        country: String,
        currency: String,
        title: String,
        forecast: String
    )

    /**
     *
     * @param dateFilter HashMap<Int, Boolean>
     * @param countryFilter HashMap<String, Boolean>
     */
    fun updateFilters(
        dateFilter: HashMap<Int, Boolean>,
        countryFilter: HashMap<String, Boolean>
    )
}
