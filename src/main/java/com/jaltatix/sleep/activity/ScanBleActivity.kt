/*
 * Scans for beds with BleControlCenter, lists each found bed once by MAC, and connects the tapped
 * one. After a successful connection the presenter binds that bed to the stored userId with its
 * type, the protocol version and its name. The rows are redrawn on every BleEvent so they follow
 * connection changes; EventBus registration starts in initData and ends in onDestroy.
 */
package com.jaltatix.sleep.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.clj.fastble.data.BleDevice
import com.jaltatix.sleep.R
import com.jaltatix.sleep.adapter.ScannerAdapter
import com.jaltatix.sleep.ble.BleControlCenter
import com.jaltatix.sleep.presenter.DevicePresenter
import kotlinx.android.synthetic.main.activity_scan_ble.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import zzw.library.base.BaseMvpActivity
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * Lists the beds a scan finds; a tap connects, and a connected bed is bound to the stored user on
 * the server. Rows show "connected" for the bed held in DeviceBean.
 */
class ScanBleActivity : BaseMvpActivity<DevicePresenter>() {

    private val beds = ArrayList<BleDevice>()
    private val scanAdapter = ScannerAdapter(R.layout.item_scan_ble, beds)
    /**
     * Blocks a second scan until onFinished, which also runs when a scan cannot start.
     */
    private var scanning = false

    override fun getLayoutId(): Int = R.layout.activity_scan_ble

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        rv_ble.layoutManager = LinearLayoutManager(this)
        rv_ble.adapter = scanAdapter
        scan()
    }

    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        iv_back.setOnClickListener { finish() }
        tv_scan.setOnClickListener { scan() }
        scanAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                connect(beds[position])
            }
        })
    }

    private fun scan() {
        if (scanning) return
        scanning = true
        // Each scan starts from an empty list, so beds gone since the last scan drop out.
        beds.clear()
        scanAdapter.notifyDataSetChanged()
        tv_scan_state.setText(R.string.ble_scanning)
        BleControlCenter.scan({ bed ->
            if (!isDestroyed && beds.none { it.mac == bed.mac }) {
                beds.add(bed)
                scanAdapter.notifyDataSetChanged()
            }
        }, {
            scanning = false
            if (!isDestroyed) {
                // E.g. finding 3 beds shows ble_scan_done with 3.
                tv_scan_state.text = if (beds.isEmpty()) getString(R.string.ble_scan_none) else getString(R.string.ble_scan_done, beds.size)
            }
        })
    }

    private fun connect(bed: BleDevice) {
        // Tapping the bed that is already held and connected only shows a toast.
        if (BleControlCenter.isConnected() && DeviceBean.getInstance().bleDevice.mac == bed.mac) {
            ToastUtil.showMessage(getString(R.string.connected))
            return
        }
        showLoadingDialog(getString(R.string.ble_connecting))
        BleControlCenter.connect(bed) { ok ->
            if (ok) {
                // The bed type is the name's last two characters, e.g. a name ending "02" sends
                // "02"; the name is passed twice.
                presenter.userDeviceBind(bed.mac, PreferenceUtils.getLong("userId"), BleControlCenter.getBedType(bed.name),
                    BleControlCenter.PROTOCOL_VERSION, bed.name, bed.name)
            }
            // The bind is sent even after the screen is gone; only the dialog, rows and toast wait
            // for it to still exist.
            if (!isDestroyed) {
                hideLoadingDialog()
                // Redrawn so the newly connected row shows its state.
                scanAdapter.notifyDataSetChanged()
                if (!ok) ToastUtil.showMessage(getString(R.string.ble_connect_fail))
            }
        }
    }

    /** Connected, new data or lost: the rows' states follow DeviceBean.bleDevice. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        scanAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
