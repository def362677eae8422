/*
 * Robolectric tests that drive the account screens through their views. They check what the
 * screens leave behind: started intents, toasts, the loading dialog, stored preferences and the
 * server's answers. Each test starts from TestSupport.fresh(). Started activities are only
 * recorded, so follow() opens them by hand with the same intent. SMS codes are read back with
 * StandInServer.lastSmsCode, and direct server calls wait with blockingFirst.
 */
package com.jaltatix.sleep

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jaltatix.sleep.TestSupport.PASSWORD
import com.jaltatix.sleep.TestSupport.PHONE
import com.jaltatix.sleep.activity.*
import com.jaltatix.sleep.server.StandInServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import zzw.library.App
import zzw.library.util.PreferenceUtils
import java.util.concurrent.TimeUnit

/** Account screens: splash, login, register / recover / change password, agreement pages, expired session. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.fresh()

    /**
     * setup() runs create, start, resume and the visible step, so the returned activity has its
     * views laid out.
     */
    private fun <A : Activity> open(c: Class<A>, intent: Intent? = null): A = Robolectric.buildActivity(c, intent).setup().get()
    /**
     * Robolectric records each started intent without launching it. Each call takes the oldest one
     * not yet read, or null when none is left.
     */
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun nextName() = next()?.component?.className

    /** Opens the activity the last one started. */
    private fun follow(): Activity = next()!!.let { open(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when no click listener ran, so clicking an unwired view fails the
     * test.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun str(id: Int) = app.getString(id)

    /**
     * Each call opens a new LoginActivity and returns it, so the caller can still check it after
     * the login button is pressed.
     */
    private fun logIn(phone: String, password: String, agree: Boolean = true) = open(LoginActivity::class.java).apply {
        type(R.id.et_account, phone)
        type(R.id.et_password, password)
        findViewById<CheckBox>(R.id.check).isChecked = agree
        click(R.id.btn_login)
    }

    /** Sends a code to phone on a RegisterActivity, then commits it with password. */
    private fun Activity.codeAndCommit(phone: String, password: String) {
        type(R.id.et_phone, phone)
        click(R.id.tv_send_code)
        // The sent toast is asserted first, so lastSmsCode is only read after the send worked for
        // that phone.
        assertEquals(str(R.string.acc_code_sent), toast())
        type(R.id.et_code, StandInServer.lastSmsCode(phone))
        type(R.id.et_password, password)
        click(R.id.btn_commit)
    }

    private fun splashTarget(): String? {
        open(LaunchActivity::class.java)
        // Advances the main looper by two seconds, so a start the splash screen posts within that
        // time has run before nextName reads it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return nextName()
    }

    @Test
    fun splashOpensLoginWithoutTokenAndMainWithOne() {
        assertEquals(LoginActivity::class.java.name, splashTarget())
        // The first check ran with no token stored. After login the same splash path picks
        // MainActivity.
        TestSupport.login()
        assertEquals(MainActivity::class.java.name, splashTarget())
    }

    @Test
    fun loginStoresSessionAndOpensMain() {
        PreferenceUtils.putString("password", PASSWORD) // as an earlier version kept it
        assertTrue(logIn(PHONE, PASSWORD).isFinishing)
        assertEquals("", PreferenceUtils.getString("password")) // the password is not kept in plain text
        // A new login screen shows the phone just used and an empty password field.
        assertEquals(PHONE to "", open(LoginActivity::class.java).run { text(R.id.et_account) to text(R.id.et_password) })
        assertEquals(MainActivity::class.java.name, nextName())
        assertEquals(1L, PreferenceUtils.getLong("userId"))
        assertEquals("小眠", PreferenceUtils.getString("nickName"))
        assertEquals(PHONE, App.app().getBpService().getInfo().blockingFirst().data.phonenumber)
    }

    @Test
    fun loginRefusesEmptyFieldsUncheckedAgreementAndWrongPassword() {
        // In each case every field but one is valid, so the toast shows which check refused it.
        logIn("", PASSWORD); assertEquals(str(R.string.account_tip), toast())
        logIn(PHONE, ""); assertEquals(str(R.string.password_tip), toast())
        logIn(PHONE, PASSWORD, agree = false); assertEquals(str(R.string.agreement_tip), toast())
        // A wrong password is refused by the server. The screen stays open, the loading dialog has
        // been dismissed again, no token is stored and nothing is started.
        val login = logIn(PHONE, "654321")
        assertEquals("账号或密码错误", toast())
        assertFalse(login.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("", PreferenceUtils.getString("TOKEN"))
        assertNull(next())
    }

    @Test
    fun registerThenLogInWithNewAccount() {
        open(LoginActivity::class.java).click(R.id.tv_register)
        val register = follow()
        assertEquals(str(R.string.acc_register_title), register.text(R.id.tv_title))
        register.codeAndCommit("13900000009", "abc123")
        assertEquals(str(R.string.acc_register_done), toast())
        assertTrue(register.isFinishing)
        logIn("13900000009", "abc123")
        assertEquals(MainActivity::class.java.name, nextName())
    }

    @Test
    fun forgotPasswordSetsNewOneThatLogsIn() {
        open(LoginActivity::class.java).click(R.id.tv_forgetPwd)
        val recover = follow()
        assertEquals(str(R.string.acc_recover_title), recover.text(R.id.tv_title))
        recover.codeAndCommit(PHONE, "new654")
        assertEquals(str(R.string.acc_recover_done), toast())
        assertTrue(recover.isFinishing)
        logIn(PHONE, PASSWORD); assertEquals("账号或密码错误", toast())
        logIn(PHONE, "new654")
        assertEquals(MainActivity::class.java.name, nextName())
    }

    @Test
    fun registerRefusesEmptyFieldsTakenPhoneAndWrongCode() {
        // Opened directly with the extra type set to 0, which this test treats as registration.
        val register = open(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java).putExtra("type", 0))
        // Empty fields are refused in the order phone, code, password. Each commit fills one more
        // field, so the next hint appears.
        register.click(R.id.btn_commit); assertEquals(str(R.string.acc_phone_hint), toast())
        register.type(R.id.et_phone, "13900000009")
        register.click(R.id.btn_commit); assertEquals(str(R.string.acc_code_hint), toast())
        register.type(R.id.et_code, "1")
        register.click(R.id.btn_commit); assertEquals(str(R.string.acc_password_hint), toast())
        // A registered phone gets no code.
        register.type(R.id.et_phone, PHONE)
        register.click(R.id.tv_send_code); assertEquals("该手机号已注册", toast())
        register.type(R.id.et_phone, "13900000009")
        register.click(R.id.tv_send_code)
        // Types a code one above the sent one, wrapped to six digits. For 123456 it types 123457,
        // and for 999999 it types 000000, so it never matches.
        val wrong = "%06d".format((StandInServer.lastSmsCode("13900000009").toInt() + 1) % 1000000)
        register.type(R.id.et_code, wrong)
        register.type(R.id.et_password, "abc123")
        register.click(R.id.btn_commit); assertEquals("验证码错误", toast())
        assertFalse(register.isFinishing)
        // The refused commit created no account, so a login with these details fails.
        assertNotEquals(200, App.app().getBpService().login("13900000009", "abc123").blockingFirst().code)
    }

    @Test
    fun agreementAndPrivacyPagesOpenFromLogin() {
        val login = open(LoginActivity::class.java)
        // Both links take the same path: the started page shows its title and text, and its back
        // button finishes it.
        for ((link, title, text) in listOf(
            Triple(R.id.tv_agreement, R.string.acc_agreement_title, R.string.acc_agreement_text),
            Triple(R.id.tv_privacy, R.string.acc_privacy_title, R.string.acc_privacy_text))) {
            login.click(link)
            val page = follow()
            assertEquals(str(title), page.text(R.id.tv_title))
            assertEquals(str(text), page.text(R.id.tv_content))
            page.click(R.id.iv_back)
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun expiredSessionDropsTokenAndOpensLogin() {
        TestSupport.login()
        StandInServer.stop()
        StandInServer.start() // a restarted server knows no session
        // With the old token refused, LoginActivity is started. TOKEN and userId read back as ""
        // and 0, the defaults for missing keys.
        open(MainActivity::class.java)
        assertEquals(LoginActivity::class.java.name, nextName())
        assertEquals("", PreferenceUtils.getString("TOKEN"))
        assertEquals(0L, PreferenceUtils.getLong("userId"))
    }

    @Test
    fun securityCenterChangesPassword() {
        TestSupport.login()
        val main = open(MainActivity::class.java)
        main.click(R.id.ll_mine)
        TestSupport.idle()
        main.click(R.id.ll_security)
        follow().click(R.id.rl_changePwd)
        val change = follow()
        assertEquals(str(R.string.acc_recover_title), change.text(R.id.tv_title))
        // Changing the password reuses the recover screen, with the phone already filled in.
        assertEquals(PHONE, change.text(R.id.et_phone))
        change.codeAndCommit(PHONE, "new654")
        assertTrue(change.isFinishing)
        // A direct server login with the new password shows that the change reached the server.
        assertEquals(200, App.app().getBpService().login(PHONE, "new654").blockingFirst().code)
    }
}
