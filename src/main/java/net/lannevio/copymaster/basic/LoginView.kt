/*
 * Login screen callbacks: submit a LoginParam, show a nullable status code or a status, set
 * remember-password, and hide loading.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.LoginParam

interface LoginView {

    fun submitLogin(loginParam: LoginParam)

    fun showStatusCode(code: Int?)

    fun showStatus(status: Int)

    fun setRememberPassword(remember: Boolean)

    fun hideLoading()
}
