/*
 * Carries one non-null times string; as a data class, it compares by value.
 */
package com.jaltatix.sleep.bean

data class TimerEvent(
        //开始计时
        var times: String
)
