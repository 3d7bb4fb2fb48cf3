package net.lannevio.copymaster.adapter.live

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.basic.App
import net.lannevio.copymaster.bean.VideoPlay
import net.lannevio.marketmaster.appdemo2.R

/** Videos on demand: the cover image and the title of each video. */
class VideoOnDemandAdapter(layoutResId: Int, data: List<VideoPlay>) : BaseQuickAdapter<VideoPlay, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VideoPlay) {
        helper.setText(R.id.item_vod_title, item.memo)
        // A cover given as a path is taken relative to the gateway's address.
        val cover = App.instance.retrofit.baseUrl().resolve(item.viewImg)?.toString() ?: item.viewImg
        Glide.with(mContext).load(cover).into(helper.getView<ImageView>(R.id.item_vod_image))
    }
}
