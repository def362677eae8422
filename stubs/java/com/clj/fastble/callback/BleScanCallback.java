// Stand-in for FastBle's BleScanCallback (com.clj.fastble, not on Maven Central); called on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    /** false when a scan is already running (then no other call follows). */
    public abstract void onScanStarted(boolean success);

    /** Once per peripheral found. */
    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
