// Stand-in for FastBle's BleWriteCallback (com.clj.fastble, not on Maven Central).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** The whole frame went out in one packet here, so current == total == 1. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
