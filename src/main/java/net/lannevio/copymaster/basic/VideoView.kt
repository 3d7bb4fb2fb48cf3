package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.Banner
import net.lannevio.copymaster.bean.VideoData

interface VideoView : LoadFailed {

    /**
     * showVideos takes an extra Int, video2, that appendVideos lacks.
     */
    fun showVideos(video: ArrayList<VideoData>, video2: Int, totalPage: Int)

    fun appendVideos(video: ArrayList<VideoData>, totalPage: Int)

    fun showBanners(bannerList: List<Banner>)

    fun showFeaturedVideos(videoList: ArrayList<VideoData>)
}
