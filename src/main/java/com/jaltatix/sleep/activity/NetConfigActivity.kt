/*
 * Collects a Wi-Fi SSID and password and passes them to the presenter's sendNetConfig, but only
 * while DeviceBean holds a bleDevice. The SSID field is prefilled from the phone's current Wi-Fi
 * connection. After commit, a loading dialog stays up until a BleEvent reports a connection while
 * DeviceBean's wifiState is 1, and then the screen closes. A disconnect event clears the stored
 * device instead. Bus registration happens in getLayoutId and is undone in onDestroy.
 */
package com.jaltatix.sleep.activity

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.jaltatix.sleep.R
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_net_config.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

class NetConfigActivity : BaseMvpActivity<DevicePresenter>() {
    /**
     * Records whether the password shows as plain text; it starts hidden and the eye icon flips
     * it.
     */
    private var showPwd = false

    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.activity_net_config
    }

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        val wifiManager = application.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The platform reports the SSID wrapped in double quotes, so "Home" with quotes becomes
        // Home after the replace.
        et_ssid.setText(wifiManager.connectionInfo.ssid.replace("\"", ""))
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }
        iv_empty.setOnClickListener { et_ssid.setText("") }
        iv_eyes.setOnClickListener {
            if (!showPwd) {
                iv_eyes.setImageResource(R.mipmap.eyes_open)
                // HideReturnsTransformationMethod shows the text as typed, and
                // PasswordTransformationMethod in the else branch masks it again.
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                showPwd = true
            } else {
                iv_eyes.setImageResource(R.mipmap.eyes_closed)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                showPwd = false
            }
        }
        btn_commit.setOnClickListener {
            // Both fields must be non-empty; the SSID is checked first, so with both empty only
            // the SSID tip shows.
            if (TextUtils.isEmpty(et_ssid.text.toString())) {
                ToastUtil.showMessage(getString(R.string.ssidTip))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_password.text.toString())) {
                ToastUtil.showMessage(getString(R.string.pwdTip))
                return@setOnClickListener
            }
            // Without a device in DeviceBean nothing is sent and no loading dialog appears.
            if (DeviceBean.getInstance().bleDevice != null) {
                presenter.sendNetConfig(et_ssid.text.toString(), et_password.text.toString())
                showLoadingDialog(getString(R.string.netting))
            } else {
                ToastUtil.showMessage(getString(R.string.connectDevice))
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            // A connect event alone is not enough: the dialog and the screen stay until wifiState
            // is 1.
            if (DeviceBean.getInstance().wifiState == 1) {
                hideLoadingDialog()
                finish()
            }
        } else {
            // Clearing the device means a later commit shows the connect prompt instead of
            // sending.
            DeviceBean.getInstance().bleDevice = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration made in getLayoutId.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
