/*
 * Shows one track's cover and name and drives playback by sending command intents to MusicService
 * through startService. The first track comes from intent extras. The presenter's getMusicList
 * loads the list for the type, and setMusicList stores it so prev and next can step through it by
 * the index in location. A sleep timer picked from minute options goes to the service as
 * MUSIC_SERVICE_TIMER. The activity subscribes to TimerEvent on the event bus and shows the text
 * each event carries.
 */
package com.jaltatix.sleep.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.jaltatix.sleep.R
import com.jaltatix.sleep.bean.TimerEvent
import com.jaltatix.sleep.contract.SleepMusicContract
import com.jaltatix.sleep.presenter.SleepMusicPresenter
import com.jaltatix.sleep.service.MusicService
import kotlinx.android.synthetic.main.activity_music_player.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.MusicBean
import zzw.library.http.api.Api
import zzw.library.util.StatusBarUtil

class MusicPlayerActivity : BaseMvpActivity<SleepMusicPresenter>(), SleepMusicContract.SleepMusicView {
    /**
     * Assumed playing on entry; each tap of btn_play flips it, and its value picks whether that
     * tap sends PAUSE or START.
     */
    private var playState = 1 //1:playing 0:paused
    /**
     * These are the picker labels, and each index lines up with optionsInt, so index 2 shows 20
     * minutes and maps to 20.
     */
    private val options = arrayListOf("10分钟", "15分钟", "20分钟", "25分钟", "30分钟" ,"35分钟", "40分钟", "45分钟", "50分钟", "55分钟", "60分钟")
    private val optionsInt = arrayListOf(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60)
    /**
     * Stays -1 until a timer is picked, then holds the chosen minutes as a Long for the TIMER
     * intent.
     */
    private var selectTime = -1L
    private var musicListData = ArrayList<MusicBean.DataBean>()
    /**
     * Index into musicListData of the current track; it starts from the position extra and prev
     * and next move it.
     */
    private var location = -1
    override fun getLayoutId(): Int {
        // Registration happens here, before the layout is used, and the guard matters because
        // EventBus throws if one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.activity_music_player
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        // Sends MUSIC_SERVICE_PROGRESS to the service as soon as the screen is built, before any
        // button is tapped.
        startService(Intent(this, MusicService::class.java).putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PROGRESS))
    }


    override fun initData() {
        val bg = intent.getStringExtra("bg")
        val name = intent.getStringExtra("name")
        val type = intent.getStringExtra("type")
        // Falls back to 0 when the extra is missing.
        location = intent.getIntExtra("position", 0)
        Glide.with(this)
                .load(Api.IMGURL + "" + bg)
                .error(R.mipmap.img_music_bg)
                .into(iv_music_bg)
        tv_musicName.text = name
        btn_play.isSelected = false
        btn_play.setOnClickListener {
            // The selected state flips on every tap along with playState, so the button image
            // follows the PAUSE or START command that was sent.
            it.isSelected = !it.isSelected
            if (playState == 1) {
                startService(Intent(this, MusicService::class.java).putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PAUSE))
                playState = 0
            } else {
                startService(Intent(this, MusicService::class.java).putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_START))
                playState = 1
            }
        }
        btn_prev.setOnClickListener {
            // Wraps to the last track. With 5 tracks, 0 becomes 4. Until setMusicList has filled
            // musicListData there is nothing to step to.
            if (musicListData.isEmpty()) return@setOnClickListener
            location = if (location == 0) {
                musicListData.size - 1
            } else {
                location - 1
            }
            tv_musicName.text = musicListData[location].musicName
            Glide.with(this).load(Api.IMGURL + "" + musicListData[location].musicImg).error(R.mipmap.img_music_bg).into(iv_music_bg)
            // Each step sends PLAY with the full track URL, IMGURL plus musicUrl, and the new
            // index, so the service switches to that track.
            startService(Intent(this, MusicService::class.java)
                    .putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                    .putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + musicListData[location].musicUrl)
                    .putExtra(MusicService.MUSIC_SERVICE_LOCATION, location))
        }

        btn_next.setOnClickListener {
            if (musicListData.isEmpty()) return@setOnClickListener
            // Wraps to the first track: with 5 tracks, index 4 becomes 0.
            if (location == musicListData.size - 1) {
                location = 0
            } else
                location += 1
            tv_musicName.text = musicListData[location].musicName
            Glide.with(this).load(Api.IMGURL + "" + musicListData[location].musicImg).error(R.mipmap.img_music_bg).into(iv_music_bg)
            startService(Intent(this, MusicService::class.java)
                    .putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                    .putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + musicListData[location].musicUrl)
                    .putExtra(MusicService.MUSIC_SERVICE_LOCATION, location))
        }

        iv_back.setOnClickListener {
            finish()
        }
        ll_time.setOnClickListener {
            showOptionsPicker()
        }
        // The reply arrives in setMusicList, and until then prev and next return early.
        presenter.getMusicList(type)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun timerEvent(timerEvent: TimerEvent) {
        // ThreadMode.MAIN delivers this on the main thread, so the view can be set directly.
        tv_time.text = timerEvent.times
    }

    private fun showOptionsPicker() {
        // options1 is the row index that was picked: row 4 gives optionsInt[4] = 30, shows 30:00
        // and sends 30 as MUSIC_SERVICE_TIMES.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            tv_time.text = optionsInt[options1].toString() + ":00"
            selectTime = optionsInt[options1].toLong()
            startService(Intent(this, MusicService::class.java)
                    .putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_TIMER)
                    .putExtra(MusicService.MUSIC_SERVICE_TIMES, selectTime)
            )
        })
                .setTitleBgColor(ContextCompat.getColor(this, R.color.colorMain))
                .setDividerColor(ContextCompat.getColor(this, R.color.colorWhite50))
                .setItemVisibleCount(5)
                .setOutSideCancelable(false)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.colorWhite))
                .setBgColor(ContextCompat.getColor(this, R.color.colorMain))
                .setSelectOptions(0)
                .setCancelColor(ContextCompat.getColor(this, R.color.colorWhite50))
                .setTextColorOut(ContextCompat.getColor(this, R.color.color67779F))
                .setLineSpacingMultiplier(2f)
                .build<Any>()

        // This is a single-level list, so only options1 in the listener carries a selection.
        pvOptions.setPicker(options)//一级选择器
        pvOptions.show()
    }

    override fun setMusicList(data: MusicBean, type: String) {
        // A null or empty list leaves the tracks already held in place.
        if (data.postBeanList != null && data.postBeanList.size > 0) {
            musicListData.clear()
            musicListData.addAll(data.postBeanList)
        }
    }
}
