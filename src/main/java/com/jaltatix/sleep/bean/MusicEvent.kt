package com.jaltatix.sleep.bean

/**
 * The action flags are independent, so more than one can be true at once.
 */
data class MusicEvent(
        //开始播放
        var startPlay: Boolean,
        //暂停播放
        var stopPlay: Boolean,
        //上一首
        var prev: Boolean,
        //下一首
        var next: Boolean,
        //总时长
        var duration: Int,
        //当前进度
        var currentProgress: Int
)
