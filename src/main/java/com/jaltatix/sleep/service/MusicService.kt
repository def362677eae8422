/*
 * Plays a looping audio URL and runs a sleep timer, driven by command strings sent in start
 * intents. onStartCommand dispatches on the MUSIC_SERVICE_COMMAND extra, and the commands share
 * the one MediaPlayer built in onCreate. A play command resets that player, sets the URL and
 * prepares it asynchronously, and the prepared listener starts playback. Progress goes out on
 * EventBus as MusicEvent and the remaining sleep time as mm:ss TimerEvent strings. A timer command
 * schedules a pause through TimerManager and also starts a one-second countdown on a Timer;
 * onDestroy cancels both before releasing the player.
 */
package com.jaltatix.sleep.service

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.IBinder
import android.util.Log

import com.jaltatix.sleep.bean.MusicEvent
import com.jaltatix.sleep.bean.TimerEvent
import com.jaltatix.sleep.utils.TimerManager

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class MusicService : Service() {
    /**
     * Created once in onCreate. stop and onDestroy set it to null, after which every !! use
     * throws.
     */
    private var mediaPlayer: MediaPlayer? = null
    var currentProgress: Int = 0 //音乐进度
    private var timerManager: TimerManager? = null
    private var times: Long = 5000 //定时间隔（分钟）
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Position and URL of the track last passed to playUrl; the next play command compares against
     * them to decide whether to reset.
     */
    private var location = -1
    private var playingUrl: String? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("service", "onCreate")
        timerManager = TimerManager.getInstance()
        initPlayer()
    }

    companion object {
        const val MUSIC_SERVICE_COMMAND = "music_service_command"
        const val MUSIC_SERVICE_URL = "music_service_url"
        const val MUSIC_SERVICE_TIMER = "music_service_timer" //定时器
        const val MUSIC_SERVICE_TIMES = "music_service_times"
        const val MUSIC_SERVICE_START = "music_service_start"
        const val MUSIC_SERVICE_PAUSE = "music_service_pause"
        const val MUSIC_SERVICE_NEXT = "music_service_next"
        const val MUSIC_SERVICE_PREV = "music_service_prev"
        const val MUSIC_SERVICE_PROGRESS = "music_service_progress"
        const val MUSIC_SERVICE_PLAY = "music_service_play"
        const val MUSIC_SERVICE_LOCATION = "music_service_location"
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("service", "onStartCommand")
        // For a null intent or an unknown command, only the super call runs; the next and previous
        // commands only log.
        when (intent?.getStringExtra(MUSIC_SERVICE_COMMAND)) {
            MUSIC_SERVICE_START -> {
                Log.d("service", "start")
                play()
            }
            MUSIC_SERVICE_PAUSE -> {
                Log.d("service", "pause")
                pause()
            }
            MUSIC_SERVICE_TIMER -> {
                Log.d("service", "定时器")
                // With no extra the sleep time is 30 minutes, so the pause fires after 30*60*1000
                // = 1,800,000 ms.
                times = intent.getLongExtra(MUSIC_SERVICE_TIMES,30)
                // Stopping the old task first means only the latest sleep timer can pause
                // playback.
                timerManager!!.stopTimerTask()
                timerManager!!.startTimerTask(object : TimerTask() {
                    override fun run() {
                        pause()
                    }
                }, times * 60 * 1000)
                // The previous countdown's timer thread ends with its timer.
                timer?.cancel()
                timer = Timer()
                // Seconds left, captured and decremented by the task on the timer thread; 30
                // minutes gives 1800.
                var time = times * 60
            
                if (timerTask != null) {
                    timerTask!!.cancel()
                    timerTask = null
                }

                timerTask = object : TimerTask() {
                    override fun run() {
                        // The count drops before it is posted, so the first tick at delay 0
                        // already shows 29:59 for a 30-minute timer.
                        time--
                        EventBus.getDefault().post(
                            TimerEvent(
                                (String.format("%02d", (time / 60)) + ":" + String.format(
                                    "%02d",
                                    (time % 60)
                                ))
                            )
                        )
                        // At zero the count is reset and the full time posted: a 1-minute timer
                        // shows 00:59 through 00:00, then 01:00, and then the timer stops.
                        if (time == 0L) {
                            //倒计时结束
                            time = times * 60
                            EventBus.getDefault().post(
                                TimerEvent(
                                    (String.format("%02d", (time / 60)) + ":" + String.format(
                                        "%02d",
                                        (time % 60)
                                    ))
                                )
                            )
                            timer!!.cancel()
                        }


                    }
                }
                // The task runs at once and then every 1000 ms until it reaches zero or a new
                // timer command cancels it.
                timer!!.schedule(timerTask, 0, 1000)
            }
            MUSIC_SERVICE_NEXT -> {
                Log.d("service", "下一首")
            }
            MUSIC_SERVICE_PREV -> {
                Log.d("service", "上一首")
            }
            MUSIC_SERVICE_PROGRESS -> {
                Log.d("service", "getCurrentProgress")
                reportProgress()
            }
            MUSIC_SERVICE_PLAY -> {
                val url = intent.getStringExtra(MUSIC_SERVICE_URL)
                Log.d("service", "play，url=$url")
                // A different location or URL always resets the player. The same track resets only
                // when it is not playing.
                if (location==intent.getIntExtra(MUSIC_SERVICE_LOCATION,-1) && url == playingUrl){
                    // A track that is already playing is not reset, so the setDataSource call in
                    // playUrl meets a non-idle player and its IllegalStateException is caught
                    // there.
                    if (!mediaPlayer!!.isPlaying){
                        mediaPlayer!!.reset()
                    }
                }else {
                    mediaPlayer!!.reset()
                }

                playUrl(url)
                // With no location extra, -1 is stored, which equals the starting value.
                location = intent.getIntExtra(MUSIC_SERVICE_LOCATION,-1)
                playingUrl = url
            }

        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        try {
          Log.d("service","initPlayer")
            mediaPlayer = MediaPlayer()
            val attributes = AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
            mediaPlayer!!.setAudioAttributes(attributes)
            // Looping keeps a track repeating until a pause or a new play command.
            mediaPlayer!!.isLooping = true  //设置循环
            //缓冲进度更新时，上报当前播放进度
            mediaPlayer!!.setOnBufferingUpdateListener { mp, percent ->
                currentProgress = mediaPlayer!!.currentPosition
                Log.d(
                    "service",
                    "播放进度：$currentProgress,缓冲进度：$percent,总时长：" + mediaPlayer!!.duration
                )

                EventBus.getDefault().post(MusicEvent(true,false,false,false,mediaPlayer!!.duration, currentProgress))
            }
            //设置prepare完成事件监听器，为了在资源准备完毕后工作
            mediaPlayer!!.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.start()
                Log.d("service","setOnPreparedListener")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Unlike onDestroy, this leaves both timers running, and nothing here creates a new player
     * afterwards.
     */
    fun stop() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    private fun pause() {
        mediaPlayer!!.pause()
    }

    private fun play() {
        mediaPlayer!!.start()
    }

    //media player进行播放准备
    private fun playUrl(url: String) {
        try {
            mediaPlayer!!.isLooping = true
            mediaPlayer!!.setDataSource(url)
            mediaPlayer!!.prepareAsync()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 报告当前播放进度
     */
    private fun reportProgress() {
        // Posts the same event shape as the buffering listener, for callers that send the progress
        // command.
        currentProgress = mediaPlayer!!.currentPosition
        EventBus.getDefault()
            .post(MusicEvent(true,false,false,false,mediaPlayer!!.duration, currentProgress))
        Log.i("service", "当前播放进度：$currentProgress")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("service","onDestroy")
        // The pending sleep pause and the countdown end with the service and its player.
        timerManager?.stopTimerTask()
        timer?.cancel()
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }
}
