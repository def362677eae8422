package com.jaltatix.sleep

import android.os.Looper
import com.clj.fastble.StandInBed
import com.clj.fastble.data.BleDevice
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.server.StandInServer
import com.yzm.sleepcloud.tts.TtsUtils
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import zzw.library.App
import zzw.library.bean.DeviceBean
import zzw.library.util.PreferenceUtils

/** Shared set-up of the Robolectric tests: fresh server and bed stand-ins, synchronous Rx, a logged-in user. */
object TestSupport {
    const val PHONE = "13800000001"
    const val PASSWORD = "123456"

    /** Call from @Before: reloads the server's seed, resets the bed and the app-wide singletons. */
    fun fresh() {
        StandInServer.stop()
        StandInServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        StandInBed.get().reset()
        DeviceBean.getInstance().reset()
        DeviceBean.getInstance().bleDevice = null
        TtsUtils.get().release() // the speaker would stay bound to the previous test's application
        // EventBus's default instance outlives a test's activities, which never unregister.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Logs in through the server as the app does and stores what LoginActivity stores. */
    fun login(phone: String = PHONE) {
        PreferenceUtils.putString("TOKEN", App.app().getBpService().login(phone, PASSWORD).blockingFirst().token)
        val user = App.app().getBpService().getInfo().blockingFirst().data
        PreferenceUtils.putLong("userId", user.userId)
        PreferenceUtils.putString("nickName", user.nickName)
        PreferenceUtils.putString("account", phone)
    }

    /** Scans for the stand-in bed and connects to it, as ScanBleActivity does. */
    fun connectBed() {
        val found = mutableListOf<BleDevice>()
        BleControlCenter.scan({ found += it }, {})
        idle()
        BleControlCenter.connect(found.first()) {}
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
