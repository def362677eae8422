package zzw.library.bean;

/** EventBus event: child mode was switched on (true) or off (false). */
public class ChildModeEvent {
    private final boolean isOpen;

    public ChildModeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
