/*
 * Wraps a nullable ResultBean with numeric fields; all defaults allow no-argument construction.
 */
package com.jaltatix.sleep.bean

data class OriginResultBean(
        var corpus_no: Long = 0,
        var err_no: Int = 0,
        var result: ResultBean? = null,
        var sn: String? = null,
        var voice_energy: Double = 0.toDouble()
)
