package net.lannevio.copymaster.basic

import androidx.annotation.StringRes
import net.lannevio.copymaster.bean.UpdateFileResponse

/**
 * @Description: 文件更新 视图。
 */
interface UpdateFileView : LoadFailed {
    /**
     *
     * @param code Int
     * @param data UpdateFileResponse
     */
    fun showUpdateFile(code: Int, data: UpdateFileResponse)

    /**
     *
     * @param code Int
     * @param error String
     */
    fun showUpdateError(code: Int, error: String)

    /**
     *
     * @param resId Int
     */
    fun showMessageRes(@StringRes resId: Int)
}
