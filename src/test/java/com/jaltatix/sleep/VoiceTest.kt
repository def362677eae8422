/*
 * Tests voice control from MainActivity's mic button. say() presses the mic, hands the sentence to
 * the shadow SpeechRecognizer as its result after release, and returns what the bed received and
 * what TextToSpeech spoke. Frames are compared as the hex of StandInBed.frame, built from the
 * command byte and values, so the tests do not depend on raw bytes. setUp builds MainActivity
 * before it connects the bed.
 */
package com.jaltatix.sleep

import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import com.clj.fastble.StandInBed
import com.clj.fastble.StandInBed.frame
import com.clj.fastble.StandInBed.hex
import com.jaltatix.sleep.activity.MainActivity
import com.jaltatix.sleep.utils.VoiceAnalysis
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** Voice control from the main screen's mic button, against the stand-in bed. */
@RunWith(RobolectricTestRunner::class)
class VoiceTest {
    /**
     * The singleton that fresh() resets before each test.
     */
    private val bed = StandInBed.get()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        TestSupport.fresh()
        TestSupport.login()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.connectBed()
    }

    /** Holds the mic, is heard saying [sentence], lets go; returns the frames written and what was spoken. */
    private fun say(sentence: String): Pair<List<String>, List<String>> {
        // Clears earlier frames, so only this sentence's writes come back.
        bed.clearWrittenFrames()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Counts what was spoken before, so drop() keeps only the new answers.
        val spoken = tts.spokenTextList.size
        val mic = main.findViewById<View>(R.id.ll_voice)
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        TestSupport.idle()
        // Fetched after the press and its idle, which is when the recognizer in use becomes the
        // latest.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // The result is delivered after the release, as a real recognizer would deliver it.
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(sentence))
        })
        TestSupport.idle()
        return bed.writtenFrames.map { hex(it) } to tts.spokenTextList.drop(spoken)
    }

    @Test
    fun sentenceDrivesBedOrBulbAndIsAnswered() {
        // "左肩升高5" sends one 0x02 frame with 5 first and speaks the confirmation.
        assertEquals(listOf(hex(frame(0x02, 5, 0, 0, 0))) to listOf("好的，已将左肩升高5"), say("左肩升高5"))
        bed.sendStatus(0x24, 2, 6, 1, "灯") // the bed reports a bulb in slot 2
        // The final 2 matches the slot of the bulb reported above.
        assertEquals(hex(frame(0x09, 100, 255, 255, 255, 2)), say("把灯打开").first.single())
        // An unrelated sentence sends nothing and asks the user to say it again.
        assertEquals(emptyList<String>() to listOf(VoiceAnalysis.AGAIN), say("今天天气怎么样"))
    }

    @Test
    fun relativeLiftingStepsFromAcknowledgedHeightsAndStopsAt20() {
        // Raising by 15 sets the first value to 15. "双腿抬高一点" keeps that 15 and raises the last two
        // values by 5 each. "再升高十" would make 15 + 10 = 25, which is capped at 20.
        say("左肩升高十五")
        assertEquals(hex(frame(0x02, 15, 0, 5, 5)), say("双腿抬高一点").first.single())
        assertEquals(hex(frame(0x02, 20, 0, 5, 5)), say("左肩再升高十").first.single())
    }

    @Test
    fun hardnessNeedsASideAndTakesChineseNumeralsAsTarget() {
        // Hardness without a side sends nothing and asks which side.
        assertEquals(emptyList<String>() to listOf(VoiceAnalysis.WHICH_SIDE), say("腰软一点"))
        // The numeral 五十 is read as a target of 50, sent in a 0x01 frame.
        assertEquals(listOf(hex(frame(0x01, 50, 0, 0, 0))) to listOf("好的，已将左肩硬度调到50"), say("把左肩硬度调到五十"))
    }

    @Test
    fun missingAccessoryIsToldAndNothingSent() {
        // No curtain has been reported, so no frame is sent and the answer names the missing
        // device.
        val (frames, spoken) = say("打开窗帘")
        assertEquals(emptyList<String>(), frames)
        assertEquals("哎呀，没有你要控制的窗帘呢", spoken.last())
    }
}
