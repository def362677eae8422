/*
 * Tests of the screens reached from Mine, run against StandInServer: base settings, feedback and
 * relatives. Saved changes are checked by fetching the user again from the server through user(),
 * not by reading the screen. The relatives test moves between two accounts with TestSupport.login,
 * which replaces the stored token and user before a new RelativesActivity is opened. List rows are
 * read through Ui.rows after a forced layout.
 */
package com.jaltatix.sleep

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.jaltatix.sleep.TestSupport.idle
import com.jaltatix.sleep.activity.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import zzw.library.App
import zzw.library.http.api.Api
import java.io.File
import java.net.URL

/** Screens opened from Mine: base settings, feedback, relatives. */
@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    @Before fun setUp() { TestSupport.fresh(); TestSupport.login() }

    /**
     * This only fills the field; nothing is saved until the matching button is clicked.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Each call asks the server afresh, so the check sees what was stored.
     */
    private fun user() = App.app().getBpService().getInfo().blockingFirst().data
    private fun names(v: View, id: Int) = Ui.rows(v, id).map { Ui.text(it, R.id.tv_nickname) }
    /**
     * first() throws when no laid-out row carries that name.
     */
    private fun row(v: View, id: Int, name: String) = Ui.rows(v, id).first { Ui.text(it, R.id.tv_nickname) == name }

    @Test fun baseSettingsChangeNicknameAndAvatarAndMineShowsThem() {
        // This replaces setUp's login with a user whose avatar is unset.
        TestSupport.login("13800000003") // 爸爸, who has no avatar
        val mc = Ui.main(3)
        val mine = Ui.tab(mc, 3)
        // With no avatar, Mine must be left on head_empty.
        assertFalse(Ui.loaded(mine.findViewById(R.id.iv_head), R.mipmap.head_empty))
        Ui.click(mine, R.id.ivSetting)
        // Pausing and stopping Mine, as leaving it would, lets the later restart run its return
        // path.
        mc.pause().stop()
        // The settings screen is built from the very intent that the Mine tab started.
        val sc = Robolectric.buildActivity(BaseSettingActivity::class.java, Ui.next()).setup().also { idle() }
        val a = sc.get()
        // A lone space counts as empty: a toast is shown and the server keeps 爸爸.
        type(a, R.id.et_nickname, " ")
        Ui.click(a.window.decorView, R.id.btn_save)
        assertEquals("昵称不能为空" to "爸爸", Ui.toast() to user().nickName)
        type(a, R.id.et_nickname, "阿眠")
        Ui.click(a.window.decorView, R.id.btn_save)
        assertEquals("保存成功" to "阿眠", Ui.toast() to user().nickName)
        Ui.click(a.window.decorView, R.id.rl_avatar)
        // Copies a real PNG into the app's files folder to stand as the picked image.
        val png = File(a.filesDir, "me.png").apply { writeBytes(File("stubs/server/files/img/avatar2.png").readBytes()) }
        // Answers the activity started for a result with RESULT_OK and the file's Uri, as a picker
        // would.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))); idle()
        // The bytes the server now serves at the new avatar path must equal the picked file.
        assertArrayEquals(png.readBytes(), URL(Api.IMGURL + user().avatar).readBytes())
        // Ends settings and brings Mine back to the front, where it must show the new name and
        // avatar.
        sc.pause().stop().destroy(); mc.restart().start().resume(); idle()
        assertEquals("阿眠", Ui.text(mine, R.id.tvNickName))
        assertTrue(Ui.loaded(mine.findViewById(R.id.iv_head), R.mipmap.head_empty))
    }

    @Test fun feedbackReachesServerAndEmptyIsRefused() {
        val a = Ui.open(FeedbackActivity::class.java)
        // An empty question must be refused with a toast while the screen stays open.
        Ui.click(a.window.decorView, R.id.btn_commit)
        assertEquals("请输入您的问题或建议" to false, Ui.toast() to a.isFinishing)
        type(a, R.id.et_question, "夜里床垫有点硬")
        Ui.click(a.window.decorView, R.id.btn_commit)
        assertEquals("提交成功" to true, Ui.toast() to a.isFinishing) // the server's answer
    }

    @Test fun relativesRequestAgreeAndOpenEachOthersReport() {
        // The search runs as PHONE's user, 小眠.
        var v = Ui.open(RelativesActivity::class.java).also { type(it, R.id.et_search, "小安") }.window.decorView
        Ui.click(v, R.id.tv_search)
        Ui.click(row(v, R.id.rv_user, "小安"), R.id.tv_apply)
        assertEquals("申请已发送", Ui.toast())
        // The request just sent appears in the apply list with tv_my visible.
        assertEquals(View.VISIBLE, row(v, R.id.rv_apply, "小安").findViewById<View>(R.id.tv_my).visibility)
        // Switches to 小安's account, which must see 小眠's request.
        TestSupport.login("13800000004")
        v = Ui.open(RelativesActivity::class.java).window.decorView
        Ui.click(row(v, R.id.rv_apply, "小眠"), R.id.tv_agree)
        // Agreeing empties the apply list and moves 小眠 into the family list.
        assertEquals(Triple("已同意", listOf<String>(), listOf("小眠")), Triple(Ui.toast(), names(v, R.id.rv_apply), names(v, R.id.rv_family)))
        Ui.click(row(v, R.id.rv_family, "小眠"), R.id.tv_data)
        val report = Robolectric.buildActivity(SleepReportActivity::class.java, Ui.next()).setup().get().also { idle() }
        // The report opened from the family row must show 小眠's data.
        assertEquals("86", Ui.text(report.window.decorView, R.id.tv_grade)) // 小眠's left side
        TestSupport.login()
        v = Ui.open(RelativesActivity::class.java).window.decorView
        Ui.click(row(v, R.id.rv_family, "小安"), R.id.tv_data)
        // Back as 小眠, the family row for 小安 must open the report with userId 4.
        assertEquals(4L, Ui.next()!!.getLongExtra("userId", 0))
    }

    @Test fun relativesRefuseAndUnknownSearch() {
        val a = Ui.open(RelativesActivity::class.java)
        val v = a.window.decorView
        // Refusing 爸爸's request leaves the apply list empty and the family list with 妈妈 alone.
        Ui.click(row(v, R.id.rv_apply, "爸爸"), R.id.tv_reuse)
        assertEquals(Triple("已拒绝", listOf<String>(), listOf("妈妈")), Triple(Ui.toast(), names(v, R.id.rv_apply), names(v, R.id.rv_family)))
        type(a, R.id.et_search, "无此人")
        Ui.click(v, R.id.tv_search)
        // An unknown name finds no user and only shows a toast.
        assertEquals("未找到用户", Ui.toast())
    }
}
