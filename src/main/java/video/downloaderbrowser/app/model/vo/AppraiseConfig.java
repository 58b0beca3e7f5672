/*
 * Read-only holder of rate-dialog thresholds. The class has getters only, so each value is its
 * initializer unless the private fields are set from outside its code, for example by reflection.
 */
package video.downloaderbrowser.app.model.vo;

/** Rules of the rate dialog (app config "appraiseConfig"). */
public class AppraiseConfig {
    private int maxShowRateTime = 3;
    private int showTimeInterval = 2;
    private int minOpenTime = 3;
    private int maxOpenTime = 30;
    private int download = 2;

    public int getMaxShowRateTime() { return maxShowRateTime; }
    public int getShowTimeInterval() { return showTimeInterval; }
    public int getMinOpenTime() { return minOpenTime; }
    public int getMaxOpenTime() { return maxOpenTime; }
    public int getDownload() { return download; }
}
