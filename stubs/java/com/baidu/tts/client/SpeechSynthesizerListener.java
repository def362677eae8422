// Stand-in for com.baidu.tts.client.SpeechSynthesizerListener (Baidu TTS SDK, not served): progress
// of each utterance of a SpeechSynthesizer, named by its utterance id.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    /** Not called by this stand-in: the platform engine plays its audio itself. */
    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    /** progress: index in the text just after the part being spoken. */
    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
