// Stand-in for FastBle's BleNotifyCallback (com.clj.fastble, not on Maven Central); called on the main looper.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification from the peripheral. */
    public abstract void onCharacteristicChanged(byte[] data);
}
