// Stand-in for FastBle's BleException (com.clj.fastble, not on Maven Central): why a BLE operation failed.
package com.clj.fastble.exception;

public class BleException {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
