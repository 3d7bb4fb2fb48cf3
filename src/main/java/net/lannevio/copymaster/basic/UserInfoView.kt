/*
 * Shows a UserInfo, which may be null; failures come through LoadFailed.
 */
package net.lannevio.copymaster.basic

import net.lannevio.copymaster.sqlite.UserInfo

interface UserInfoView : LoadFailed {

    fun showUserInfo(userInfo: UserInfo?)
}
