package net.lannevio.copymaster.basic

/** The live room of an anchor under the name its presenter uses. */
typealias LiveAnchorView = CountdownView

interface CountdownView : LoadFailed {

    /**
     * time is a Long, and its unit is set by callers.
     */
    fun showCountdown(time: Long)

    fun hideCountdown()
}
