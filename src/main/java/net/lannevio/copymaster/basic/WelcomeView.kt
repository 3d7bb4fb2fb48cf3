package net.lannevio.copymaster.basic

/** The launcher screen as its presenter drives it. */
interface WelcomeView {
    /** The configuration is applied: start the trading service or the gateway's product service. */
    fun onInitConfig()

    /** Everything the main screen needs is there. */
    fun onLoadSuccess()

    fun showConnectionFailedDialog()
}
