// Stand-in for com.baidu.speech.EventManager (Baidu speech SDK, not served), "asr" only: hands
// recognition on to the platform's android.speech.SpeechRecognizer and reports its results to the
// registered listeners with the event names and JSON params the app reads.
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Commands (send; params and data are not read): "asr.start" listens for Chinese speech with
 * partial results, "asr.stop" ends listening so the final result follows, "asr.cancel" drops the
 * session (no events follow). Like SpeechRecognizer, use it on the main thread.
 * <p>
 * Events (onEvent, data null): "asr.partial" with
 * {"result_type":"partial_result"|"final_result","best_result":first candidate,
 * "results_recognition":[candidates],"error":0}.
 */
public class EventManager {
    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private SpeechRecognizer recognizer;

    EventManager(Context context) {
        this.context = context;
    }

    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "asr.start":
                start();
                break;
            case "asr.stop":
                if (recognizer != null) {
                    recognizer.stopListening();
                }
                break;
            case "asr.cancel":
                release();
                break;
            default:
                throw new IllegalArgumentException("unsupported command " + name);
        }
    }

    /** One recognizer per session: made here, destroyed when the session ends or is cancelled. */
    private void start() {
        release();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new Forwarder(recognizer));
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
    }

    private void release() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void emit(String name, String params) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params, null, 0, 0);
        }
    }

    private void results(boolean isFinal, Bundle bundle) {
        ArrayList<String> texts = bundle == null ? null
                : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty() || texts.get(0).isEmpty()) {
            if (isFinal) {
                release();
            }
            return;
        }
        emit("asr.partial", json("result_type", isFinal ? "final_result" : "partial_result",
                "best_result", texts.get(0), "results_recognition", new JSONArray(texts), "error", 0));
        if (isFinal) {
            release();
        }
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Forwards the callbacks of its own session only (not those of one already replaced or cancelled). */
    private class Forwarder implements RecognitionListener {
        private final SpeechRecognizer session;

        Forwarder(SpeechRecognizer session) {
            this.session = session;
        }

        @Override
        public void onResults(Bundle results) {
            if (session == recognizer) {
                results(true, results);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            if (session == recognizer) {
                results(false, partialResults);
            }
        }

        @Override
        public void onError(int error) {
            if (session == recognizer) {
                release();
            }
        }

        // Readiness, speech start/end, volume, raw audio and engine events: nothing the app reads.
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
