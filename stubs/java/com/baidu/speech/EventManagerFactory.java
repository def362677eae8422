// Stand-in for com.baidu.speech.EventManagerFactory (Baidu speech SDK, not served): makes the "asr"
// event manager, which hands recognition on to the platform's SpeechRecognizer.
package com.baidu.speech;

import android.content.Context;

public final class EventManagerFactory {
    private EventManagerFactory() {
    }

    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("only the \"asr\" event manager is provided, not " + name);
        }
        return new EventManager(context.getApplicationContext());
    }
}
