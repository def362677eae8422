// Stand-in for com.baidu.tts.client.SpeechSynthesizer (Baidu TTS SDK, not served): speaks through the
// platform's android.speech.tts.TextToSpeech (Chinese) and reports each utterance to the listener.
// No app key or licence is involved.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;

    private Context context;
    private volatile SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    /** Whether the engine has answered its initialisation (then engineOk says how). */
    private boolean initDone;
    private boolean engineOk;
    /** {id, text} of utterances given before the engine was bound; spoken once it is. */
    private final List<String[]> pending = new ArrayList<>();
    private int nextId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /** Binds the platform engine (once until release()); setContext must have been called. */
    public synchronized void initTts() {
        if (tts != null) {
            return;
        }
        if (context == null) {
            throw new IllegalStateException("setContext before initTts");
        }
        initDone = false;
        tts = new TextToSpeech(context, this::onInit);
        tts.setOnUtteranceProgressListener(new Progress());
    }

    private synchronized void onInit(int status) {
        initDone = true;
        engineOk = status == TextToSpeech.SUCCESS && tts != null;
        if (engineOk) {
            tts.setLanguage(Locale.CHINA);
        }
        List<String[]> waiting = new ArrayList<>(pending);
        pending.clear();
        for (String[] u : waiting) {
            if (engineOk) {
                submit(u[0], u[1]);
            } else {
                fail(u[0], TextToSpeech.ERROR, "no speech engine");
            }
        }
    }

    /** Queues text after what is being spoken; returns 0, or TextToSpeech.ERROR when refused. */
    public synchronized int speak(String text) {
        initTts();
        String id = String.valueOf(nextId++);
        return submit(id, text);
    }

    private int submit(String id, String text) {
        int result = tts.speak(text, TextToSpeech.QUEUE_ADD, null, id);
        if (result == TextToSpeech.SUCCESS) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSynthesizeStart(id);
            }
            return 0;
        }
        if (!initDone) {
            // The engine is still being bound: speak it when onInit comes.
            pending.add(new String[]{id, text});
            return 0;
        }
        fail(id, result, "speak refused");
        return result;
    }

    /** Drops what is being spoken and what is queued. */
    public synchronized void stop() {
        pending.clear();
        if (tts != null) {
            tts.stop();
        }
    }

    /** Unbinds the engine; initTts (or speak) binds it again. */
    public synchronized void release() {
        pending.clear();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    private void fail(String id, int code, String description) {
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onError(id, new SpeechError(code, description));
        }
    }

    /** The platform reports synthesis and playback together: both end when the utterance is done. */
    private class Progress extends UtteranceProgressListener {
        @Override
        public void onStart(String id) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSpeechStart(id);
            }
        }

        @Override
        public void onRangeStart(String id, int start, int end, int frame) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSpeechProgressChanged(id, end);
            }
        }

        @Override
        public void onDone(String id) {
            SpeechSynthesizerListener l = listener;
            if (l != null) {
                l.onSynthesizeFinish(id);
                l.onSpeechFinish(id);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onError(String id) {
            fail(id, TextToSpeech.ERROR, "synthesis failed");
        }

        @Override
        public void onError(String id, int errorCode) {
            fail(id, errorCode, "synthesis failed");
        }
    }
}
