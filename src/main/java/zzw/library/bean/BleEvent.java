package zzw.library.bean;

/** EventBus event: the bed connected or sent new data (true), or the connection was lost (false). */
public class BleEvent {
    private final boolean isConnect;

    public BleEvent(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isConnect() {
        return isConnect;
    }
}
