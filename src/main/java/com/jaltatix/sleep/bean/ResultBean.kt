/*
 * Holds an optional word list, which is null rather than empty when unset.
 */
package com.jaltatix.sleep.bean

data class ResultBean(
        var word: List<String>? = null
)
