// Stand-in for com.baidu.speech.EventListener (Baidu speech SDK, not served): receives the events of
// an EventManager.
package com.baidu.speech;

public interface EventListener {
    /** name is the event ("asr.partial", ...), params its JSON text; data is unused here (null, 0, 0). */
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
