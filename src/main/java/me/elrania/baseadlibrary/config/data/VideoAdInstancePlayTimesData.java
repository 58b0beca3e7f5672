package me.elrania.baseadlibrary.config.data;

/** At most adLimit plays of one video provider within limitPeriod hours. */
public class VideoAdInstancePlayTimesData {
    public final int adLimit;
    public final int limitPeriod;

    public VideoAdInstancePlayTimesData(int adLimit, int limitPeriod) {
        this.adLimit = adLimit;
        this.limitPeriod = limitPeriod;
    }
}
