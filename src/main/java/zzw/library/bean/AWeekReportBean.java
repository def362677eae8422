package zzw.library.bean;

/** One day of a week or month report ("yyyy-MM-dd"); a side without data has grade "0". */
public class AWeekReportBean {
    private String date;
    private SleepReportBean.Side left;
    private SleepReportBean.Side right;

    public String getDate() {
        return date;
    }

    public SleepReportBean.Side getLeft() {
        return left;
    }

    public SleepReportBean.Side getRight() {
        return right;
    }
}
