package zzw.library.bean;

/**
 * A device bound to a user, as the server lists it. isReachable is "1" when the device is online
 * (controllable through the server), "0" otherwise. state holds the last lifting (ms1..ms4) and
 * hardness settings (ps*) and the measured hardness (pn*).
 */
public class UserDeviceBean {
    private long deviceId;
    private String mac;
    private String blueName;
    private String deviceType;
    private String friendlyName;
    private String isReachable;
    private State state;

    public long getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getBlueName() {
        return blueName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIsReachable() {
        return isReachable;
    }

    public State getState() {
        return state;
    }

    /**
     * ms1/ms2 left head/foot, ms3/ms4 right head/foot; psbl/psbr bed hardness left/right and
     * pswl/pswr waist hardness left/right as set; pnbl/pnbr/pnwl/pnwr the same as measured now.
     */
    public static class State {
        private String ms1, ms2, ms3, ms4;
        private String psbl, psbr, pswl, pswr;
        private String pnbl, pnbr, pnwl, pnwr;

        public String getMs1() {
            return ms1;
        }

        public String getMs2() {
            return ms2;
        }

        public String getMs3() {
            return ms3;
        }

        public String getMs4() {
            return ms4;
        }

        public String getPsbl() {
            return psbl;
        }

        public String getPsbr() {
            return psbr;
        }

        public String getPswl() {
            return pswl;
        }

        public String getPswr() {
            return pswr;
        }

        public String getPnbl() {
            return pnbl;
        }

        public String getPnbr() {
            return pnbr;
        }

        public String getPnwl() {
            return pnwl;
        }

        public String getPnwr() {
            return pnwr;
        }
    }
}
