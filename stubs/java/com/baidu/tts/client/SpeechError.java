// Stand-in for com.baidu.tts.client.SpeechError (Baidu TTS SDK, not served): what went wrong with an
// utterance.
package com.baidu.tts.client;

public class SpeechError {
    /** A TextToSpeech.ERROR* code of the platform engine. */
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
