/*
 * Binds each home-page master's name and picture. Glide loads the picture as a circle and shows
 * the default avatar while it loads and when the load fails.
 */
package net.lannevio.copymaster.adapter.home

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.HomeMaster
import net.lannevio.marketmaster.appdemo2.R

/** One page of the home page's masters: picture and name; a click opens the master's video. */
class HomeMasterAdapter(context: Context) : BaseQuickAdapter<HomeMaster, BaseViewHolder>(R.layout.item_home_master) {
    /**
     * Built on first use, then shared by every row.
     */
    private val options: RequestOptions by lazy {
        RequestOptions.circleCropTransform().placeholder(R.drawable.me_avatar).error(R.drawable.me_avatar)
    }

    init {
        // Sets the adapter's context from the constructor so that convert can load images with it.
        mContext = context
    }

    override fun convert(helper: BaseViewHolder, item: HomeMaster) {
        helper.setText(R.id.item_home_master_name, item.name)
        Glide.with(mContext).load(item.imgUrl).apply(options).into(helper.getView<ImageView>(R.id.item_home_master_img))
    }
}
