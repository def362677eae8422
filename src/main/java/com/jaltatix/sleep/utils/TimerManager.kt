package com.jaltatix.sleep.utils

import android.os.Handler
import android.os.Looper

import java.util.TimerTask

/**
 * Holds the one pending sleep timer: startTimerTask replaces any task still waiting, and
 * stopTimerTask drops it. The task runs once, on the main looper, after the delay.
 */
class TimerManager private constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun startTimerTask(task: TimerTask, delayMs: Long) {
        stopTimerTask()
        pending = task
        handler.postDelayed(task, delayMs)
    }

    fun stopTimerTask() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }

    companion object {
        private val single by lazy { TimerManager() }

        @JvmStatic
        fun getInstance(): TimerManager = single
    }
}
