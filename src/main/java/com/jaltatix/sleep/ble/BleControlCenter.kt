package com.jaltatix.sleep.ble

import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import org.greenrobot.eventbus.EventBus
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean

/**
 * The bed over BLE: owns the connection (DeviceBean.bleDevice) and the protocol.
 *
 * Frame, both ways:  A5 | cmd | n | payload (n bytes, each value 0..255) | sum
 *                    sum = (A5 + cmd + n + payload) & 0xFF
 *
 * App -> bed (payload in the callers' argument order)
 *   01 hardness   leftBed rightBed leftWaist rightWaist   5..100, 0 = keep; traction: 0x14 start / 0x0A end in a waist slot
 *                                                         (traction bed 03, both bed slots 0)
 *   02 lifting    leftHead rightHead leftFoot rightFoot   0..20
 *   03 heating    gear                                    0 off .. 5
 *   04 wifi       ssidLength ssid password                UTF-8
 *   05 mode       mode                                    01 snore, 09 snore when pregnant, 04 child, 08 pregnant
 *   06 snore      gear 8 30 gear 8 30                     left then right; gear 3 / 5 / 7
 *   07 link part  part action                             part 0..7; action 1 start bind search, 0 leave the part
 *   08 part state part                                    the bed answers with frame 26 for a bulb
 *   09 bulb       v1 v2 v3 v4 part                        0 off, 100 on, 255 keep
 *   0A sofa       gear part                               gear 0..100 (20 open, 0 closed)
 *   0B curtain    action part value                       action 200 open, 201 close; value 0
 * Bed -> app (each one posts BleEvent(true))
 *   80|cmd ack    result                                  1 done, 0 refused -> DeviceBean.setting; a done 01/02 is applied
 *   21 vitals     lHeart rHeart lBreath rBreath
 *   22 pressure   set lBed rBed lWaist rWaist, now lBed rBed lWaist rWaist
 *   23 heights    leftHead rightHead leftFoot rightFoot
 *   24 part       part type line name                     type 0 free 1 waiting 2 heart band 3 curtain 4 lift 5 remote
 *                                                         6 bulb 7 sofa; line 1 online; name UTF-8
 *   25 wifi       state                                   1 on Wi-Fi
 *   26 bulb       part s1 s2 s3                           0 off
 *
 * Senders return 500 when no bed is connected, -1 when the frame can't be built or the write fails,
 * 0 when it was sent.
 */
object BleControlCenter {
    const val NOT_CONNECTED = 500
    const val WRITE_FAILED = -1
    const val SENT = 0
    /** Version of the frame protocol above; sent as deviceVersion when a bed is bound. */
    const val PROTOCOL_VERSION = "1"

    private const val TAG = "BleControlCenter"
    private const val HEAD = 0xA5
    private const val SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"
    private const val WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb"
    private const val NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb"
    private val BED_TYPES = setOf("01", "02", "03")

    /** Payload of the last frame sent per command, applied to DeviceBean when the bed acknowledges it. */
    private val lastSent = HashMap<Int, IntArray>()

    /** "01" split basic, "02" three-section, "03" traction: the last two characters of the bed's name. */
    @JvmStatic
    fun getBedType(name: String?): String = if (name == null || name.length < 2) "" else name.substring(name.length - 2)

    @JvmStatic
    fun isConnected(): Boolean {
        val bed = DeviceBean.getInstance().bleDevice ?: return false
        return BleManager.getInstance().isConnected(bed)
    }

    @JvmStatic
    fun setHardness(leftBed: Int, rightBed: Int, leftWaist: Int, rightWaist: Int) =
        send(0x01, intArrayOf(leftBed, rightBed, leftWaist, rightWaist))

    @JvmStatic
    fun setLifting(leftHead: Int, rightHead: Int, leftFoot: Int, rightFoot: Int) =
        send(0x02, intArrayOf(leftHead, rightHead, leftFoot, rightFoot))

    @JvmStatic
    fun setHeating(gear: Int) = send(0x03, intArrayOf(gear))

    @JvmStatic
    fun sendWifi(ssid: String, password: String): Int {
        val s = ssid.toByteArray(Charsets.UTF_8)
        val p = password.toByteArray(Charsets.UTF_8)
        return send(0x04, intArrayOf(s.size) + (s + p).map { it.toInt() and 0xFF })
    }

    /** mode as the screens write it: two hex digits. */
    @JvmStatic
    fun setModel(mode: String) = send(0x05, mode.toIntOrNull(16)?.let { intArrayOf(it) })

    @JvmStatic
    fun setSnoreHeight(leftGear: Int, left2: Int, left3: Int, rightGear: Int, right2: Int, right3: Int) =
        send(0x06, intArrayOf(leftGear, left2, left3, rightGear, right2, right3))

    @JvmStatic
    fun sendLinkPart(part: Int, action: Int) = send(0x07, intArrayOf(part, action))

    @JvmStatic
    fun getDevicePartState(part: Int) = send(0x08, intArrayOf(part))

    @JvmStatic
    fun setBulb(v1: Int, v2: Int, v3: Int, v4: Int, part: Int) = send(0x09, intArrayOf(v1, v2, v3, v4, part))

    @JvmStatic
    fun setSofa(gear: Int, part: Int) = send(0x0A, intArrayOf(gear, part))

    @JvmStatic
    fun sendCurtain(action: Int, part: Int, value: Int) = send(0x0B, intArrayOf(action, part, value))

    /** A frame as in the table; null when a value does not fit in a byte. */
    @JvmStatic
    fun frame(cmd: Int, payload: IntArray): ByteArray? {
        if (payload.size > 255 || payload.any { it !in 0..255 }) return null
        val out = ByteArray(payload.size + 4)
        out[0] = HEAD.toByte()
        out[1] = cmd.toByte()
        out[2] = payload.size.toByte()
        payload.forEachIndexed { i, v -> out[3 + i] = v.toByte() }
        out[out.size - 1] = sum(out, out.size - 1).toByte()
        return out
    }

    private fun sum(b: ByteArray, n: Int): Int {
        var s = 0
        for (i in 0 until n) s += b[i].toInt() and 0xFF
        return s and 0xFF
    }

    private fun send(cmd: Int, payload: IntArray?): Int {
        val bed = DeviceBean.getInstance().bleDevice
        if (bed == null || !BleManager.getInstance().isConnected(bed)) return NOT_CONNECTED
        val frame = payload?.let { frame(cmd, it) } ?: return WRITE_FAILED
        var result = SENT
        DeviceBean.getInstance().setting = 0
        lastSent[cmd] = payload
        BleManager.getInstance().write(bed, SERVICE_UUID, WRITE_UUID, frame, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {}

            override fun onWriteFailure(exception: BleException) {
                Log.w(TAG, "write $cmd failed: ${exception.description}")
                lastSent.remove(cmd)
                result = WRITE_FAILED
            }
        })
        return result
    }

    /** Scans for beds (names ending in a bed type); onFinished also comes when no scan could start. */
    @JvmStatic
    fun scan(onFound: (BleDevice) -> Unit, onFinished: () -> Unit) {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                if (!success) onFinished()
            }

            override fun onScanning(bleDevice: BleDevice) {
                if (getBedType(bleDevice.name) in BED_TYPES) onFound(bleDevice)
            }

            override fun onScanFinished(scanResultList: List<BleDevice>) = onFinished()
        })
    }

    /**
     * Connects and listens to the bed; on success it becomes DeviceBean.bleDevice (the previous
     * bed's readings are dropped) and BleEvent(true) is posted. done(false) when either step fails.
     */
    @JvmStatic
    fun connect(bed: BleDevice, done: (Boolean) -> Unit) {
        val held = DeviceBean.getInstance().bleDevice
        if (held != null && held.mac != bed.mac) BleManager.getInstance().disconnect(held)
        BleManager.getInstance().connect(bed, object : BleGattCallback() {
            override fun onStartConnect() {}

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                Log.w(TAG, "connect ${bleDevice.mac} failed: ${exception.description}")
                done(false)
            }

            override fun onConnectSuccess(bleDevice: BleDevice, status: Int) = listen(bleDevice, done)

            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, status: Int) {
                val current = DeviceBean.getInstance().bleDevice
                if (current != null && current.mac == device.mac) {
                    DeviceBean.getInstance().bleDevice = null
                    EventBus.getDefault().post(BleEvent(false))
                }
            }
        })
    }

    private fun listen(bed: BleDevice, done: (Boolean) -> Unit) {
        BleManager.getInstance().notify(bed, SERVICE_UUID, NOTIFY_UUID, object : BleNotifyCallback() {
            override fun onNotifySuccess() {
                lastSent.clear()
                DeviceBean.getInstance().reset()
                DeviceBean.getInstance().bleDevice = bed
                done(true)
                EventBus.getDefault().post(BleEvent(true))
            }

            override fun onNotifyFailure(exception: BleException) {
                Log.w(TAG, "notify ${bed.mac} failed: ${exception.description}")
                BleManager.getInstance().disconnect(bed)
                done(false)
            }

            override fun onCharacteristicChanged(data: ByteArray) = onFrame(data)
        })
    }

    /** Parses one notification into DeviceBean (see the table); malformed frames are dropped. */
    private fun onFrame(data: ByteArray) {
        if (data.size < 4 || data[0].toInt() and 0xFF != HEAD || data[2].toInt() and 0xFF != data.size - 4 ||
            sum(data, data.size - 1) != data[data.size - 1].toInt() and 0xFF
        ) {
            Log.w(TAG, "malformed frame dropped")
            return
        }
        val cmd = data[1].toInt() and 0xFF
        val p = IntArray(data.size - 4) { data[3 + it].toInt() and 0xFF }
        val bean = DeviceBean.getInstance()
        when {
            cmd and 0x80 != 0 && p.size == 1 -> {
                bean.setting = p[0]
                val sent = lastSent.remove(cmd and 0x7F)
                if (p[0] == 1 && sent != null) applyAcknowledged(cmd and 0x7F, sent)
            }
            cmd == 0x21 && p.size == 4 -> {
                bean.lHeartBeat = p[0]; bean.rHeartBeat = p[1]; bean.lBreathFreq = p[2]; bean.rBreathFreq = p[3]
            }
            cmd == 0x22 && p.size == 8 -> {
                bean.leftPressure = p[0]; bean.rightPressure = p[1]
                bean.leftWaistPressure = p[2]; bean.rightWaistPressure = p[3]
                bean.leftNowPressure = p[4]; bean.rightNowPressure = p[5]
                bean.leftWaistNowPressure = p[6]; bean.rightWaistNowPressure = p[7]
            }
            cmd == 0x23 && p.size == 4 -> setHeights(p)
            cmd == 0x24 && p.size >= 3 && p[0] in 0..7 ->
                bean.setPart(p[0], p[1], p[2], String(data, 6, p.size - 3, Charsets.UTF_8))
            cmd == 0x25 && p.size == 1 -> bean.wifiState = p[0]
            cmd == 0x26 && p.size == 4 -> {
                bean.bulbState1 = p[1]; bean.bulbState2 = p[2]; bean.bulbState3 = p[3]
            }
            else -> {
                Log.w(TAG, "unknown frame $cmd dropped")
                return
            }
        }
        // A subscriber may already have dropped the bed after a lost connection.
        if (bean.bleDevice != null) EventBus.getDefault().post(BleEvent(true))
    }

    /** The bed took a hardness (non-zero slots) or lifting command: those are now its set values. */
    private fun applyAcknowledged(cmd: Int, v: IntArray) {
        val bean = DeviceBean.getInstance()
        when (cmd) {
            0x01 -> {
                // A traction bed's frame with both bed slots 0 is traction, not hardness: nothing to apply.
                if (v[0] == 0 && v[1] == 0 && getBedType(bean.bleDevice?.name) == "03") return
                if (v[0] != 0) bean.leftPressure = v[0]
                if (v[1] != 0) bean.rightPressure = v[1]
                if (v[2] != 0) bean.leftWaistPressure = v[2]
                if (v[3] != 0) bean.rightWaistPressure = v[3]
            }
            0x02 -> setHeights(v)
        }
    }

    private fun setHeights(v: IntArray) {
        val bean = DeviceBean.getInstance()
        bean.leftHeaderHeight = v[0]; bean.rightHeaderHeight = v[1]
        bean.leftBottomHeight = v[2]; bean.rightBottomHeight = v[3]
    }
}
