// Stand-in for FastBle's BleManager (com.clj.fastble, not on Maven Central): the called members only; the one
// peripheral its radio reaches is StandInBed. Callbacks come on the main looper.
package com.clj.fastble;

import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    /** A scan's results are queued; StandInBed.reset clears it when a test ends before they run. */
    boolean scanning;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** One pass over the air: onScanStarted, onScanning per peripheral in range, onScanFinished. */
    public void scan(BleScanCallback callback) {
        if (scanning) {
            StandInBed.post(() -> callback.onScanStarted(false));
            return;
        }
        scanning = true;
        StandInBed.post(() -> {
            callback.onScanStarted(true);
            List<BleDevice> found = new ArrayList<>();
            BleDevice bed = StandInBed.get().advertisement();
            if (bed != null) {
                found.add(bed);
                callback.onScanning(bed);
            }
            scanning = false;
            callback.onScanFinished(found);
        });
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        StandInBed.post(() -> {
            callback.onStartConnect();
            if (StandInBed.get().accept(device, callback)) {
                callback.onConnectSuccess(device, 0);
            } else {
                callback.onConnectFail(device, new BleException("no answer from " + device.getMac()));
            }
        });
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        StandInBed.post(() -> {
            String why = StandInBed.get().subscribe(device, serviceUuid, notifyUuid, callback);
            if (why == null) {
                callback.onNotifySuccess();
            } else {
                callback.onNotifyFailure(new BleException(why));
            }
        });
    }

    /**
     * Writes one frame. The result is called back at once when the caller is on the main thread
     * (so a sender can report it), otherwise it is posted to the main looper.
     */
    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        String why = StandInBed.get().receive(device, serviceUuid, writeUuid, data);
        Runnable report = () -> {
            if (why == null) {
                callback.onWriteSuccess(1, 1, data);
            } else {
                callback.onWriteFailure(new BleException(why));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            report.run();
        } else {
            StandInBed.post(report);
        }
    }

    /** Hangs up; the connect callback then gets onDisConnected(true, ...). */
    public void disconnect(BleDevice device) {
        StandInBed.get().hangUp(device);
    }

    public boolean isConnected(BleDevice device) {
        return StandInBed.get().isConnectedTo(device);
    }
}
