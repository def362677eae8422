/*
 * Receives the Baidu TTS client's synthesis and playback callbacks and turns each into a log line
 * under the tag MessageListener. Start, finish and error events go through sendMessage(message,
 * isError), which logs errors at error level and everything else at info level. Data arrival logs
 * its progress directly, and playback progress is ignored. No state is kept between callbacks, so
 * one instance can be shared by several utterances.
 */
package com.jaltatix.sleep.tts;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.yzm.sleepcloud.tts.MainHandlerConstant;

/**
 * 自定义合成监听器，用于监听合成相关的回调，此处打印日志
 */
public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {

    private static final String TAG = "MessageListener";

    public MessageListener() {
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * 合成数据和进度的回调接口
     *
     * @param utteranceId 序列号
     * @param data        合成的音频数据
     * @param progress    合成进度
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        // The audio bytes are not used; only the progress and utterance id are logged.
        Log.i(TAG, "合成进度回调, progress：" + progress + ";" + "序列号:" + utteranceId );
    }

    /**
     * 合成数据和进度的回调接口
     *
     * @param utteranceId 序列号
     * @param data        合成的音频数据
     * @param progress    合成进度
     * @param engineType  引擎类型
     */
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {
        // Drops engineType and reuses the three-argument overload, so both forms log the same
        // line.
        onSynthesizeDataArrived(utteranceId, data, progress);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, " + "序列号:" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, "  + "序列号:" + utteranceId);
    }

    /**
     * 播放进度回调接口，此处不做处理
     *
     * @param utteranceId 序列号
     * @param progress    播放进度
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, "  + "序列号:" + utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // The message carries the SDK's own description and numeric code from SpeechError, so it
        // needs a non-null error.
        sendErrorMessage("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
    }

    private void sendErrorMessage(String error) {
        sendMessage(error, true);
    }

    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * Protected so a subclass can send these messages somewhere other than the log; both private
     * helpers end up here.
     */
    protected void sendMessage(String message, boolean isError) {
        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }


}
