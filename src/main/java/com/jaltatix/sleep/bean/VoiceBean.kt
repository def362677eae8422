/*
 * Nests an OriginResultBean; every field has a default, error is zero and the rest are null.
 */
package com.jaltatix.sleep.bean

data class VoiceBean(
        var origin_result: OriginResultBean? = null,
        var error: Int = 0,
        var best_result: String? = null,
        var result_type: String? = null,
        var results_recognition: List<String>? = null
)
