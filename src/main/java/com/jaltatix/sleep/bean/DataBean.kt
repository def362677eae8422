/*
 * Holds a title, a date and a non-null image string for one item.
 */
package com.jaltatix.sleep.bean

data class DataBean(
        var title: String?,
        var img: String,
        var date: String?
)
