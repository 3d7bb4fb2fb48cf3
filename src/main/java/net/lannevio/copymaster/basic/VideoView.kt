package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.VideoPlay

interface VideoView : LoadFailed {

    /** The first page: replaces the list. */
    fun onShowVideoList(data: ArrayList<VideoPlay>, limit: Int)

    /** A further page: appended to the list. */
    fun onShowMoreVideoList(data: ArrayList<VideoPlay>, limit: Int)
}
