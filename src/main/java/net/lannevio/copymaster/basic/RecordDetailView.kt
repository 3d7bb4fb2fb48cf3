package net.lannevio.copymaster.basic

import net.lannevio.copymaster.bean.RecordDetail

/**
 * @Description: 钱包记录详情
 */
interface RecordDetailView : LoadFailed {
    /**
     *
     * @param recordDetail RecordDetail
     */
    fun showRecordDetail(recordDetail: RecordDetail)
}
