package net.lannevio.copymaster.group_news.bean

import com.google.gson.annotations.SerializedName

/** An article's interaction counts and whether the user liked or collected it ([code] "0" is success). */
class ProfessionalReviews(val code: String = "", val message: String = "", val data: DataBean = DataBean()) {
    class DataBean(
        var likeTotalCount: Int = 0,
        var commentTotalCount: Int = 0,
        var shareTotalCount: Int = 0,
        var collectTotalCount: Int = 0,
        @SerializedName("likeFlg") var isLikeFlg: Boolean = false,
        @SerializedName("collectFlg") var isCollectFlg: Boolean = false
    )
}
