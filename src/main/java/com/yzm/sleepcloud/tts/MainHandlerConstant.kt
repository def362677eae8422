package com.yzm.sleepcloud.tts

/**
 * Marker implemented by com.jaltatix.sleep.tts.MessageListener. The listener only logs its
 * messages, so it reads no constant from here and none is declared.
 */
interface MainHandlerConstant
