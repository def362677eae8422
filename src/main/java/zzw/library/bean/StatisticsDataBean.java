/*
 * Holds what Gson reads from getStatisticsData for one report, one Stat per bed side, exposed
 * through getters only.
 */
package zzw.library.bean;

/** The status statistics of one night's report, per side: minutes in each sleep stage and event counts. */
public class StatisticsDataBean {
    /**
     * Echoes the id the statistics were requested with; it has no getter.
     */
    private long sleepReportId;
    private Stat left;
    private Stat right;

    public Stat getLeft() {
        return left;
    }

    public Stat getRight() {
        return right;
    }

    /**
     * A minute or count that the server leaves out stays 0.
     */
    public static class Stat {
        private int deepMinutes;
        private int lightMinutes;
        private int awakeMinutes;
        private int outOfBed;
        private int turnOver;
        private int snore;

        public int getDeepMinutes() {
            return deepMinutes;
        }

        public int getLightMinutes() {
            return lightMinutes;
        }

        public int getAwakeMinutes() {
            return awakeMinutes;
        }

        public int getOutOfBed() {
            return outOfBed;
        }

        public int getTurnOver() {
            return turnOver;
        }

        public int getSnore() {
            return snore;
        }
    }
}
