package zzw.library.bean;

/**
 * One night's report of a bed, per side. grade is "0" when the side has no data that night,
 * otherwise 1..100 (80-100 excellent, 60-79 good, 50-59 pass). sleepReportId keys the night's
 * statistics (0 when there is no report).
 */
public class SleepReportBean {
    private long sleepReportId;
    private String date;
    private String mac;
    private Side left;
    private Side right;

    public long getSleepReportId() {
        return sleepReportId;
    }

    public Side getLeft() {
        return left;
    }

    public Side getRight() {
        return right;
    }

    /** One side's night: grade, bed and wake time ("HH:mm"), minutes asleep, average heart and breath rate (per minute). */
    public static class Side {
        private String grade;
        private String bedTime;
        private String wakeTime;
        private int sleepMinutes;
        private int avgHeartRate;
        private int avgBreathRate;

        public String getGrade() {
            return grade;
        }

        public String getBedTime() {
            return bedTime;
        }

        public String getWakeTime() {
            return wakeTime;
        }

        public int getSleepMinutes() {
            return sleepMinutes;
        }
    }
}
