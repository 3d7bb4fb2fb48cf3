package com.chad.library.adapter.base.entity

/** Stand-in for BaseRecyclerViewAdapterHelper's multi-type item: the type picks the row's layout. */
interface MultiItemEntity {
    val itemType: Int
}
