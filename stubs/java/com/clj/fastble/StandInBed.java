// Stand-in for the smart bed at the far end of FastBle (the device can't be had here): a plain peripheral that
// advertises under "SleepBed-<type>", accepts one connection, records every frame written to it, answers each
// command frame with the protocol's acknowledgement and sends the status frames a test hands it.
// Frame format: see the table in com.jaltatix.sleep.ble.BleControlCenter.
package com.clj.fastble;

import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandInBed {
    private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    /** First byte of every frame, both ways. */
    private static final int HEAD = 0xA5;
    /** Commands the bed understands: 0x01 (hardness) .. 0x0B (curtain). */
    private static final int FIRST_COMMAND = 0x01, LAST_COMMAND = 0x0B;
    private static final String DEFAULT_MAC = "C8:47:8C:5B:10:01";
    private static final StandInBed BED = new StandInBed();

    private String type;
    private String mac;
    private boolean inRange;
    private boolean failWrites;
    private BleDevice device;          // the connected central's view of this bed; null when idle
    private BleGattCallback link;      // non-null while connected
    private BleNotifyCallback listener; // non-null while the app listens for notifications
    private final List<byte[]> frames = new ArrayList<>();

    private StandInBed() {
        reset();
    }

    public static StandInBed get() {
        return BED;
    }

    /**
     * Back to a fresh bed (type "01", in range, writes succeed, no frames); a connection is cut
     * silently and a pending scan forgotten. Tests call it first, with DeviceBean.bleDevice = null.
     */
    public synchronized void reset() {
        BleManager.getInstance().scanning = false;
        type = "01";
        mac = DEFAULT_MAC;
        inRange = true;
        failWrites = false;
        device = null;
        link = null;
        listener = null;
        frames.clear();
    }

    /** The advertised name: "SleepBed-" + type, so the last two characters are the bed type. */
    private synchronized String getName() {
        return "SleepBed-" + type;
    }

    public synchronized String getMac() {
        return mac;
    }

    /** "01" split basic, "02" three-section, "03" traction. */
    public synchronized void setBedType(String type) {
        this.type = type;
    }

    public synchronized void setMac(String mac) {
        this.mac = mac;
    }

    /** Out of range: scans miss the bed, connects fail, and a live connection is lost. */
    public void setInRange(boolean inRange) {
        synchronized (this) {
            this.inRange = inRange;
        }
        if (!inRange) {
            dropConnection();
        }
    }

    /** While true, every write fails (the frame never reaches the bed). */
    public synchronized void setFailWrites(boolean failWrites) {
        this.failWrites = failWrites;
    }

    /** Every frame written to the bed since the last reset/clear, oldest first. */
    public synchronized List<byte[]> getWrittenFrames() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] f : frames) {
            copy.add(f.clone());
        }
        return copy;
    }

    public synchronized void clearWrittenFrames() {
        frames.clear();
    }

    /** Sends a status frame to the connected app (delivered on the main looper). */
    private void sendStatus(byte[] frame) {
        BleNotifyCallback l;
        synchronized (this) {
            l = listener;
        }
        if (l == null) {
            throw new IllegalStateException("no app is connected and listening");
        }
        byte[] f = frame.clone();
        post(() -> deliver(l, f));
    }

    /** sendStatus(frame(cmd, parts)). */
    public void sendStatus(int cmd, Object... parts) {
        sendStatus(frame(cmd, parts));
    }

    /** The link is lost (bed switched off): the app gets onDisConnected(false, ...). */
    public void dropConnection() {
        BleGattCallback cb;
        BleDevice d;
        synchronized (this) {
            if (link == null) {
                return;
            }
            cb = link;
            d = device;
            link = null;
            listener = null;
            device = null;
        }
        post(() -> cb.onDisConnected(false, d, 8));
    }

    /**
     * Builds a frame: HEAD, cmd, payload length, payload, checksum (sum of the bytes before it, & 0xFF).
     * Payload parts: Integer (one byte) or String (UTF-8).
     */
    public static byte[] frame(int cmd, Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) {
                out.write((Integer) p);
            } else if (p instanceof String) {
                byte[] b = ((String) p).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            } else {
                throw new IllegalArgumentException("payload part " + p);
            }
        }
        byte[] payload = out.toByteArray();
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) HEAD;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 3, payload.length);
        f[f.length - 1] = (byte) sum(f, f.length - 1);
        return f;
    }

    /** "A5 02 04 14 14 0A 0A E7" */
    public static String hex(byte[] frame) {
        StringBuilder s = new StringBuilder();
        for (byte b : frame) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return s.toString();
    }

    // ---- the radio side, used by BleManager ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized BleDevice advertisement() {
        return inRange ? new BleDevice(getName(), mac) : null;
    }

    synchronized boolean accept(BleDevice d, BleGattCallback cb) {
        if (!inRange || d == null || !mac.equals(d.getMac())) {
            return false;
        }
        device = d;
        link = cb;
        listener = null;
        return true;
    }

    synchronized boolean isConnectedTo(BleDevice d) {
        return link != null && d != null && mac.equals(d.getMac());
    }

    /** null when the app now listens, else why not. */
    synchronized String subscribe(BleDevice d, String service, String characteristic, BleNotifyCallback cb) {
        if (!isConnectedTo(d)) {
            return "not connected";
        }
        if (!SERVICE_UUID.equalsIgnoreCase(service) || !NOTIFY_UUID.equalsIgnoreCase(characteristic)) {
            return "no such characteristic";
        }
        listener = cb;
        return null;
    }

    /** null when the frame arrived (and its acknowledgement is on its way), else why not. */
    synchronized String receive(BleDevice d, String service, String characteristic, byte[] data) {
        if (!isConnectedTo(d)) {
            return "not connected";
        }
        if (!SERVICE_UUID.equalsIgnoreCase(service) || !WRITE_UUID.equalsIgnoreCase(characteristic)) {
            return "no such characteristic";
        }
        if (failWrites || data == null) {
            return "write failed";
        }
        frames.add(data.clone());
        // Not a frame at all (wrong head, too short): nothing to acknowledge.
        if (data.length < 4 || (data[0] & 0xFF) != HEAD || listener == null) {
            return null;
        }
        int cmd = data[1] & 0xFF;
        boolean ok = (data[2] & 0xFF) == data.length - 4
                && sum(data, data.length - 1) == (data[data.length - 1] & 0xFF)
                && cmd >= FIRST_COMMAND && cmd <= LAST_COMMAND;
        BleNotifyCallback l = listener;
        byte[] ack = frame(0x80 | cmd, ok ? 1 : 0);
        post(() -> deliver(l, ack));
        return null;
    }

    synchronized void hangUp(BleDevice d) {
        if (!isConnectedTo(d)) {
            return;
        }
        BleGattCallback cb = link;
        BleDevice held = device;
        link = null;
        listener = null;
        device = null;
        post(() -> cb.onDisConnected(true, held, 0));
    }

    /** Delivers only while that listener is still the connected one. */
    private void deliver(BleNotifyCallback l, byte[] frame) {
        synchronized (this) {
            if (listener != l) {
                return;
            }
        }
        l.onCharacteristicChanged(frame);
    }

    private static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFF;
    }
}
