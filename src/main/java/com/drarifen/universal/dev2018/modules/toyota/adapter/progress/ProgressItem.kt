package com.drarifen.universal.dev2018.modules.toyota.adapter.progress

import com.drarifen.universal.R

/**
 * One step of a client's follow-up progress: a follow-up survey, done or still pending.
 */
class ProgressItem(
        var title: String?,
        var progressType: ProgressType = ProgressType.PENDING,
        var onClickItem: ((ProgressItem) -> Unit)? = null) {

    /**
     * icon and color are resource ids.
     */
    enum class ProgressType(val icon: Int?, val color: Int?) {
        DONE(R.drawable.vc_check_24dp, R.color.google_green),
        PENDING(R.drawable.vc_access_time_24dp, R.color.outlet_list_sub_title_color)
    }

    override fun toString() = "ProgressItem(title=$title, progressType=$progressType)"
}
