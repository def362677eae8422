package zzw.library.bean;

import com.clj.fastble.data.BleDevice;

/**
 * What the app knows about the connected bed, filled by BleControlCenter from the bed's
 * notifications (and written by a few screens). Public fields, so Kotlin callers see
 * {@code bleDevice} as a platform type; volatile because DeviceInternetActivity polls the part
 * slots from a worker thread.
 */
public final class DeviceBean {
    private static final DeviceBean INSTANCE = new DeviceBean();

    public static DeviceBean getInstance() {
        return INSTANCE;
    }

    /** The connected bed; null while none is. */
    public volatile BleDevice bleDevice;

    /** Head and foot heights per side (0..20). */
    public volatile int leftHeaderHeight, rightHeaderHeight, leftBottomHeight, rightBottomHeight;
    /** Chamber pressures set (5..100): bed and waist per side. */
    public volatile int leftPressure, rightPressure, leftWaistPressure, rightWaistPressure;
    /** Chamber pressures now, as measured by the bed. */
    public volatile int leftNowPressure, rightNowPressure, leftWaistNowPressure, rightWaistNowPressure;
    /** Heart beat and breath rate per side; 0 while nobody lies there. */
    public volatile int lHeartBeat, rHeartBeat, lBreathFreq, rBreathFreq;

    /** The eight smart-part slots: type (0 free, 1 waiting, 2 heart band, 3 curtain, 4 lift, 5 remote, 6 bulb, 7 sofa). */
    public volatile int devicePartType0, devicePartType1, devicePartType2, devicePartType3,
            devicePartType4, devicePartType5, devicePartType6, devicePartType7;
    /** Line state per slot: 1 online, 0 offline. */
    public volatile int devicePartLineState0, devicePartLineState1, devicePartLineState2, devicePartLineState3,
            devicePartLineState4, devicePartLineState5, devicePartLineState6, devicePartLineState7;
    /** Name per slot, never null. */
    public volatile String devicePartName0 = "", devicePartName1 = "", devicePartName2 = "", devicePartName3 = "",
            devicePartName4 = "", devicePartName5 = "", devicePartName6 = "", devicePartName7 = "";

    /** The queried bulb's three lights: 0 off, otherwise on. */
    public volatile int bulbState1, bulbState2, bulbState3;
    /** Result of the last acknowledged command: 1 done, 0 refused or not yet answered. */
    public volatile int setting;
    /** 1 when the bed reports it is on Wi-Fi. */
    public volatile int wifiState;

    private DeviceBean() {
    }

    /** Stores one part slot (index 0..7). */
    public void setPart(int index, int type, int lineState, String name) {
        switch (index) {
            case 0: devicePartType0 = type; devicePartLineState0 = lineState; devicePartName0 = name; break;
            case 1: devicePartType1 = type; devicePartLineState1 = lineState; devicePartName1 = name; break;
            case 2: devicePartType2 = type; devicePartLineState2 = lineState; devicePartName2 = name; break;
            case 3: devicePartType3 = type; devicePartLineState3 = lineState; devicePartName3 = name; break;
            case 4: devicePartType4 = type; devicePartLineState4 = lineState; devicePartName4 = name; break;
            case 5: devicePartType5 = type; devicePartLineState5 = lineState; devicePartName5 = name; break;
            case 6: devicePartType6 = type; devicePartLineState6 = lineState; devicePartName6 = name; break;
            case 7: devicePartType7 = type; devicePartLineState7 = lineState; devicePartName7 = name; break;
        }
    }

    /** Forgets the previous bed's readings (bleDevice is left as it is). */
    public void reset() {
        leftHeaderHeight = rightHeaderHeight = leftBottomHeight = rightBottomHeight = 0;
        leftPressure = rightPressure = leftWaistPressure = rightWaistPressure = 0;
        leftNowPressure = rightNowPressure = leftWaistNowPressure = rightWaistNowPressure = 0;
        lHeartBeat = rHeartBeat = lBreathFreq = rBreathFreq = 0;
        for (int i = 0; i < 8; i++) {
            setPart(i, 0, 0, "");
        }
        bulbState1 = bulbState2 = bulbState3 = 0;
        setting = 0;
        wifiState = 0;
    }
}
