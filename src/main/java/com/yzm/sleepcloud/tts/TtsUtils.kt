package com.yzm.sleepcloud.tts

import android.content.Context
import com.baidu.tts.client.SpeechSynthesizer
import com.jaltatix.sleep.tts.MessageListener
import zzw.library.util.Utils

/**
 * The app's one speaker of replies ([get]). Text goes to the SpeechSynthesizer, whose progress
 * callbacks go to [MessageListener]. Screens may speak without calling [initTts] first: [speak]
 * sets the synthesizer up when needed, also after [release].
 */
class TtsUtils private constructor() {

    private var synthesizer: SpeechSynthesizer? = null
    private var boundTo: Context? = null

    /**
     * Sets the synthesizer up for the application, with a [MessageListener]. Does nothing when it
     * is already set up for the running application; a synthesizer bound to an earlier one is
     * released and set up again.
     */
    @Synchronized
    fun initTts() {
        val app = Utils.getContext().applicationContext
        if (synthesizer != null && boundTo === app) {
            return
        }
        synthesizer?.release()
        val s = SpeechSynthesizer.getInstance()
        s.setContext(app)
        s.setSpeechSynthesizerListener(MessageListener())
        s.initTts()
        synthesizer = s
        boundTo = app
    }

    /** Speaks [text] after whatever is being spoken. */
    @Synchronized
    fun speak(text: String) {
        initTts()
        synthesizer!!.speak(text)
    }

    /** Silences the current and queued replies (e.g. before listening to the microphone). */
    @Synchronized
    fun stop() {
        synthesizer?.stop()
    }

    @Synchronized
    fun release() {
        synthesizer?.release()
        synthesizer = null
        boundTo = null
    }

    companion object {
        private val instance = TtsUtils()

        @JvmStatic
        fun get(): TtsUtils = instance
    }
}
