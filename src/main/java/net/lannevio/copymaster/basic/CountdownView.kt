package net.lannevio.copymaster.basic

interface CountdownView : LoadFailed {

    /**
     * time is a Long, and its unit is set by callers.
     */
    fun showCountdown(time: Long)

    fun hideCountdown()
}
