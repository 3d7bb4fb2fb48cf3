package net.lannevio.copymaster.adapter.wallet

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.lannevio.copymaster.bean.DataItem
import net.lannevio.marketmaster.appdemo2.R

/** The rows of a wallet record's detail: a label and its value. */
class WalletRecordDetailsAdapter : BaseQuickAdapter<DataItem, BaseViewHolder>(R.layout.item_wallet_record_detail, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: DataItem) {
        helper.setText(R.id.item_wrd_name, item.name)
        helper.setText(R.id.item_wrd_value, item.value)
    }
}
