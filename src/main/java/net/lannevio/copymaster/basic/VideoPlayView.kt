package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.VideoPlay

/**
 * @Description: VideoPlay 视图。
 */
interface VideoPlayView : LoadFailed {
    /**
     *
     * @param videoPlays ArrayList<VideoPlay>
     */
    fun showVideoList(videoPlays: ArrayList<VideoPlay>, page: Int)

    /**
     *
     * @param videoPlays ArrayList<VideoPlay>
     * @param pageIndex Int
     */
    fun appendVideoList(videoPlays: ArrayList<VideoPlay>, pageIndex: Int)
}
