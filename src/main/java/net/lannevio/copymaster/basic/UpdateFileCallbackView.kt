package net.lannevio.copymaster.basic

import androidx.annotation.StringRes
import net.lannevio.copymaster.bean.UpdateFileResponse

/**
 * @Description: 文件更新 视图。
 */
interface UpdateFileCallbackView : LoadFailed {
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
     * Takes a string resource id, so the view resolves the text. It is named showMessageResource
     * here, not showMessageRes.
     */
    fun showMessageResource(@StringRes resId: Int)
}
