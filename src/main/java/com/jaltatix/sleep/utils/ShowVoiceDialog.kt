package com.jaltatix.sleep.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Window
import android.widget.TextView
import com.baidu.speech.EventManager
import com.jaltatix.sleep.R
import com.yzm.sleepcloud.tts.TtsUtils

/**
 * The listening dialog of the mic button: shown while the button is held, with recognition running
 * on the given EventManager ("asr"). Its results reach the EventManager's listener, not this dialog.
 */
object ShowVoiceDialog {

    private var dialog: Dialog? = null

    /**
     * Silences any reply being spoken (so the microphone does not hear it), shows the dialog with
     * [text] (the listening prompt when empty) and starts recognition. When the user cancels the
     * dialog (Back), recognition is cancelled and [onCancel], if given, is told.
     */
    @JvmStatic
    fun showVoiceDialog(activity: Activity, onCancel: DialogInterface.OnCancelListener?, text: String, asr: EventManager?) {
        close()
        TtsUtils.get().stop()
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.dialog_voice)
        if (text.isNotEmpty()) {
            d.findViewById<TextView>(R.id.tv_voice_text).text = text
        }
        d.setOnCancelListener {
            dialog = null
            asr?.send("asr.cancel", null, null, 0, 0)
            onCancel?.onCancel(it)
        }
        dialog = d
        d.show()
        asr?.send("asr.start", null, null, 0, 0)
    }

    /** Ends listening (the final result follows through the EventManager) and closes the dialog. */
    @JvmStatic
    fun hideVoiceDialog(asr: EventManager?) {
        asr?.send("asr.stop", null, null, 0, 0)
        close()
    }

    private fun close() {
        val d = dialog ?: return
        dialog = null
        if (d.isShowing && d.ownerActivity?.isDestroyed != true) {
            d.dismiss()
        }
    }
}
