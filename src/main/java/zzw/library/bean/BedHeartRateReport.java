package zzw.library.bean;

import java.util.List;

/** Heart and breath rate samples of a bed between two times, per side, oldest first. */
public class BedHeartRateReport {
    private String mac;
    private List<Sample> left;
    private List<Sample> right;

    public List<Sample> getLeft() {
        return left;
    }

    public List<Sample> getRight() {
        return right;
    }

    /** time "yyyy-MM-dd HH:mm:ss"; rates per minute. */
    public static class Sample {
        private String time;
        private int heartRate;
        private int breathRate;

        public String getTime() {
            return time;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public int getBreathRate() {
            return breathRate;
        }
    }
}
