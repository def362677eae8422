// Stand-in for FastBle's BleGattCallback (com.clj.fastble, not on Maven Central); called on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, int status);

    /** isActiveDisConnected: true when the app hung up, false when the link was lost. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, int status);
}
