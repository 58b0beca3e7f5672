package me.elrania.baseadlibrary.ad.scheme.data;

/** How many videos a proxy may play in all while the process lives. */
public class VideoListLimitData {
    public final int playTimesLimit;
    public final String tag;

    public VideoListLimitData(int playTimesLimit, String tag) {
        this.playTimesLimit = playTimesLimit;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "VideoListLimitData{playTimesLimit=" + playTimesLimit + ", tag=" + tag + "}";
    }
}
