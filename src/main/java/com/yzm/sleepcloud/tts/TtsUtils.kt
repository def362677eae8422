package com.yzm.sleepcloud.tts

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

    /** Sets the synthesizer up for the application, with a [MessageListener]; once until [release]. */
    @Synchronized
    fun initTts() {
        if (synthesizer != null) return
        val s = SpeechSynthesizer.getInstance()
        s.setContext(Utils.getContext())
        s.setSpeechSynthesizerListener(MessageListener())
        s.initTts()
        synthesizer = s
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
    }

    companion object {
        private val instance = TtsUtils()

        @JvmStatic
        fun get(): TtsUtils = instance
    }
}
