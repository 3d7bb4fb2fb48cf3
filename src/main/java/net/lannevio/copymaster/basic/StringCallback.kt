package net.lannevio.copymaster.basic

/**
 * @Description: StringCallback.
 */
interface StringCallback {
    fun showError(error: String)
    /**
     *
     * @param key String
     * @param value String
     */
    fun showTextPair(key: String, value: String)

    /**
     * Takes four separate fields, in the order code, city, state, country.
     */
    fun showFourFields(code: String, city: String, state: String, country: String)

    fun showProgress(progressText: String)

    /**
     *
     * @param key String
     * @param value String
     */
    fun showErrorPair(key: String, value: String)

    fun showHint(hint: String)

    /**
     * Takes a hint text, distinct from the progress text given to showProgress.
     */
    fun showLoading(hint: String)

    fun showInfo(info: String)

    fun showWarning(hint: String)

    fun showText(key: String)

    fun showSuccess(success: String)
}
