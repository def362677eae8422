/*
 * Tests the help-sleep tab, MusicPlayerActivity and MusicService together. The screens ask Android
 * to start MusicService with intents that carry command and URL extras. Robolectric records those
 * starts: started() reads the next one, and deliver() passes every pending one to a service the
 * test built. MediaPlayer runs under ShadowMediaPlayer, and the create listener keeps the last
 * player made, so player is the service's current one. Sleep timers are checked by advancing the
 * main looper's clock.
 */
package com.jaltatix.sleep

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltatix.sleep.activity.MainActivity
import com.jaltatix.sleep.activity.MusicPlayerActivity
import com.jaltatix.sleep.service.MusicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE
import org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED
import org.robolectric.shadows.ShadowMediaPlayer.State.STARTED
import org.robolectric.shadows.util.DataSource
import zzw.library.http.api.Api
import java.time.Duration

/** Sleep music: the help-sleep tab, the player screen and MusicService, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class MusicTest {
    /**
     * The getter fetches the application's shadow again on each access.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private var player: MediaPlayer? = null

    @Before
    fun setUp() {
        TestSupport.fresh()
        TestSupport.login()
        // Every data source reports a 60,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // as a device does: calls in a wrong state throw or go to the error state
        ShadowMediaPlayer.setCreateListener { p, shadow -> player = p; shadow.invalidStateBehavior = EMULATE }
    }

    /**
     * Collects visible texts depth first; a view that is not visible hides its whole subtree, so a
     * hidden bar contributes nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * For example, track 62 gives IMGURL plus files/music/m62.wav.
     */
    private fun url(track: Int) = Api.IMGURL + "files/music/m$track.wav"

    /** The command and URL of the next service start the app asked for. */
    private fun started() = app.nextStartedService.let { it.getStringExtra("music_service_command") to it.getStringExtra("music_service_url") }

    /** Hands the service starts the app asked for to the running service. */
    private fun deliver(service: MusicService) {
        // Feeds pending starts one by one until none are left; flags and startId are passed as 0.
        while (true) service.onStartCommand(app.nextStartedService ?: break, 0, 0)
        TestSupport.idle()
    }

    /**
     * Idles after the click so the posted work and the service starts it requests are recorded
     * before any check.
     */
    private fun click(v: View) = v.performClick().also { TestSupport.idle() }

    /** A running MusicService playing [track] at [location], as a tap on the tab makes it. */
    private fun service(track: Int, location: Int) = Robolectric.buildService(MusicService::class.java).create().also {
        // Calls onStartCommand directly, with a play command, the URL and the list position.
        it.get().onStartCommand(Intent().putExtra("music_service_command", "music_service_play")
            .putExtra("music_service_url", url(track)).putExtra("music_service_location", location), 0, 0)
    }

    /**
     * List 6 holds m61, m62 and m63. A tap on position 1 plays m62; two Next steps give m63 and
     * then wrap to m61, and Prev from m61 wraps back to m63.
     */
    @Test
    fun helpSleepTabListsTracksPlaysTheTappedOneAndStepsInTheBar() {
        val tab = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentByTag("one")!!.requireView()
        TestSupport.idle()
        val seen = texts(tab)
        // seen is passed as the message, so a failure shows every text found.
        assertTrue(seen.toString(), seen.containsAll(listOf("夜空冥想", "安眠钢琴", "深度放松", "雨声", "共3款")))
        // Drops the starts made during setup, so started() returns those caused by the tap.
        app.clearStartedServices()
        click(tab.findViewById<RecyclerView>(R.id.rv_data_list).findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals("music_service_play" to url(62), started())
        val opened = app.nextStartedActivity
        assertEquals(MusicPlayerActivity::class.java.name to "6", opened.component!!.className to opened.getStringExtra("type"))
        val bar = tab.findViewById<View>(R.id.cl_0)
        assertEquals(listOf("月光小夜曲"), texts(bar))
        click(tab.findViewById(R.id.ivBtn))
        // A pause carries no URL.
        assertEquals("music_service_pause" to null, started())
        click(tab.findViewById(R.id.ivBtn_Next))
        click(tab.findViewById(R.id.ivBtn_Next))
        assertEquals(listOf("music_service_play" to url(63), "music_service_play" to url(61)), listOf(started(), started()))
        click(tab.findViewById(R.id.ivBtn_Prev))
        assertEquals(listOf("深度放松") to ("music_service_play" to url(63)), texts(bar) to started())
    }

    /**
     * The service is already playing m61 at position 0 when the player opens on list 6 at that
     * position.
     */
    @Test
    fun playerScreenStepsPausesAndSleepTimerPausesAtZero() {
        val controller = service(61, 0)
        val service = controller.get()
        val screen = Robolectric.buildActivity(MusicPlayerActivity::class.java, Intent()
            .putExtra("name", "安眠钢琴").putExtra("position", 0).putExtra("type", "6")).setup().get()
        TestSupport.idle()
        // Hands over whatever the screen started when it opened.
        deliver(service)
        // Prev from position 0 wraps to the last track, 深度放松 (m63).
        click(screen.findViewById(R.id.btn_prev))
        assertTrue(texts(screen.window.decorView).contains("深度放松"))
        deliver(service)
        val playing = shadowOf(player)
        // .current picks the drawable actually shown when the button's drawable is a container.
        fun icon() = shadowOf(screen.findViewById<ImageView>(R.id.btn_play).drawable.current).createdFromResId
        assertEquals(DataSource.toDataSource(url(63)) to STARTED, playing.dataSource to playing.state)
        assertEquals(R.mipmap.ic_pause, icon())
        click(screen.findViewById(R.id.btn_play))
        deliver(service)
        assertEquals(PAUSED to R.mipmap.ic_play, playing.state to icon())
        click(screen.findViewById(R.id.btn_play))
        deliver(service)
        assertEquals(STARTED to R.mipmap.ic_pause, playing.state to icon())
        // The first entry of the picker dialog sets a ten-minute timer, so the screen first shows
        // 10:00.
        click(screen.findViewById(R.id.ll_time))
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ListView
        picker.performItemClick(picker.getChildAt(0), 0, 0)
        deliver(service)
        val time = screen.findViewById<TextView>(R.id.tv_time)
        // Sleeps only while 10:00 is still shown, up to 200 × 10 ms, so the first tick to 09:59
        // has time to post to the main looper.
        repeat(200) { if (time.text.toString() == "10:00") Thread.sleep(10).also { TestSupport.idle() } } // own timer thread
        assertEquals("09:59", time.text.toString())
        // Advancing the clock by ten minutes runs the service's delayed pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertEquals(PAUSED, playing.state)
        controller.destroy()
    }

    /**
     * The minutes go in as a Long extra.
     */
    private fun timer(service: MusicService, minutes: Long) = service.onStartCommand(Intent()
        .putExtra("music_service_command", "music_service_timer").putExtra("music_service_times", minutes), 0, 0)

    /**
     * A 10-minute timer followed by a 15-minute one: after 10 minutes the music still plays, and
     * after 5 more it is paused.
     */
    @Test
    fun aNewSleepTimerReplacesThePendingOne() {
        val controller = service(71, 0)
        val service = controller.get()
        timer(service, 10)
        timer(service, 15)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMinutes(10))
        assertEquals(STARTED, shadowOf(player).state)
        looper.idleFor(Duration.ofMinutes(5))
        assertEquals(PAUSED, shadowOf(player).state)
        timer(service, 10)
        controller.destroy()
        // With EMULATE set, a pause reaching the released player could throw or set an error state
        // during this idle.
        looper.idleFor(Duration.ofMinutes(10)) // the pending pause went with the service
    }

    /**
     * Type 9 lists no tracks, so Next and Prev keep the given name and start no service.
     */
    @Test
    fun playerStepsNothingOnAnEmptyList() {
        val screen = Robolectric.buildActivity(MusicPlayerActivity::class.java, Intent()
            .putExtra("name", "无曲目").putExtra("type", "9")).setup().get()
        TestSupport.idle()
        app.clearStartedServices()
        click(screen.findViewById(R.id.btn_next))
        click(screen.findViewById(R.id.btn_prev))
        assertEquals("无曲目" to null, screen.findViewById<TextView>(R.id.tv_musicName).text.toString() to app.nextStartedService)
    }

    @Test
    fun listenButtonPlaysFromTheNaturalListEvenAtTheSamePosition() {
        // The service is created but not started; deliver() supplies its commands.
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        val tab = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentByTag("one")!!.requireView()
        TestSupport.idle()
        // Taken before the tap, while the list still shows its first item.
        val listen = tab.findViewById<RecyclerView>(R.id.rv_data_list2).findViewHolderForAdapterPosition(0)!!.itemView
        click(tab.findViewById<RecyclerView>(R.id.rv_data_list).findViewHolderForAdapterPosition(0)!!.itemView)
        deliver(service) // 安眠钢琴 (list 6, position 0) is playing
        click(listen.findViewById(R.id.tv_listen))
        // The listen button opens the player on list 7, even though position 0 matches the playing
        // position in list 6.
        assertEquals("7", app.nextStartedActivity.getStringExtra("type")) // the latest one
        deliver(service)
        // The service must switch to m71 because the list changed, not the position.
        assertEquals(DataSource.toDataSource(url(71)) to STARTED, shadowOf(player).let { it.dataSource to it.state })
        // Prev from position 0 of list 7 wraps to its last track, 篝火 (m73).
        click(tab.findViewById(R.id.ivBtn_Prev))
        assertEquals(listOf("篝火"), texts(tab.findViewById(R.id.cl_0)))
        deliver(service)
        assertEquals(DataSource.toDataSource(url(73)), shadowOf(player).dataSource)
    }
}
